/*
 * Lists order channels. Each row shows a name chosen by a language code, a channel image, and a
 * status bar that is green for active channels and red for inactive ones. Tapping a row's card
 * opens the channel's chanel_link_and link with an ACTION_VIEW intent in whichever app handles it.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.mamabunz.Model.OrderChannelObject;
import com.draranor.mamabunz.R;

import java.util.List;

public class OrdersAdapterRecycler extends RecyclerView.Adapter<OrdersAdapterRecycler.ViewHolder> {

    private List<OrderChannelObject> orderChannels;
    private Context context;
    /**
     * Language code. Only "2" selects the local channel name; any other value shows the default
     * name.
     */
    private String localcode;

    public OrdersAdapterRecycler(List<OrderChannelObject> orderChannels, Context context, String localcode) {
        this.orderChannels = orderChannels;
        this.context = context;
        this.localcode = localcode;
    }

    @NonNull
    @Override
    public OrdersAdapterRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderchanel_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersAdapterRecycler.ViewHolder holder, final int position) {

        // Marks the holder as not recyclable, so RecyclerView does not return it to the pool when
        // it scrolls off. Together with one view type per position, this keeps each holder tied to
        // one row.
        holder.setIsRecyclable(false);
        final OrderChannelObject order_channl = orderChannels.get(position);

        if(localcode.equals("2"))
            holder.channelName.setText(order_channl.chanel_name_local);
        else
            holder.channelName.setText(order_channl.chanel_name);

        // Only spaces are turned into %20 before loading; other characters are left as they are.
        String image_url = order_channl.chanel_img.replaceAll(" ", "%20");

        try {

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_logo_primary)
                    .error(R.drawable.ic_logo_primary);

            // centerInside scales the image down to fit inside the view without cropping, and
            // never scales it up.
            Glide.with(context)
                    .load(image_url)
                    .apply(requestOptions)
                    .centerInside()
                    .into(holder.chanelImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // chanel_active picks the status colour: green when true, red when false.
        if(order_channl.chanel_active)
            holder.chanelStatus.setBackgroundColor(context.getResources().getColor(R.color.rainbowDashGreen));
        else
            holder.chanelStatus.setBackgroundColor(context.getResources().getColor(R.color.rainbowDashRed));

        //Setting click listener for the whole channel holder
        holder.holderCV.setOnClickListener(view -> {

            try {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity. The catch covers cases such as a null link or no installed app to
                // handle it (ActivityNotFoundException); the tap then only prints the stack trace.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order_channl.chanel_link_and))
                      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    @Override
    public int getItemCount() {
        return orderChannels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView chanelImage;
        public TextView channelName;
        public CardView holderCV;
        public View chanelStatus;

        public ViewHolder(View v) {
            super(v);
            holderCV = v.findViewById(R.id.holderCV);
            channelName = v.findViewById(R.id.chanelnametv);
            chanelImage = v.findViewById(R.id.chanelnameiv);
            chanelStatus = v.findViewById(R.id.statusView);
        }
    }

    /**
     * Each position gets its own view type, so holders are not shared between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
