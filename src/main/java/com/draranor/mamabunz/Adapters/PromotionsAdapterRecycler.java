/*
 * Shows a list of Promotion objects in a RecyclerView, with one promo_item row per entry. Each
 * bind fills the banner and partner texts. A text that is null, empty, or the literal word "null"
 * in any case is replaced by a string resource. The banner image is then loaded through Glide.
 * Rows use their position as view type and are marked non-recyclable, so a row's holder is only
 * ever reused for that same position.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.mamabunz.Model.Promotion;
import com.draranor.mamabunz.R;

import java.util.List;

public class PromotionsAdapterRecycler extends RecyclerView.Adapter<PromotionsAdapterRecycler.ViewHolder> {

    /**
     * Held by reference, so getItemCount and each bind read the caller's current list.
     */
    private List<Promotion> promotions;
    private Context context;

    public PromotionsAdapterRecycler(List<Promotion> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    @Override
    public PromotionsAdapterRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.promo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Keeps this holder out of RecyclerView's recycled pool.
        holder.setIsRecyclable(false);

        Promotion promotion = promotions.get(position);

        // Example: a banner of "NULL" or "" shows the SpecialOffer string, while "Half price" is
        // shown as it is.
        holder.bannerText.setText(promotion.getBannerString() == null ||
                promotion.getBannerString().length() == 0 ||
                promotion.getBannerString().equalsIgnoreCase("null") ?
                context.getText(R.string.SpecialOffer).toString():
                promotion.getBannerString());

        // The same three-way fallback as the banner, using the BrandName string.
        holder.partnerName.setText(promotion.getPartnerName() == null ||
                promotion.getPartnerName().length() == 0 ||
                promotion.getPartnerName().equalsIgnoreCase("null") ?
                context.getText(R.string.BrandName).toString()
                :promotion.getPartnerName());


        // Spaces become %20 before loading, so "summer deal.png" is requested as
        // "summer%20deal.png". The pattern is a single space, which needs no regex escaping.
        String bannerImg = promotion.getBannerImage().replaceAll(" ","%20");
        Log.d("bannerimg : ",bannerImg);
        // Anything thrown while building or starting the Glide request is printed and skipped, and
        // the row keeps its texts. Load failures later on show the error drawable instead.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_logo_primary)
                    .error(R.drawable.ic_logo_primary);

            // centerInside scales the image down to fit inside the view without cropping.
            Glide.with(context).load(bannerImg).apply(requestOptions)
              .centerInside()
                    .into(holder.bannerImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, which is what limits holder reuse to the same
        // position.
        return position;
    }

    /**
     * Looks up the row's four views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView partnerName,bannerText;
        public ImageView partnerImg,bannerImage;

        public ViewHolder(View itemView) {
            super(itemView);

            partnerName = (TextView)itemView.findViewById(R.id.partnerName);
            bannerText = (TextView)itemView.findViewById(R.id.bannerText);

            partnerImg = (ImageView)itemView.findViewById(R.id.partnerImg);
            bannerImage = (ImageView)itemView.findViewById(R.id.bannerImg);
        }
    }
}
