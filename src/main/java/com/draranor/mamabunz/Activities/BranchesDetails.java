/*
 * Displays one branch passed in through the intent: its name, logo, address, distance, today's
 * open state and hours, a weekly schedule, contact details, social links and a map marker.
 * onCreate wires the views in initView, and LoadValues then copies the branch into them.
 * LoadValues parses the opening-hours and content JSON strings and sets lat and lng before it
 * requests the map, because the map callback reads those fields. One onClick handles every
 * tappable view, and map and location taps go through a double-tap check that opens navigation.
 */
package com.draranor.mamabunz.Activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.mamabunz.Adapters.WeekdaysAdapter;
import com.draranor.mamabunz.Model.OurBranche;
import com.draranor.mamabunz.Model.WeekdaysObject;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchesDetails extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {


    ImageView backArrow, heartImage, showHoursImage;
    ImageView facebookIV, snapchatIV, instaIV, twitterIV;
    TextView branchNameTV, brandNameTV, distancelabel, openNowTV, openNowHoursTV, addressStringTV, contactNumberTV, emailTV;
    RecyclerView weekdaysRV;
    RelativeLayout locationView;
    Fragment g_map;
    private RecyclerView.Adapter adapter;
    LinearLayout hoursView;
    View hoursDivider;
    /**
     * Used as the map marker title; LoadValues sets it to the branch's title.
     */
    String branchName = "Example Company";
    /**
     * Default coordinates that onMapReady uses only if LoadValues has not parsed the branch's own
     * latitude and longitude.
     */
    double lat = 24.7887042, lng = 46.7225398;
    SupportMapFragment mapFragment;
    /**
     * Shown in the contact field until the branch content JSON supplies a hotline.
     */
    String contactNumber = "9200 000 00";
    /**
     * Social IDs start as "-" and keep that value for any key the content JSON lacks, because
     * parsing stops at the first missing key.
     */
    String fbID = "-", twID = "-", ScID = "-", InID = "-", FsID = "-", email = "-";
    /**
     * Toggle flags for the hours panel and the heart icon; both start false and are kept only in
     * this activity instance.
     */
    boolean showingHours = false, liked = false;
    List<WeekdaysObject> weekdaysObjectList = new ArrayList<>();
    String addressString = "1 Example Street, Example City";
    private static final int TIME_INTERVAL = 1000; // # milliseconds within which a second tap on the map counts as a double tap.
    /**
     * Time of the last single map tap in milliseconds. It starts at 0, so the first tap always
     * counts as a single tap.
     */
    private long mapTapped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branches_details_layout);
        initView();
        if (getIntent() != null) {
            // The intent must carry an OurBranche under "branchDetail" and the distance text under
            // "dist"; the distance is shown as given, followed by the km label.
            LoadValues((OurBranche) getIntent().getSerializableExtra("branchDetail"), getIntent().getStringExtra("dist"));
        }
    }

    private void initView() {
        branchNameTV = (TextView) findViewById(R.id.branchNameTV);
        brandNameTV = (TextView) findViewById(R.id.brandNameTV);
        distancelabel = (TextView) findViewById(R.id.distancelabel);
        openNowTV = (TextView) findViewById(R.id.openNowTV);
        openNowHoursTV = (TextView) findViewById(R.id.openNowHoursTV);
        addressStringTV = (TextView) findViewById(R.id.addressStringTV);
        weekdaysRV = (RecyclerView) findViewById(R.id.weekdaysRV);
        locationView = (RelativeLayout) findViewById(R.id.locationView);
        heartImage = (ImageView) findViewById(R.id.heartImage);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        hoursDivider = findViewById(R.id.hoursDivider);
        hoursView = (LinearLayout) findViewById(R.id.hoursView);
        showHoursImage = (ImageView) findViewById(R.id.showHoursImage);
        facebookIV = (ImageView) findViewById(R.id.facebookIV);
        snapchatIV = (ImageView) findViewById(R.id.snapchatIV);
        instaIV = (ImageView) findViewById(R.id.instaIV);
        twitterIV = (ImageView) findViewById(R.id.twitterIV);
        contactNumberTV = (TextView) findViewById(R.id.contactNumberTV);
        emailTV = (TextView) findViewById(R.id.emailTV);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.g_map);
        weekdaysRV.setLayoutManager(new LinearLayoutManager(this));
        weekdaysRV.setHasFixedSize(true);
        weekdaysObjectList = new ArrayList<>();

        // An empty adapter is attached up front so the list has an adapter before any data
        // arrives; LoadValues swaps in a new one when the schedule has days.
        adapter = new WeekdaysAdapter(weekdaysObjectList, this);
        weekdaysRV.setAdapter(adapter);
        // All clickable views share this activity's onClick, which dispatches on the view id.
        backArrow.setOnClickListener(this);
        heartImage.setOnClickListener(this);
        showHoursImage.setOnClickListener(this);
        contactNumberTV.setOnClickListener(this);
        locationView.setOnClickListener(this);
        emailTV.setOnClickListener(this);
        facebookIV.setOnClickListener(this);
        snapchatIV.setOnClickListener(this);
        instaIV.setOnClickListener(this);
        twitterIV.setOnClickListener(this);
    }

    private void LoadValues(OurBranche ourBranchObj, String dist) {
        branchName = ourBranchObj.getBranchTitle();
        branchNameTV.setText(branchName);
        brandNameTV.setText(ourBranchObj.getName());
        contactNumberTV.setText(ourBranchObj.getDistance());
        addressStringTV.setText(ourBranchObj.getAddress());
        distancelabel.setText(dist + " " + getText(R.string.KMLabel));
        // This placeholder replaces the earlier text and stays unless the content JSON further
        // down yields a hotline.
        contactNumberTV.setText(contactNumber);
        // The coordinates must be parsed before getMapAsync, because onMapReady reads lat and lng
        // when the map arrives. A non-numeric string throws here, before the map is requested.
        lat = Double.parseDouble(ourBranchObj.getLatitude());
        lng = Double.parseDouble(ourBranchObj.getLongitude());
        mapFragment.getMapAsync(this);

        try {
            // Opening hours are a JSON string holding a "Today" object with an "Hours" array and a
            // "WeekDays" array of objects with DayStr and Hours. Any parse error skips the rest of
            // this block, which can leave the hours views partly filled.
            JSONObject json = new JSONObject(ourBranchObj.getOpeningHours());
            if (ourBranchObj.isOpen()) {
                openNowTV.setText(getText(R.string.OpenNow));
                openNowTV.getBackground().setColorFilter(getResources().getColor(R.color.Green), PorterDuff.Mode.SRC_ATOP);
                ArrayList<String> todayData = new ArrayList<>();
                JSONArray jArray = json.getJSONObject("Today").getJSONArray("Hours");
                if (jArray != null) {
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        todayData.add(jArray.get(i).toString());
                    }
                }
                // Hours alternate between opening and closing times, so even indexes end with " -
                // " and odd indexes end with a newline, except the last. For example,
                // ["09:00","13:00","16:00","22:00"] becomes "a - b\nc - d", with each time passed
                // through Convert24to12. An odd count leaves a trailing " - ".
                StringBuilder ShopingHoursb = new StringBuilder();
                for (int i = 0; i < todayData.size(); i++) {
                    if (i % 2 != 0) {
                        if (i + 1 != todayData.size()) {
                            ShopingHoursb.append(new CommonFunctions().Convert24to12(todayData.get(i)));
                            ShopingHoursb.append("\n");
                        } else {
                            ShopingHoursb.append(new CommonFunctions().Convert24to12(todayData.get(i)));
                        }
                    } else {
                        ShopingHoursb.append(new CommonFunctions().Convert24to12(todayData.get(i)));
                        ShopingHoursb.append(" - ");
                    }
                }
                openNowHoursTV.setText(ShopingHoursb);
            } else {
                openNowTV.setText(getText(R.string.ClosedNow));
                openNowTV.getBackground().setColorFilter(getResources().getColor(R.color.Red), PorterDuff.Mode.SRC_ATOP);
                openNowHoursTV.setVisibility(View.GONE);
            }
            JSONArray weekDaysArray = json.getJSONArray("WeekDays");
            // A fresh list is built here, so the adapter from initView keeps its own empty list.
            weekdaysObjectList = new ArrayList<>();
            for (int k = 0; k < weekDaysArray.length(); k++) {
                JSONObject jWeekDays = weekDaysArray.getJSONObject(k);
                List<String> dayLoop = new ArrayList<String>();
                JSONArray jArray = jWeekDays.getJSONArray("Hours");
                if (jArray != null) {
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        dayLoop.add(jArray.get(i).toString());
                    }
                }
                weekdaysObjectList.add(new WeekdaysObject(jWeekDays.getString("DayStr"), dayLoop));
            }
            // Only a non-empty schedule replaces the adapter; with zero days the empty adapter
            // from initView stays.
            if (weekDaysArray.length() > 0) {
                adapter = new WeekdaysAdapter(weekdaysObjectList, this);
                weekdaysRV.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Glide shows an animated placeholder while loading and the primary logo if loading
            // fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);
            Glide.with(this).load(ourBranchObj.getImg()).apply(options).into((ImageView) findViewById(R.id.brandLogoIV));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The content JSON supplies the hotline, social IDs and email. A missing key keeps that
            // field's earlier value, and the keys after it are still read.
            JSONObject contentJSON = new JSONObject(ourBranchObj.getContent());
            contactNumberTV.setText(contentJSON.optString("hotline", contactNumberTV.getText().toString()));
            fbID = contentJSON.optString("facebook", fbID);
            twID = contentJSON.optString("twitter", twID);
            ScID = contentJSON.optString("snapchat", ScID);
            InID = contentJSON.optString("instagram", InID);
            FsID = contentJSON.optString("foursquare", FsID);
            emailTV.setText(contentJSON.optString("email", emailTV.getText().toString()));
        } catch (Exception ex) {

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng branchLatLng = new LatLng(lat, lng);
        googleMap.addMarker(new MarkerOptions().position(branchLatLng).title(branchName));
        // The camera zooms to level 15 on the branch, and zoom controls and zoom gestures are
        // turned off, so that framing stays fixed.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(branchName));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrow:
                onBackPressed();
                break;
            case R.id.heartImage:
                ToggleFunction(2);
                break;
            case R.id.showHoursImage:
                ToggleFunction(1);
                break;
            case R.id.locationView:
            case R.id.g_map:
                CheckforDoubleTap();
                break;
            case R.id.contactNumberTV:
                // Spaces are stripped before dialing, so "9200 000 00" is dialed as "920000000".
                new CommonFunctions().DialNumber(BranchesDetails.this, contactNumberTV.getText().toString().replaceAll(" ", ""));
                break;
            case R.id.emailTV:
                // The email goes to whatever text the email field shows, which is either the
                // content JSON value or the layout's default.
                new CommonFunctions().SendEmail(BranchesDetails.this, getText(R.string.app_name).toString(), getText(R.string.sendemail).toString(), emailTV.getText().toString());
                break;
            case R.id.facebookIV:
                // Each social icon passes a short network code with its stored ID, which may still
                // be "-".
                new CommonFunctions().openSocialNetwork(BranchesDetails.this, "fb", fbID);
                break;
            case R.id.snapchatIV:
                new CommonFunctions().openSocialNetwork(BranchesDetails.this, "sc", ScID);
                break;
            case R.id.instaIV:
                new CommonFunctions().openSocialNetwork(BranchesDetails.this, "ig", InID);
                break;
            case R.id.twitterIV:
                new CommonFunctions().openSocialNetwork(BranchesDetails.this, "tw", twID);
                break;
        }
    }

    private void CheckforDoubleTap() {
        // A second tap counts only if it comes within TIME_INTERVAL of the stored one. A tap at
        // 5000 ms stores 5000; a tap at 5600 ms (5000 + 1000 > 5600) opens Google Maps at lat and
        // lng with the branch name. A tap at 6200 ms instead shows the hint again and restarts the
        // window. mapTapped is not updated after opening, so further taps inside the same window
        // also open the map.
        if (mapTapped + TIME_INTERVAL > System.currentTimeMillis()) {
            new CommonFunctions().OpenGoogleMaps(this, lat, lng, branchNameTV.getText().toString());
        } else {
            Toast.makeText(getBaseContext(), getText(R.string.doubletaptoStartNavigation), Toast.LENGTH_SHORT).show();
            mapTapped = System.currentTimeMillis();
        }
    }

    /**
     * Passing 1 toggles the hours panel with its divider and arrow, and passing 2 toggles the
     * heart icon; any other value does nothing.
     */
    private void ToggleFunction(int moduleName) {
        if (moduleName == 1) {
            if (!showingHours) {
                showHoursImage.setImageResource(R.drawable.ic_arrow_up);
                hoursView.setVisibility(View.VISIBLE);
                hoursDivider.setVisibility(View.VISIBLE);
            } else {
                showHoursImage.setImageResource(R.drawable.ic_arrow_down);
                hoursView.setVisibility(View.GONE);
                hoursDivider.setVisibility(View.GONE);
            }
            // The flag flips after the views change, so it records the state just shown.
            showingHours = !showingHours;
        } else if (moduleName == 2) {
            if (!liked) {
                liked = true;
                heartImage.setImageResource(R.drawable.ic_heart_filled);
            } else {
                liked = false;
                heartImage.setImageResource(R.drawable.ic_heart);
            }
        }
    }

    /**
     * A public entry point taking a View, which follows the same double-tap path as map and
     * location clicks.
     */
    public void startNavigation(View view) {
        CheckforDoubleTap();
    }
}
