/*
 * Shows promotions as an expandable list. Each parent is a title built by TitleCreator from the
 * response, and its single child holds the promotion image URL. Initialize builds the request URL
 * once, with localcode "1" for English or no saved locale and "2" otherwise, then posts
 * FetchPromotions. FetchPromotions replays Volley's cached response for that URL when offline,
 * with parents that do not expand on click. Online, it sends a GET and, on a "Done" reply, builds
 * a new adapter with expanding parents. Each result installs a new MyAdapter instead of updating
 * the old one.
 */
package com.draranor.mamabunz.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.mamabunz.Adapters.MyAdapter;
import com.draranor.mamabunz.Model.TitleChild;
import com.draranor.mamabunz.Model.TitleCreator;
import com.draranor.mamabunz.Model.TitleParent;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotions extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    MyAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<ParentObject> promotionparentObject = new ArrayList<>();
    /**
     * Static, so all instances share it, and each Initialize overwrites it.
     */
    private static String url ;


    RequestQueue requestQueue;
    SharedPreferences sp;
    CoordinatorLayout coordinatorLayout;
    InternetDetect cd;
    /**
     * Refreshed from cd at the start of every FetchPromotions call.
     */
    boolean isInternetPresent = false;
    LinearLayout noInternetLayout;
    ImageView reciepticon;
    TextView  reciepttext;
    Context _activity;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmainforall_layout);
        Initialize();
    }

    private void Initialize() {

        _activity = Promotions.this;
        recyclerView = (RecyclerView) findViewById(R.id.recylcerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        reciepticon = findViewById(R.id.reciepticon);
        reciepttext = findViewById(R.id.reciepttext);
        noInternetLayout=findViewById(R.id.noInternetLayout);
        promotionparentObject = new ArrayList<>();
        sp = this.getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(_activity);
        // A saved locale of "ar" gives "2". "en" or no saved locale gives "1". A saved empty
        // string also gives "2", because only an exact "en" keeps "1".
        String localcode="1";
        if(sharedPreferences.contains("Locale")) {
            if (!sharedPreferences.getString("Locale", "").equals("en")) {
                localcode = "2";
            }
        }
        url = Config.getURL(Promotions.this)+"opname=getalloffers&localcode="+localcode;
        Log.d("YOUR PROMOTIONS URL IS-",url);
        coordinatorLayout = findViewById(R.id.coordlayout);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // The runnable cannot run before this method returns on the main thread. That ordering
        // guarantees cd, assigned below, is set before FetchPromotions reads it.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FetchPromotions();
                                    }
                                }
        );
        cd = new InternetDetect(_activity);
        isInternetPresent = cd.isConnectingToInternet();


        setTitle(getText(R.string.Promotions));
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        // adapter is still null at this point, so the list starts without one until a fetch
        // installs it.
        recyclerView.setAdapter(adapter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Promotions));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));
    }


    void FetchPromotions() {

        Log.d("YOUR PROMOTIONS URL IS ",url);
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent)
        {
            // Looks up the response Volley stored for this same GET URL. The entry is null if that
            // URL was never fetched or the cache was cleared.
            Cache cache=AppController.getInstance().getRequestQueue().getCache();

            Cache.Entry entry=cache.get(url);
            if(entry!=null)
            {
                try
                {
                    // The cached bytes are decoded as UTF-8 before parsing. The spinner is stopped
                    // inside JsonParsing, not in this branch.
                    String data=new String(entry.data,"UTF-8");
                    adapter=new MyAdapter(_activity,JsonParsing(data));
                    adapter.setParentClickableViewAnimationDefaultDuration();
                    // Offline rows do not expand on click, while online rows do.
                    adapter.setParentAndIconExpandOnClick(false);
                    recyclerView.setAdapter(adapter);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Connect now", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(settings);
                            }
                        });
                snackbar.show(); //User Has No Internet , Parse Cached data
                // The no-internet layout is shown even when cached promotions are listed.
                noInternetLayout.setVisibility(View.VISIBLE);
            }

            else {
                // With no cache entry there is nothing to parse, so the spinner is stopped here.
                swipeRefreshLayout.setRefreshing(false);
                noInternetLayout.setVisibility(View.VISIBLE);
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Connect now", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(settings);
                            }
                        });
                snackbar.show(); //User Has No Internet and no cached data
            }


        }
        else {
            noInternetLayout.setVisibility(View.GONE);

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The spinner stops before parsing, so it clears even if the body is
                            // invalid.
                            swipeRefreshLayout.setRefreshing(false);
                            try {

                                JSONObject obj = new JSONObject(s);
                                // A missing "Response" key throws into the catch below, which also
                                // skips setAdapter.
                                if (obj.getString("Response").equals("Done")) {
                                    adapter = new MyAdapter(_activity,JsonParsing(s));
                                    adapter.setParentClickableViewAnimationDefaultDuration();
                                    adapter.setParentAndIconExpandOnClick(true);
                                } else {
                                    Toast.makeText(_activity, "Error getting data from server.. Try Again", Toast.LENGTH_LONG).show();
                                }
                                // When the reply is not "Done", this reattaches the existing
                                // adapter, which may still be null.
                                recyclerView.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Errors only stop the spinner, with no message, and the previous list
                            // stays in place.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );

            AppController.getInstance().addToRequestQueue(stringRequest);
        }

    }


    /**
     * Returns a new list on every call. Titles are paired with the Value array by index. With 3
     * titles and 2 values, getJSONObject(2) throws and that title is skipped while the first two
     * are kept.
     */
    private List<ParentObject> JsonParsing(final String JsonResponse) {

        List<ParentObject> parentObjects = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(String.valueOf(JsonResponse));
            JSONArray arrayJson = obj.getJSONArray("Value");

            List<TitleParent> titles = TitleCreator.get(getApplicationContext(),JsonResponse).getAll();

            // An empty Value array shows the empty-state icon and text, and the method returns an
            // empty list.
            if (arrayJson.length()==0){
            reciepticon.setVisibility(View.VISIBLE);
            reciepttext.setVisibility(View.VISIBLE);
        }

            else {
            for (int i = 0; i < titles.size(); i++) {
                TitleParent parent = titles.get(i);

                try {
                    JSONObject jsonObject = arrayJson.getJSONObject(i);
                    List<Object> singlechild = new ArrayList<>();
                    String s = jsonObject.getString("PromotionImg");

                    if (!s.equals(null)) {

                        // Spaces in the image URL become %20 before it is stored in the child.
                        s = s.replaceAll(" ", "%20");
                        Log.d("PromotionImg : ",s);
                        TitleChild child1 = new TitleChild(s);
                        singlechild.add(child1);
                        // Every parent gets exactly one child, its image, and is added only after
                        // the image field is read.
                        parent.setChildObjectList(singlechild);
                        parentObjects.add(parent);

                        System.out.println(jsonObject.getString("PromotionImg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Reached only when the body and its Value array both parse. An outer JSONException leaves
        // the spinner untouched here.
        swipeRefreshLayout.setRefreshing(false);} catch (JSONException e)
        {
            e.printStackTrace();
        }
        return  parentObjects;
    }

    /**
     * Only when an adapter exists, it is notified after the list is reset. FetchPromotions then
     * installs a fresh adapter.
     */
    public void onRefresh() {
        // Fetching data from server
        if (promotionparentObject != null && adapter != null) {
            promotionparentObject.clear();
            promotionparentObject = null;
            promotionparentObject = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }

        FetchPromotions();
    }

}
