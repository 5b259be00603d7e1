/*
 * Shows the brand list fetched from the server and caches the raw response so it can be shown
 * again offline. onCreate builds the request URL from the locale and stored coordinates, shows
 * cached JSON at once when offline, then posts FetchBrands. FetchBrands either replays the cache
 * or sends a Volley GET, and on a "Done" reply stores the body under BrandsJSON and parses it.
 * JsonParsing refills ourBrandList in place, then notifies the adapter. When the reply holds
 * exactly one brand that has branches, it opens OurBranches for it and closes this screen.
 * DisableList and EnableList bracket each fetch with the refresh spinner.
 */
package com.draranor.mamabunz.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.mamabunz.Adapters.OurBrandsAdapterRecycler;
import com.draranor.mamabunz.Model.OurBrand;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.ankit.gpslibrary.MyTracker;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurBrands extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * JsonParsing clears and refills this list in place rather than assigning a new one, then
     * notifies the adapter that was given it in onCreate.
     */
    private List<OurBrand> ourBrandList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    private String url;
    /**
     * onRequestPermissionsResult acts only on results carrying this request code.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * These stay 0.0 when MyTracker throws in onCreate. They go to the adapter and are appended to
     * the branches string passed to OurBranches.
     */
    double myLat=0.0,myLng=0.0;
    Toolbar toolbar;
    AppBarLayout appBarLayout;

    SharedPreferences sp;
    CoordinatorLayout coordinatorLayout;
    RequestQueue requestQueue;
    LinearLayout noInternetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brands_layout);
        // This private preferences file holds the cached brand response under BrandsJSON and the
        // "lat" and "lng" strings used in the request URL.
        sp = this.getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String localcode = "en";
        if (sharedPreferences.contains("Locale")) {
            localcode = sharedPreferences.getString("Locale", "en");
        }
        // With no stored locale and no stored coordinates, the query part is
        // "opname=getallbrands&local=en&lat=0&log=0". The coordinates come from preferences here,
        // not from MyTracker.
        url = Config.getURL(OurBrands.this) + "opname=getallbrands&local=" + localcode + "&lat=" + sp.getString("lat", "0") + "&log=" + sp.getString("lng", "0");

        appBarLayout=findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.OurBrands));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.setTitleTextColor(ContextCompat.getColor(OurBrands.this, R.color.offwhite));

        // Two separate trackers are created. If the second call throws, myLat keeps its value and
        // myLng stays 0.0.
        try {
            myLat  = new MyTracker(OurBrands.this).getLatitude();
            myLng   = new MyTracker(OurBrands.this).getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }

        noInternetLayout = findViewById(R.id.noInternetLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mainRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        ourBrandList = new ArrayList<>();
        // The adapter receives the coordinates read just above, so a failed tracker gives it 0.0
        // for both.
        adapter = new OurBrandsAdapterRecycler(ourBrandList,OurBrands.this,myLat,myLng);
        recyclerView.setAdapter(adapter);

        coordinatorLayout= findViewById(R.id.coord_layout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(OurBrands.this);

        requestQueue = AppController.getInstance().getRequestQueue();

        // Offline with a cache, the cached list appears before the fetch runs. Online, the list
        // stays empty until the server replies.
        if (sp.contains("BrandsJSON")) {
            if (!new InternetDetect(OurBrands.this).isConnectingToInternet()) {
                String JsonData = sp.getString("BrandsJSON", "");
                if (JsonData.length() > 0) {
                    JsonParsing(JsonData); //Parse cached data
                }
            }
        }

        // post runs FetchBrands after onCreate returns and the swipe layout is attached, so
        // DisableList's setRefreshing(true) shows the spinner.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                FetchBrands();
            }
        });

        setTitle(getText(R.string.OurBrands));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An empty result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                System.out.println("permission denied!");
            }
        }
    }

    /**
     * Only prints the tracker's fields to standard output. myLat and myLng are left unchanged.
     */
    void getLocation() {
        MyTracker tracker = new MyTracker(OurBrands.this);
        System.out.println(tracker.getLatitude());
        System.out.println(tracker.getLongitude());
        System.out.println(tracker.getLocation());
        System.out.println(tracker.address);
        System.out.println(tracker.cityName);
        System.out.println(tracker.state);
        System.out.println(tracker.countryName);
        System.out.println(tracker.countryCode);
        System.out.println(tracker.ipAddress);
        System.out.println(tracker.macAddress);
    }

    void FetchBrands() {
        Log.d("YOUR Brands URL IS ", url);
        // The offline branches call EnableList directly; the online branch calls it from the
        // response or error callback.
        DisableList();

        // The field keeps the encoded form, so later refreshes find no spaces to replace.
        url = url.replaceAll(" ", "%20");
        InternetDetect cd = new InternetDetect(OurBrands.this);

        if (!cd.isConnectingToInternet()) {
            // A stored but empty BrandsJSON skips parsing. The snackbar still shows and
            // noInternetLayout keeps its current visibility.
            if (sp.contains("BrandsJSON")) {
                try {
                    String JsonData = sp.getString("BrandsJSON", "");
                    if (JsonData.length() > 0) {

                        JsonParsing(JsonData); //Parse cached data
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Connect now", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(settings);
                            }
                        });
                snackbar.show(); //User Has No Internet , Parse Cached data

                EnableList();
            }
            else {
                // Shown only when there is neither a connection nor a cache entry.
                noInternetLayout.setVisibility(View.VISIBLE);
                EnableList();
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Connect now", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(settings);
                            }
                        });
                snackbar.show(); //User Has No Internet and no cached data
            }
        } else {

            noInternetLayout.setVisibility(View.GONE);
            DisableList();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                    s->{
                        // Response stays null when the body is not JSON or lacks the key, for
                        // example a body of "[]". The finally block then sees "Done".equals(null)
                        // as false and shows the toast.
                        String Response = null;
                        try {
                            JSONObject obj = new JSONObject(s);
                            Response = obj.getString("Response");

                        } catch (JSONException e) {

                            e.printStackTrace();
                            }

                        finally {

                                if ("Done".equals(Response)) {

                                    // The raw body is stored before parsing, so a later offline
                                    // launch replays the last successful reply.
                                    sp.edit().putString("BrandsJSON", s).apply();
                                    JsonParsing(s);
                                    EnableList();

                                } else {

                                    // Inside a lambda, this is the activity, so it is a valid
                                    // Context for the toast.
                                    Toast.makeText(this, "URL is broken .. Try Again", Toast.LENGTH_LONG).show();
                                    EnableList();
                                }
                    }
                },
                    e-> {
                        // A network error only stops the spinner. The list keeps whatever it
                        // showed before, and no message appears.
                        e.printStackTrace();
                        EnableList();
                    }

            );
            // A zero initial timeout and zero retries mean Volley makes no second attempt. A
            // failure goes straight to the error callback.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes through the shared AppController queue, which the requestQueue
            // field also holds.
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * The list is cleared first, so a body that cannot be parsed leaves it empty and the adapter
     * shows nothing.
     */
    private void JsonParsing(final String JsonResponse) {
        if (ourBrandList != null)
            this.ourBrandList.clear();

        // Starts empty so a body without "Value" lists nothing instead of hitting a null array.
        JSONArray arrayJson = new JSONArray();
        try {
            JSONObject obj = new JSONObject(String.valueOf(JsonResponse));
            arrayJson = obj.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Array Length",""+arrayJson.length());
        // Each brand is parsed in its own try, so an element missing any of the fields is skipped
        // while the rest are kept.
        for (int i = 0; i < arrayJson.length(); i++) { // iterate the array
            try {
                JSONObject jsonObject = arrayJson.getJSONObject(i);

                // The whole Content object is also kept as a string and later passed to
                // OurBranches as contentJSON.
                OurBrand ourBrand = new OurBrand(jsonObject.getString("Img"),
                                            jsonObject.getString("Branches"),
                                            jsonObject.getString("Name"),
                                            jsonObject.getString("NumOfBranches"),
                                            jsonObject.getString("AboutBrand"),
                                            jsonObject.getJSONObject("Content").getString("about"),
                                            jsonObject.getJSONObject("Content").getString("email"),
                                            jsonObject.getJSONObject("Content").getString("facebook"),
                                            jsonObject.getJSONObject("Content").getString("twitter"),
                                            jsonObject.getJSONObject("Content").getString("instagram"),
                                            jsonObject.getJSONObject("Content").getString("snapchat"),
                                            jsonObject.getJSONObject("Content").getString("hotline"),
                                            jsonObject.getJSONObject("Content").toString()
                                        );

                this.ourBrandList.add(ourBrand);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If the single brand has NumOfBranches "3", OurBranches opens and this screen finishes.
        // With "0", the one-item list stays here. When the tracker failed, "&lat=0.0&log=0.0" is
        // appended to the branches value.
        if (ourBrandList.size() == 1 && Integer.parseInt(ourBrandList.get(0).getNoOfBranches()) > 0) {
            Intent i = new Intent(OurBrands.this, OurBranches.class);
            i.putExtra("branchesJSON", ourBrandList.get(0).getBranchesJSON()+"&lat="+myLat+"&log="+myLng);
            i.putExtra("contentJSON", ourBrandList.get(0).getContent());
            i.putExtra("BrandImageURL", ourBrandList.get(0).getBrandImage());
            i.putExtra("BrandName",ourBrandList.get(0).getBrandName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        // Runs in every case, including right after finish() has been requested.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the swipe gesture. FetchBrands checks connectivity again each time.
     */
    public void onRefresh() {
        // Fetching data from server
        FetchBrands();
    }

    /**
     * While the spinner shows, the list is neither clickable nor focusable. EnableList reverses
     * both.
     */
    public void DisableList(){
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);
        swipeRefreshLayout.setRefreshing(true);
    }

    public void EnableList(){
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);
    }
}
