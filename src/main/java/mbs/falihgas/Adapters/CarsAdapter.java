/*
 * Shows a list of cars, each row with a name and a phone, and lets the user delete a car from its
 * row. The adapter hands its own list to each view holder, so the holder's delete handler removes
 * from the same list that the adapter counts and binds. Tapping the delete icon posts the car's id
 * to the server with Ion. The car is dropped locally and the list redrawn only after the reply
 * arrives, and only if the reply carries the success marker.
 */
package mbs.falihgas.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import mbs.falihgas.Objects.CarI;
import mbs.falihgas.R;

public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.ContactViewHolder>{

    ArrayList<CarI> contacts = new ArrayList<>();
    Context ctx;
    Activity activity;
    public CarI CON;
    public ContactViewHolder holder;
    SharedPreferences preferences;


    public CarsAdapter(ArrayList<CarI>contacts, Context ctx, Activity activity){
        this.contacts = contacts;
        this.ctx = ctx;
        this.activity=activity;
        preferences = activity.getSharedPreferences("data",Context.MODE_PRIVATE);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toktok_item,parent,false);
        return new ContactViewHolder(view,ctx,contacts);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder hold, int position) {
        // CON and holder are overwritten on every bind, so they hold only the most recently bound
        // row.
        CON = contacts.get(position);
        holder = hold;
        holder.name.setText(CON.name);
        holder.phone.setText(CON.phone);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ArrayList<CarI> contacts = new ArrayList<>();
        Context ctx;
        TextView name, phone;
        ImageView delete;


        /**
         * The list passed in is the adapter's own list, not a copy, so a removal made here changes
         * what getItemCount reports.
         */
        public ContactViewHolder(final View itemView, Context ctx, ArrayList<CarI>contacts) {
            super(itemView);
            this.contacts = contacts;
            this.ctx = ctx;

            delete = itemView.findViewById(R.id.delete);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);


            // Only the delete icon gets a click listener here; a tap elsewhere on the row is not
            // handled by this holder.
            delete.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {

            // The position is read at click time rather than at bind time, so it reflects rows
            // removed since this row was bound.
            int position = getAdapterPosition();
            // The car object is captured as final, so the callback later removes that same object
            // from the list even if positions have shifted before the server replies.
            final CarI contact = this.contacts.get(position);
            // The id is sent as a form body parameter; concatenating with an empty string turns
            // car_id into text.
            Ion.with(activity)
                    .load("https://www.gas-service.example/api/?cd=mobile/delete_car")
                    .setBodyParameter("car_id", contact.car_id +"")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String jsonResult) {
                            try {
                            // e is non-null when the request itself failed, and then the
                            // network-problem toast is shown; the reply text is examined only when
                            // e is null.
                            if( e== null) {
                                // The delete counts as done only if the reply contains "#s#". Any
                                // other reply shows a try-again toast and leaves the list
                                // unchanged.
                                if (jsonResult.contains("#s#")) {
                                    Toast.makeText(activity,"تم المسح",Toast.LENGTH_LONG).show();
                                    contacts.remove(contact);
                                    // The whole list is redrawn because the removed row's position
                                    // is not tracked here.
                                    notifyDataSetChanged();

                                } else {
                                    Toast.makeText(activity, "حاول مرة اخرى", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(activity,"ضعف في الشبكة",Toast.LENGTH_LONG).show();
                            }
                            }catch (Exception nd){}

                        }
                    });

        }


    }
}
