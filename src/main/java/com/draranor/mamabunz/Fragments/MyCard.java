/*
 * Shows the user's card: a barcode image and grouped card number from prefs_239, a PIN that
 * toggles between masked and shown, and two cards that open the transactions screen filtered to
 * earned or redeemed. A button opens a promo code dialog. A non-empty code goes to
 * ApplyPromoCodeNow, which checks connectivity, shows a progress dialog and sends a Volley GET.
 * The reply's message is shown in Arabic or English depending on localcode, which is set from the
 * saved locale.
 */
package com.draranor.mamabunz.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.CodesGenerators;
import com.draranor.mamabunz.Utils.CommonFunctions;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCard extends Fragment implements View.OnClickListener {
    LinearLayout mycard_content_layout;
    TextView CardNo;
    TextView pinTV;
    SharedPreferences defaultPrefs;
    Button applyPromoCodeBtn;
    /**
     * Static, so all instances share it. Each onViewCreated reassigns it from prefs.
     */
    static SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    String BarCodeID;
    ImageView myqr,cardimg;
    /**
     * "1" by default and "2" when the saved locale is ar. It only picks which language key of the
     * promo reply's Message is shown.
     */
    String localcode = "1";
    ProgressDialog progressDialog;
    ImageView earnImg,redImg,viewPinImg;
    CardView earnTransCard,redTransCard;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycard_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mycard_content_layout = view.findViewById(R.id.mycard_content_layout);
        applyPromoCodeBtn = view.findViewById(R.id.applyPromoCodeBtn);
        cardimg = view.findViewById(R.id.cardimg);
        myqr = view.findViewById(R.id.barcode);
        CardNo = view.findViewById(R.id.cardNoTV);
        pinTV = view.findViewById(R.id.pinTV);
        viewPinImg = view.findViewById(R.id.togglePinBtn);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Generating QR Code now...");
        progressDialog.setCancelable(false);
        applyPromoCodeBtn.setOnClickListener(this);

        earnImg = view.findViewById(R.id.earnImg);
        redImg = view.findViewById(R.id.redImg);
        earnTransCard = view.findViewById(R.id.earnTransCard);
        redTransCard = view.findViewById(R.id.redTransCard);
        // A white MULTIPLY tint on both icons.
        earnImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        redImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Each card opens the activities screen with a transactiontype extra of earn or redeem.
        earnTransCard.setOnClickListener(v->{
            startActivity(new Intent(getActivity(), com.draranor.mamabunz.Activities.MyActivity.class).putExtra("transactiontype","earn"));
        });
        redTransCard.setOnClickListener(v->{
            startActivity(new Intent(getActivity(), com.draranor.mamabunz.Activities.MyActivity.class).putExtra("transactiontype","redeem"));
        });
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mycard_content_layout.setVisibility(View.VISIBLE);

        Context ctx = getActivity().getApplicationContext();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs = ctx.getSharedPreferences(
                "prefs_239", Context.MODE_PRIVATE);


        // Without a saved Locale, localcode stays "1".
        if (defaultPrefs.contains("Locale")) {
            String locale = defaultPrefs.getString("Locale", "");
            if (locale.equalsIgnoreCase("ar")) {
                localcode = "2";
            } else {
                localcode = "1";
            }

        }

        prefsEditor= prefs.edit();
        getActivity().setTitle(getText(R.string.My_Card));


        // Must run after prefs is assigned, since setCard reads the barcode, card number and PIN
        // from it.
        setCard();

        Bundle args = getArguments();
        if (args != null && args.containsKey("from")) {
            String fromactivity = args.getString("from");
            if (fromactivity.equalsIgnoreCase("dash"))
            {

            }
        }

    }



    private void setCard() {
        // The preference key is taken from the static DashboardNew.QRCodeID field.
        BarCodeID = DashboardNew.QRCodeID ;
        String barcodeValue = null;

        Log.e("BarCodeID",BarCodeID+" ");
        // Barcode and number are set only when prefs holds an entry under that key. Otherwise both
        // views keep their layout defaults.
        if (prefs.contains(BarCodeID)) {
            barcodeValue = prefs.getString(BarCodeID, null);

            // The stored string is passed to CodesGenerators to turn it into the Bitmap that is
            // shown.
            Bitmap barcode =  new CodesGenerators(getActivity()).decodeBase64(barcodeValue);

            String cardNo =prefs.getString("CardNumber",null);
            myqr.setImageBitmap(barcode);
            try {
                // Splits the number into groups of four. For example, "1234567812345678" becomes
                // "1234 5678 1234 5678", and anything past 16 digits joins the last group. A
                // number shorter than 12 characters throws, and the catch leaves it ungrouped.
                cardNo = cardNo.substring(0, 4) + " " + cardNo.substring(4, 8) +" " +
                        cardNo.substring(8, 12) +" " +cardNo.substring(12, cardNo.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            CardNo.setText(cardNo);
        }




            SetColors();
        // A masked field shows the stored VerifyPin spaced out: "1234" becomes "1 2 3 4", and
        // "12345" becomes "1 2 3 45". A PIN of three characters or fewer, including the "-"
        // default, shows an error toast and stays masked. Any other text is masked again.
        viewPinImg.setOnClickListener(v->{

            if(pinTV.getText().equals("* * * *")){
                String pin = prefs.getString("VerifyPin","-");
                if(pin.length()>3)
                {
                    pinTV.setText(pin.substring(0,1)+" "+pin.substring(1,2)+" "+pin.substring(2,3)+" "+pin.substring(3));
                }
                else
                {
                    Toast.makeText(getActivity(),getText(R.string.errorLabel).toString(),Toast.LENGTH_SHORT).show();
                }

            }
            else if(!pinTV.getText().equals("* * * *")){
                pinTV.setText("* * * *");
            }

        });





    }

    private void SetColors() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.applyPromoCodeBtn)
        {

            // A new dialog is inflated on each click.
            View dialogView = getLayoutInflater().inflate(R.layout.enter_promo_code_dialog, null);

            AlertDialog promocodeDialog = new AlertDialog.Builder(getContext()).create();
            promocodeDialog.setCancelable(true);
            EditText promoET = dialogView.findViewById(R.id.promoEt);
            Button applyBtn = dialogView.findViewById(R.id.applyBtn);
            Button cancelBtn = dialogView.findViewById(R.id.cancelBtn);
            // The dialog closes after Apply either way. Empty input only shows a toast and sends
            // no request.
            applyBtn.setOnClickListener(view-> {
                  String promocode = promoET.getText().toString();
                  if(promocode.length()>0){
                      Log.e("Promo Code is ", promocode);
                      ApplyPromoCodeNow(promocode);
                  }
                  else
                  {
                      Toast.makeText(getContext(),getText(R.string.invalidpromocode).toString(),Toast.LENGTH_SHORT).show();
                  }
                promocodeDialog.dismiss();
            });

            cancelBtn.setOnClickListener(view-> {
                promocodeDialog.dismiss();
            });

            promocodeDialog.setView(dialogView);
            promocodeDialog.show();

        }
    }

    private void ApplyPromoCodeNow(String promocode) {

        // Both values come from prefs_239 and default to "-". Only the promo code is URL-encoded;
        // the other two are appended as stored.
        String mobilenumber = prefs.getString("mobilenumber","-");
        String cardnumber = prefs.getString("cardno", "-");

        String url = Config.getURL(getActivity()) + "opname=promocode" +
                "&mobnum=" + mobilenumber +
                "&cardno=" + cardnumber +
                "&promocode=" + Uri.encode(promocode);

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            // An answer that comes after the card left its activity has nothing to show.
            if (!isAdded()) return;
            try {
                JSONObject json = new JSONObject(response);
                // On Done, the Message object's ar or en text is shown according to localcode.
                if (json.getString("Response").equals("Done")) {

                    CommonFunctions.ShowDialog(getContext(), getText(R.string.PromoCode).toString(), (localcode.equals("2")) ? json.getJSONObject("Message").getString("ar") : json.getJSONObject("Message").getString("en"));
                } else {
                    // On any other Response, the localized Message is shown if present. isNull is
                    // also true for a missing key, so both cases fall back to the tryagain text.
                    CommonFunctions.ShowDialog(getContext(), getText(R.string.PromoCodeError).toString(), ((!json.isNull("Message")) ? (localcode.equals("2")) ? json.getJSONObject("Message").getString("ar") : json.getJSONObject("Message").getString("en") : getText(R.string.tryagain).toString()));

                }


            } catch (JSONException e) {

                // This covers a missing Response key, a Message that is not an object, or a
                // missing language key in it.
                Toast.makeText(getContext(), getString(R.string.PromoCodeError) + "! " + getString(R.string.unkownError), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // This dismisses the dialog created in ApplyPromoCodeNow, which replaced the one built
            // in onViewCreated.
            progressDialog.dismiss();
        }, error -> {
            if (!isAdded()) return;
            // A network or server error is logged, then reported with a generic toast.
            Log.d("Error Response :: ", error.getMessage() + " ");
            Toast.makeText(getContext(), getString(R.string.failedLabel) + "! " + getString(R.string.unkownError), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

        });
        // Zero retries, so one failed attempt reaches the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        InternetDetect internetDetect = new InternetDetect(getContext());
        // Offline, only a toast is shown, and the request built above is never queued.
        if (internetDetect.isConnectingToInternet()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.processingLabel));
            progressDialog.setCancelable(false);
            progressDialog.show();
            AppController.getInstance().addToRequestQueue(request);

        } else {
            Toast.makeText(getContext(), getText(R.string.noInternetConnection).toString(), Toast.LENGTH_SHORT).show();

        }


    }


}
