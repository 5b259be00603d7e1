/*
 * Shows the signed-in user's points transactions as a paged list with pull-to-refresh, and shows
 * sign-in and sign-up links instead when the user is signed out. The transaction type from the
 * fragment arguments sets the screen title and is sent with every request. FetchTransactions
 * builds a page URL and either queues a Volley GET or, when offline, reads the same URL from the
 * request queue's cache. Both paths pass the JSON to JsonParsing, which appends rows to
 * transactionList, the list the adapter shows. pageindex and canloadmore are shared state: endless
 * scrolling advances the page, JsonParsing stops paging on a short or empty page, and onRefresh
 * resets both.
 */
package com.draranor.mamabunz.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.mamabunz.Activities.SignIn;
import com.draranor.mamabunz.Activities.SignUp;
import com.draranor.mamabunz.Adapters.TransactionAdapterRecycler;
import com.draranor.mamabunz.Model.Transaction;
import com.draranor.mamabunz.Model.TransactionsHeader;
import com.draranor.mamabunz.Model.TransactionsRVItems;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.EndlessRecyclerViewScrollListener;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    CoordinatorLayout coordinatorLayout;
    RelativeLayout bg_blur_signedOut;
    LinearLayout noInternetLayout;
    SharedPreferences.Editor prefsEditor;
    /**
     * Gates onLoadMore. JsonParsing sets it false on a short or empty page, and only onRefresh
     * sets it back to true.
     */
    boolean canloadmore = true;
    SharedPreferences defaultPrefs;
    SharedPreferences prefs;
    ImageView reciepticon;
    TextView reciepttext;
    /**
     * Mobile number read from prefs_239 and sent as mobnum. It is empty when the key is missing.
     */
    private String userid;
    RequestQueue requestQueue;
    private ProgressDialog pDialog;
    private TransactionAdapterRecycler adapter;
    private RecyclerView recyclerView;
    /**
     * One-based page number sent as pagenumber. Page 1 is also the only page that adds the summary
     * header.
     */
    private int pageindex = 1;
    /**
     * The adapter is built on this same list, so rows that JsonParsing appends appear after
     * notifyDataSetChanged. The list holds both the TransactionsHeader row and Transaction rows.
     */
    private List<TransactionsRVItems> transactionList = new ArrayList<>();
    InternetDetect internetDetector;
    boolean isInternetPresent = false;
    /**
     * Sent to the server exactly as given. The title check compares it ignoring case.
     */
    String transactiontype = "all";
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listmainforall_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bg_blur_signedOut = view.findViewById(R.id.bg_blur_signedOut);
        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        coordinatorLayout = view.findViewById(R.id.coordlayout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recylcerView);
        reciepticon = view.findViewById(R.id.reciepticon);
        reciepttext = view.findViewById(R.id.reciepttext);

        // The login flag comes from the default preferences, while the user data below comes from
        // prefs_239.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean loggedIn = defaultPrefs.getBoolean("loggedIn", false);
        // In the signed-out branch no adapter, scroll listener or request is set up; the refresh
        // layout is just hidden.
        if (!loggedIn) {
            bg_blur_signedOut.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            TextView centerlabel = view.findViewById(R.id.centerLabel);
            centerlabel.setText(getText(R.string.youcanseeyourtransactions));
            view.findViewById(R.id.signin_createaccount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), SignIn.class));
                }
            });
            view.findViewById(R.id.createAccountLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), SignUp.class));
                }
            });
        } else {
            bg_blur_signedOut.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            prefs = getActivity().getApplicationContext().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            Bundle args = getArguments();
            userid = prefs.getString("mobilenumber", "");
            if (args != null && args.containsKey("transactiontype")) {
                transactiontype = args.getString("transactiontype");
            } else {
                transactiontype = "all";
            }

            // The title defaults to Transactions. Only Earn or Redeem, in any case, replace it;
            // any other type keeps the default.
            getActivity().setTitle(getText(R.string.Transactions));
            if (!transactiontype.equals("all")) {
                if (transactiontype.equalsIgnoreCase("Earn")) {
                    getActivity().setTitle(getText(R.string.EarnedLabel));
                } else if (transactiontype.equalsIgnoreCase("Redeem")) {
                    getActivity().setTitle(getText(R.string.RedeemedPts));
                }
            }

            adapter = new TransactionAdapterRecycler(transactionList, getActivity());

            requestQueue = AppController.getInstance().getRequestQueue();
            // Posting defers the first fetch until after this method returns. internetDetector,
            // which FetchTransactions reads, is only assigned further down, so a direct call here
            // would find it null.
            swipeRefreshLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                            recyclerView.setEnabled(false);
                            FetchTransactions();
                        }
                    }
            );
            internetDetector = new InternetDetect(getActivity().getApplicationContext());
            isInternetPresent = internetDetector.isConnectingToInternet();
            userid = prefs.getString("mobilenumber", "");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            // Ignores the page number the listener supplies and advances this fragment's own
            // pageindex instead, and only while canloadmore holds.
            scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    if (canloadmore) {
                        pageindex = pageindex + 1;
                        FetchTransactions();
                    }
                }
            };

// Adds the scroll listener to RecyclerView
            recyclerView.addOnScrollListener(scrollListener);
            if (args != null && args.containsKey("from")) {
                String fromactivity = args.getString("from");
                if (fromactivity.equalsIgnoreCase("dash")) {

                }
            }
        }
    }

    private void FetchTransactions() {
        // For example, page 2 with type Earn gives
        // "...opname=advancetransactiondetails&mobnum=<userid>&pagenumber=2&transactiontype=Earn".
        // The same string is the cache key, so offline only pages already fetched for this user,
        // page and type can be shown.
        String requestURL = Config.getURL(getActivity()) + "opname=advancetransactiondetails&mobnum=" + userid + "&pagenumber=" + pageindex + "&transactiontype=" + transactiontype;
        swipeRefreshLayout.setRefreshing(true);
        isInternetPresent = internetDetector.isConnectingToInternet();
        if (!isInternetPresent) {
            // Offline data comes from the AppController queue's cache. That is also where online
            // requests are sent, and the queue that requestQueue holds.
            Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(requestURL);
            // A cached response for this exact URL exists, so its rows are appended as if online.
            if (entry != null) {

                try {
                    // Cached bytes are decoded as UTF-8. The exception only arises if that charset
                    // is unsupported.
                    String data = new String(entry.data, "UTF-8");
                    // This parses the cached page without checking "Response".
                    JsonParsing(data);
                    adapter.notifyDataSetChanged();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
                // The indefinite snackbar stays until dismissed, and its action opens the Wi-Fi
                // settings.
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
                ;
                snackbar.show();
            } else {
                // With no cache entry the no-internet layout is shown and the list keeps whatever
                // it already holds.
                noInternetLayout.setVisibility(View.VISIBLE);
                // Internet connection is not present
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
                ;
                snackbar.show();
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
            }
        } else {
            // Online path: the recycler stays disabled until one of the Volley callbacks
            // re-enables it.
            noInternetLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setEnabled(false);
            StringRequest req = new StringRequest(Request.Method.GET, requestURL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String responsenow) {
                    String response;
                    try {
                        // Malformed JSON or a missing Response key leaves response null, which
                        // takes the error-toast branch.
                        response = (new JSONObject(responsenow)).getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        response = null;
                    }
                    // Only a Response of Done, in any case, has its rows appended.
                    if (response != null && response.equalsIgnoreCase("Done")) {
                        JsonParsing(responsenow);
                    } else {

                        // Guarded because the callback may arrive after the fragment has left its
                        // activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Error getting data from server.. Try Again", Toast.LENGTH_LONG).show();
                        }
                    }

                    try {
                        hidePDialog();
                        // The UI is only touched while the fragment has its view, hidden or not,
                        // because the callback may arrive after the view has gone. The
                        // surrounding catch swallows any remaining exception.
                        if (getView() != null) {
                            recyclerView.setEnabled(true);
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Try Again reruns FetchTransactions with the same pageindex, so the
                        // failed page is requested again rather than the next one.
                        final Snackbar snackbar1 = Snackbar.make(coordinatorLayout, "Oops !", Snackbar.LENGTH_INDEFINITE);
                        snackbar1.setAction("Try Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FetchTransactions();
                            }
                        });
                        ;
                        snackbar1.show();
                        swipeRefreshLayout.setRefreshing(false);
                        recyclerView.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            );
            // Zero retries are requested, so one failure goes straight to the error listener.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            // Queued on the app-wide queue, whose cache the offline path reads.
            AppController.getInstance().addToRequestQueue(req);
        }


    }

    /**
     * Reads the "Value" array of a response and appends its rows to transactionList, updating
     * canloadmore. It does not notify the adapter; callers do that.
     */
    private void JsonParsing(String now) {
        try {
            JSONObject object = new JSONObject(now);

            JSONArray all_item_array = object.getJSONArray("Value");
            if (all_item_array.length() != 0) {
                //add here the header
                if (pageindex == 1) {
                    // The header is added only for page 1 and only when "Summary" is present.
                    // Because onRefresh clears the list first, it ends up as the first row.
                    if (object.has("Summary")) {
                        JSONObject summaryobj = object.getJSONObject("Summary");
                        TransactionsHeader transactionsHeader = new TransactionsHeader(summaryobj.getInt("TotalEarnedTransactions"), summaryobj.getInt("TotalRedeemedTransactions"), summaryobj.getInt("TotalCanceledTransactions"));
                        transactionList.add(transactionsHeader);
                    }
                }
                for (int i = 0; i < all_item_array.length(); i++) {
                    JSONObject transaction_item = all_item_array.getJSONObject(i);

                    // Every field is read with getString, so one missing key throws and skips the
                    // remaining items of the page.
                    Transaction all_item = new Transaction(transaction_item.getString("PartnerName"), transaction_item.getString("BranchTitle"), transaction_item.getString("Date"), transaction_item.getString("TransactionID"), transaction_item.getString("Points"), transaction_item.getString("Amount"), transaction_item.getString("TransactionCode"), transaction_item.getString("Invoice"));
                    transactionList.add(all_item);
                    // Any page with fewer than 10 items ends paging. For example, 7 items turns
                    // canloadmore off at the first item, while exactly 10 keeps it on, so the next
                    // scroll asks for page + 1.
                    if (all_item_array.length() < 10) {
                        canloadmore = false;
                    }

                }
            }
            else if(all_item_array.length()==0&&pageindex==1) {
                // An empty first page shows the empty-state receipt icon and text. An empty later
                // page only stops paging.
                reciepticon.setVisibility(View.VISIBLE);
                reciepttext.setVisibility(View.VISIBLE);
                canloadmore = false;
            }
            else {
                canloadmore = false;
            }
        } catch (JSONException e) {
            // Rows appended before the failure stay in the list.
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.setEnabled(true);
        }

    }

    private void hidePDialog() {
        // Does nothing when no dialog is held, and clears the field so a second call is also a
        // no-op.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onRefresh() {
        // Clears the rows and notifies the adapter before fetching, so the recycler does not show
        // stale items while page 1 loads. The scroll listener's reset also matches its counters to
        // the now-empty list.
        if (transactionList != null) {
            transactionList.clear();
        }
        adapter.notifyDataSetChanged();
        pageindex = 1;// Reset to 1 every time to get original results
        scrollListener.resetState();
        canloadmore = true; // Vital to reset it back to true
        FetchTransactions();
    }

}
