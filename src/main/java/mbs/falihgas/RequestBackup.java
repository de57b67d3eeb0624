/*
 * Lets the user build an order from six item counters, pick a date and submit it, then opens the
 * Bill screen with the server's reply. onCreate binds the plus and minus icons and starts
 * getPrices. Only when that download parses into a Price does apply attach the click handlers, so
 * onClick can rely on req being set. onClick keeps each count and its line price in TextViews, and
 * request later reads those counts back as body parameters. The processing flag blocks repeat
 * submits until the request callback clears it, and the date starts as today's date in yyyy-MM-dd
 * form.
 */
package mbs.falihgas;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

/**
 * Acts as the shared click listener for all twelve counter icons, so one onClick dispatches on the
 * view id.
 */
public class RequestBackup extends AppCompatActivity implements View.OnClickListener{
    /**
     * Plus and minus icons, one pair per item; each pair changes the matching _count TextView and
     * recomputes the matching _price TextView.
     */
    ImageView organizer_plus,organizer_minus,pipe_plus,pipe_minus,torch_plus,torch_minus,aman_plus,
            aman_minus,iran_plus,iran_minus,nile_plus,nile_minus;
    /**
     * Unit prices parsed from the get_prices response. The field is null until that request
     * succeeds, which is why the counter listeners are attached only afterwards.
     */
    public Price req;
    SharedPreferences preferences;
    boolean flag;
    /**
     * Set when the submit button is pressed and cleared in the request callback, so a second tap
     * during an upload is ignored.
     */
    boolean processing=false;
    /**
     * Date and time sent with the order and passed on to Bill. mydate is overwritten in onCreate
     * and by the date picker, while mytime is never reassigned in this class.
     */
    String mydate="",mytime="خلال اليوم";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request);
         preferences=getSharedPreferences("data",MODE_PRIVATE);
        organizer_plus=findViewById(R.id.organizer_plus);
        organizer_minus=findViewById(R.id.organizer_minus);
        pipe_plus=findViewById(R.id.pipe_plus);
        pipe_minus=findViewById(R.id.pipe_minus);
        torch_plus=findViewById(R.id.torch_plus);
        torch_minus=findViewById(R.id.torch_minus);
        aman_plus=findViewById(R.id.aman_plus);
        aman_minus=findViewById(R.id.aman_minus);
        iran_plus=findViewById(R.id.iran_plus);
        iran_minus=findViewById(R.id.iran_minus);
        nile_plus=findViewById(R.id.nile_plus);
        nile_minus=findViewById(R.id.nile_minus);
        // Prices are fetched before any counter listener exists; the icons do nothing until the
        // callback calls apply.
        getPrices();

        // The date button opens a picker whose result overwrites both mydate and the button label.
        findViewById(R.id.define_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialog();
            }
        });

        /////////////////////// set date to now
        mydate=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ((Button)findViewById(R.id.define_date)).setText(mydate);
    }
    /**
     * Attaches this activity to all twelve counter icons and sets up the submit button. It is
     * called from the getPrices callback once req holds parsed prices, so the price arithmetic in
     * onClick has data to use.
     */
    public void apply(){
        organizer_plus.setOnClickListener(this);
        organizer_minus.setOnClickListener(this);
        pipe_plus.setOnClickListener(this);
        pipe_minus.setOnClickListener(this);
        torch_plus.setOnClickListener(this);
        torch_minus.setOnClickListener(this);
        aman_plus.setOnClickListener(this);
        aman_minus.setOnClickListener(this);
        iran_plus.setOnClickListener(this);
        iran_minus.setOnClickListener(this);
        nile_plus.setOnClickListener(this);
        nile_minus.setOnClickListener(this);
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against double submission; the flag is reset only inside the request
                // callback.
                if(processing) return;
                processing=true;
                // mydate gets today's date in onCreate and a non-empty string from the picker, so
                // request runs in both of those cases.
                if(mydate.equals("")){
                    Toast.makeText(getApplicationContext(),"قم بإختيار الوقت والتاريخ",Toast.LENGTH_LONG).show();
                }
                else{
                    request();
                }

            }
        });
    }
    /**
     * Downloads the price table as text. On success it parses the text into req and enables the
     * order controls through apply.
     */
    public void getPrices(){
        flag=false;
        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/get_prices")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // On a network error the method stops after a toast, so apply is never
                        // called and the counters stay inactive.
                        if(e!=null){
                            Toast.makeText(getApplicationContext(),"ضعف في الشبكة",Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A response containing PHPSESSID is not parsed; the whole download is
                        // started again and returns through this same callback.
                        if(result.contains("PHPSESSID")){
                            getPrices();
                            return;
                        }
                        try {
                            // The toast is shown before parsing, so it still appears if fromJson
                            // then throws.
                            Toast.makeText(getApplicationContext(),"قم بملء الطلب الآن",Toast.LENGTH_LONG).show();
                            // Gson maps the JSON fields onto Price. If parsing throws, apply is
                            // skipped and the exception message is shown in a toast instead.
                            req=new Gson().fromJson(result,Price.class);
                            apply();
                        }
                        catch (Exception r){
                            Toast.makeText(getApplicationContext(),r.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    /**
     * Each branch reads the current count text, parses it, adds or subtracts one and writes the
     * result back. It then sets the line price to the unit price times the new count, followed by
     * a currency suffix. For example, with req.organizer at 25.0 and a count of 1, organizer_plus
     * makes the count 2 and the price text 50.0 plus the suffix. Because the price is concatenated
     * from a double, it always shows a decimal part.
     */
    public void onClick(View view) {
       // Minus branches compare the text with "0" first, so a count cannot drop below zero.
       if(view.getId()==R.id.organizer_minus){
            if(!((TextView)findViewById(R.id.organizer_count)).getText().toString().equals("0")) {
                ((TextView) findViewById(R.id.organizer_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.organizer_count)).getText().toString())) - 1));
                ((TextView) findViewById(R.id.organizer_price)).setText(req.organizer*Double.parseDouble(((TextView) findViewById(R.id.organizer_count)).getText().toString()) + " جنيه ");
            }
       }
       if(view.getId()==R.id.organizer_plus){
            ((TextView) findViewById(R.id.organizer_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.organizer_count)).getText().toString())) + 1));
            ((TextView) findViewById(R.id.organizer_price)).setText(req.organizer*Double.parseDouble(((TextView) findViewById(R.id.organizer_count)).getText().toString()) + " جنيه ");
       }
       if(view.getId()==R.id.pipe_plus){
             ((TextView) findViewById(R.id.pipe_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.pipe_count)).getText().toString())) + 1));
           ((TextView)findViewById(R.id.pipe_price)).setText(req.pipe*Double.parseDouble(((TextView) findViewById(R.id.pipe_count)).getText().toString())+" جنيه ");
       }
       if(view.getId()==R.id.pipe_minus){
            if(!((TextView) findViewById(R.id.pipe_count)).getText().toString().equals("0")) {
                ((TextView) findViewById(R.id.pipe_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.pipe_count)).getText().toString())) - 1));
                ((TextView) findViewById(R.id.pipe_price)).setText(req.pipe * Double.parseDouble(((TextView) findViewById(R.id.pipe_count)).getText().toString()) + " جنيه ");
            }
       }
       if(view.getId()==R.id.torch_plus){
           ((TextView) findViewById(R.id.torch_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.torch_count)).getText().toString())) + 1));
           ((TextView)findViewById(R.id.torch_price)).setText(req.torch*Double.parseDouble(((TextView) findViewById(R.id.torch_count)).getText().toString())+" جنيه ");
       }
       if(view.getId()==R.id.torch_minus){
           if(!((TextView) findViewById(R.id.torch_count)).getText().toString().equals("0")) {
               ((TextView) findViewById(R.id.torch_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.torch_count)).getText().toString())) - 1));
               ((TextView) findViewById(R.id.torch_price)).setText(req.torch * Double.parseDouble(((TextView) findViewById(R.id.torch_count)).getText().toString()) + " جنيه ");
           }
       }
       if(view.getId()==R.id.aman_plus){
           ((TextView) findViewById(R.id.aman_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.aman_count)).getText().toString())) + 1));
           ((TextView)findViewById(R.id.aman_price)).setText(req.aman*Double.parseDouble(((TextView) findViewById(R.id.aman_count)).getText().toString())+" جنيه ");
       }
       if(view.getId()==R.id.aman_minus){
           if(!((TextView) findViewById(R.id.aman_count)).getText().toString().equals("0"))
           ((TextView) findViewById(R.id.aman_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.aman_count)).getText().toString())) - 1));
           ((TextView)findViewById(R.id.aman_price)).setText(req.aman*Double.parseDouble(((TextView) findViewById(R.id.aman_count)).getText().toString())+" جنيه ");
       }
       if(view.getId()==R.id.iran_plus){
           ((TextView) findViewById(R.id.iran_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.iran_count)).getText().toString())) + 1));
           ((TextView)findViewById(R.id.iran_price)).setText(req.iran*Double.parseDouble(((TextView) findViewById(R.id.iran_count)).getText().toString())+" جنيه ");
       }
       if(view.getId()==R.id.iran_minus){
           if(!((TextView) findViewById(R.id.iran_count)).getText().toString().equals("0")) {
               ((TextView) findViewById(R.id.iran_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.iran_count)).getText().toString())) - 1));
               ((TextView) findViewById(R.id.iran_price)).setText(req.iran * Double.parseDouble(((TextView) findViewById(R.id.iran_count)).getText().toString()) + " جنيه ");
           }
       }
        if(view.getId()==R.id.nile_plus){
            ((TextView) findViewById(R.id.nile_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.nile_count)).getText().toString())) + 1));
            ((TextView)findViewById(R.id.nile_price)).setText(req.nile*Double.parseDouble(((TextView) findViewById(R.id.nile_count)).getText().toString())+" جنيه ");
        }
        if(view.getId()==R.id.nile_minus){
            if(!((TextView) findViewById(R.id.nile_count)).getText().toString().equals("0")) {
                ((TextView) findViewById(R.id.nile_count)).setText("" + ((Integer.parseInt(((TextView) findViewById(R.id.nile_count)).getText().toString())) - 1));
                ((TextView) findViewById(R.id.nile_price)).setText(req.nile * Double.parseDouble(((TextView) findViewById(R.id.nile_count)).getText().toString()) + " جنيه ");
            }
        }
    }
    /**
     * Sends all six counts as strings read straight from the TextViews, together with the
     * location, date and time. It then opens Bill with the reply's details and totals derived from
     * the same counts.
     */
    public void request() {
        // location comes from the Intent that started this activity.
        final String location=getIntent().getStringExtra("location");
        Log.d("", "request: "+location);
        // The progress bar stays visible for the upload and is hidden first thing in the callback.
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/new_request")
                .setBodyParameter("aman", ((TextView) findViewById(R.id.aman_count)).getText().toString()).setBodyParameter("iran", ((TextView) findViewById(R.id.iran_count)).getText().toString())
                .setBodyParameter("nile", ((TextView) findViewById(R.id.nile_count)).getText().toString())
                .setBodyParameter("organizer", ((TextView) findViewById(R.id.organizer_count)).getText().toString())
                .setBodyParameter("pipe", ((TextView) findViewById(R.id.pipe_count)).getText().toString())
                .setBodyParameter("torch", ((TextView) findViewById(R.id.torch_count)).getText().toString())
                .setBodyParameter("location", location)
                .setBodyParameter("date", mydate)
                .setBodyParameter("time", mytime)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        // Cleared before any result check, so after an error, an empty answer or a
                        // parse failure the user can submit again.
                        processing=false;
                        try {
                            if (e != null) {
                                Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A reply of exactly an empty JSON array gets a toast and is never
                            // handed to Gson or Bill.
                            if (result.equals("[]")) {
                                Toast.makeText(getApplicationContext(), "لا يوجد موزع قريب", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Item supplies the price, delivery, name and phone for the bill. Any
                            // exception from parsing or from building the extras below is reported
                            // by its message in the catch.
                            Item item = new Gson().fromJson(result, Item.class);
                            Intent intent = new Intent(getApplicationContext(), Bill.class);
                            // tubes is the sum of the aman, nile and iran counts; for example, 2,
                            // 1 and 0 give "3". attachments sums organizer, pipe and torch the
                            // same way, and every extra is passed as a string.
                            int tubes = Integer.parseInt(((TextView) findViewById(R.id.aman_count)).getText().toString()) + Integer.parseInt(((TextView) findViewById(R.id.nile_count)).getText().toString()) + Integer.parseInt(((TextView) findViewById(R.id.iran_count)).getText().toString());
                            intent.putExtra("tubes", "" + tubes);
                            int attach = Integer.parseInt(((TextView) findViewById(R.id.organizer_count)).getText().toString()) + Integer.parseInt(((TextView) findViewById(R.id.pipe_count)).getText().toString()) + Integer.parseInt(((TextView) findViewById(R.id.torch_count)).getText().toString());
                            intent.putExtra("attachments", "" + attach);
                            intent.putExtra("price", "" + item.price);
                            intent.putExtra("date",mydate);
                            intent.putExtra("time",mytime);
                            intent.putExtra("delivery", item.delivery);
                            intent.putExtra("name", item.name);
                            intent.putExtra("phone", item.phone);
                            // request_id and status are fixed at "0" for an order created on this
                            // screen.
                            intent.putExtra("request_id","0");
                            intent.putExtra("date",mydate);
                            intent.putExtra("time",mytime);
                            intent.putExtra("status","0");
                            startActivity(intent);
                        } catch (Exception rr) {
                            Toast.makeText(getApplicationContext(),rr.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Opens a picker preset to today. monthOfYear is zero-based, hence the +1. The parts are
     * joined without padding, so month index 2 and day 5 end in -3-5, unlike the zero-padded form
     * set in onCreate.
     */
    public void DateDialog(){

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
               mydate=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                ((Button)findViewById(R.id.define_date)).setText(mydate);
            }
        };
        // Calendar month is also zero-based, which matches what the picker expects, so no
        // adjustment is needed here.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dpDialog=new DatePickerDialog(this, 0, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dpDialog.show();
    }

    public void TimeDialog(){

    }
    /**
     * Back always starts MainActivity and finishes this screen, instead of returning to whatever
     * launched it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();
    }
}
