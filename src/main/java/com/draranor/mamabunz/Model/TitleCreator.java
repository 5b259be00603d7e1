/*
 * Turns a JSON response string into a list of TitleParent items, one per element of its Value
 * array, reading each element's PartnerOffer, PartnerImg and PromotionImg. If the whole response
 * fails to parse, the list is empty. If one element fails, only that element is skipped. get
 * builds a fresh instance each time, and getAll returns the list built by that instance's
 * constructor.
 */
package com.draranor.mamabunz.Model;

import android.content.Context;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.draranor.mamabunz.Utils.InternetDetect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a promotions response into TitleParent items; get parses each response afresh.
 */
public class TitleCreator {

    private static String url;

    static TitleCreator titleCreator;

    Context _context;
    List<TitleParent> titleParents;
    CoordinatorLayout _coordinatorLayout;
    SwipeRefreshLayout _swipeRefreshLayout;

    RequestQueue requestQueue;

    boolean isInternetPresent = false;

    InternetDetect cd;


    /**
     * Expects result to be a JSON object containing a Value array. A null result becomes the text
     * "null" through String.valueOf; that text fails to parse as an object, so the list ends up
     * empty.
     */
    public TitleCreator(Context context, String result) {
        _context = context;
        titleParents = new ArrayList<>();
        JSONArray jsonarray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(result));
            jsonarray = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing failed above, jsonarray stays empty and no titles are made.
        Log.d("Array Length", jsonarray.length() + "");

        // Each element has its own try block, so one bad element does not stop the rest. For
        // example, three elements where the second lacks PromotionImg give two titles.
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONObject object = jsonarray.getJSONObject(i);
                String PartnerOffer = object.getString("PartnerOffer"), PartnerImg = object.getString("PartnerImg"),
                        promotionsUrl = object.getString("PromotionImg");

                if (PartnerOffer == null) {
                    PartnerOffer = "Jordan Please update the API";
                }

                // The arguments map the offer text to the title, PartnerImg to the brand logo URL
                // and PromotionImg to the promotions URL.
                TitleParent title = new TitleParent(PartnerOffer, object.getString("PartnerImg"), promotionsUrl);
                titleParents.add(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Every call parses its result, so each answer (and language) brings its own titles; the
     * latest instance is kept in titleCreator.
     */
    public static TitleCreator get(Context context,String result) {


        titleCreator = new TitleCreator(context,result);
        return titleCreator;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this instance.
     */
    public List<TitleParent> getAll() {
        return titleParents;
    }


}
