/*
 * Shows a brand's branches as a searchable list and as markers on a map. onCreate reads the
 * branches JSON and the brand content JSON from the intent and passes them to the two-argument
 * JsonParsing, which builds OurBranche rows, starts the MapView and resets the adapter; the map
 * then calls onMapReady, which places markers and fits the camera. LoadBranches is a second path:
 * it posts to the server for all brands, stores the reply, and the one-argument JsonParsing feeds
 * each brand's branches into the same list. The search box rebuilds the adapter from a filtered
 * copy, and onMapReady prefers that copy whenever it is non-empty.
 */
package com.draranor.mamabunz.Activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.mamabunz.Adapters.OurBranchesAdapterRecycler;
import com.draranor.mamabunz.Model.OurBranche;
import com.draranor.mamabunz.Model.OurBrand;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.ankit.gpslibrary.MyTracker;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurBranches extends AppCompatActivity implements OnMapReadyCallback {



    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sp;
    String jsonString = null;
    private String url;

    private List<OurBranche> ourBrancheList = new ArrayList<>();
    /**
     * Result of the last non-empty search; it is not emptied when the search text is cleared.
     */
    private List<OurBranche> ourFiltredBrancheList = new ArrayList<>();

    boolean isInternetPresent = false;
    LinearLayout noInternetLayout;
    InternetDetect cd;
    Activity activity;
    /**
     * Fallback image for branches whose own "Img" is one character or shorter; stays null unless
     * the intent carries a non-empty "BrandImageURL".
     */
    String brandImageLink = null;
    public MapView mapView;
    double lat;
    double lng;
    CoordinatorLayout coordinatorLayout;
    CameraUpdate cu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Case-insensitive substring match on the branch title, so "mall" matches
                    // "City Mall"; empty text goes back to the full list.
                    if (newText.length() > 0) {
                        ourFiltredBrancheList = ourBrancheList.stream()
                                .filter(branche -> branche.getBranchTitle().toLowerCase().contains(newText.toLowerCase()))
                                .collect(Collectors.toList());
                        adapter = new OurBranchesAdapterRecycler(ourFiltredBrancheList, activity, mapView, sp);
                    } else
                        adapter = new OurBranchesAdapterRecycler(ourBrancheList, activity, mapView, sp);
                    recyclerView.setAdapter(adapter);
                    mapView.onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branches_layout);
        recyclerView = findViewById(R.id.mainRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        ourBrancheList = new ArrayList<>();
        mapView = findViewById(R.id.mapView);
        noInternetLayout = findViewById(R.id.noInternetLayout);
        activity = this;
        sp = getApplicationContext().getSharedPreferences("prefs_239", MODE_PRIVATE);
        // May be null when the extra is absent; the log then prints "null ".
        jsonString = getIntent().getStringExtra("branchesJSON");
        Log.d("YOUR Branches URL IS-", jsonString + " ");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.branches);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        coordinatorLayout = findViewById(R.id.coord_layout);
        requestQueue = AppController.getInstance().getRequestQueue();
        // Attaches an adapter over the still-empty list so the RecyclerView has one before any
        // parsing.
        adapter = new OurBranchesAdapterRecycler(ourBrancheList, activity, mapView, sp);
        recyclerView.setAdapter(adapter);
        if (getIntent().hasExtra("BrandImageURL"))
            if (getIntent().getStringExtra("BrandImageURL").length() > 0) {
                brandImageLink = getIntent().getStringExtra("BrandImageURL");

            }
        // Parsing runs only when the intent has extras; the same contentJSON string is attached to
        // every branch it produces.
        if (getIntent().getExtras() != null) {
            JsonParsing(jsonString, getIntent().getStringExtra("contentJSON"));
        }
    }

    public void LoadBranches() {
        InternetDetect cd = new InternetDetect(OurBranches.this);
        // Without a connection, the no-internet layout replaces the map and no request is made.
        if (!cd.isConnectingToInternet()) {
            noInternetLayout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OurBranches.this);
        // Unlike the numeric code used elsewhere, the raw preference value is sent, defaulting to
        // "en".
        String locale = "en";
        if (prefs.contains("Locale")) {
            locale = prefs.getString("Locale", "en");
        }

        JSONObject jsonBody = Config.GetRequestBody(this);
        // A JSONException here is only printed, and the request is still sent with whatever fields
        // were added; the coordinates default to "0" when not stored.
        try {
            jsonBody.put("local", locale);
            jsonBody.put("lat", sp.getString("lat","0"));
            jsonBody.put("log", sp.getString("lng","0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        noInternetLayout.setVisibility(View.GONE);
        String url = Config.V2PostURL + "opname=getallbrands";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String requestStatus = null;
                try {
                    requestStatus = response.getString("Response");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Evaluated in finally so a reply without "Response" still reaches this check;
                    // requestStatus is then null and the toast is shown.
                    if ("Done".equals(requestStatus)) {
                        // The raw reply is stored under "BrandsJSON" before it is parsed.
                        sp.edit().putString("BrandsJSON", response.toString()).apply();
                        JsonParsing(response.toString());
                    } else {
                        Toast.makeText(OurBranches.this, "URL is broken .. Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the screen does not change.
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerData = new HashMap<>();
                headerData.put("mms_secretkey", Config.secretKey);
                headerData.put("mms_merchant", Config.merchantKey);
                headerData.put("Content-Type", "application/json");
                return headerData;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        // Zero retries, so a failed request is sent only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only prints the tracker's values; it does not fill the lat and lng fields.
     */
    void getLocation() {

        MyTracker m = new MyTracker(OurBranches.this);
        //here is all the info
        System.out.println(m.getLatitude()); //Latitude
        System.out.println(m.getLongitude()); //Longitude
        System.out.println(m.getLocation());
        System.out.println(m.address);
        System.out.println(m.cityName);
        System.out.println(m.state);
        System.out.println(m.countryName);
        System.out.println(m.countryCode);
        System.out.println(m.ipAddress);
        System.out.println(m.macAddress);
    }


    /**
     * Clears the list and reads the "Value" array of brands. If the reply is not valid JSON or
     * lacks "Value", the array stays empty and the list ends up empty. A brand that is missing any
     * field throws inside the loop and is skipped as a whole.
     */
    private void JsonParsing(String response) {
        if (ourBrancheList != null) {
            ourBrancheList.clear();
        }
        JSONArray array = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(response));
            array = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Array Length", "" + array.length());
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject brandObject = array.getJSONObject(i);
                String Img = brandObject.getString("Img");
                String Branches = brandObject.getString("Branches");
                String Name = brandObject.getString("Name");
                String NumOfBranches = brandObject.getString("NumOfBranches");
                String AboutBrand = brandObject.getString("AboutBrand");
                JSONObject jsonObjectcontent = brandObject.getJSONObject("Content");
                String about = jsonObjectcontent.getString("about");
                String email = jsonObjectcontent.getString("email");
                String facebook = jsonObjectcontent.getString("facebook");
                String twitter = jsonObjectcontent.getString("twitter");
                String instagram = jsonObjectcontent.getString("instagram");
                String snapchat = jsonObjectcontent.getString("snapchat");
                String hotline = jsonObjectcontent.getString("hotline");
                String content = brandObject.getJSONObject("Content").toString();
                OurBrand ourBrand = new OurBrand(Img, Branches, Name, NumOfBranches, AboutBrand, about, email, facebook,
                        twitter, instagram, snapchat, hotline, content);
                // Appends this brand's branches to ourBrancheList and replaces the adapter each
                // time.
                JsonParsing(ourBrand.getBranchesJSON(), ourBrand.getContent());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Notifies whichever adapter was set last, which shares ourBrancheList.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLngBounds.Builder builder;
        builder = new LatLngBounds.Builder();
        List<OurBranche> ourBranches = new ArrayList<>();
        // Old markers are removed first because this runs again whenever getMapAsync is called
        // after a new parse.
        googleMap.clear();
        if (ourFiltredBrancheList.size() > 0) {
            ourBranches.addAll(ourFiltredBrancheList);
        } else
            ourBranches.addAll(ourBrancheList);
        boolean ifCamera = false;
        for (OurBranche ourBranche : ourBranches) {
            // branches without coordinates are not shown on the map
            if (!(ourBranche.getLatitude().equalsIgnoreCase("0") && ourBranche.getLongitude().equalsIgnoreCase("0"))) {

                Log.e("getlat", ourBranche.getLatitude());
                Log.e("getlng", ourBranche.getLongitude());

                // After the loop, lat and lng hold the coordinates of the last marker placed.
                lat = Double.parseDouble(ourBranche.getLatitude());
                lng = Double.parseDouble(ourBranche.getLongitude());

                MarkerOptions createMarker = new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .title(ourBranche.getBranchTitle());
                googleMap.addMarker(createMarker);
                ifCamera = true;
                builder.include(createMarker.getPosition());
            }
        }
        // Only moves the camera when at least one marker was added, because building bounds from
        // an empty LatLngBounds.Builder throws.
        if (ifCamera) {
            LatLngBounds bounds = builder.build();
            // Converts 60 dp to pixels, rounded: at density 2.0 this gives 120.5, which becomes
            // 120.
            int padding = (int) (getResources().getDisplayMetrics().density * 60 + 0.5f);
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * Appends one brand's branches to ourBrancheList; start records the size before parsing so a
     * failed pass can be rolled back.
     */
    private void JsonParsing(String jsonString, String contentString) {
        int start = ourBrancheList.size();
        try {
            System.out.println(jsonString);
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String ID = jsonObject.getString("ID");
                String Name = jsonObject.getString("Name");
                String BranchTitle = jsonObject.getString("BranchTitle");
                String Address = jsonObject.getString("Address");
                String Img = jsonObject.getString("Img");
                String PointsConversion = jsonObject.getString("PointsConversion");
                String Latitude = jsonObject.getString("Latitude");
                String Longitude = jsonObject.getString("Longitude");
                String Distance = jsonObject.getString("Distance");
                // Reads the boolean OpeningHours.Today.Open, turns it into a string and parses it
                // back: true becomes "true" and then true. If either object is missing, an
                // exception is thrown and the catch block runs.
                String isOpenNow = jsonObject.getJSONObject("OpeningHours").getJSONObject("Today").getBoolean("Open") + "";
                String openingHours = jsonObject.getString("OpeningHours");
                // An "Img" of length 0 or 1 is replaced by brandImageLink, which may be null.
                if (Img.length() <= 1) {
                    Img = brandImageLink;
                }
                OurBranche ourAppBranche = new OurBranche(contentString,
                        ID, Name, BranchTitle, Address, Img, PointsConversion, Latitude, Longitude, Distance, Boolean.parseBoolean(isOpenNow), openingHours);

                ourBrancheList.add(ourAppBranche);
            }
            // The check uses the whole list, which includes rows from earlier brands.
            // mapView.onCreate(null) starts the map with no saved state, and getMapAsync then
            // leads to onMapReady.
            if (ourBrancheList.size() > 0) {
                // map
                mapView.onCreate(null);
                mapView.getMapAsync(this);
                mapView.onResume();
            } else
                mapView.setVisibility(View.GONE);
        } catch (Exception e) {
            // On any failure the intent's JSON is parsed again, up to three times (retry goes 0 to
            // 3), then a reload toast appears. Rows this call added before the failure are dropped
            // before a retry, so the retry does not duplicate them.
            if (retry < 3) {
                Log.e("retry", String.valueOf(retry));
                // retry is a field that nothing shown ever resets, so the three retries are shared
                // by every call for the life of the activity, not given to each call.
                retry += 1;
                ourBrancheList.subList(start, ourBrancheList.size()).clear();
                JsonParsing(this.jsonString, getIntent().getStringExtra("contentJSON"));
            } else {
                Toast.makeText(this, getText(R.string.pleaseReloadthisPage).toString(), Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();


        }
        // Runs after both success and failure, so the list always shows whatever rows remain;
        // after a retry, the nested call has already set an adapter, and this replaces it.
        adapter = new OurBranchesAdapterRecycler(ourBrancheList, activity, mapView, sp);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Counts the re-parse attempts made by the two-argument JsonParsing; it is checked against 3.
     */
    int retry = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the destroy event, as MapView requires its host to relay lifecycle calls; here
        // only onCreate, onResume and onDestroy are relayed.
        mapView.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The toolbar's navigation button also comes here through its click listener.
        super.onBackPressed();
    }
}
