/*
 * Shows an image gallery list fetched from the server. initViews picks a locale code, binds a
 * RecyclerView to galleryList, and calls LoadRewards on start and on every swipe-to-refresh.
 * LoadRewards posts the member's id and number as a JSON body to the getimagegallery operation.
 * JsonParsing then replaces the list contents with the parsed items and notifies the adapter. The
 * adapter holds the same list object for the activity's life, so the list is only cleared and
 * refilled, never swapped.
 */
package com.draranor.mamabunz.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draranor.mamabunz.Adapters.RewardsRecyclerAdapter;
import com.draranor.mamabunz.Model.GalleryResponse;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.CommonFunctions;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.app.AppController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuGallery extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView featuredRV;
    private RewardsRecyclerAdapter adapter;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences dp;
    /**
     * Shared with the adapter by reference, so changing its contents in place and then calling
     * notifyDataSetChanged keeps the adapter in sync.
     */
    private final List<GalleryResponse.GalleryValue> galleryList = new ArrayList<>();
    SharedPreferences sp;
    /**
     * Server language code; it stays "1" unless initViews finds a stored locale of "ar".
     */
    String localcode = "1";
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards_featured);

        initViews();
    }

    private void initViews() {
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp = getApplicationContext().getSharedPreferences("prefs_239", MODE_PRIVATE);
        featuredRV = (RecyclerView) findViewById(R.id.featuredRV);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Only a stored Locale of "ar", in any case, selects code "2". Any other stored value,
        // such as "en", or no value at all, leaves "1".
        if (dp.contains("Locale")) {
            if (dp.getString("Locale", "").equalsIgnoreCase("ar"))
                localcode = "2";
            else
                localcode = "1";

        }

        adapter = new RewardsRecyclerAdapter(galleryList, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        featuredRV.setNestedScrollingEnabled(false);
        // setHasFixedSize tells the RecyclerView that changes to its content do not change its own
        // size, so it can skip re-measuring itself.
        featuredRV.setHasFixedSize(true);
        featuredRV.setLayoutManager(mLayoutManager);
        featuredRV.setAdapter(adapter);

        /********************* App Bar Define***********************/
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.gallery));

        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setTitleTextColor(ContextCompat.getColor(MenuGallery.this, R.color.white));

        // Pulling down reloads the gallery; LoadRewards turns the spinner on itself, and each
        // outcome turns it off.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            LoadRewards();
        });

        LoadRewards();

    }

    @Override
    public void onClick(View v) {

    }


    public void LoadRewards() {
        if (new CommonFunctions().isConnectingToInternet(this)) {
            swipeRefreshLayout.setRefreshing(true);
            // A missing member id or number falls back to "0", so the request is still sent when
            // no profile is stored.
            String mbrID = sp.getString("MemberID", "0");
            String MobNbr = sp.getString("mobilenumber", "0");

            // The locale code goes in the query string and the member data in the JSON body; for
            // example, an "ar" locale gives "...opname=getimagegallery&localcode=2".
            url = Config.V2PostURL + "opname=getimagegallery&localcode=" + localcode;
            JSONObject jsonb = Config.GetRequestBody(this);
            try {
                jsonb.put("userid", mbrID);
                jsonb.put("mobnum", MobNbr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringRequest galleryRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            JSONObject myresponse = new JSONObject(response);
                            // An empty JSON object shows a try-again dialog. A body that is not
                            // valid JSON throws, and the catch below only stops the spinner.
                            if (myresponse.length() > 0) {
                                JsonParsing(myresponse);
                            } else {
                                CommonFunctions.ShowDialog(MenuGallery.this, getText(R.string.info_label).toString(), getText(R.string.errorTryAgain).toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, (volleyError) -> {
                volleyError.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MenuGallery.this, getText(R.string.tryagain).toString(), Toast.LENGTH_LONG).show();
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mms_merchant", Config.merchantKey);
                    params.put("mms_secretkey", Config.secretKey);
                    params.put("Content-Type", "application/json");
                    return params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    return jsonb.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

            };
            galleryRequest.setShouldCache(false);
            // With a zero initial timeout and zero retries, a failed request is reported once
            // through the error listener and not repeated.
            galleryRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(galleryRequest);
        } else {
            // Without a connection no request is made: the spinner is stopped, a toast is shown,
            // and the current list stays as it is.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(MenuGallery.this, getText(R.string.noInternetConnection).toString(), Toast.LENGTH_SHORT).show();
        }

    }

    private void JsonParsing(JSONObject json) {
        try {
            // Only ResponseCode 200 updates the list. Any other code leaves the previous items on
            // screen without a message, and a missing key is only logged.
            if (json.getInt("ResponseCode") == 200) {
                JSONArray ja = json.getJSONArray("Value");
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // GalleryValue objects instead of plain maps.
                Type galleryListType = new TypeToken<List<GalleryResponse.GalleryValue>>() {
                }.getType();
                Gson gson = new Gson();
                // Clearing before addAll makes a refresh replace the items rather than append to
                // them.
                galleryList.clear();
                galleryList.addAll(gson.fromJson(ja.toString(), galleryListType));
                adapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {
        LoadRewards();
    }


}
