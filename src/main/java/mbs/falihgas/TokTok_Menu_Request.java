/*
 * Shows a paged list of requests fetched from the server in a vertical RecyclerView and loads more
 * pages as the user scrolls. onCreate builds the list, attaches a scroll listener and requests the
 * first page. getRequests posts the current offset, appends the returned history entries to the
 * list the adapter was built with, and advances the offset. The progress bar's visibility doubles
 * as the "page in flight" flag that keeps the scroll listener from starting overlapping loads.
 */
package mbs.falihgas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class TokTok_Menu_Request extends Activity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<MyRequest> list = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    SharedPreferences preferences;
    /**
     * Offset sent as the "next" parameter; starts at 0 and grows by 10 for each parsed page.
     */
    int limit = 0;
    Activity activity;
    ProgressBar progressBar;
    static int count = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toktok_requests);
        preferences = getSharedPreferences("data", MODE_PRIVATE);
        activity = this;
        recyclerView = findViewById(R.id.resycl);
        progressBar = findViewById(R.id.progressBar2);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter gets this activity's list, so rows appended in getRequests appear once
        // notifyDataSetChanged is called.
        adapter = new RequestsAdapter(list, getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page once the list can't scroll down any further, unless a page is
                // still on its way
                if (!recyclerView.canScrollVertically(1) && progressBar.getVisibility() != View.VISIBLE) {
                    getRequests();
                }
            }
        });

        // The first page is requested straight away with offset 0, without waiting for a scroll.
        getRequests();
    }

    public void getRequests() {
        // Showing the bar marks a load as running; the scroll listener checks it, and the callback
        // hides it again whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        Ion.with(activity)
                .load("https://www.gas-service.example/gas/?cd=falihgasmobile/get_toktok_requests")
                .setBodyParameter("next", limit + "")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String jsonResult) {
                progressBar.setVisibility(View.GONE);

                try {
                    if (e != null) {
                        Toast.makeText(getApplicationContext(),
                                "ضعف في الشبكة", Toast.LENGTH_LONG).show();
                    } else {
                        // Repeats the request with the same offset, which only a page taken advances.
                        if (jsonResult.contains("PHPSESSID")) {
                            getRequests();
                        } else if (jsonResult.contains("#x#")) {
                            // A response carrying this marker leaves the list for Splash and
                            // closes this screen.
                            startActivity(new Intent(getApplicationContext(), Splash.class));
                            finish();
                        } else {
                            try {
                                Array array = new Gson().fromJson(jsonResult, Array.class);
                                // A parse failure or null history list is shown, and the offset
                                // stays, so the next scroll asks for the same page.
                                for (MyRequest data : array.history) {
                                    list.add(data);
                                }
                                // The step is a fixed 10, whatever number of entries arrived, so
                                // after two pages the next request sends 20.
                                limit = limit + 10;
                            } catch (Exception e1) {
                                Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Runs after a failed parse as well, redrawing the unchanged list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e2) {}
            }
        });
    }

    /**
     * Back always opens Toktok and finishes this screen rather than returning to whatever screen
     * came before.
     */
    @Override public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Toktok.class));
        finish();
    }

}
