/*
 * Shows the user's past requests in a paged RecyclerView. getRequests posts an offset, appends the
 * parsed history entries to list, which RequestsAdapter displays, and advances the offset by ten.
 * A scroll listener asks for the next page once the list cannot scroll further down. The progress
 * bar's visibility acts as the guard against overlapping fetches.
 */
package mbs.falihgas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import mbs.falihgas.Adapters.RequestsAdapter;
import mbs.falihgas.Objects.Array;
import mbs.falihgas.Objects.MyRequest;

public class Requests extends AppCompatActivity{

    /**
     * Backing list shared with the adapter; entries are only appended, never cleared, so pages
     * accumulate.
     */
    ArrayList<MyRequest> list = new ArrayList<>();
    ProgressBar progressBar;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    Activity activity;
    static int count = 0;
    /**
     * Offset sent as next. It is 0 for the first page, then 10, 20 and so on after each parsed
     * page, whether or not that page held entries.
     */
    int limit = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
        preferences = getSharedPreferences("data", MODE_PRIVATE);
        activity = this;
        recyclerView = findViewById(R.id.resycl);
        progressBar = findViewById(R.id.progressBar2);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new RequestsAdapter(list, getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. The visibility check skips a
                // fetch while one is running, because getRequests shows the bar at its start and
                // its callback hides it.
                if (!recyclerView.canScrollVertically(1) && progressBar.getVisibility() != View.VISIBLE) {
                    getRequests();
                }

            }
        });
        getRequests();
    }
    public void getRequests(){
        progressBar.setVisibility(View.VISIBLE);
        Ion.with(activity)
                .load("https://www.gas-service.example/app/?cd=mobile/get_requests")
                .setBodyParameter("next",limit+"")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (e != null) {
                                Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A reply containing PHPSESSID makes the method fetch the same offset
                            // again.
                            if (result.contains("PHPSESSID")) {
                                getRequests();
                                return;
                            }
                            // A reply containing #x# sends the user to Splash and closes this
                            // screen.
                            if (result.contains("#x#")) {
                                startActivity(new Intent(getApplicationContext(), Splash.class));
                                finish();
                                return;
                            }
                            try {
                                Array array = new Gson().fromJson(result, Array.class);
                                for (MyRequest item : array.history) {
                                    list.add(item);
                                }
                                // The offset grows only after a successful parse, so a page that
                                // failed to parse is requested again on the next scroll.
                                limit+=10;
                            } catch (Exception ee) {
                                Toast.makeText(getApplicationContext(), ee.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Runs even after a parse error, so the list redraws with whatever
                            // entries it already holds.
                            adapter.notifyDataSetChanged();
                        } catch (Exception r) {
                        }
                    }
                });
    }
    /**
     * Back always starts MainActivity and finishes this screen.
     */
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();
    }
}
