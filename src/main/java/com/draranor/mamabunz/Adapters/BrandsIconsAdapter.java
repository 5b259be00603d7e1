/*
 * Shows one row per OurBrand with its logo loaded through Glide, and draws one selected row with a
 * light grey background. No row is selected at the start, and in that state the first row is drawn
 * as selected. A click on a brand that has at least one promotion does three things: it passes
 * that brand's promotion list to the registered listener, records the row as selected, and redraws
 * every row so the old highlight clears.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.mamabunz.Model.OurBrand;
import com.draranor.mamabunz.Model.PromotionSlider_Object;
import com.draranor.mamabunz.R;

import java.util.List;

public class BrandsIconsAdapter extends RecyclerView.Adapter<BrandsIconsAdapter.ViewHolder> {

    /**
     * Each adapter keeps its own listener, so it goes away with the adapter and the screen.
     */
    private OnItemClickListener mOnItemClickLister;
    /**
     * The list and context are held by reference as passed in. getItemCount and onBindViewHolder
     * read the list directly, so changes to it show only after the adapter is notified.
     */
    private List<OurBrand> ourBrands;
    private Context context;

    public BrandsIconsAdapter(List<OurBrand> ourBrands, Context context) {
        this.ourBrands = ourBrands;
        this.context = context;

    }

    /**
     * Receives the clicked brand's promotion list. It is only called when that list is non-empty.
     */
    public interface OnItemClickListener {
       void onItemClicked(List<PromotionSlider_Object> offers);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickLister = onItemClickListener;
    }

    @NonNull
    @Override
    public BrandsIconsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ourbrands_icons_row, parent, false);
        return new BrandsIconsAdapter.ViewHolder(v);
    }

    /**
     * Position of the row last clicked, or -1 before any click. One value serves all rows and is
     * compared on every bind.
     */
    int selectedPosition = -1; //no item is selected at first

    @Override
    public void onBindViewHolder(@NonNull BrandsIconsAdapter.ViewHolder holder, int position) {

        // Example: before any click the value is -1, so row 0 is grey. Rows 1 and up fall to the
        // else branch, where -1 never equals their position, so they are transparent. After a
        // click on row 3, row 0 turns transparent and row 3 turns grey.
        if(selectedPosition == -1 && position==0){ //by default first brand is selected
            holder.brandIconBg.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }else {
            if (this.selectedPosition == position) {

                //set selected brand icon background color
                holder.brandIconBg.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

            } else {
                // Unselected rows are set transparent explicitly because a holder can keep the
                // grey from an earlier bind.
                holder.brandIconBg.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }

        final OurBrand ourBrand = ourBrands.get(position);
        // Only spaces are percent-encoded, e.g. "my logo.png" becomes "my%20logo.png". Any other
        // character passes through unchanged.
        String image_url = ourBrand.getBrandImage().replaceAll(" ", "%20");

        try {

            // The placeholder shows while loading and the error drawable shows if the load fails.
            // DiskCacheStrategy.ALL keeps both the downloaded image and its resized version on
            // disk.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_loading);

            Glide.with(context)
                    .load(image_url)
                    .apply(requestOptions)
                    .into(holder.bannerImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener captures the brand and the position as they were at bind time. A brand with
        // an empty promotion list ignores clicks and leaves the current selection unchanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ourBrand.getPromotionList().size() > 0) {

                    mOnItemClickLister.onItemClicked(ourBrand.getPromotionList());
                    // The selection is stored before notifyDataSetChanged so that the redraw of
                    // every row reads the new value.
                    selectedPosition =position;
                    notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return ourBrands.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView bannerImage;
        RelativeLayout brandIconBg;

        public ViewHolder(View v) {
            super(v);
            brandIconBg = v.findViewById(R.id.brandIconBg);
            bannerImage = v.findViewById(R.id.brandLogo);

        }
    }
    /**
     * Returning the position gives every row its own view type, so RecyclerView pools holders per
     * position instead of sharing them between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
