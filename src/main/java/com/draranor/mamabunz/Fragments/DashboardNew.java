/*
 * Shows the loyalty dashboard: the customer's name, tier and balances, a promotion banner slider
 * and navigation tiles, with the data fetched from the server and cached in preferences. init
 * binds the views and replays the last saved response through JsonParsing. onViewCreated then
 * calls PopulateDashboard to paint from preferences and LoadDashBoard to POST a fresh request.
 * Every JsonParsing call writes into the "prefs_239" store `sp` and ends in PopulateDashboard,
 * which calls LoadBanners, so the screen always shows what `sp` holds. The fragment also generates
 * QR and bar code images once per mobile number, stores the device location in `sp`, and can log
 * the user out.
 */
package com.draranor.mamabunz.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.draranor.mamabunz.Activities.AboutRewards;
import com.draranor.mamabunz.Activities.BrandsPromotions;
import com.draranor.mamabunz.Activities.MenuGallery;
import com.draranor.mamabunz.Activities.MyProfile;
import com.draranor.mamabunz.Activities.OrderNow;
import com.draranor.mamabunz.Activities.OurBrands;
import com.draranor.mamabunz.Activities.TermsAboutPP;
import com.draranor.mamabunz.Adapters.BrandsIconsAdapter;
import com.draranor.mamabunz.Adapters.PromotionsSliderAdapter;
import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.Model.PromotionSlider_Object;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.Utils.CodesGenerators;
import com.draranor.mamabunz.Utils.CommonFunctions;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.ConnectionDetector;
import com.draranor.mamabunz.Utils.CurrentLocation;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.Utils.PrefManager;
import com.draranor.mamabunz.Utils.ShowUpdateDialog;
import com.draranor.mamabunz.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the dashboard tiles, its own BrandsIconsAdapter item
 * listener (which swaps the banner list) and its own pull-to-refresh listener.
 */
public class DashboardNew extends Fragment implements View.OnClickListener, BrandsIconsAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static preference keys, rebuilt on every onViewCreated as a Config prefix plus the mobile
     * number. Whether `sp` contains each key decides whether that code image still has to be
     * generated.
     */
    public static String QRCodeID, BarCodeID;
    /**
     * Reassigned in init each time a view is created. PopulateDashboard fills it to
     * 100 of 100 once balances are in preferences.
     */
    public ProgressBar circleProgress;
    public ImageView notification_icon, alertDot;
    DilatingDotsProgressBar mDilatingDotsProgressBar;
    RelativeLayout progressLayout, no_slider_layout;
    CardView topCardView, ourmenuCardView, brandsCardView, promosCardView, benefitsCardView;
    ImageView showProfileIV, viewAllpromoImg, abourRewardsIV;
    TextView name, cardtier, pointsbalancelabel, balancesarlabel, viewallPromoLabel, abourRewardsTV;
    /**
     * `sp` is the app-private "prefs_239" store that holds customer, card, banner and contact
     * data. `dp` is the default preferences, holding "Locale", "loggedIn" and the ProgramID entry.
     */
    SharedPreferences sp, dp;
    /**
     * The `url` field is only the offline cache key used in LoadDashBoard. The online branch
     * builds its own local `url` for the POST, which shadows this one.
     */
    String url, cust_mob;
    /**
     * Shared editor of `sp`. JsonParsing writes CardNumber and VerifyPin through it, while the
     * other writes open a fresh editor each time.
     */
    SharedPreferences.Editor edit;
    CurrentLocation gps;
    PromotionsSliderAdapter promotionsSliderAdapter;
    FusedLocationProviderClient mFusedLocationClient;
    SwipeRefreshLayout swipeRefreshLayout;
    String pointsForNextTier, cardnumber, cardtype, nextTier;
    int tierColor;
    /**
     * lat and lng are written by GetLocation on a background thread. Both being zero counts as "no
     * fix" and starts another attempt.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Kept as the server's strings, which may contain thousands separators, and left at "0" until
     * a response with CustomerInfo arrives.
     */
    String pointsbalance = "0", SARbalance = "0";
    private List<PromotionSlider_Object> promotionList = new ArrayList<>();
    /**
     * True only while a pull-to-refresh request is in flight. Both the success and the error
     * callbacks reset it to false.
     */
    boolean forced = false;
    /**
     * `deviceid` is sent as the literal text "null". `localcode` is "1" for English and "2" for
     * any other stored Locale.
     */
    String deviceid = "null", localcode = "1";
    boolean guest = false;
    /**
     * Incremented on every PopulateDashboard call and not read anywhere else in this class.
     */
    int populateCount = 1;
    /**
     * `populated` turns true once PopulateDashboard finds both CashEquivalent and
     * CurrentBalancePoints in `sp`, and LoadDashBoard reads it. `havelocation` is set by
     * GetLocation.
     */
    boolean populated = false, havelocation = false;
    /**
     * Holds the tier name. It comes from `sp` with hyphens stripped in PopulateDashboard, or raw
     * from the response in JsonParsing, and is substring-matched against tier names.
     */
    String currentTier = "";
    String PurchaseEquivalent = "", TierMinAmount = "", TierMaxAmount = "";
    /**
     * Integers parsed from comma-formatted server strings in JsonParsing, truncating any decimals;
     * for example "2,499.90" becomes 2499.
     */
    int PurchaseEquivalentInt = 0, TierMaxInt = 0, TierMinInt = 0, AmountReqInt = 0;
    private ViewPager mPager;
    private LinearLayout dotsLayout;
    /**
     * The dot count last drawn by addBottomDots, so the page listener can redraw the same number
     * of dots with a new one highlighted.
     */
    int noOfSliders = 0;
    /**
     * On every page change, redraws the indicator with the selected page's dot in the active
     * color.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            addBottomDots(position, noOfSliders);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    public boolean accountDetailsVisible = false;
    int tiersCount = 3;
    int maxPointsinCurrentTier = 0, minPointsInCurrentTier = 0, currentPoints = 0;
    /**
     * ShowMembershipDialog reads tierNames, tiermin and tiermax at the same index, so the three
     * lists must stay the same length and in the same order. JsonParsing appends to tierNames and
     * never clears it.
     */
    List<String> tierNames = new ArrayList<>();
    List<String> tierColors = new ArrayList<>();
    List<String> tiermin = new ArrayList<>();
    List<String> tiermax = new ArrayList<>();
    /**
     * Request code sent with requestPermissions; onRequestPermissionsResult only acts on results
     * that carry it.
     */
    int PERMISSION_ID = 44;
    /**
     * Becomes true the first time getLastLocation finds location off, so the GPS-off dialog shows
     * at most once per fragment instance.
     */
    boolean showGPSDialog = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.dashboardnew, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getText(R.string.Home));
        init(view);
        // Default color of the current-tier segment drawn in ShowMembershipDialog.
        tierColor = getResources().getColor(R.color.tier_one_color);
        // When no Locale is stored, localcode stays at its default "1". A stored "en" in any
        // letter case gives "1", and any other value gives "2".
        if (dp.contains("Locale")) {
            localcode = dp.getString("Locale", "").equalsIgnoreCase("en") ? "1" : "2";
        }
        // Defaults to "0" when no number is stored, so the code keys below become the Config
        // prefix followed by "0".
        cust_mob = sp.getString("mobilenumber", "0");

        BarCodeID = Config.BarCodeID + cust_mob;
        QRCodeID = Config.QRCodeID + cust_mob;

        // A stored number longer than five characters marks the user as logged in. That flag gates
        // the name label a few lines below.
        if (cust_mob.length() > 5) {
            dp.edit().putBoolean("loggedIn", true).apply();
        }
        // Logs the stored regId and clears the "deviceid" entry in the separate "my_firebase_id"
        // preferences.
        SharedPreferences preferences = getActivity().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
        Log.e("TokenID", preferences.getString("regId", " ") + " ");
        preferences.edit().putString("deviceid", "").apply();

        // Built as a GET-style query and never requested from here. It only serves as the cache
        // key that LoadDashBoard's offline branch looks up.
        url = Config.getURL(getActivity()) + "opname=dashboard&mobnum=" + cust_mob + "&localcode=" + localcode + "&deviceid=" + deviceid;

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        // Runs only while `sp` has no entry under QRCodeID. Once a value is stored under that key,
        // the QR code is not built again for this mobile number.
        if (!sp.contains(QRCodeID)) {
            String FullName = sp.getString("FullName", "-");
            String CardNumber = sp.getString("CardNumber", "-");
            String mobilenumber = sp.getString("mobilenumber", "-");
            StringBuilder customerNumberSB = new StringBuilder();
            // Keeps only the last ten digits. A 14-character value such as "00123456789012" gives
            // substring(4), which is "3456789012". Numbers of ten or fewer characters are used
            // whole.
            if (mobilenumber.length() > 10) {
                customerNumberSB.append(mobilenumber.substring((mobilenumber.length() - 10)));
            } else {
                customerNumberSB.append(mobilenumber);
            }

            // The QR payload is a JSON text assembled by concatenation, holding the name, the
            // trimmed number, a fixed country code of 966 and the card number. It is rendered at
            // 500 by 500.
            String qrinfo = "{\"customer_name\": \"" + FullName + "\",\"customer_mobile_number\": \"" + customerNumberSB + "\",\"mobile_country_code\": 966 ,\"reward_code\": \"" + CardNumber + "\"}";
            new CodesGenerators(getContext(), sp, 500, 500, "QR", QRCodeID, qrinfo).execute();
        }

        if (!sp.contains(BarCodeID)) {
            // The bar code encodes the raw mobile number at 500 wide by 150 high, and is built
            // only while `sp` has nothing under BarCodeID.
            new CodesGenerators(getActivity(), sp, 500, 150, "BAR", BarCodeID, cust_mob).execute();
        }

        if (dp.getBoolean("loggedIn", false)) name.setText(sp.getString("FullName", getText(R.string.BrandName).toString()));

        // Paints whatever preferences hold right now, including the values init just replayed from
        // the cached DashboardString, before any network result arrives.
        PopulateDashboard();

        // When offline, the user only sees a toast here. LoadDashBoard's own cache-replay branch
        // is not reached from this path.
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            LoadDashBoard();
        } else {
            Toast.makeText(getActivity(), getText(R.string.noInternetConnection).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the views, opens both preference stores, replays the cached dashboard and starts the
     * location lookup. `sp` and `dp` must be set before the JsonParsing replay, and dotsLayout
     * before the first addBottomDots call.
     */
    private void init(View view) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
        dp = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getActivity()).getApplicationContext());
        sp = requireActivity().getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        edit = sp.edit();
        circleProgress = view.findViewById(R.id.circleProgress);
        showProfileIV = view.findViewById(R.id.showProfileIV);
        notification_icon = view.findViewById(R.id.notification_icon);
        alertDot = view.findViewById(R.id.alertDot);
        viewallPromoLabel = view.findViewById(R.id.viewallPromoLabel);
        viewAllpromoImg = view.findViewById(R.id.viewAllpromoImg);
        abourRewardsTV = view.findViewById(R.id.abourRewardsTV);
        abourRewardsIV = view.findViewById(R.id.abourRewardsIV);
        progressLayout = view.findViewById(R.id.progressLayout);
        mDilatingDotsProgressBar = view.findViewById(R.id.progress);

        name = view.findViewById(R.id.name);
        cardtier = view.findViewById(R.id.cardtier);
        pointsbalancelabel = view.findViewById(R.id.pointsbalancelabel);
        balancesarlabel = view.findViewById(R.id.balancesarlabel);

        dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);
        brandsCardView = view.findViewById(R.id.brandsCardView);
        promosCardView = view.findViewById(R.id.orderNowCardView);
        ourmenuCardView = view.findViewById(R.id.ourmenuCardView);
        benefitsCardView = view.findViewById(R.id.galleryCardView);
        topCardView = view.findViewById(R.id.topCardView);
        // Makes the top card transparent and flat, so only its content shows over the background.
        SetCardViewBackground(topCardView);
        no_slider_layout = view.findViewById(R.id.no_slider_layout);

        // Starts with an empty dot indicator; LoadBanners redraws it once banners are known.
        addBottomDots(0, 0);
        mPager.addOnPageChangeListener(viewPagerPageChangeListener);

        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(Objects.requireNonNull(getActivity()).getApplicationContext());
        HorizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Used only by GetLocation, which reads coordinates from it on a background thread.
        gps = new CurrentLocation(getActivity());
        cardtier.setOnClickListener(this);
        showProfileIV.setOnClickListener(this);
        abourRewardsIV.setOnClickListener(this);
        abourRewardsTV.setOnClickListener(this);
        brandsCardView.setOnClickListener(this);
        promosCardView.setOnClickListener(this);
        ourmenuCardView.setOnClickListener(this);
        benefitsCardView.setOnClickListener(this);
        viewallPromoLabel.setOnClickListener(this);
        viewAllpromoImg.setOnClickListener(this);

        // Replays the last stored response so the screen has data before the network answers. An
        // empty string is skipped because JSONObject would throw on it.
        if (sp.contains("DashboardString")) {
            String dashboardString = sp.getString("DashboardString", "");
            if (dashboardString.length() > 0) JsonParsing(sp.getString("DashboardString", ""));
        }
        // Every view creation triggers a location fetch. Without permission, this prompts the
        // user.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        getLastLocation();
    }

    private void SetCardViewBackground(CardView topCardView) {
        topCardView.setCardBackgroundColor(Color.TRANSPARENT);
        topCardView.setCardElevation(0f);
    }

    /**
     * Reads only from `sp` and the in-memory promotionList, so it shows whatever JsonParsing last
     * stored. Any exception, for example from a view not yet bound, is printed and the rest of the
     * update is skipped.
     */
    private void PopulateDashboard() {
        populateCount = populateCount + 1;
        try {
            if (sp.contains("cardtier"))
                currentTier = sp.getString("cardtier", "_").replaceAll("-", "");
            name.setText(sp.getString("FullName", getText(R.string.BrandName).toString()));
            cardtier.setText(currentTier);
            // Balances are shown only when both keys exist. The no-customer branch of JsonParsing
            // never writes or removes these keys, so values from an earlier response stay visible.
            if (sp.contains("CashEquivalent") && sp.contains("CurrentBalancePoints")) {
                String CurrentBalanceSAR = sp.getString("CurrentBalanceSAR", "0");
                String CurrentBalancePoints = sp.getString("CurrentBalancePoints", "0");
                balancesarlabel.setText(CurrentBalanceSAR);
                pointsbalancelabel.setText(CurrentBalancePoints + " " + getText(R.string.pointss));
                // The ring is always drawn full, whatever the balance.
                circleProgress.setMax(100);
                circleProgress.setProgress(100);
                populated = true;
            }

            LoadBanners(promotionList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClicked(List<PromotionSlider_Object> promotionList) {
        LoadBanners(promotionList);
    }

    @Override
    public void onRefresh() {

        InternetDetect detect = new InternetDetect(getContext());
        if (detect.isConnectingToInternet()) {
            swipeRefreshLayout.setRefreshing(true);
            forced = true;
            LoadDashBoard();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts GetLocation when CurrentLocation reports it can locate. GetLocation calls back here
     * when it reads 0,0, so attempts repeat until a non-zero fix comes back or canGetLocation
     * turns false.
     */
    private void Get_Current_Location() {
        if (new CurrentLocation(getActivity()).canGetLocation()) {
            new GetLocation().execute();
        }
    }

    /**
     * hideView starts both progress indicators, which the Volley callbacks stop. Offline, it
     * replays the Volley cache entry stored under the `url` field. Online, it POSTs a JSON body to
     * the V2 endpoint, and the reply is handled by JsonParsing or a dialog.
     */
    private void LoadDashBoard() {
        hideView();
        if (populated) showView();
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        if (!connectionDetector.isConnectingToInternet()) {
            // The cached bytes are decoded as UTF-8 and parsed exactly like a live response.
            // Nothing is shown if the cache holds no entry for that key.
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            showView();
        } else {
            if (forced) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // The base body comes from Config. mobnum and localcode are added to it, and a
            // JSONException only leaves them out.
            JSONObject body = Config.GetRequestBody(getActivity());

            try {
                body.put("mobnum", cust_mob);
                body.put("localcode", localcode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String url = Config.V2PostURL + "opname=dashboard";

            // The "Response" field picks the branch: "Done" in any case is parsed, any text
            // containing lowercase "update" opens the update dialog and returns before showView,
            // and anything else opens a non-cancelable alert whose OK logs the user out.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, body, response -> {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    forced = false;
                    // getString throws when "Response" is missing, and the catch below then skips
                    // showView and the adapter rebuild.
                    String ResponseCode = response.getString("Response");
                    if (ResponseCode.equalsIgnoreCase("Done")) {
                        JsonParsing(response.toString());
                    } else if (ResponseCode.contains("update")) {
                        ShowUpdateDialog.ShowUpdateDialog(getActivity(), response.getString("Message") + " ", response.getString("Value"));
                        return;
                    } else {
                        // The alert title is the response code itself. The message falls back to
                        // the unknown-error string when the reply has no "Message".
                        new AlertDialog.Builder(getContext()).setTitle(ResponseCode)
                                .setIcon(null)
                                .setMessage(response.has("Message") ? response.getString("Message") + " " : getText(R.string.unkownError))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        LogoutNow();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                    showView();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        // The pager's adapter is set in LoadBanners, which JsonParsing reaches
                        // through PopulateDashboard. This instance is only kept in the field.
                        promotionsSliderAdapter = new PromotionsSliderAdapter(requireActivity().getApplicationContext(), promotionList);
                    } else {
                        promotionsSliderAdapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, error -> {
                // Stops the spinner first. The toast and showView run only while the host activity
                // still exists and is not destroyed.
                swipeRefreshLayout.setRefreshing(false);
                forced = false;
                try {
                    if (getActivity() != null && !Objects.requireNonNull(getActivity()).isDestroyed()) {
                        Toast.makeText(getActivity(), error.getMessage() + " ", Toast.LENGTH_LONG).show();
                        showView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("mms_secretkey", Config.secretKey);
                    headers.put("mms_merchant", Config.merchantKey);
                    headers.put("Content-Type", "application/json");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // With maximum retries set to 0, Volley sends the request once and reports the first
            // failure to the error listener.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonRequest);
        }
    }

    /**
     * Saves the raw string before parsing, so even a reply that later fails to parse is replayed
     * on the next init. A missing required key throws, writes made before that point remain, and
     * PopulateDashboard still runs from the catch.
     */
    private void JsonParsing(String responseString) {
        try {
            // The put alone would replace the value. Both edits are applied asynchronously in the
            // order issued.
            sp.edit().remove("DashboardString").apply();
            sp.edit().putString("DashboardString", responseString).apply();
            JSONObject MainObject = new JSONObject(responseString);
            JSONObject CustomerInfo;
            JSONObject value = MainObject.getJSONObject("Value");

            // isNull is true both for a JSON null and for a missing key. Either way, the else
            // branch writes guest placeholders.
            CustomerInfo = !value.isNull("CustomerInfo") ? value.getJSONObject("CustomerInfo") : null;

            if (CustomerInfo != null) {

                if (CustomerInfo.has("GlobalStrings")) {
                    JSONArray GlobalStrings = CustomerInfo.getJSONArray("GlobalStrings");
                    if (GlobalStrings.length() > 0) {

                        // Entries are stored under one-based numbered keys, so element 0 becomes
                        // item_1_ID, item_1_Code and so on. Missing fields become "-".
                        for (int x = 0; x < GlobalStrings.length(); x++) {
                            // Reading the element with getString and parsing it again accepts both
                            // a nested object and a string that holds JSON.
                            JSONObject string_ID_Object = new JSONObject(GlobalStrings.getString(x));

                            sp.edit().putString("item_" + (x + 1) + "_ID", string_ID_Object.has("StringID") ? string_ID_Object.getString("StringID") : "-").apply();
                            sp.edit().putString("item_" + (x + 1) + "_Code", string_ID_Object.has("Code") ? string_ID_Object.getString("Code") : "-").apply();
                            sp.edit().putString("item_" + (x + 1) + "_Name", string_ID_Object.has("Name") ? string_ID_Object.getString("Name") : "-").apply();
                            sp.edit().putString("item_" + (x + 1) + "_Type", string_ID_Object.has("Type") ? string_ID_Object.getString("Type") : "-").apply();

                            if (string_ID_Object.has("Reference")) {
                                JSONObject Reference = new JSONObject(string_ID_Object.getString("Reference"));

                                // For a Reference, a missing StringID stores "-", while a missing
                                // Code, Name or Type stores "- -".
                                sp.edit().putString("item_" + (x + 1) + "_ID2", Reference.has("StringID") ? Reference.getString("StringID") : "-").apply();
                                sp.edit().putString("item_" + (x + 1) + "_Code2", Reference.has("Code") ? Reference.getString("Code") : "- -").apply();
                                sp.edit().putString("item_" + (x + 1) + "_Name2", Reference.has("Name") ? Reference.getString("Name") : "- -").apply();
                                sp.edit().putString("item_" + (x + 1) + "_Type2", Reference.has("Type") ? Reference.getString("Type") : "- -").apply();
                            }
                        }
                    }
                }

                // Getting CardNumber
                cardnumber = CustomerInfo.getString("CardNumber");
                cardtype = CustomerInfo.getString("CardTier");
                // Each apply already queues the change. The commit then writes synchronously on
                // the calling thread.
                edit.putString("CardNumber", cardnumber).apply();
                edit.putString("VerifyPin", CustomerInfo.getString("CardPIN")).apply();
                edit.commit();

                pointsbalance = CustomerInfo.getString("CurrentBalancePoints");
                SARbalance = CustomerInfo.getString("CurrentBalanceSAR");
                pointsForNextTier = CustomerInfo.getString("PointRequiredForNextTier");
                PurchaseEquivalent = CustomerInfo.getString("PurchaseEquivalent");
                sp.edit().putString("pointsbalance", pointsbalance).apply();
                sp.edit().putString("SARbalance", SARbalance).apply();
                sp.edit().putString("CurrentBalanceSAR", SARbalance).apply();
                sp.edit().putString("FullName", CustomerInfo.getString("FullName")).apply();
                sp.edit().putString("cardtier", CustomerInfo.getString("CardTier")).apply();
                sp.edit().putString("cardType", CustomerInfo.getString("CardTier")).apply();
                sp.edit().putString("cardno", CustomerInfo.getString("CardNumber")).apply();
                sp.edit().putString("CardTierID", CustomerInfo.getString("CardTierID")).apply();
                // CardTypeINT must be numeric in the reply, since getInt throws otherwise. It is
                // stored as a string.
                sp.edit().putString("CardTypeINT", String.valueOf(CustomerInfo.getInt("CardTypeINT"))).apply();
                currentTier = CustomerInfo.getString("CardTier");
                sp.edit().putString("PurchaseEquivalent", PurchaseEquivalent).apply();
                sp.edit().putString("TierMaxAmount", TierMaxAmount).apply();
                sp.edit().putString("TierMinAmount", TierMinAmount).apply();
                sp.edit().putString("PointRequiredForNextTier", pointsForNextTier).apply();

                JSONObject Account = CustomerInfo.getJSONObject("Account");

                sp.edit().putString("totalearnedPTS", Account.getString("TotalEarnedPoints")).apply();
                sp.edit().putString("totalredeemPTS", Account.getString("TotalRedeemedPoints")).apply();
                sp.edit().putString("totalpurchaseSAR", Account.getString("PurchaseEquivalent")).apply();
                sp.edit().putString("totalpointsExpiry", Account.getString("ExpiredPoints")).apply();
                sp.edit().putString("CashEquivalent", Account.getString("CashEquivalent")).apply();
                sp.edit().putString("CurrentBalancePoints", Account.getString("CurrentBalancePoints")).apply();
                // Commas are removed and the decimal part is truncated, so "1,234.56" becomes
                // 1234.
                PurchaseEquivalentInt = (int) Double.parseDouble(CustomerInfo.getString("PurchaseEquivalent").replace(",", ""));

                // Integer.parseInt accepts no decimal point. A value like "12.5" throws, the catch
                // shows a toast, and the later sections are not stored.
                currentPoints = Integer.parseInt(CustomerInfo.getString("CurrentBalancePoints").replaceAll(",", ""));
                AmountReqInt = (int) Double.parseDouble(CustomerInfo.getString("AmountRequiredForNextTier").replace(",", ""));

            } else {
                // With no customer, the display fields get placeholders. CashEquivalent and
                // CurrentBalancePoints are not written.
                sp.edit().putString("totalearnedPTS", "0").apply();
                sp.edit().putString("totalredeemPTS", "0").apply();
                sp.edit().putString("totalpurchaseSAR", "0").apply();
                sp.edit().putString("totalpointsExpiry", "0").apply();

                sp.edit().putString("FullName", getText(R.string.BrandName).toString()).apply();
                sp.edit().putString("cardtier", "-").apply();
                sp.edit().putString("cardType", "-").apply();
                sp.edit().putString("cardno", "### #### ##### #").apply();

                sp.edit().putString("pointsbalance", "0").apply();
                sp.edit().putString("SARbalance", "0").apply();

                edit.putString("CardNumber", "### #### ##### #").apply();
                edit.putString("VerifyPin", "-").apply();
            }

            // ContentsList is required and throws if absent. An empty array leaves both the
            // in-memory banner list and the stored "banners" from earlier parses in place.
            JSONArray contentsList = value.getJSONArray("ContentsList");
            if (contentsList.length() > 0) {
                // Cleared only when new entries exist, so each non-empty reply replaces the
                // banners rather than adding to them.
                promotionList.clear();
                for (int c = 0; c < contentsList.length(); c++) {
                    JSONObject object = new JSONObject(contentsList.getString(c));
                    // Only ImageLink is taken. The other two constructor arguments are always
                    // empty strings.
                    PromotionSlider_Object promotion = new PromotionSlider_Object(object.getString("ImageLink"), "", "");
                    promotionList.add(promotion);
                }
                sp.edit().putString("banners", value.getJSONArray("ContentsList").toString()).apply();
            }

            // A tier counts as current when currentTier contains its English or Arabic name, so a
            // tier named "Gold" also matches "Gold Plus". The matching name is appended in the
            // language chosen by localcode.
            JSONObject cardTiersObj = value.getJSONObject("cardTiers");
            JSONArray cardTiersArray = cardTiersObj.getJSONArray("Value");
            if (cardTiersArray.length() > 0) {
                for (int l = 0; l < cardTiersArray.length(); l++) {
                    JSONObject cardTiersJO = cardTiersArray.getJSONObject(l);

                    String TierNameEn = cardTiersJO.getJSONObject("Name").getString("en");
                    String TierNameAr = cardTiersJO.getJSONObject("Name").getString("ar");

                    if (currentTier.contains(TierNameEn) || currentTier.contains(TierNameAr)) {
                        if (localcode.equalsIgnoreCase("2")) tierNames.add(TierNameAr);
                        else tierNames.add(TierNameEn);
                        String PointToUpGraded = cardTiersJO.getString("PointToUpGraded").replace(",", "");
                        String PointsToRemain = cardTiersJO.getString("PointsToRemain").replace(",", "");
                        TierMinInt = 0;
                        TierMaxInt = 0;
                    }
                }
            }

            // "pointsnow" receives the purchase equivalent, not the points balance. The tier
            // bounds and the required amount are stored as ints.
            sp.edit().putInt("pointsnow", PurchaseEquivalentInt).apply();
            sp.edit().putString("CardType", cardtype).apply();
            sp.edit().putInt("circlemaxvalue", TierMaxInt).apply();
            sp.edit().putInt("circleminvalue", TierMinInt).apply();
            sp.edit().putInt("amountreq", AmountReqInt).apply();

            // AppDetails is optional. When the server sends the placeholder keys
            // "app.dashboard.points" or "app.dashboard.currency.description", the localized
            // resource strings are stored in their place.
            if (value.has("AppDetails")) {
                JSONObject AppDetails = value.getJSONObject("AppDetails");
                if (AppDetails.has("Currency")) {
                    JSONObject Currency = AppDetails.getJSONObject("Currency");
                    String currString = Currency.getString("String");
                    String currDescription = Currency.getString("Description");
                    if (!currString.equalsIgnoreCase("app.dashboard.points")) {
                        sp.edit().putString("currencyLabel", currString).apply();
                    } else {
                        // The currency fallback is the riyals resource for both the label and the
                        // description.
                        sp.edit().putString("currencyLabel", getText(R.string.saudi_riyals).toString()).apply();
                    }
                    if (!currDescription.equalsIgnoreCase("app.dashboard.currency.description")) {
                        sp.edit().putString("currencyDescription", currDescription).apply();
                    } else {
                        sp.edit().putString("currencyDescription", getText(R.string.saudi_riyals).toString()).apply();
                    }
                }

                if (AppDetails.has("Points")) {
                    JSONObject Points = AppDetails.getJSONObject("Points");
                    String pointsString = Points.getString("String");
                    String pointDescription = Points.getString("Description");
                    if (!pointsString.equalsIgnoreCase("app.dashboard.points")) {
                        sp.edit().putString("pointsLabel", pointsString).apply();
                    } else {
                        sp.edit().putString("pointsLabel", getText(R.string.points).toString()).apply();
                    }
                    if (!pointDescription.equalsIgnoreCase("app.dashboard.currency.description")) {
                        sp.edit().putString("pointsDescription", pointDescription).apply();
                    } else {
                        sp.edit().putString("pointsDescription", getText(R.string.points).toString()).apply();
                    }
                }
            }

            // Only the contact keys present in the reply are copied, so absent ones keep their
            // older values. "wattsapp" is stored as contactus_whatsapp and "surveyexternallink" as
            // OrderingChannelString.
            if (value.has("contactDetails")) {
                JSONObject contactDetails = value.getJSONObject("contactDetails");

                if (contactDetails.has("email")) {
                    sp.edit().putString("contactus_email", contactDetails.getString("email")).apply();
                }
                if (contactDetails.has("facebook")) {
                    sp.edit().putString("contactus_facebook", contactDetails.getString("facebook")).apply();
                }
                if (contactDetails.has("hotline")) {
                    sp.edit().putString("contactus_hotline", contactDetails.getString("hotline")).apply();
                }
                if (contactDetails.has("instagram")) {
                    sp.edit().putString("contactus_instagram", contactDetails.getString("instagram")).apply();
                }
                if (contactDetails.has("twitter")) {
                    sp.edit().putString("contactus_twitter", contactDetails.getString("twitter")).apply();
                }
                if (contactDetails.has("wattsapp")) {
                    sp.edit().putString("contactus_whatsapp", contactDetails.getString("wattsapp")).apply();
                }
                if (contactDetails.has("website")) {
                    sp.edit().putString("contactus_website", contactDetails.getString("website")).apply();
                }
                if (contactDetails.has("tiktok")) {
                    sp.edit().putString("contactus_tiktok", contactDetails.getString("tiktok")).apply();
                }
                if (contactDetails.has("surveyexternallink")) {
                    sp.edit().putString("OrderingChannelString", contactDetails.getString("surveyexternallink")).apply();
                }
                if (contactDetails.has("faq")) {
                    sp.edit().putString("contactus_faq", contactDetails.getString("faq")).apply();
                }
            }

            // Both the success path and the failure path end by repainting from preferences.
            PopulateDashboard();
        } catch (Exception e) {
            e.printStackTrace();
            // Shows the exception's message, for example a missing JSON key name, as a long toast.
            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

            PopulateDashboard();
        }
    }

    /**
     * A non-empty list gets a new adapter, a fresh dot row with the first dot active, and the page
     * listener. An empty list hides the pager and shows the no-slider layout instead.
     */
    private void LoadBanners(final List<PromotionSlider_Object> promotionList) {
        try {
            no_slider_layout.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
            if (promotionList.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    promotionsSliderAdapter = new PromotionsSliderAdapter(requireActivity().getApplicationContext(), promotionList);
                } else {
                    promotionsSliderAdapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                }
                addBottomDots(0, promotionList.size());
                // Adds the same listener again on every call, because ViewPager keeps a list of
                // page listeners.
                mPager.addOnPageChangeListener(viewPagerPageChangeListener);
                mPager.setAdapter(promotionsSliderAdapter);
            } else {
                mPager.setVisibility(View.GONE);
                no_slider_layout.setVisibility(View.VISIBLE);
                addBottomDots(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET logout request and waits on a non-cancelable progress dialog. Local data is
     * wiped only after a success reply; on error, the user sees a toast and stays signed in.
     */
    final void LogoutNow() {
        try {
            ProgressDialog pd = new ProgressDialog(getActivity());
            PrefManager prefManager = new PrefManager(getActivity());
            SharedPreferences sp = getContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            final String mobilenumber = sp.getString("mobilenumber", "0");
            final String deviceid = sp.getString("DeviceID", "");
            // The device ID comes from "DeviceID" in `sp`, not from the `deviceid` field.
            String url = Config.getURL(getActivity()) + "opname=logout" + "&mobnum=" + mobilenumber + "&deviceid=" + deviceid;
            pd.setMessage(getText(R.string.logging_out_now));
            pd.setCancelable(false);
            pd.show();
            StringRequest strReq = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dp.edit().putBoolean("loggedIn", false).apply();
                            // Editor.clear empties the whole "prefs_239" store when applied,
                            // whatever other edits are queued, so the individual removes add
                            // nothing beyond it.
                            editor.remove("mobilenumber");
                            editor.remove("isLaunch");
                            editor.remove("DeviceID");
                            editor.remove("refreshedToken");
                            editor.clear();
                            editor.apply();
                            editor.clear().apply();
                            // Clears the Notifications and promoCodes tables through DBHelper.
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.deleteAllTableRecords("Notifications");
                            dbHelper = new DBHelper(getContext());
                            dbHelper.deleteAllTableRecords("promoCodes");
                            // The value stored under "ProgramID" is itself used as a key and
                            // removed from `dp`, while the ProgramID entry stays.
                            String prgramID = dp.getString("ProgramID", "");
                            dp.edit().remove(prgramID).apply();

                            prefManager.setFirstTimeLaunch(true);
                            try {
                                // Relaunches the app and finishes the host activity. A failure is
                                // only printed, and the progress dialog is dismissed either way.
                                CommonFunctions.RelaunchApp(getActivity());
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            /* Dismiss the progress bar */
                            pd.dismiss();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    /* Show the error to user */
                    Toast.makeText(getContext(), R.string.serverError, Toast.LENGTH_LONG).show();
                    /* Dismiss the progress bar */
                    pd.dismiss();
                }
            });
            // No retries, so the logout request is sent once.
            strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            /* Add the request to the RequestQueue. */
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the indicator with one HTML-entity character per banner, all inactive, then colors
     * the dot at currentPage. With 3 banners and page 1, the middle dot is active. currentPage
     * must be below noOfSliders when there are dots, or the array access throws; zero dots just
     * empties the layout.
     */
    private void addBottomDots(int currentPage, int noOfSliders) {
        TextView[] dots = new TextView[noOfSliders];
        // Remembered so the page listener, which only knows the new position, can redraw the same
        // count.
        this.noOfSliders = noOfSliders;
        int colorsActive = ContextCompat.getColor(getContext(), R.color.grey_active);
        int colorsInactive = ContextCompat.getColor(getContext(), R.color.grey_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < noOfSliders; i++) {
            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }
        if (noOfSliders > 0) dots[currentPage].setTextColor(colorsActive);
    }

    @Override
    public void onClick(View v) {
        // The cast runs outside the try, so the host activity must be a BottomNavigationActivity
        // or the click throws.
        final BottomNavigationActivity activity = ((BottomNavigationActivity) getActivity());
        try {
            switch (v.getId()) {
                // The tier label and the profile icon both open MyProfile. The paired labels and
                // icons below share targets the same way.
                case R.id.cardtier:
                case R.id.showProfileIV:
                    getActivity().startActivity(new Intent(getActivity(), MyProfile.class));
                    break;
                case R.id.viewAllpromoImg:
                case R.id.viewallPromoLabel:
                    getActivity().startActivity(new Intent(getActivity(), BrandsPromotions.class));
                    break;
                case R.id.abourRewardsIV:
                case R.id.abourRewardsTV:
                    getActivity().startActivity(new Intent(getActivity(), AboutRewards.class));
                    break;
                case R.id.brandsCardView:
                    getActivity().startActivity(new Intent(getActivity(), OurBrands.class));
                    break;
                case R.id.ourmenuCardView:
                    // The menu tile reuses TermsAboutPP with target 4, the "Our Menu" title and
                    // the menu URL resource.
                    getActivity().startActivity(new Intent(getActivity(), TermsAboutPP.class)
                            .putExtra("target", 4)
                            .putExtra("title", getContext().getText(R.string.OurMenu))
                            .putExtra("url", getText(R.string.menuURL)));
                    break;
                case R.id.galleryCardView:
                    getActivity().startActivity(new Intent(getActivity(), MenuGallery.class));
                    break;
                // The view with id orderNowCardView is the one bound to promosCardView in init.
                case R.id.orderNowCardView:
                    getActivity().startActivity(new Intent(getActivity(), OrderNow.class));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null title switches the dialog to barcode mode: it decodes the Base64 image stored under
     * "BARCARDNUMBERKEY", if any, into the image view. Any other title shows the four texts with
     * an OK button that closes the dialog.
     */
    private void ShowInfoDialog(String title, String balanceTitle, String pointsTitle, String memberMsg) {
        final Dialog d = new Dialog(getActivity(), R.style.Theme_Dialog);
        d.setContentView(R.layout.custom_dialog_img_label);
        LinearLayout pointsdescLayout = d.findViewById(R.id.pointsdescLayout);
        ImageView qrCodeImg = d.findViewById(R.id.qrCodeImg);
        TextView title_label = d.findViewById(R.id.title_label);
        TextView balanceTV = d.findViewById(R.id.balanceTV);
        TextView big_txt_msg_tv = d.findViewById(R.id.big_txt_msg_tv);
        TextView msg_tv = d.findViewById(R.id.msg_tv);

        if (title == null) {
            pointsdescLayout.setVisibility(View.GONE);
            qrCodeImg.setVisibility(View.VISIBLE);
            d.setCanceledOnTouchOutside(true);
            if (sp.contains("BARCARDNUMBERKEY")) {
                String barcodeString = sp.getString("BARCARDNUMBERKEY", null);
                Bitmap decodedByte = new CodesGenerators(getActivity()).decodeBase64(barcodeString);
                qrCodeImg.setScaleType(ImageView.ScaleType.FIT_XY);
                qrCodeImg.setImageBitmap(decodedByte);
            }
        } else {
            pointsdescLayout.setVisibility(View.VISIBLE);
            qrCodeImg.setVisibility(View.GONE);
            d.setCanceledOnTouchOutside(true);
            title_label.setText(title);
            balanceTV.setText(balanceTitle);
            big_txt_msg_tv.setText(pointsTitle);
            msg_tv.setText(memberMsg);
            Button btnConfirm = d.findViewById(R.id.btn_ok);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    d.dismiss();
                }
            });
        }
        d.show();
    }

    /**
     * Draws two bars: all known tiers in the brand color, and the current tier alone in tierColor
     * with a marker at currentPoints. tiermin and tiermax are parsed as ints by tierNames index,
     * and any parse or index failure skips the dialog.
     */
    private void ShowMembershipDialog() {
        final Dialog d = new Dialog(getActivity(), R.style.Theme_Dialog);
        d.setContentView(R.layout.membership_info_dialog);
        TextView mytierTV = d.findViewById(R.id.mytierTV);
        SegmentedBarView myBarView = d.findViewById(R.id.pointsBarView);
        SegmentedBarView segmentedBarsView = d.findViewById(R.id.tierBarView);
        TextView currentTierTV = d.findViewById(R.id.currentTierTV);
        TextView nextTierTV = d.findViewById(R.id.nextTierTV);
        TextView pointsrequiredinfoTV = d.findViewById(R.id.pointsrequiredinfoTV);
        TextView maxtierLabelTV = d.findViewById(R.id.maxtierLabelTV);
        TextView pointsForNextTierTV = d.findViewById(R.id.pointsForNextTierTV);
        maxtierLabelTV.setVisibility(View.GONE);
        final List<Segment> segmentList = new ArrayList<>();
        List<Segment> segmentList2 = new ArrayList<>();
        int currentPosition = 0;
        try {
            for (int i = 0; i < tierNames.size(); i++) {
                segmentList.add(new Segment(Integer.parseInt(tiermin.get(i)), Integer.parseInt(tiermax.get(i)), tierNames.get(i), getResources().getColor(R.color.BrandColor)));

            }

            // Ends at tierNames.size() when the current tier is not listed
            for (; currentPosition < tierNames.size(); currentPosition++) {
                if (tierNames.get(currentPosition).equalsIgnoreCase(currentTier)) {
                    break;
                }
            }
            // When the search found no match, currentPosition equals the list size, so get throws
            // here and the catch prevents the dialog from showing.
            segmentList2.add(new Segment(Integer.parseInt(tiermin.get(currentPosition)), Integer.parseInt(tiermax.get(currentPosition)), tierNames.get(currentPosition), tierColor));

            segmentedBarsView.setSegments(segmentList);
            segmentedBarsView.setShowSegmentText(false);
            segmentedBarsView.setDescriptionTextSize(30);

            myBarView.setSegments(segmentList2);
            myBarView.setValue((float) currentPoints);
            myBarView.setSideTextStyle(3);
            myBarView.setShowDescriptionText(false);
            myBarView.setDescriptionTextSize(30);
            myBarView.setShowSegmentText(false);
            myBarView.setValueSignColor(getResources().getColor(R.color.BrandColor));
            myBarView.setValueTextColor(getResources().getColor(R.color.black));
            myBarView.setValueSignSize(160, 75);
            mytierTV.setText(currentTier);
            currentTierTV.setText(currentTier);
            nextTierTV.setText(nextTier);
            // "-1" shows the upgrade-by-transactions message and "0" shows congratulations, both
            // hiding the numeric field. Any other value is shown as is. A null pointsForNextTier
            // throws and lands in the catch.
            if (pointsForNextTier.equalsIgnoreCase("-1")) {
                maxtierLabelTV.setText(getText(R.string.pleasedotransforupgrade));
                maxtierLabelTV.setVisibility(View.VISIBLE);
                pointsForNextTierTV.setVisibility(View.GONE);
            } else if (pointsForNextTier.equalsIgnoreCase("0")) {
                pointsrequiredinfoTV.setText(getText(R.string.congratulations));
                maxtierLabelTV.setVisibility(View.VISIBLE);
                pointsForNextTierTV.setVisibility(View.GONE);
            } else {
                pointsForNextTierTV.setText(pointsForNextTier);
            }
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chain is permission, then location enabled, then last known location. Without permission
     * it asks and resumes in onRequestPermissionsResult. With location off it shows the settings
     * dialog once. A null last location falls back to a fresh single update.
     */
    private void getLastLocation() {
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The completion listener runs on the main thread. A null result, which can happen
                // when no recent fix exists, triggers requestNewLocationData.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        try {
                            Location location = task.getResult();
                            if (location == null) {
                                requestNewLocationData();
                            } else {
                                // Coordinates are stored in `sp` as decimal strings; the lat and
                                // lng fields are not touched here.
                                sp.edit().putString("lat", "" + location.getLatitude()).apply();
                                sp.edit().putString("lng", "" + location.getLongitude()).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                androidx.appcompat.app.AlertDialog.Builder alertDB = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alertDB.setTitle(getString(R.string.GPSisOff));
                alertDB.setIcon(R.drawable.ic_logo_primary);
                alertDB.setMessage(getString(R.string.pleaseturnonGPSforapptoworkproperly));
                alertDB.setNeutralButton(getText(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDB.setPositiveButton(getText(R.string.gotoSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                // The flag is set even after the first show, so later calls build the dialog but
                // never display it.
                if (!showGPSDialog) {
                    alertDB.show();
                }
                showGPSDialog = true;
            }
        } else {
            requestPermissions();
        }

    }


    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // Asks for exactly one high-accuracy update with no interval delay, delivered on the
        // caller's looper, which is the main thread when called from the completion listener.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

    }

    /**
     * Receives the single update and stores it in `sp` the same way as the last-known-location
     * path.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            sp.edit().putString("lat", "" + mLastLocation.getLatitude()).apply();
            sp.edit().putString("lng", "" + mLastLocation.getLongitude()).apply();
        }
    };

    private boolean checkPermissions() {
        // Either coarse or fine location is enough, as the location calls themselves accept.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    /**
     * Either the GPS or the network provider being on counts as enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ID) {
            // Only the first result is checked, which is coarse location given the order used in
            // requestPermissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the location is refreshed only when permission is already granted, so
        // returning to the screen never prompts the user again.
        if (checkPermissions()) {
            getLastLocation();
        }
    }

    /**
     * Reads the coordinates from CurrentLocation off the main thread. When both read 0,
     * onPostExecute restarts the cycle through Get_Current_Location.
     */
    private class GetLocation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            lat = gps.getLatitude();
            lng = gps.getLongitude();
            // Set before returning, so onPostExecute always sees true once doInBackground has run.
            havelocation = true;
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (havelocation) {
                if (lat == 0 && lng == 0) {
                    Get_Current_Location();
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Starts the dots indicator and the refresh spinner. The Volley callbacks stop the spinner by
     * calling setRefreshing(false), and the dots through showView.
     */
    public void hideView() {
        mDilatingDotsProgressBar.show();
        swipeRefreshLayout.setRefreshing(true);
    }

    public void showView() {
        mDilatingDotsProgressBar.hide();
    }
}
