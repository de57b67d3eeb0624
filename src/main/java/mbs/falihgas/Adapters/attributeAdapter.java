/*
 * Shows a list of title/value text pairs, one row per attributeList entry, using a fixed two-text
 * row layout.
 */
package mbs.falihgas.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mbs.falihgas.R;
import mbs.falihgas.models.attributeList;

public class attributeAdapter extends RecyclerView.Adapter<attributeAdapter.MyViewHolder> {
    private Context mContext;
    private List<attributeList> attrList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleTextView;
        private TextView mValueTextView;

        public MyViewHolder(View view) {
            super(view);

            // itemView is the view passed to super, so these lookups search the inflated row.
            mTitleTextView = itemView.findViewById(R.id.attrTextView);
            mValueTextView = itemView.findViewById(R.id.attrValueTextView);
        }
    }


    public attributeAdapter(List<attributeList> attrList) {
        // Keeps the caller's list reference; getItemCount reads its current size.
        this.attrList = attrList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        attributeList attr = attrList.get(position);
        holder.mTitleTextView.setText(attr.getTitle());
        holder.mValueTextView.setText(attr.getValue());
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type. RecyclerView then
        // never reuses one position's holder for a different position, and it creates a separate
        // holder for each position.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_details_attribute_row, parent, false);

        mContext = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return attrList.size();
    }

}
