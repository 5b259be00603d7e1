/*
 * Lists brands, each with a name, branch count, about text, logo and social icons, and opens the
 * branches screen for a brand. The location given to the constructor is appended to each brand's
 * branches JSON URL. When the directions text or icon is tapped, that URL, the brand's content,
 * image URL and name are sent to OurBranches; a brand whose branch count is "0" gets a dialog
 * instead. Tapping the card shows or hides the about text. Each social icon passes a network code
 * and the brand's matching id to CommonFunctions.openSocialNetwork.
 */
package com.draranor.mamabunz.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.mamabunz.Activities.OurBranches;
import com.draranor.mamabunz.Model.OurBrand;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.CommonFunctions;

import java.util.List;

public class OurBrandsAdapterRecycler extends RecyclerView.Adapter<OurBrandsAdapterRecycler.ViewHolder> {

    Activity act;
    /**
     * Latitude and longitude from the constructor. They stay fixed for the adapter's life and are
     * used only to build the branches URL.
     */
    double lat, lng;
    private List<OurBrand> ourBrands;
    private Context context;

    public OurBrandsAdapterRecycler(List<OurBrand> ourBrands, Context context, double latitude, double longitude) {

        this.ourBrands = ourBrands;
        this.context = context;
        this.lat =latitude;
        this.lng=longitude;

    }



    /**
     * Inflates one row; the ViewHolder constructor looks up its views once per holder.
     */
    public OurBrandsAdapterRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ourbrands_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final OurBrand myOurBrand = ourBrands.get(position);
        holder.bannerText.setText(myOurBrand.getBrandName());
        // getNoOfBranches is a String, so it is shown as is and also compared to "0" by the
        // directions handlers.
        holder.noOfMallStoresTV.setText(myOurBrand.getNoOfBranches());
        holder.brandInfoTV.setText(myOurBrand.getAbout());


        // Spaces in the logo URL become %20. The directions handlers pass on the raw getBrandImage
        // value, not this encoded one.
        String image_url = myOurBrand.getBrandImage().replaceAll(" ", "%20");
        Log.d("bannerimg : " , image_url);

        try {

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);

            Glide.with(context)
                    .load(image_url)
                    .apply(requestOptions)
                    .into(holder.bannerImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: if getBranchesJSON returns "B?id=7", with lat 24.5 and lng 54.3 the URL becomes
        // "B?id=7&lat=24.5&log=54.3". Doubles are written with Double.toString, so a location of
        // 0.0 gives "&lat=0.0&log=0.0".
        final String branchesJSONURl = myOurBrand.getBranchesJSON()+ "&lat="+ lat +"&log="+ lng;
        Log.d("branchesJSON : " , branchesJSONURl);

        //called when cardview is clicked
        holder.brandInfoTV.setVisibility(View.VISIBLE);
        // A one-element array lets the click listener flip the flag, since a captured local must
        // be effectively final. Each bind makes a new flag, so the state belongs to the bind, not
        // to the brand.
        final boolean[] _info_Visibility = {true}; //brand info visibility flag : should be visible at-start

        holder._cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trace: the first tap sees true, hides the text and stores false. The next tap
                // sees false, shows the text and stores true.
                if (!_info_Visibility[0]) { //If hidden
                    holder.brandInfoTV.setVisibility(View.VISIBLE);

                } else {
                    holder.brandInfoTV.setVisibility(View.GONE);
                }

                _info_Visibility[0] = !_info_Visibility[0];

            }
        });

        holder.facebookImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap makes a new CommonFunctions and passes the code "fb" with getFbID.
                CommonFunctions cf = new CommonFunctions();
                cf.openSocialNetwork(context,"fb",myOurBrand.getFbID());

            }
        });

        // The three handlers from here on follow the same pattern, with the codes "ig", "tw" and
        // "sc" and the matching getInstID, getTwID and getScID.
        holder.instaImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFunctions cf = new CommonFunctions();
                cf.openSocialNetwork(context,"ig",myOurBrand.getInstID());

            }
        });

        holder.twitterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonFunctions cf = new CommonFunctions();
                cf.openSocialNetwork(context,"tw",myOurBrand.getTwID());

            }
        });

        holder.scImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonFunctions cf = new CommonFunctions();
                cf.openSocialNetwork(context,"sc",myOurBrand.getScID());

            }
        });


        holder.directionsTV.setOnClickListener(view ->  {

            try {

                // Only the exact string "0" shows the dialog; a value such as "00" goes to the
                // branches screen. equalsIgnoreCase makes no difference for digits.
                if(myOurBrand.getNoOfBranches().equalsIgnoreCase("0"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getText(R.string.No_branches));
                    builder.setMessage(context.getText(R.string.no_branches_toShow));

                    // The neutral OK button only cancels the dialog.
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
                else
                {
                    //open the brand's branches screen
                    Intent intent = new Intent(context.getApplicationContext(), OurBranches.class);

                    // The icon path below sends the same extras.
                    intent.putExtra("branchesJSON", branchesJSONURl);
                    intent.putExtra("contentJSON", myOurBrand.getContent());

                    intent.putExtra("BrandImageURL", myOurBrand.getBrandImage());
                    intent.putExtra("BrandName", myOurBrand.getBrandName());

                    // FLAG_ACTIVITY_NEW_TASK is set because the intent may be started from a
                    // non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }




            } catch (IllegalStateException e) {
                // On IllegalStateException the stack trace is printed and a short toast repeats
                // the no-branches message.
                e.printStackTrace();
                Toast.makeText(context.getApplicationContext(), context.getText(R.string.no_branches_toShow), Toast.LENGTH_SHORT).show();
            }

        });


        holder.directionsImg.setOnClickListener(view ->  {

            try {
                // Same no-branches check and extras as the text link.
                if(myOurBrand.getNoOfBranches().equalsIgnoreCase("0"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getText(R.string.No_branches));
                    builder.setMessage(context.getText(R.string.no_branches_toShow));

                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
                else
                {
                    Intent intent = new Intent(context.getApplicationContext(), OurBranches.class);
                    // branchesJSON carries the URL with the location appended; BrandImageURL
                    // carries the unencoded image URL.
                    intent.putExtra("branchesJSON", branchesJSONURl);
                    intent.putExtra("contentJSON", myOurBrand.getContent());
                    intent.putExtra("BrandImageURL", myOurBrand.getBrandImage());
                    intent.putExtra("BrandName", myOurBrand.getBrandName());

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
                // Same fallback as the text link: a toast with the no-branches text.
                Toast.makeText(context.getApplicationContext(), context.getText(R.string.no_branches_toShow), Toast.LENGTH_SHORT).show();
            }

        });

    }


    @Override
    public int getItemCount() {
        return ourBrands.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView facebookImg, twitterImg, instaImg, scImg, directionsImg;
        TextView bannerText, brandInfoTV,noOfMallStoresTV;
        ImageView bannerImage;
        CardView _cardView;
        TextView directionsTV;

        public ViewHolder(View v) {
            super(v);

            bannerText = v.findViewById(R.id.OurBrandnameTV);
            facebookImg = v.findViewById(R.id.facebookIV);
            twitterImg = v.findViewById(R.id.twitterIV);
            instaImg = v.findViewById(R.id.instagramIV);
            scImg = v.findViewById(R.id.snapchatIV);
            brandInfoTV = v.findViewById(R.id.brandInfoTV);
            // The branch count is shown in the view with id branchDistanceTV.
            noOfMallStoresTV = v.findViewById(R.id.branchDistanceTV);
            _cardView= v.findViewById(R.id.cardlayout_ourBrands);
            bannerImage = v.findViewById(R.id.logoIV);
            directionsImg = v.findViewById(R.id.directionsImg);
            directionsTV = v.findViewById(R.id.directionsTV);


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
