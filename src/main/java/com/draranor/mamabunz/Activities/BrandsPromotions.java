/*
 * Lists partner promotions fetched from the server in a swipe-to-refresh RecyclerView. Initialize
 * sets up the views and queues the first FetchPromotions. Each fetch posts a JSON body that
 * includes a locale code. The response listener hands successful replies to JsonParsing, which
 * appends Promotion items to promotionList, and then a new adapter is attached. onRefresh empties
 * the list first so that a refetch does not duplicate items. The no-internet and no-promotions
 * layouts toggle with connectivity and with result size.
 */
package com.draranor.mamabunz.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draranor.mamabunz.Adapters.PromotionsAdapterRecycler;
import com.draranor.mamabunz.Model.Promotion;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandsPromotions extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<Promotion> promotionList = new ArrayList<>();
    /**
     * The activity itself as a Context, used for toasts, the layout manager and adapters.
     */
    Context _activity;
    ImageView reciepticon;
    TextView reciepttext;
    LinearLayout noInternetLayout,noPromotionsLayout;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    Toolbar toolbar;
    RequestQueue requestQueue;
    CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    InternetDetect internetDetect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmainforall_layout);
        Initialize();
    }


    private void Initialize(){

        _activity=BrandsPromotions.this;
        recyclerView=findViewById(R.id.recylcerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        promotionList=new ArrayList<Promotion>();
        reciepticon=findViewById(R.id.reciepticon);
        reciepttext=findViewById(R.id.reciepttext);
        noInternetLayout=findViewById(R.id.noInternetLayout);
        noPromotionsLayout=findViewById(R.id.noPromotionsLayout);
        sp=getApplicationContext().getSharedPreferences("prefs_239", MODE_PRIVATE);
        edit=sp.edit();
        coordinatorLayout=findViewById(R.id.coordlayout);
        swipeRefreshLayout= findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // The fetch is posted to the refresh layout's queue, so it runs after onCreate returns. By
        // then internetDetect, assigned below, is set, and the refresh spinner can be shown on an
        // attached view.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        FetchPromotions();
                    }
                }
        );
        internetDetect=new InternetDetect(BrandsPromotions.this);

        setTitle(getText(R.string.Promotions));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Promotions));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    void FetchPromotions(){
        // When offline, only the no-internet layout is shown; the spinner is stopped and the
        // current list is left as it is.
        if(internetDetect.isConnectingToInternet()){
            noInternetLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            // Config.GetRequestBody supplies the base body, and localcode is added on top of it.
            JSONObject bodyObj = Config.GetRequestBody(this);
            SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(_activity);
            // localcode is "2" when the saved Locale preference is "ar" and "1" in every other
            // case, including when no Locale is stored.
            String locale = "1";
            if(defaultSP.contains("Locale") && defaultSP.getString("Locale","").equals("ar"))
                locale = "2";
            try {
                bodyObj.put("localcode", locale);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The operation is chosen by the opname query parameter appended to the shared V2
            // endpoint.
            String mURL = Config.V2PostURL+"opname=getalloffers";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, mURL,bodyObj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String requestStatus = "";
                            // requestStatus starts empty, so if the "Response" key is missing, the
                            // finally block treats the reply as a failure and shows the error
                            // toast.
                            try {
                                swipeRefreshLayout.setRefreshing(false);
                                requestStatus=response.getString("Response");
                            } catch (JSONException e) {
                                swipeRefreshLayout.setRefreshing(false);
                                e.printStackTrace();
                            } finally {
                                // Only the exact status "Done" is parsed; any other value shows a
                                // toast and stops the spinner.
                                if(requestStatus.equals("Done"))
                                    JsonParsing(response.toString());
                                else {
                                    Toast.makeText(_activity, "Error getting data from server.. Try Again", Toast.LENGTH_LONG).show();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }

                            // A new adapter wraps promotionList after every response, including
                            // failed ones, so the list shows whatever promotionList holds at that
                            // point.
                            adapter = new PromotionsAdapterRecycler( promotionList, _activity);
                            recyclerView.setAdapter(adapter);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors only stop the spinner; no message is shown and the
                            // list is left unchanged.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request carries the merchant and secret keys from Config as headers,
                    // along with the JSON content type.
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

            // The request goes through the app-wide AppController queue.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);

        }else{
            swipeRefreshLayout.setRefreshing(false);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }
    private void JsonParsing(String response) {
        JSONObject obj = null;
        JSONArray array = new JSONArray();
        try {
            obj = new JSONObject(String.valueOf(response));
            // The promotions are expected as an array under "Value".
            array = obj.getJSONArray("Value");
        } catch (JSONException e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
        Log.d("Promo Array Length",array.length()+"");
        // The empty-state layout is hidden first and shown again only when the array is empty, so
        // a later non-empty refresh clears it.
        noPromotionsLayout.setVisibility(View.GONE);
        if(array.length()==0){
            noPromotionsLayout.setVisibility(View.VISIBLE);
        }
        else{
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject promotionObject = array.getJSONObject(i);
                    // Each object needs PartnerName, PartnerOffer and PromotionImg. An object
                    // missing any of them is skipped, and the remaining objects are still added.
                    Promotion promotion = new Promotion(
                            promotionObject.getString("PartnerName"),
                            promotionObject.getString("PartnerOffer"),
                            promotionObject.getString("PromotionImg"),
                            promotionObject.getString("PromotionImg"));
                    // Items are appended, not replaced, so promotionList must be cleared before a
                    // refetch, as onRefresh does.
                    promotionList.add(promotion);
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the visible list while the new fetch runs.
        if(promotionList!=null && adapter!=null){
            promotionList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchPromotions();
    }
}
