/*
 * Shows companies as rows with a picture, name, count and total price, and lets the user raise or
 * lower each count with plus and minus buttons. The adapter keeps its own list, filled by the
 * constructors and by the add and clear methods, each of which redraws afterward. Each button tap
 * reads the count from the row's text, stores the new count in the model and recomputes the row
 * total as price times count. It then reports the company id and the new count to the
 * OnCompanyClick listener.
 */
package mbs.falihgas.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mbs.falihgas.R;
import mbs.falihgas.interfares.OnCompanyClick;
import mbs.falihgas.models.companyModel;

public class companiesAdapter extends RecyclerView.Adapter<companiesAdapter.ViewHolder> {
    /**
     * Fade length in milliseconds for setFadeAnimation.
     */
    private static final int FADE_DURATION = 500;

    /**
     * Assigned only by the two-argument constructor.
     */
    private OnCompanyClick mListener;

    /**
     * The constructors copy entries into this separate list, so adding to or removing from the
     * caller's list later does not change it. The companyModel objects themselves are shared, so
     * counts set by the buttons are visible through the caller's references.
     */
    private List<companyModel> mDataset=new ArrayList<>();
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle,tvTotalPrice,tvCount;
        public ImageView ivPicture,ivMinus,ivPlus;

        public ViewHolder(View v) {
            super(v);
            ivPicture = v.findViewById(R.id.ivPicture);
            ivMinus = v.findViewById(R.id.ivMinus);
            ivPlus = v.findViewById(R.id.ivPlus);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvTotalPrice = v.findViewById(R.id.tvTotalPrice);
            tvCount = v.findViewById(R.id.tvCount);

        }
    }
    public companiesAdapter(List<companyModel> mDataset) {
        this.mDataset.clear();
        this.mDataset.addAll(mDataset);
    }
    public companiesAdapter(List<companyModel> mDataset,OnCompanyClick onCompanyClick) {
        this.mDataset.clear();
        this.mDataset.addAll(mDataset);
        this.mListener=onCompanyClick;
    }

    public void clearAll(){
        mDataset.clear();
        notifyDataSetChanged();
    }


    /**
     * Replaces every entry with the given models, then redraws all rows.
     */
    public void addAndClear(List<companyModel> models) {
        mDataset.clear();
        mDataset.addAll(models);
        notifyDataSetChanged();
    }
    /**
     * Appends after existing entries without removing any.
     */
    public void addDataToList(List<companyModel> models) {
        mDataset.addAll(models);
        notifyDataSetChanged();
    }

    public void addSingleDataToList(companyModel card) {
        mDataset.add(card);notifyDataSetChanged();
    }

    private void setFadeAnimation(View view) {
        // Alpha runs from fully transparent to fully opaque.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.company_row, parent, false);

        mContext = parent.getContext();
        return new ViewHolder(v);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Final so the button listeners update this exact model.
        final companyModel company=mDataset.get(position);
        holder.tvTitle.setText(company.getCompanyName());
        holder.tvCount.setText(""+company.getCompanyCount());
        // A zero count shows "0" directly. Otherwise the total is price times count as a double;
        // for example, price 12.5 with count 3 shows "37.5 جنيه ".
        holder.tvTotalPrice.setText(company.getCompanyCount()==0?"0 جنيه":(company.getCompanyPrice()*(double)company.getCompanyCount())+" جنيه ");
        holder.ivPicture.setImageResource(company.getCompanyPicture());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The new count is derived from the displayed text, so text and model stay in step. For
        // example, "2" becomes "3", the model's count becomes 3, the total becomes price times 3,
        // and the listener receives the company id with 3.
        holder.ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tvCount.setText(""+(Integer.parseInt(holder.tvCount.getText().toString())+1));
                company.setCompanyCount(Integer.parseInt(holder.tvCount.getText().toString()));
                holder.tvTotalPrice.setText((company.getCompanyPrice()*Double.parseDouble(holder.tvCount.getText().toString()))+" جنيه ");
                mListener.onAmountChanged(company.getCompanyID(),Integer.parseInt(holder.tvCount.getText().toString()));
            }
        });
        holder.ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrement stops at "0", so these buttons never take a count below zero.
                if(!holder.tvCount.getText().toString().equals("0")) {
                    holder.tvCount.setText(""+(Integer.parseInt(holder.tvCount.getText().toString()) - 1));
                    company.setCompanyCount(Integer.parseInt(holder.tvCount.getText().toString()));
                    holder.tvTotalPrice.setText((company.getCompanyPrice()*Double.parseDouble(holder.tvCount.getText().toString()))+" جنيه ");
                    mListener.onAmountChanged(company.getCompanyID(),Integer.parseInt(holder.tvCount.getText().toString()));
                }
            }
        });

    }

    /**
     * notifyItemRemoved animates the row out. The range change rebinds the rows that moved up so
     * they show their new positions.
     */
    public void removeAt(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataset.size());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
