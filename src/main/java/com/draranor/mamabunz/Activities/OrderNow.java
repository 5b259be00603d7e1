/*
 * Shows the ordering channels saved in shared preferences as a list, with no network call.
 * onCreate inflates the layout and calls Initialize, which binds the views, the toolbar and the
 * preferences and then calls JsonParsing. JsonParsing reads the stored JSON array, converts it
 * with Gson into OrderChannelObject items and hands them to OrdersAdapterRecycler along with a
 * numeric language code.
 */
package com.draranor.mamabunz.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draranor.mamabunz.Adapters.OrdersAdapterRecycler;
import com.draranor.mamabunz.Model.OrderChannelObject;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.InternetDetect;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderNow extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    Context _activity;
    ImageView reciepticon;
    TextView reciepttext;
    SharedPreferences sp;
    /**
     * The same list instance is handed to the adapter, so JsonParsing clears and refills it in
     * place rather than replacing it.
     */
    private List<OrderChannelObject> chanelsList = new ArrayList<>();
    Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences.Editor edit;
    CoordinatorLayout coordinatorLayout;
    LinearLayout noInternetLayout;
    LinearLayout noPromotionsLayout;
    InternetDetect cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmainforall_layout);

        Initialize();
    }


    /**
     * Must run after setContentView because every findViewById here depends on the inflated
     * layout; JsonParsing is called last because it needs sp, _activity and recyclerView to be
     * set.
     */
    private void Initialize() {
        _activity = OrderNow.this;

        recyclerView = findViewById(R.id.recylcerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        chanelsList = new ArrayList<>();
        reciepticon = findViewById(R.id.reciepticon);
        reciepttext = findViewById(R.id.reciepttext);
        noInternetLayout = findViewById(R.id.noInternetLayout);
        noPromotionsLayout = findViewById(R.id.noPromotionsLayout);
        sp = getApplicationContext().getSharedPreferences("prefs_239", MODE_PRIVATE);
        edit = sp.edit();
        coordinatorLayout = findViewById(R.id.coordlayout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is turned off because the list comes only from stored preferences and
        // there is nothing to reload.
        swipeRefreshLayout.setEnabled(false);
        cd = new InternetDetect(_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.OrderNow));
        toolbar.setTitleTextColor(ContextCompat.getColor(_activity, R.color.offwhite));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        JsonParsing();
    }

    private void JsonParsing() {

        // The "[]" default makes a missing key parse to an empty list, so the screen shows no rows
        // instead of failing.
        String savedJsonString = sp.getString("OrderingChannelString", "[]");

        //Gson converting to object
        Type type = new TypeToken<List<OrderChannelObject>>() {
        }.getType();
        chanelsList.clear();

        // If the stored string is the JSON literal null, fromJson returns null and addAll throws.
        chanelsList.addAll(new Gson().fromJson(savedJsonString, type));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
        // The adapter gets a code rather than a language name, read from the default preferences
        // and not from "prefs_239": "ar" gives "2", and anything else, including a missing key or
        // "en", keeps "1".
        String locale = "1";
        if (prefs.contains("Locale")) {
            if(prefs.getString("Locale", "").equals("ar"))
            locale = "2";

        }
        adapter = new OrdersAdapterRecycler(chanelsList, _activity, locale);
        recyclerView.setAdapter(adapter);
    }

}
