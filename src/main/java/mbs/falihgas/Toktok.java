/*
 * Shows an order's customer name and phone, and fetches the driving distance and duration between
 * two positions from a maps directions service through Retrofit. The two results are written into
 * two text views. By default the origin is "dist_location" and the destination is "location"; when
 * "ruler" is "sun", as Operation and Bill send it, they come from "a" and "b" instead. The base
 * URL is read from the "maps_url" key of the "data" preferences and falls back to the public maps
 * host, which lets tests point it at a local server.
 */
package mbs.falihgas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mbs.falihgas.POJO.Example;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/*
the tuk-tuk driver's home: the route of an order (distance and duration) and the driver's order list.
 */

public class Toktok extends AppCompatActivity {
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toktok);
        // Must be assigned before route runs, because route reads its base URL from these
        // preferences.
        preferences = getSharedPreferences("data", MODE_PRIVATE);
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("u_name"));
        ((TextView) findViewById(R.id.phone)).setText(getIntent().getStringExtra("u_phone"));

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), TokTok_Menu_Request.class));
                // Finishing keeps the route screen off the back stack once the driver's order list
                // is open.
                finish();
            }
        });

        String origin = getIntent().getStringExtra("dist_location");
        String destination = getIntent().getStringExtra("location");
        if ("sun".equals(getIntent().getStringExtra("ruler"))) {
            origin = getIntent().getStringExtra("a");
            destination = getIntent().getStringExtra("b");
        }
        // The route is requested only when both positions are non-empty; otherwise the distance
        // and duration views keep their layout text.
        if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(destination)) {
            route(origin, destination);
        }
    }

    void route(String origin, String destination) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(preferences.getString("maps_url", "https://maps.googleapis.com/maps/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // enqueue runs the request in the background, and its callbacks arrive later on the main
        // looper, which is why the tests poll with until.
        retrofit.create(RetrofitMaps.class).getDistanceDuration("metric", origin, destination, "driving")
                .enqueue(new Callback<Example>() {
                    @Override
                    public void onResponse(Response<Example> response, Retrofit retrofit) {
                        try {
                            // Only the first leg of the first route is read. An empty routes list,
                            // a null body from an error reply, or a missing field throws here, and
                            // the catch routes that into the same toast as a network failure.
                            Example.Leg leg = response.body().routes.get(0).legs.get(0);
                            ((TextView) findViewById(R.id.distance)).setText(leg.distance.text);
                            ((TextView) findViewById(R.id.duration)).setText(leg.duration.text);
                        } catch (Exception e) {
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The same toast serves both a failed connection and a reply that could
                        // not be read.
                        Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
