/*
 * Renders one order from string extras on the launching intent, with the customer's name and phone
 * read from the "data" shared preferences, and wires buttons for the route, dialing, cancelling
 * and rating. Which buttons stay visible depends on the status and request_id extras, checked
 * after all listeners are attached. Every setup step sits in one try block, so a missing or
 * malformed extra stops the remaining setup and shows the exception message in a toast instead of
 * crashing. Back and the route fallback both open Requests and finish this screen.
 */
package mbs.falihgas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/*
shows the order details passed in the intent and lets the user open the route,
call the given phone number, cancel the request or rate it.
 */

public class Bill extends AppCompatActivity {
    SharedPreferences preferences;

    /**
     * Back always starts Requests explicitly and finishes, rather than returning to whatever
     * screen launched this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),Requests.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill);
        // The name and userphone keys read below come from this file; keys missing there show as
        // empty text.
        preferences=getSharedPreferences("data",Context.MODE_PRIVATE);
        // Delivery and price arrive as strings and the total is their parsed sum, e.g. "15" and
        // "120" give 135.0 shown with the currency suffix; a missing or non-numeric value throws
        // here and skips all later setup through the outer catch.
        try {
            ((TextView) findViewById(R.id.name)).setText(preferences.getString("name",""));
            ((TextView) findViewById(R.id.phone)).setText(preferences.getString("userphone",""));
            ((TextView) findViewById(R.id.date)).setText( getIntent().getStringExtra("date"));
            ((TextView) findViewById(R.id.time)).setText( getIntent().getStringExtra("time"));
            ((TextView) findViewById(R.id.dis_name)).setText(getIntent().getStringExtra("name"));
            ((TextView) findViewById(R.id.attachements)).setText(getIntent().getStringExtra("attachments"));
            ((TextView) findViewById(R.id.tubes)).setText(getIntent().getStringExtra("tubes"));
            ((TextView) findViewById(R.id.delivery)).setText( getIntent().getStringExtra("delivery")+" جنيه ");
            ((TextView) findViewById(R.id.price)).setText(getIntent().getStringExtra("price")+" جنيه ");
            ((TextView) findViewById(R.id.total)).setText( (Double.parseDouble(getIntent().getStringExtra("delivery")) +
                    Double.parseDouble(getIntent().getStringExtra("price")))+ " جنيه ");

            findViewById(R.id.goroute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A non-empty dist_location opens Toktok with the order's location as "a"
                        // and the destination as "b"; an empty one falls back to Requests, and a
                        // missing one makes equals throw, reaching the same fallback through the
                        // catch.
                        if(!getIntent().getStringExtra("dist_location").equals("")){
                            Intent i=new Intent(Bill.this,Toktok.class);
                            i.putExtra("ruler","sun");
                            i.putExtra("a",getIntent().getStringExtra("location"));
                            i.putExtra("b",getIntent().getStringExtra("dist_location"));
                            startActivity(i);
                            finish();
                        }
                        else{
                            Intent i=new Intent(Bill.this,Requests.class);
                            startActivity(i);
                            finish();
                        }

                    }catch (Exception ex){
                        Intent i=new Intent(Bill.this,Requests.class);
                        startActivity(i);
                        finish();
                    }
                }
            });

            // Without a source location there is nothing to route, so the route card is hidden;
            // its listener stays attached but cannot be reached.
            if(getIntent().getStringExtra("location") == null || getIntent().getStringExtra("location").equals("")){
                findViewById(R.id.cvRoute).setVisibility(View.GONE);
                Log.e("no routes found!",""+getIntent().getStringExtra("location") );
            }

            findViewById(R.id.callme).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    intent.setData(Uri.parse("tel:"+getIntent().getStringExtra("phone")));
                    startActivity(intent);
                }
            });

            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Posts request_id to the cancel endpoint; a reply containing the "#s#"
                        // marker counts as success and closes this screen, any other reply asks
                        // the user to try again, and a network failure shows the exception
                        // message.
                        Ion.with(getApplicationContext())
                                .load("https://www.gas-service.example/app/?cd=mobile/cancel")
                                .setBodyParameter("request_id",getIntent().getStringExtra("request_id"))
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        // Hidden on every completion path, before the result is
                                        // inspected.
                                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                                        try {
                                            if (e != null) {
                                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                            } else {
                                                if (result.contains("#s#")) {
                                                    Toast.makeText(getApplicationContext(),
                                                            "تم", Toast.LENGTH_LONG).show();
                                                    // Finishing returns to whichever activity sits below
                                                    // in the back stack, unlike onBackPressed, which
                                                    // starts Requests.
                                                    finish();
                                                } else {
                                                    Toast.makeText(getApplicationContext(),
                                                            "حاول مرة اخرى", Toast.LENGTH_LONG).show();

                                                }

                                            }
                                        }catch (Exception ex){}
                                    }
                                });
                    }catch (Exception ex){
                        Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
                    }

                }
            });
            // Status "3" with a request_id other than "0" swaps cancel for the rate button, which
            // opens Rate with the same request_id; statuses "2" and "4" hide both cancel and call,
            // and other statuses keep the layout's defaults. A missing status extra throws and
            // lands in the outer catch.
            if(getIntent().getStringExtra("status").equals("3") && !getIntent().getStringExtra("request_id").equals("0")){
                findViewById(R.id.cancel).setVisibility(View.GONE);
                findViewById(R.id.rate).setVisibility(View.VISIBLE);
                findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ii=new Intent(getApplicationContext(),Rate.class);
                        ii.putExtra("request_id",getIntent().getStringExtra("request_id"));
                        startActivity(ii);
                    }
                });
            }else{
                if(getIntent().getStringExtra("status").equals("2") || getIntent().getStringExtra("status").equals("4")){
                    findViewById(R.id.cancel).setVisibility(View.GONE);
                    findViewById(R.id.callme).setVisibility(View.GONE);
                }
            }


        }catch (Exception ex){
            // Listeners attached before the failing step remain active.
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();

        }


    }
}
