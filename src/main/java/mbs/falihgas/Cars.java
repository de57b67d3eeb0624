/*
 * Lists the user's registered cars and lets them register a new one by name and phone. The
 * activity owns list, which the CarsAdapter renders; getCars appends parsed server entries to it
 * and then notifies the adapter, while new_car posts the form and, on success, restarts the
 * activity so the list is fetched afresh. Both requests are asynchronous Ion calls that show the
 * progress bar while in flight and hide it in their callbacks.
 */
package mbs.falihgas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import mbs.falihgas.Adapters.CarsAdapter;
import mbs.falihgas.Objects.CarI;
import mbs.falihgas.Objects.CarsArray;

public class Cars extends AppCompatActivity {

    RecyclerView.LayoutManager layoutManager;
    EditText name,phone;
    ProgressBar progressBar;
    Button add;
    RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter, so items must be added here and followed by
     * notifyDataSetChanged for the screen to update.
     */
    ArrayList<CarI> list=new ArrayList<>();
    public RecyclerView.Adapter adapter;
    static int count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars);

        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        add=findViewById(R.id.add);
        recyclerView=findViewById(R.id.recyclerview);
        progressBar=findViewById(R.id.progressBar);
        layoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter=new CarsAdapter(list,getApplicationContext(),Cars.this);
        recyclerView.setAdapter(adapter);
        getCars();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_car();
            }
        });
    }
    /**
     * Posts the name and phone fields as form parameters; empty fields go out as empty strings.
     */
    public void new_car(){
        progressBar.setVisibility(View.VISIBLE);
        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/new_car")
                .setBodyParameter("name",""+name.getText().toString())
                .setBodyParameter("phone",""+phone.getText().toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),result,Toast.LENGTH_LONG).show();
                        try{
                            if(e!=null){
                                Toast.makeText(getApplicationContext(),"ضعف في الشبكة",Toast.LENGTH_LONG).show();
                            }else{
                                // Only an exact "#s#" reply counts as saved; it relaunches Cars
                                // and finishes this instance so the new car appears through a
                                // fresh getCars, while any other reply leaves the form as it is.
                                if(result.equals("#s#")){
                                    Toast.makeText(getApplicationContext(),"تم الحفظ",Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(getApplicationContext(),Cars.class));
                                    finish();

                                }

                            }

                        }catch (Exception ex){


                        }
                    }
                });

    }
    /**
     * Fetches the car list and branches on markers in the raw reply before trying JSON, so the
     * order of these checks matters: a reply containing an earlier marker never reaches the
     * parser.
     */
    public void getCars(){
        progressBar.setVisibility(View.VISIBLE);
        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/get_cars")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        if(e==null){
                            try{
                                // A reply containing PHPSESSID issues the same request again from
                                // inside the callback.
                                if(result.contains("PHPSESSID")){
                                    getCars();
                                }else if(result.contains("#x#")){
                                    startActivity(new Intent(getApplicationContext(),Splash.class));
                                    finish();
                                }else if(result.contains("[]")){
                                    // Any reply containing "[]" is taken as an empty list and
                                    // nothing is parsed.
                                    Toast.makeText(getApplicationContext(),"لا توجد سيارات مسجلة",Toast.LENGTH_LONG).show();
                                }else{

                                    try{
                                        // Gson maps the reply onto CarsArray and its mycar entries
                                        // are appended in order, so each successful load adds to
                                        // whatever list already holds.
                                        CarsArray carsArray=new Gson().fromJson(result,CarsArray.class);
                                        for(CarI carI:carsArray.mycar) list.add(carI);
                                    }catch (Exception ex){
                                        Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                    // Called whether or not parsing succeeded; on failure list
                                    // keeps its previous contents.
                                    adapter.notifyDataSetChanged();

                                }

                            }catch (Exception ex){}
                        }else{
                            Toast.makeText(getApplicationContext(),"ضعف في الشبكة",Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }
}
