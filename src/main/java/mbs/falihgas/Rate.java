/*
 * Lets the user rate a finished request. It posts the star value with the request_id extra from
 * the starting intent through Ion. The button and rating bar stay disabled, and a progress bar is
 * shown, until the callback restores them. A reply containing "#s#" counts as success; it shows a
 * thank-you toast and opens MainActivity.
 */
package mbs.falihgas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class Rate extends AppCompatActivity {
SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        preferences=getSharedPreferences("data",MODE_PRIVATE);
        findViewById(R.id.ratem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getRating returns a float, so the posted text always has a decimal part: 4 stars
                // is sent as "4.0".
                Rate(""+((RatingBar)findViewById(R.id.ratingBar)).getRating());
                findViewById(R.id.ratem).setEnabled(false);
                findViewById(R.id.ratingBar).setEnabled(false);
                findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            }
        });
    }

   /**
    * Sends rate and request_id as form body fields. The callback restores the controls before it
    * looks at the result, so the user can retry after a failure.
    */
   public void Rate(String rate){
        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/rate")
                .setBodyParameter("rate",rate)
                .setBodyParameter("request_id",getIntent().getStringExtra("request_id"))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
                findViewById(R.id.ratem).setEnabled(true);
                findViewById(R.id.ratingBar).setEnabled(true);
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                try {
                    if(e!=null){
                        Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();

                    }else{
                        // Success is judged only by the "#s#" marker appearing anywhere in the
                        // reply body.
                        if(s.contains("#s#")){
                            Toast.makeText(getApplicationContext(), "شكراً لإستخدامك الواحة", Toast.LENGTH_LONG).show();
                           startActivity(new Intent(getApplicationContext(),MainActivity.class));
                        }else {
                            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();

                        }

                    }
                }catch (Exception s1){
                }

            }
        });
    }
    /**
     * After the default handling finishes this activity, MainActivity is opened instead of
     * returning to the previous screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
    }
}
