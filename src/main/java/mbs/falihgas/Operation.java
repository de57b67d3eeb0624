/*
 * Shows the distributor an order's customer name and phone, taken from the "u_name" and "u_phone"
 * extras. It lets the distributor dial that phone and passes the order's two positions on to
 * Toktok for the route. Pressing back goes to Requests and finishes this screen, instead of
 * returning to the screen below it.
 */
package mbs.falihgas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/*
the distributor's view of an order: the customer's name and phone, a call and the route.
 */

public class Operation extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Requests.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("u_name"));
        ((TextView) findViewById(R.id.phone)).setText(getIntent().getStringExtra("u_phone"));

        findViewById(R.id.callme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is involved.
                intent.setData(Uri.parse("tel:" + getIntent().getStringExtra("u_phone")));
                startActivity(intent);
            }
        });

        findViewById(R.id.goroute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Operation.this, Toktok.class);
                // "ruler" set to "sun" makes Toktok take its origin from "a" and its destination
                // from "b" instead of its default extras; here a is the customer's "location" and
                // b is "dist_location".
                i.putExtra("ruler", "sun");
                i.putExtra("a", getIntent().getStringExtra("location"));
                i.putExtra("b", getIntent().getStringExtra("dist_location"));
                startActivity(i);
                // Finishing here keeps this screen off the back stack once the route screen is
                // open.
                finish();
            }
        });
    }
}
