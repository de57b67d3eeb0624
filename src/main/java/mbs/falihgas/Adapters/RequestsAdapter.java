/*
 * Lists orders and opens the screen that fits each one when tapped. Binding fills a row with the
 * order's id, amounts, address, date, per-item counts and a status text, and picks the name and
 * wording by the "user_type" value saved in the private "data" preferences. A tap reads the order
 * by position. For statuses "0" and "1" it opens Bill, Operation or Toktok for user types "0", "1"
 * and "2", passing the order's fields as extras. A delivered order ("3") opens Rate for user type
 * "0". Each opened screen replaces this list, whose activity is finished right after starting it.
 */
package mbs.falihgas.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mbs.falihgas.Bill;
import mbs.falihgas.Objects.MyRequest;
import mbs.falihgas.Operation;
import mbs.falihgas.R;
import mbs.falihgas.Rate;
import mbs.falihgas.Toktok;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.ContactViewHolder> {

    ArrayList<MyRequest> contacts = new ArrayList<>();
    Context ctx;
    Activity activity;
    public MyRequest CON;
    public ContactViewHolder holder;
    /**
     * Shared with the inner holder class, so binding and click handling read the same user_type
     * value.
     */
    SharedPreferences preferences;

    public RequestsAdapter(ArrayList<MyRequest> contacts, Context ctx, Activity activity){
        this.contacts = contacts;
        this.ctx = ctx;
        this.activity=activity;
        // A missing "user_type" key yields "". In onClick that matches none of the "0", "1" or "2"
        // branches, so the tap opens nothing. In binding it falls to the else branches.
        preferences = activity.getSharedPreferences("data",Context.MODE_PRIVATE);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item,parent,false);
        return new ContactViewHolder(view,ctx,contacts);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder hold, int position) {
        CON = contacts.get(position);
        holder = hold;
        holder.id.setText(CON.request_id);
        // Money amounts are shown with the "ج" currency suffix appended.
        holder.price.setText(CON.price+" ج ");
        holder.location.setText(CON.user_address);

        holder.date.setText(CON.date);
        holder.delivery.setText(CON.delivery+" ج ");
        holder.total.setText(CON.delivery+CON.price+" ج ");
        // Each per-company and accessory count is shown as its raw string. onClick parses and sums
        // these same fields for the Bill screen.
        holder.iran.setText(CON.iran);
        holder.aman.setText(CON.aman);
        holder.nile.setText(CON.nile);

        holder.organizer.setText(CON.organizer);
        holder.torch.setText(CON.torch);
        holder.pipe.setText(CON.pipe);
        holder.tvAbrsy.setText(CON.abrsy);
        holder.altrify.setText(CON.altrify);
        holder.gabco.setText(CON.gabco);
        holder.tvGadra.setText(CON.gadra);
        holder.tvNa7la.setText(CON.na7la);
        holder.tvPnta.setText(CON.pnta);
        holder.tvSondos.setText(CON.sondos);
        holder.tvSudagas.setText(CON.sudagas);
        holder.tvWatina.setText(CON.watina);

        // User type "0" sees the order's d_name; every other type, including a missing one, sees
        // u_name.
        if(preferences.getString("user_type","").equals("0")){
            holder.name.setText(CON.d_name);

        }else{
            holder.name.setText(CON.u_name);
        }

        // Status "0" is waiting and "1" is on the way, each worded by user type. "2" and "4" both
        // show as cancelled, and "3" below shows as delivered.
        if(CON.status.equals("0")){
            if(preferences.getString("user_type","").equals("0")){
                holder.status.setText("في انتظار الموزع");

            }else{
                holder.status.setText("في انتظار الموافقة");
            }
        }else if(CON.status.equals("1")) {
            if(preferences.getString("user_type","").equals("0")){
                holder.status.setText("الموزع في الطريق");

            }else{
                holder.status.setText("جاري التوصيل");

            }
        }else if(CON.status.equals("2")||CON.status.equals("4")){
            holder.status.setText(" تم الغاء الطلب");
        }
        if(CON.status.equals("3")){
            holder.status.setText("تم التسليم");
            if(preferences.getString("user_type","").equals("0")){
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * A non-static inner class, so each holder reaches the adapter's activity and preferences
     * directly.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ArrayList<MyRequest> contacts = new ArrayList<>();
        Context ctx;
        TextView id,name,price,  location,  date,  status,   delivery,  total;
        TextView iran, aman, nile, organizer, torch, pipe, tvAbrsy, altrify;
        TextView gabco,tvGadra,tvNa7la,tvPnta,tvSondos,tvSudagas,tvWatina;
        LinearLayout myitem;

        ProgressBar progressing;
        public ContactViewHolder(final View itemView, Context ctx, ArrayList<MyRequest> contacts) {
            super(itemView);
            this.contacts = contacts;
            this.ctx = ctx;

            // The whole row is the click target, not a single button.
            itemView.setOnClickListener(this);
            progressing = itemView.findViewById(R.id.progressing);

            tvAbrsy = itemView.findViewById(R.id.tvAbrsy);
            altrify = itemView.findViewById(R.id.altrify);
            gabco = itemView.findViewById(R.id.gabco);
            tvGadra = itemView.findViewById(R.id.tvGadra);
            tvNa7la = itemView.findViewById(R.id.tvNa7la);
            tvPnta = itemView.findViewById(R.id.tvPnta);
            tvSondos = itemView.findViewById(R.id.tvSondos);
            tvSudagas = itemView.findViewById(R.id.tvSudagas);
            tvWatina = itemView.findViewById(R.id.tvWatina);

            id = itemView.findViewById(R.id.id);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            location = itemView.findViewById(R.id.location);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            delivery = itemView.findViewById(R.id.delivery);
            total = itemView.findViewById(R.id.total);

            iran = itemView.findViewById(R.id.iran);
            aman = itemView.findViewById(R.id.aman);
            nile = itemView.findViewById(R.id.nile);
            organizer = itemView.findViewById(R.id.organizer);
            torch = itemView.findViewById(R.id.torch);
            pipe = itemView.findViewById(R.id.pipe);
            myitem = itemView.findViewById(R.id.myitem);
        }

        @Override
        public void onClick(View view) {

            // The position is taken at click time, so it matches the list as it stands when
            // tapped.
            int position = getAdapterPosition();
            MyRequest contact = this.contacts.get(position);
            // Only pending ("0") or in-progress ("1") orders lead to the per-role screens; every
            // other status goes to the else branch at the end.
            if(contact.status.equals("0")|contact.status.equals("1")) {
                if (preferences.getString("user_type", "").equals("0")) {
                    Intent i = new Intent(activity, Bill.class);
                    // attachments is the sum of the organizer, pipe and torch counts. For example,
                    // "1", "0" and "2" give "3". Each of these fields must hold an integer string,
                    // or parseInt throws NumberFormatException.
                    i.putExtra("attachments", "" + (Integer.parseInt(contact.organizer) + Integer.parseInt(contact.pipe) + Integer.parseInt(contact.torch)));
                    // tubes sums the twelve per-company counts into one number, sent as a string.
                    i.putExtra("tubes", "" + (Integer.parseInt(contact.nile) + Integer.parseInt(contact.iran) + Integer.parseInt(contact.aman)
                            + Integer.parseInt(contact.watina) + Integer.parseInt(contact.sudagas) + Integer.parseInt(contact.abrsy)
                            + Integer.parseInt(contact.altrify) + Integer.parseInt(contact.pnta) + Integer.parseInt(contact.na7la)
                            + Integer.parseInt(contact.gadra) + Integer.parseInt(contact.gabco) + Integer.parseInt(contact.sondos)));
                    i.putExtra("price", contact.price + "");
                    i.putExtra("date", contact.date);
                    // The time extra is always the fixed word meaning "today", not a value taken
                    // from the order.
                    i.putExtra("time", "اليوم");
                    i.putExtra("delivery", contact.delivery + "");
                    i.putExtra("name", contact.d_name);
                    i.putExtra("phone", contact.d_phone);
                    i.putExtra("status", contact.status);
                    i.putExtra("request_id", contact.request_id);
                    i.putExtra("dist_location", contact.dist_location);
                    i.putExtra("location", contact.location);
                    activity.startActivity(i);
                    // Finishing here takes this list off the back stack, so going back from the
                    // opened screen does not return to it.
                    activity.finish();
                } else if (preferences.getString("user_type", "").equals("1")) {
                    // User type "1" gets Operation with u_phone and u_name instead of the bill
                    // totals and d_name.
                    Intent i = new Intent(activity, Operation.class);
                    i.putExtra("request_id", contact.request_id);
                    i.putExtra("u_phone", contact.u_phone);
                    i.putExtra("u_name", contact.u_name);
                    i.putExtra("status", contact.status);
                    i.putExtra("dist_location", contact.dist_location);
                    i.putExtra("location", contact.location);
                    activity.startActivity(i);
                    activity.finish();
                } else if (preferences.getString("user_type", "").equals("2")) {
                    if (!contact.status.equals("2") & !contact.status.equals("3")) {
                        Intent i = new Intent(activity, Toktok.class);
                        i.putExtra("request_id", contact.request_id);
                        i.putExtra("u_phone", contact.u_phone);
                        i.putExtra("u_name", contact.u_name);
                        i.putExtra("status", contact.status);
                        i.putExtra("dist_location", contact.dist_location);
                        i.putExtra("location", contact.location);
                        activity.startActivity(i);
                        activity.finish();
                    }
                }
            }else{
                // Outside statuses "0" and "1", only a delivered order ("3") tapped by user type
                // "0" opens Rate. Taps on every other status do nothing.
                if(contact.status.equals("3")&preferences.getString("user_type","").equals("0")){
                    Intent i = new Intent(activity, Rate.class);
                    i.putExtra("request_id", contact.request_id);
                    activity.startActivity(i);
                    activity.finish();

                }
            }


        }


    }

}
