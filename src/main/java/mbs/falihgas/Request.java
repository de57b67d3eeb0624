/*
 * Fetches current prices, lists gas companies with those prices, and collects per-company amounts
 * into a shared cart for a delivery request. onCreate sets up the RecyclerView and calls
 * getPrices. Once the price JSON is parsed into the static req, apply wires the "later" button and
 * prepareCompaniesData fills the list, so the list stays empty until prices arrive. The adapter
 * reports amount changes through onAmountChanged, which writes them into cart. request posts the
 * cart, accessory counts, location, date and time. On a non-empty reply it opens Bill with the
 * totals and the returned delivery details.
 */
package mbs.falihgas;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mbs.falihgas.Adapters.companiesAdapter;
import mbs.falihgas.Objects.Item;
import mbs.falihgas.Objects.Price;
import mbs.falihgas.Objects.companyCart;
import mbs.falihgas.interfares.OnCompanyClick;
import mbs.falihgas.models.companyModel;

public class Request extends AppCompatActivity implements View.OnClickListener, OnCompanyClick {
    /**
     * Static and set only by getPrices. prepareCompaniesData reads it, so it must be parsed before
     * that method runs.
     */
    public static Price req;

    // Initialize Properties for the cart object
    public static companyCart cart = new companyCart();

    SharedPreferences preferences;
    boolean processing = false, flag;
    /**
     * mydate stays empty until a date is picked in DateDialog. mytime starts as a fixed text that
     * no code here changes.
     */
    String mydate = "", mytime = "خلال اليوم";


    // initialize companyList
    private static List<companyModel> companyList = new ArrayList<>();
    private RecyclerView rvCompanies;
    private companiesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request);
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        cart = new companyCart();

        // RecyclerView
        rvCompanies = findViewById(R.id.rvCompanies);
        // The activity is passed as the OnCompanyClick listener, which is how amount changes reach
        // onAmountChanged.
        mAdapter = new companiesAdapter(companyList, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvCompanies.setLayoutManager(mLayoutManager);
        rvCompanies.setItemAnimator(new DefaultItemAnimator());
        rvCompanies.setAdapter(mAdapter);

        Toast.makeText(getApplicationContext(), "يتم تحديث الأسعار...", Toast.LENGTH_LONG).show();
        // Asynchronous: the company list is filled later, from the price callback.
        getPrices();
    }


    /**
     * Builds one companyModel per company id. The id, name and picture arrays are read in parallel
     * by index i, so the names and pictures need at least as many entries as the ids. A missing
     * picture resource yields -1.
     */
    void prepareCompaniesData() {
        companyList.clear();

        // Loading companies prop from resources
        String[] companyIDs = getResources().getStringArray(R.array.companyList);
        String[] companyNames = getResources().getStringArray(R.array.companyNames);
        TypedArray companiesPicture = getResources().obtainTypedArray(R.array.companyPictures);

        for (int i = 0; i < companyIDs.length; i++) {
            // The int cast drops any fractional part of the price: 12.75 becomes 12.
            int price = (int) req.returnPrice(companyIDs[i]);

            companyModel company = new companyModel(companyNames[i], companyIDs[i], companiesPicture.getResourceId(i, -1), price);
            companyList.add(company);
        }

        // Recycle the typed array
        companiesPicture.recycle();

        // Passes the rebuilt list to the adapter so the RecyclerView redraws with the new prices.
        mAdapter.addAndClear(companyList);

    }

    /**
     * Runs only after prices have parsed; it wires the "later" button, then fills the list.
     */
    public void apply() {
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Move to Request2
                processing = true;
                Intent intent = new Intent(getApplicationContext(), Request2.class);
                // The location extra received by this screen is forwarded unchanged to Request2.
                intent.putExtra("location", getIntent().getStringExtra("location"));
                startActivity(intent);
            }
        });

        prepareCompaniesData();
    }

    /**
     * Loads the price table. A network error only shows a toast, and a reply containing
     * "PHPSESSID" repeats the call. Any other reply is parsed into req and then apply runs. A
     * parse failure shows the exception message, and the list stays empty.
     */
    public void getPrices() {
        flag = false;
        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/get_prices")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
                if (e != null) {
                    Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                } else {
                    if (s.contains("PHPSESSID")) {
                        getPrices();
                    } else {
                        try {
                            Toast.makeText(getApplicationContext(), "قم بملء الطلب الآن", Toast.LENGTH_LONG).show();
                            req = new Gson().fromJson(s, Price.class);
                            apply();
                        } catch (Exception x) {
                            Toast.makeText(getApplicationContext(), x.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Sends the order. Each company count goes as a decimal string, and the accessory counts go as
     * the text shown in their views.
     */
    public void request() {
        String loc = getIntent().getStringExtra("location");
        Log.d("", "request: " + loc);
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/new_request")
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
                .setBodyParameter("location", loc)
                .setBodyParameter("date", mydate)
                .setBodyParameter("time", mytime)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                try {
                    if (e != null) {
                        Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                    } else {
                        // An empty JSON array reply is handled before any parsing and shows a
                        // toast instead of opening Bill.
                        if (s.equals("[]")) {
                            Toast.makeText(getApplicationContext(), "لا يوجد موزع قريب", Toast.LENGTH_LONG).show();
                        } else {

                            // Gson maps the reply onto Item; its price, delivery, name and phone
                            // are forwarded to Bill.
                            Item item = new Gson().fromJson(s, Item.class);
                            Intent intent2 = new Intent(getApplicationContext(), Bill.class);

                            // Total number of tubes in the cart
                            int tubes = cart.watina + cart.sudagas + cart.sondos + cart.pnta + cart.na7la + cart.gadra + cart.gabco + cart.altrify + cart.abrsy + cart.nile + cart.iran + cart.aman;
                            // Sum of the twelve cart counts. With aman 2, nile 1 and the rest 0,
                            // Bill receives "3".
                            intent2.putExtra("tubes", tubes + "");
                            // parseInt throws on text that is not a whole number; the catch below
                            // shows that message. With organizer 1, pipe 0 and torch 2, Bill
                            // receives "3".
                            int attachments = Integer.parseInt(((TextView) findViewById(R.id.organizer_count)).getText().toString())
                                    + Integer.parseInt(((TextView) findViewById(R.id.pipe_count)).getText().toString())
                                    + Integer.parseInt(((TextView) findViewById(R.id.torch_count)).getText().toString());
                            intent2.putExtra("attachments", attachments + "");

                            // Passing Data to Bill Activity
                            intent2.putExtra("price", (item.price + ""));
                            intent2.putExtra("date", mydate);
                            intent2.putExtra("time", mytime);


                            intent2.putExtra("delivery", item.delivery);
                            intent2.putExtra("name", item.name);
                            intent2.putExtra("phone", item.phone);

                            // Initialize the Request Properties to be sent
                            intent2.putExtra("request_id", "0");
                            intent2.putExtra("date", mydate);
                            intent2.putExtra("time", mytime);

                            intent2.putExtra("status", "0");

                            // Passing the request location
                            intent2.putExtra("location", "");
                            // Starting the new Activity with the extra data
                            startActivity(intent2);
                        }
                    }
                } catch (Exception rr) {
                    Toast.makeText(getApplicationContext(), rr.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    // Date & Time Dialogs Picker Functions
    public void DateDialog() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The dialog's month is zero-based, hence the +1. There is no zero padding: month
                // index 2 with day 5 gives a date ending in "-3-5".
                mydate = (year + "-" + (month + 1) + "-" + day);
                ((Button) findViewById(R.id.define_date)).setText(mydate);
            }
        };
        Calendar cal = Calendar.getInstance();

        // Theme 0 selects the default dialog theme, and the picker opens on today's date.
        DatePickerDialog dpDialog = new DatePickerDialog(this, 0, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dpDialog.show();
    }

    public void TimeDialog() {

    }


    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity and finishes this screen instead of popping the
        // stack.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onCompanyClick(companyModel company) {
    }

    @Override
    public void onAmountChanged(String company, int totalAmount) {
        // Logs every amount change under its company key.
        Log.e("companyAmountChanged", company + ": " + totalAmount);

        // Maps the adapter's company key onto the matching cart field. A key that matches no case
        // is ignored, and its amount is not recorded.
        switch (company) {
            case "aman":
                cart.aman = totalAmount; break;
            case "iran":
                cart.iran = totalAmount; break;
            case "nile":
                cart.nile = totalAmount; break;
            case "abrsy":
                cart.abrsy = totalAmount; break;
            case "altrify":
                cart.altrify = totalAmount; break;
            case "gabco":
                cart.gabco = totalAmount; break;
            case "gadra":
                cart.gadra = totalAmount; break;
            case "na7la":
                cart.na7la = totalAmount; break;
            case "pnta":
                cart.pnta = totalAmount; break;
            case "sondos":
                cart.sondos = totalAmount; break;
            case "sudagas":
                cart.sudagas = totalAmount; break;
            case "watina":
                cart.watina = totalAmount; break;
        }
    }
}
