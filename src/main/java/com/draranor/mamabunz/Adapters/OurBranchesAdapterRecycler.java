/*
 * Lists branches, each with a title, a distance text and an open or closed colour, and connects
 * every row to one MapView owned by the caller. Tapping a row's card sets up that shared map and
 * moves it to the branch with a marker. Tapping the title opens BranchesDetails with the whole
 * branch and its distance text. The directions button hands the coordinates and title to
 * CommonFunctions.OpenGoogleMaps. Coordinates arrive as strings and are parsed on every bind, so
 * each must be a valid decimal number or the bind throws NumberFormatException.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.mamabunz.Activities.BranchesDetails;
import com.draranor.mamabunz.Model.OurBranche;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.CommonFunctions;

import java.util.List;

public class OurBranchesAdapterRecycler extends RecyclerView.Adapter<OurBranchesAdapterRecycler.ViewHolder> {

    /**
     * Set to the position of the most recently bound row.
     */
    int previous_position= 0;
    private Context activity;
    /**
     * brnch, lat and lng are shared fields rewritten on every bind, so they always hold the last
     * bound branch. The click handlers read the per-row branchInfo copy instead.
     */
    String brnch;
    double lat = 0, lng =0;
    /**
     * The caller's MapView. Every holder points at this same instance, so all rows drive one map.
     */
    MapView mapView;
    SharedPreferences sp;
    private List<OurBranche> OurBranches;


    public OurBranchesAdapterRecycler(List<OurBranche> OurBranches, Context activity, MapView mapView, SharedPreferences sPref) {
        this.OurBranches = OurBranches;
        this.activity = activity;
        this.mapView = mapView;
        this.sp = sPref;


    }

    @NonNull
    @Override
    public OurBranchesAdapterRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ourbranches_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OurBranchesAdapterRecycler.ViewHolder holder,  int position) {

        final OurBranche ourBranch = OurBranches.get(position);

        String distance = ourBranch.getDistance();

        Location loc = new Location("");
        loc.setLatitude(Double.parseDouble(ourBranch.getLatitude()));
        loc.setLongitude(Double.parseDouble(ourBranch.getLongitude()));

        // Only a distance of exactly "0" is rewritten, giving "0 < " followed by the away label.
        // "0.0" or any other value is shown as it arrives, e.g. "2.5" followed by the label.
        if(distance.equalsIgnoreCase("0"))
             distance ="0 < ";

        holder.branchDistanceTV.setText(distance+""+activity.getText(R.string.KMAway));
        holder.bannerText.setText(ourBranch.getBranchTitle());
        brnch =ourBranch.getBranchTitle();
        lat = Double.parseDouble(ourBranch.getLatitude());
        lng = Double.parseDouble(ourBranch.getLongitude());

        // Holds the title and coordinates as strings for the click lambdas, so each row's handlers
        // use their own branch and not the shared lat and lng. Example: a latitude of "24.45"
        // parses to 24.45 and is stored back as "24.45".
        final String[] branchInfo = {ourBranch.getBranchTitle(), String.valueOf(lat), String.valueOf(lng)};

        String image_url = ourBranch.getImg().replaceAll(" ", "%20");

        // The row layout gives holders no map view of their own; this assigns the shared one.
        holder.mapView= mapView;

        // Open branches show green and closed ones the layout's red, also on a reused holder.
        if(ourBranch.isOpen())
         holder.statusIV.setImageResource(R.color.Green);
        else
         holder.statusIV.setImageResource(R.color.Red);

        holder.directions.setOnClickListener( view -> {

            CommonFunctions cf =new CommonFunctions();
            // The application context is passed here, not the adapter's stored context.
            cf.OpenGoogleMaps(activity.getApplicationContext(), Double.parseDouble(branchInfo[1]), Double.parseDouble(branchInfo[2]), branchInfo[0]);

        });

        // The title opens the branch's details, handing on the whole branch and the distance text
        // shown in this row.
        final String dist = distance;
        // dist is a final copy because the lambda cannot capture distance, which may have been
        // reassigned above.
        holder.bannerText.setOnClickListener(view -> activity.startActivity(new Intent(activity, BranchesDetails.class).putExtra("branchDetail", ourBranch).putExtra("dist", dist)));

        holder._cardView.setOnClickListener(view -> {

            // A branch whose latitude or longitude is exactly 0 is treated as having no location,
            // and the tap does nothing.
            if (Double.parseDouble(branchInfo[1]) != 0 && Double.parseDouble(branchInfo[2]) !=0) {
                // onCreate(null) runs on every tap, and onResume runs after getMapAsync is
                // requested. The GoogleMap callback may arrive after this handler returns, so the
                // marker and camera move can happen later.
                holder.mapView.onCreate(null);

                holder.mapView.getMapAsync(googleMap -> {
                    double newLatitude = Double.parseDouble(branchInfo[1]);
                    double newLongitude = Double.parseDouble(branchInfo[2]);
                    LatLng currentLatLng = new LatLng(newLatitude, newLongitude);
                    googleMap.addMarker(new MarkerOptions().position(currentLatLng).title(ourBranch.getBranchTitle()));

                    // Zoom 16 shows street level. A duration of 2 ms makes the move almost instant.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16), 2, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                });

                holder.mapView.onResume();
            }

        });

        previous_position =position;

    }


    @Override
    public int getItemCount() {
        return OurBranches.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView bannerText;
        public TextView branchDistanceTV;
        /**
         * Not looked up in the row layout; onBindViewHolder fills it with the adapter's shared
         * MapView.
         */
        public MapView mapView;
        public ImageView statusIV;
        CardView _cardView;
        Button directions;

        public ViewHolder(View v) {
            super(v);
            bannerText = v.findViewById(R.id.OurBrandnameTV);
            branchDistanceTV = v.findViewById(R.id.branchDistanceTV);
            _cardView = v.findViewById(R.id.cardlayout_ourBrands);
            directions = v.findViewById(R.id.directions);
            statusIV = v.findViewById(R.id.statusView);

        }
    }

    /**
     * Each row gets its own view type, so holders are pooled per position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
