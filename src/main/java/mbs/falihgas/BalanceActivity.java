/*
 * Fetches the account balance once when the screen is created and writes the plain-text reply into
 * the balance label. The request runs asynchronously through Ion, so the label and progress bar
 * are only touched from the completion callback, which hides the bar on every outcome.
 */
package mbs.falihgas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/*
requests the user's balance from the server; a reply that only carries PHPSESSID is not shown.
 */

public class BalanceActivity extends AppCompatActivity {
    TextView balan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        balan=findViewById(R.id.balance);

            // The request is issued only from onCreate, so the balance is not refreshed while the
            // screen stays open; a recreated activity fetches it again.
            Ion.with(getApplicationContext())
                    .load("https://www.gas-service.example/app/?cd=mobile/get_balance")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            if (e != null) {
                                Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                            } else {

                                // A session-style reply leaves the label with whatever text the
                                // layout gave it.
                                if (result.contains("PHPSESSID")) {
                                    // session reply, no balance to show
                                } else {
                                    try {

                                        // The reply is shown verbatim with the currency suffix
                                        // appended, so any text the server returns reaches the
                                        // label.
                                        balan.setText(result + " جنيه ");

                                    } catch (Exception ex) {

                                    }

                                }
                            }
                        }
                    });




    }
}
