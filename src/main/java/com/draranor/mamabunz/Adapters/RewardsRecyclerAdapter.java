/*
 * Shows a two-level rewards list. Each outer row stands for one GalleryValue: it shows the gallery
 * title and holds an inner RecyclerView laid out as a three-column grid. In that grid, the private
 * RewardsItemsAdapter shows each GalleryImages entry as a title and a Glide-loaded picture. Every
 * outer bind builds a fresh inner adapter from that gallery's Images list and swaps it in. Both
 * adapters return the position as the view type and mark their holders non-recyclable, so holders
 * are never shared across positions.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.mamabunz.Model.GalleryResponse;
import com.draranor.mamabunz.R;

import java.util.List;

public class RewardsRecyclerAdapter extends RecyclerView.Adapter<RewardsRecyclerAdapter.ViewHolder> {

    /**
     * Final references to the caller's list and context, read on every bind.
     */
    private final List<GalleryResponse.GalleryValue> rewardsObjectsList;
    private final Context context;

    public RewardsRecyclerAdapter(List<GalleryResponse.GalleryValue> rewardsObjectsList, Context context) {
        this.rewardsObjectsList = rewardsObjectsList;
        this.context = context;
    }

    @Override
    public RewardsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.rewards_item_parent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Keeps the holder, and the inner grid it owns, out of the recycled pool.
        holder.setIsRecyclable(false);
        GalleryResponse.GalleryValue rewardsParentObject = rewardsObjectsList.get(position);
        // Reads the public fields directly, so the entry's Gallery must be non-null.
        holder.rewards_title.setText(rewardsParentObject.Gallery.Title);

        // This gallery's images become the whole data set of the inner grid.
        List<GalleryResponse.GalleryImages> rewardsChildsList = rewardsParentObject.Images;
        RewardsItemsAdapter rewardsItemsAdapter = new RewardsItemsAdapter(rewardsChildsList,context);

        // A new three-span grid manager is set on every bind. For example, 7 images lay out in
        // rows of 3, 3 and 1.
        holder.rewardsItemsRV.setLayoutManager(new GridLayoutManager(context,3));
        // Tells the inner RecyclerView that adapter changes do not alter its own size.
        holder.rewardsItemsRV.setHasFixedSize(true);
        // Turns off nested scrolling for the grid, so scroll gestures move the outer list.
        holder.rewardsItemsRV.setNestedScrollingEnabled(false);
        // Detaches any earlier inner adapter before attaching the new one.
        holder.rewardsItemsRV.setAdapter(null);
        holder.rewardsItemsRV.setAdapter(rewardsItemsAdapter);
        // The call to notifyDataSetChanged and invalidate that follow setAdapter force the grid to
        // lay out and redraw with the new images.
        rewardsItemsAdapter.notifyDataSetChanged();
        holder.rewardsItemsRV.invalidate();

    }

    @Override
    public int getItemCount() {
        return rewardsObjectsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A unique view type per position, matching the non-recyclable holders.
        return position;
    }

    /**
     * Static holder for an outer row, with its title and inner grid.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView rewards_title;
        public RecyclerView rewardsItemsRV;

        public ViewHolder(View itemView) {
            super(itemView);
            rewards_title = (TextView) itemView.findViewById(R.id.rewards_title);
            rewardsItemsRV = (RecyclerView)  itemView.findViewById(R.id.rewardsItemsRV);
        }
    }

    /**
     * A non-static inner adapter created per outer row, with its own reference to the outer
     * adapter's context. It binds one GalleryImages per grid cell.
     */
    private class RewardsItemsAdapter extends RecyclerView.Adapter<RewardsItemsAdapter.ViewHolder> {
        private final List<GalleryResponse.GalleryImages> rewardsChildsList;
        private final Context context;
        public RewardsItemsAdapter(List<GalleryResponse.GalleryImages> rewardsChildsList, Context context) {
            this.rewardsChildsList = rewardsChildsList;
            this.context = context;
        }


        @Override
        public RewardsItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.rewards_item_child, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Like the outer rows, grid cells are never recycled.
            holder.setIsRecyclable(false);
            GalleryResponse.GalleryImages rewardsChildObject = rewardsChildsList.get(position);
            holder.title.setText(rewardsChildObject.Title);

            String imageLink = rewardsChildObject.Image;

            try {
                // Spaces become %20 for the URL. A null Image throws here and the cell keeps no
                // picture.
                imageLink = imageLink.replaceAll(" ", "%20");
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_logo_primary)
                        .error(R.drawable.ic_logo_primary);
                // Uses Glide's AUTOMATIC disk caching. centerCrop fills the cell and crops the
                // overflow, and the logo is both the placeholder and the error image.
                Glide.with(context).load(imageLink)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(requestOptions)
                        .centerCrop()
                        .into(holder.img);

            } catch (Exception e) {
                // The stack trace is printed and the cell keeps its title.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return rewardsChildsList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each grid position gets its own view type.
            return position;
        }

        /**
         * Finds the cell's title and image views once per inflated cell.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public ImageView img;
            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                img = (ImageView) itemView.findViewById(R.id.group_img);
            }
        }
    }
}
