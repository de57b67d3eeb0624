/*
 * Collects an order for gas cylinders and accessories, sends it to a server, and opens the bill
 * screen with the result. The cylinder counts in cart and the unit prices in req come from static
 * fields on Request. This screen adds counts for three accessories, changed with plus and minus
 * buttons, and a delivery date. Confirming posts everything through Ion. A non-empty reply is
 * parsed into an Item and passed on to Bill. The processing flag is shared by the order button,
 * the dialog listeners and the network callback, so only one order is in flight at a time.
 */
package mbs.falihgas;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mbs.falihgas.Objects.Item;
import mbs.falihgas.Objects.Price;
import mbs.falihgas.Objects.companyCart;

public class Request2 extends AppCompatActivity implements View.OnClickListener {

    ImageView organizer_plus;
    ImageView organizer_minus;
    ImageView pipe_plus;
    ImageView pipe_minus;
    ImageView torch_plus;
    ImageView torch_minus;

    SharedPreferences preferences;
    /**
     * Unit prices for organizer, pipe and torch, used only to redraw the line prices in onClick.
     */
    public Price req;
    /**
     * Cylinder counts per brand, read in request() both for the post body and for the tube total
     * handed to Bill.
     */
    public companyCart cart;

    boolean flag;
    /**
     * Set when the order button is tapped. It is cleared either by cancelling the confirm dialog
     * or by the network callback, whatever the outcome.
     */
    boolean processing = false;
    String mydate = "";
    /**
     * Sent unchanged as the time field and passed to Bill; nothing in this class assigns it again.
     */
    String mytime = "خلال اليوم";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request2);

        preferences = getSharedPreferences("data", MODE_PRIVATE);
        organizer_plus = findViewById(R.id.organizer_plus);
        organizer_minus = findViewById(R.id.organizer_minus);
        pipe_plus = findViewById(R.id.pipe_plus);
        pipe_minus = findViewById(R.id.pipe_minus);
        torch_plus = findViewById(R.id.torch_plus);
        torch_minus = findViewById(R.id.torch_minus);

        // Request must have filled these static fields before this activity starts. If either is
        // null, the first plus or minus tap or the order post throws.
        req = Request.req;
        cart = Request.cart;


        findViewById(R.id.define_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialog();
            }
        });

        // The date defaults to today as yyyy-MM-dd in Latin digits, so an order can be sent without
        // opening the picker.
        mydate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ((Button)findViewById(R.id.define_date)).setText(mydate);
        // Runs after the views are looked up, because apply() attaches listeners to those fields.
        apply();
    }

    /**
     * Makes this activity the listener for all six plus and minus buttons, so onClick tells them
     * apart by view id. The order button gets its own listener, which guards against double orders
     * and asks for confirmation.
     */
    public void apply() {

        organizer_plus.setOnClickListener(this);
        organizer_minus.setOnClickListener(this);
        pipe_plus.setOnClickListener(this);
        pipe_minus.setOnClickListener(this);
        torch_plus.setOnClickListener(this);
        torch_minus.setOnClickListener(this);

        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One order at a time: a tap while the confirm dialog is open or the order is on its
                // way does nothing.
                if (processing) return;
                processing = true;

                if (mydate.equals("")) {
                    Toast.makeText(getApplicationContext(), "قم بإختيار الوقت والتاريخ", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Request2.this);
                    builder1.setMessage("هل تريد تأكيد الطلب ؟");
                    builder1.setCancelable(true);

                    // Yes starts request() and leaves processing set to true. It is only cleared
                    // once the network callback runs, so further taps are ignored while the order
                    // is sent.
                    builder1.setPositiveButton(
                            "نعم",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    request();
                                }
                            });

                    // The cancel listener is the only place the dialog clears processing. The No
                    // button routes through it by calling cancel(), and because the dialog is
                    // cancelable, back presses and outside taps do too.
                    builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            processing = false;
                        }
                    });

                    builder1.setNegativeButton(
                            "لا",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }
        });


    }


    /**
     * Each count TextView holds its quantity as text, and the text is parsed and rewritten on
     * every tap. The price is then recomputed from the new count as unit price times count. For
     * example, if req.organizer is 25.0 and the count is 2, a plus tap shows 3 and a price of 75.0
     * followed by the currency label.
     */
    @Override
    public void onClick(View view) {

        /**
         * react for + and - buttons: update the count and its price
         */

        int id = view.getId();

        // Checking for the text "0" before decrementing keeps counts from going negative; a minus
        // tap at zero leaves both count and price unchanged.
        if (id == R.id.organizer_minus && !((TextView) findViewById(R.id.organizer_count)).getText().toString().equals("0")) {
            ((TextView) findViewById(R.id.organizer_count)).setText(
                    (Integer.parseInt(((TextView) findViewById(R.id.organizer_count)).getText().toString()) - 1) + "");
            ((TextView) findViewById(R.id.organizer_price)).setText(
                    (req.organizer * Double.parseDouble(((TextView) findViewById(R.id.organizer_count)).getText().toString()) + " جنيه ")
            );
        }

        if (id == R.id.organizer_plus) {
            ((TextView) findViewById(R.id.organizer_count)).setText(
                    (Integer.parseInt(((TextView) findViewById(R.id.organizer_count)).getText().toString()) + 1) + "");

            ((TextView) findViewById(R.id.organizer_price)).setText(
                    (req.organizer * Double.parseDouble(((TextView) findViewById(R.id.organizer_count)).getText().toString()) + " جنيه ")
            );

        }

        if (id == R.id.pipe_plus) {
            ((TextView) findViewById(R.id.pipe_count)).setText(
                    (Integer.parseInt(((TextView) findViewById(R.id.pipe_count)).getText().toString()) + 1) + "");
            ((TextView) findViewById(R.id.pipe_price)).setText(
                    (req.pipe * Double.parseDouble(((TextView) findViewById(R.id.pipe_count)).getText().toString()) + " جنيه ")
            );

        }

        // Same zero guard as the organizer minus button, applied to the pipe count.
        if (id == R.id.pipe_minus && !((TextView) findViewById(R.id.pipe_count)).getText().toString().equals("0")) {
            ((TextView) findViewById(R.id.pipe_count)).setText((Integer.parseInt(((TextView) findViewById(R.id.pipe_count)).getText().toString()) - 1) + "");
            ((TextView) findViewById(R.id.pipe_price)).setText(
                    (req.pipe * Double.parseDouble(((TextView) findViewById(R.id.pipe_count)).getText().toString()) + " جنيه ")
            );
        }

        if (id == R.id.torch_plus) {
            ((TextView) findViewById(R.id.torch_count)).setText(
                    (Integer.parseInt(((TextView) findViewById(R.id.torch_count)).getText().toString()) + 1) + "");

            ((TextView) findViewById(R.id.torch_price)).setText(
                    (req.torch * Double.parseDouble(((TextView) findViewById(R.id.torch_count)).getText().toString()) + " جنيه ")
            );
        }

        if (id == R.id.torch_minus && !((TextView) findViewById(R.id.torch_count)).getText().toString().equals("0")) {
            ((TextView) findViewById(R.id.torch_count)).setText(
                    (Integer.parseInt(((TextView) findViewById(R.id.torch_count)).getText().toString()) - 1) + "");

            ((TextView) findViewById(R.id.torch_price)).setText(
                    (req.torch * Double.parseDouble(((TextView) findViewById(R.id.torch_count)).getText().toString()) + " جنيه ")
            );
        }
    }

    /**
     * Posts the order as form fields: twelve per-brand cylinder counts from cart, the three
     * accessory counts read straight from the screen, the location extra given to this activity,
     * and mydate and mytime. The reply arrives in the callback below.
     */
    public void request() {

        String location = getIntent().getStringExtra("location");
        Log.d("", "request: " + location);

        // The progress bar stays visible until onCompleted hides it, whether the post succeeds or
        // fails.
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=vendormobile/new_request")
                .setBodyParameter("aman", String.valueOf(cart.aman))
                .setBodyParameter("iran", String.valueOf(cart.iran))
                .setBodyParameter("nile", String.valueOf(cart.nile))
                .setBodyParameter("abrsy", String.valueOf(cart.abrsy))
                .setBodyParameter("altrify", String.valueOf(cart.altrify))
                .setBodyParameter("gabco", String.valueOf(cart.gabco))
                .setBodyParameter("gadra", String.valueOf(cart.gadra))
                .setBodyParameter("na7la", String.valueOf(cart.na7la))
                .setBodyParameter("pnta", String.valueOf(cart.pnta))
                .setBodyParameter("sondos", String.valueOf(cart.sondos))
                .setBodyParameter("sudagas", String.valueOf(cart.sudagas))
                .setBodyParameter("watina", String.valueOf(cart.watina))
                .setBodyParameter("organizer", ((TextView) findViewById(R.id.organizer_count)).getText().toString())
                .setBodyParameter("pipe", ((TextView) findViewById(R.id.pipe_count)).getText().toString())
                .setBodyParameter("torch", ((TextView) findViewById(R.id.torch_count)).getText().toString())
                .setBodyParameter("location", location)
                .setBodyParameter("date", mydate)
                .setBodyParameter("time", mytime)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Hiding the progress bar and resetting processing happen before the result is
                // checked, so after any outcome the user can place the order again.
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                processing = false;

                try {
                    // A non-null exception means the request itself failed, so no result is
                    // inspected and only a toast is shown.
                    if (e != null) {
                        Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                    } else {
                        // A reply of exactly "[]" means the server created no order, so a toast is
                        // shown and the screen stays open. Any other text is expected to be a JSON
                        // object matching Item.
                        if (!result.equals("[]")) {

                            Item item = new Gson().fromJson(result, Item.class);
                            Intent intent = new Intent(getApplicationContext(), Bill.class);
                            // The total number of tubes is the sum of all twelve brand counts. For
                            // example, 2 of one brand and 1 of another gives "3".
                            int tubes = cart.watina + cart.sudagas + cart.sondos + cart.pnta + cart.na7la + cart.gadra + cart.gabco + cart.altrify + cart.abrsy + cart.nile + cart.iran + cart.aman;
                            intent.putExtra("tubes", tubes + "");

                            // The accessory total is recomputed from the on-screen counts, so it
                            // matches what was posted. Counts of organizer 1, pipe 2 and torch 0
                            // give "3".
                            int attach = Integer.parseInt((((TextView) findViewById(R.id.organizer_count)).getText().toString())) + Integer.parseInt(((TextView) findViewById(R.id.pipe_count)).getText().toString()) + Integer.parseInt(((TextView) findViewById(R.id.torch_count)).getText().toString());
                            intent.putExtra("attachments", attach + "");

                            intent.putExtra("price", item.price + "");
                            intent.putExtra("date", mydate);
                            intent.putExtra("time", mytime);
                            intent.putExtra("delivery", item.delivery);
                            intent.putExtra("name", item.name);
                            intent.putExtra("phone", item.phone);
                            intent.putExtra("request_id", item.request_id);
                            intent.putExtra("date", mydate);
                            intent.putExtra("time", mytime);
                            intent.putExtra("status", "0");
                            intent.putExtra("location",location);
                            startActivity(intent);
                            // Finishing here means going back from Bill does not return to this
                            // half-filled order screen.
                            finish();

                        } else {
                            Toast.makeText(getApplicationContext(), "لا يوجد موزع قريب", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception rr) {
                    Toast.makeText(getApplicationContext(), rr.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The picker opens on today's date. The listener rebuilds mydate from the chosen values
     * without zero padding and adds one to the zero-based month. Month index 2 and day 5 therefore
     * give "-3-5" at the end, unlike the padded "-03-05" that onCreate produces.
     */
    public void DateDialog() {
        DatePickerDialog.OnDateSetListener listener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        mydate = year + "-" + (month + 1) + "-" + dayOfMonth;
                        ((Button) findViewById(R.id.define_date)).setText(mydate);
                    }
                };

        Calendar cal = Calendar.getInstance();
        // Passing 0 as the theme makes the dialog use the context's default date picker theme.
        DatePickerDialog dpDialog = new DatePickerDialog(this, 0, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dpDialog.show();
    }

    public void TimeDialog() {
    }

    /**
     * Back opens MainActivity and finishes this screen, instead of returning to whatever activity
     * launched it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();
    }
}
