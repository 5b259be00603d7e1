/*
 * Runs a daily prize wheel for signed-in users. Once the view is built, it checks the login flag
 * and, when online, fetches the wheel items by card number. A Status of "0" fills the wheel; any
 * other status shows the stored already-won text. Either spin trigger sets a one-way spinned flag.
 * When the wheel stops, the landed title is matched to its reward and SendRewards reports it.
 * Success persists the prize and swaps to the already-won layout. When offline, the report is
 * queued as a JobScheduler job instead.
 */
package com.draranor.mamabunz.Fragments;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adefruandta.spinningwheel.SpinningWheelView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.draranor.mamabunz.Activities.SignIn;
import com.draranor.mamabunz.Activities.SignUp;
import com.draranor.mamabunz.Model.Wheel;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.SQLDB.PromoCodesAdapter;
import com.draranor.mamabunz.Utils.Config;
import com.draranor.mamabunz.Utils.ConnectionDetector;
import com.draranor.mamabunz.Utils.GeneralDialogFragment;
import com.draranor.mamabunz.Utils.InternetDetect;
import com.draranor.mamabunz.Utils.NetworkQeueReciever;
import com.draranor.mamabunz.Utils.ShowSimpleNotification;
import com.draranor.mamabunz.app.AppController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinWheel extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept from onViewCreated so that network callbacks and ShowWheel can look up child views long
     * after creation.
     */
    View view;
    RelativeLayout speenwheelLayout, alreadywonTVLayout;
    LinearLayout noInternetLayout;
    TextView spincenterTV, alreadyWonTV, alreadyWonItemTV, lastitemTV;
    ProgressBar spinner;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * sp is the "prefs_239" file holding CardNumber, message, wonTitle and wonDesc; dp is the
     * default preferences file, read only for the loggedIn flag.
     */
    SharedPreferences sp, dp;
    /**
     * Parallel to wheelItems: index i of both lists comes from element i of the same response, and
     * onStopRotation relies on that pairing.
     */
    List<Wheel> rewardsItems = new ArrayList<>();
    List<String> wheelItems = new ArrayList<>();
    SpinningWheelView spinwheel;
    /**
     * Holds the colors at the same index as their item in the response; the whole 20-slot array is
     * handed to the wheel.
     */
    int[] wheelItemsColor = new int[20];
    /**
     * Counts the response items that carried a Color, so ShowWheel can tell whether every item has
     * one.
     */
    int coloredItemCount = 0;
    /**
     * spinned is set by the first spin tap and never cleared in this class, so each fragment
     * instance allows one spin; isSpinning is true while the wheel turns and blocks refresh.
     */
    boolean spinned = false, isSpinning = false;
    /**
     * Title and description of the landed reward, set in onStopRotation and read later by the
     * SendRewards success handler and the offline job extras.
     */
    String title = "", msg = "";
    TextView card_title, card_subtitle, nopromocodes;
    Cursor cursor;
    DBHelper dbHelper;
    PromoCodesAdapter promoCodesAdapter;

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spinwheel_layout, container, false);
    }

    /**
     * Binds views and shows either the signed-out overlay or the wheel flow, depending on the
     * stored login flag.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        spinwheel = view.findViewById(R.id.spinwheel);
        spincenterTV = view.findViewById(R.id.spincenterTV);
        alreadyWonTV = view.findViewById(R.id.alreadyWonTV);
        alreadyWonItemTV = view.findViewById(R.id.alreadyWonItemTV);
        alreadywonTVLayout = view.findViewById(R.id.alreadywonTVLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        speenwheelLayout = view.findViewById(R.id.speenwheelLayout);
        spinner = view.findViewById(R.id.spinner);

        // Both result layouts start hidden; only a server response later decides which one becomes
        // visible.
        speenwheelLayout.setVisibility(View.GONE);
        alreadywonTVLayout.setVisibility(View.GONE);

        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        sp = getActivity().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(getContext());
        alreadyWonTV.setVisibility(View.GONE);

        dp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When signed out, only sign-in and sign-up links are wired; no request is made and no
        // refresh listener is set, so swiping does nothing.
        if (!dp.getBoolean("loggedIn", false)) {
            view.findViewById(R.id.bg_blur_signedOut).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hidespinwheel).setVisibility(View.VISIBLE);
            TextView centerLabel = view.findViewById(R.id.centerLabel);
            centerLabel.setText(getText(R.string.Logintowinexcitingprizes));
            view.findViewById(R.id.signin_createaccount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SignIn.class));
                }
            });
            view.findViewById(R.id.createAccountLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SignUp.class));
                }
            });
        } else {
            // Shows a message cached from an earlier already-played response before the new fetch
            // completes, falling back to the tryAgainTomorrow text.
            if (sp.contains("message")) {
                String tryAgainTomorrow = getContext().getText(R.string.tryAgainTomorrow).toString();
                alreadyWonTV.setText(sp.getString("message", tryAgainTomorrow));
            }

            view.findViewById(R.id.bg_blur_signedOut).setVisibility(View.GONE);
            view.findViewById(R.id.hidespinwheel).setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            InternetDetect internetDetect = new InternetDetect(getActivity());
            // When offline, the no-internet layout replaces the spinner and nothing is fetched; a
            // later pull-to-refresh retries through onRefresh.
            if (internetDetect.isConnectingToInternet()) {
                GetWheelRewards();
            } else {
                spinner.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                noInternetLayout = view.findViewById(R.id.noInternetLayout);
            }

            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }


    /**
     * Always stops the refresh indicator first, then reloads only if the wheel has neither been
     * spun nor is turning, so a pull after spinning just clears the indicator.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        if (!spinned) {
            if (!isSpinning) {
                GetWheelRewards();
            }

        }

    }


    /**
     * Fades to alpha 1 or 0 over 100 ms, leaving visibility unchanged, so a hidden view still
     * occupies its layout space.
     */
    private static void showOrHideView(View incomingView, boolean show) {
        incomingView.animate().alpha(show ? 1 : 0).setDuration(100).setInterpolator(new DecelerateInterpolator());
    }


    /**
     * Hides every result view and the spin button, then requests the wheel items for the stored
     * card number, which defaults to "0" when none is stored.
     */
    private void GetWheelRewards() {
        speenwheelLayout.setVisibility(View.GONE);
        alreadywonTVLayout.setVisibility(View.GONE);
        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        view.findViewById(R.id.spinBtn).setVisibility(View.GONE);
        String url = Config.getURL(getActivity()) + "opname=getgamifications&cardno=" + sp.getString("CardNumber", "0");
        spinner.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                spinner.setVisibility(View.GONE);
                // An answer that comes after the tab left its activity has nothing to show.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = getText(R.string.tryAgainTomorrow).toString();
                    String responseValue = jsonObject.getString("Response");
                    String statusValue = jsonObject.getString("Status");
                    if (jsonObject.has("Message")) {
                        message = jsonObject.getString("Message");
                    }

                    // Only a Response of "Done" changes the screen; any other value leaves both
                    // result layouts hidden with the spinner already gone.
                    if (responseValue.equalsIgnoreCase("Done")) {
                        rewardsItems.clear();
                        wheelItems.clear();
                        // Reset so that coloredItemCount counts only the items in this response,
                        // which the all-items-coloured check in ShowWheel relies on.
                        coloredItemCount = 0;
                        // Status "0" means a spin is available; any other status means the user
                        // has already played, and the server Message is shown instead.
                        if (statusValue.equalsIgnoreCase("0")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("Values");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is read as a string and parsed again, so an element
                                // may be a JSON object or a string containing one.
                                JSONObject rewardObject = new JSONObject(jsonArray.getString(i));

                                Wheel rewardItem = new Wheel(rewardObject.getString("GamificationID"), rewardObject.getString("Title"), rewardObject.getString("Description"), rewardObject.getString("URL"), rewardObject.getString("Image"));
                                rewardsItems.add(rewardItem);
                                wheelItems.add(rewardObject.getString("Title"));
                                if (rewardObject.has("Color")) {
                                    // The color is stored at the item's own index i, so an
                                    // uncolored item leaves a gap in the array rather than
                                    // shifting later colors.
                                    int color = Color.parseColor(rewardObject.getString("Color"));
                                    wheelItemsColor[i] = color;
                                    coloredItemCount++;
                                }

                            }

                            // An empty Values array shows nothing, and the wheel stays hidden
                            // until a refresh.
                            if (rewardsItems.size() > 0) {
                                ShowWheel();
                            }

                        } else {

                            // The message is persisted so the next launch shows it at once; the
                            // won item comes from the prefs saved by SendRewards, or "-" when none
                            // was saved.
                            speenwheelLayout.setVisibility(View.GONE);
                            alreadywonTVLayout.setVisibility(View.VISIBLE);
                            alreadyWonTV.setVisibility(View.VISIBLE);
                            alreadyWonTV.setText(message);
                            sp.edit().putString("message", message).apply();
                            alreadyWonItemTV.setText(sp.getString("wonTitle", "-") + "\n" + sp.getString("wonDesc", "-"));

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only hides the spinner; both result layouts stay
                // hidden until the user refreshes.
                spinner.setVisibility(View.GONE);
            }
        });

        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        boolean isOnLine = connectionDetector.isConnectingToInternet();

        if (isOnLine) {
            // Zero retries, so a failed request reaches the error listener once instead of being
            // sent again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            // Offline at request time: only a toast is shown, and the layouts were already hidden
            // at the top of this method.
            spinner.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the wheel with the loaded titles and wires the two spin triggers plus the rotation
     * listener that reports the prize.
     */
    private void ShowWheel() {
        if (view != null) {
            view.findViewById(R.id.spinBtn).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.spinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the spinned flag with the center label, so whichever trigger is tapped
                // first starts the only spin; isSpinning is set later by onRotation.
                if (!spinned) {
                    spinned = true;
                    spincenterTV.setEnabled(false);
                    spinwheel.rotate(90, 10000, 30);
                    v.setClickable(false);
                }
            }
        });
        speenwheelLayout.setVisibility(View.VISIBLE);
        alreadyWonTV.setVisibility(View.GONE);


        // Items are set before the colors so the wheel's slices match the current titles when the
        // custom colors are applied.
        spinwheel.setItems(wheelItems);
        spinwheel.setEnabled(false);
        // Custom colors are only applied when every item provided one
        if (wheelItems.size() == coloredItemCount) {
            // For example, 6 titles with 4 colors keep the wheel's own palette; 6 with 6 pass the
            // whole 20-slot array, whose unused slots hold 0.
            spinwheel.setColors(wheelItemsColor);
        }

        spincenterTV.setEnabled(true);
        spincenterTV.setText(R.string.spin);
        // Unlike spinBtn, this trigger sets isSpinning immediately, so a refresh pulled right
        // after the tap is already blocked.
        spincenterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!spinned) {
                    spinned = true;
                    isSpinning = true;
                    spincenterTV.setEnabled(false);
                    spinwheel.rotate(90, 10000, 30);
                }
            }
        });


        spinwheel.setOnRotationListener(new SpinningWheelView.OnRotationListener<String>() {
            @Override
            public void onRotation() {
                isSpinning = true;

            }

            @Override
            public void onStopRotation(String item) {
                // Matches case-insensitively on title; if two rewards share a title, the last one
                // wins, and no match leaves url empty so no report is sent.
                isSpinning = false;
                String url = "";
                for (int i = 0; i < wheelItems.size(); i++) {
                    if (item.equalsIgnoreCase(rewardsItems.get(i).getTitle())) {
                        title = rewardsItems.get(i).getTitle();
                        msg = rewardsItems.get(i).getDescription();
                        url = rewardsItems.get(i).getUrl();
                    }

                }

                spincenterTV.setEnabled(true);
                spincenterTV.setText(null);

                // Breaks words onto separate lines to fit the center label; for example, "Free
                // Coffee" becomes "Free\nCoffee".
                spincenterTV.setText(item.replace(" ", "\n"));
                if (url.length() > 0) {
                    // The card number is appended directly to the reward's URL, so that URL must
                    // end where the card value belongs.
                    SendRewards(url + sp.getString("CardNumber", "0"));
                }

            }
        });

    }


    /**
     * headerText is not used; message becomes the dialog title and description its body, and
     * isHeader selects the header-with-title style.
     */
    private void showDialog(String headerText, final String message, final String description, boolean isHeader) {
        MaterialStyledDialog.Builder mBuilder = new MaterialStyledDialog.Builder(getActivity());
        mBuilder.setIcon(R.drawable.ic_gift_icon);
        if (isHeader) mBuilder.setStyle(Style.HEADER_WITH_TITLE);

        mBuilder.setTitle(message);
        mBuilder.setDescription(description);
        mBuilder.withDialogAnimation(true);
        mBuilder.withDarkerOverlay(true);
        mBuilder.setCancelable(false);
        mBuilder.setPositiveText(R.string.ok);
        mBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

            }
        });

        try {
            // If showing the dialog throws, the same title and text are posted as a notification
            // through ShowSimpleNotification instead.
            mBuilder.show();
        } catch (Exception e) {
            ShowSimpleNotification.ShowNotification(getActivity(), message, description);
        }

    }

    /**
     * Reports the landed reward to its URL; on "Done" it shows the prize, persists it and switches
     * to the already-won layout.
     */
    public void SendRewards(String url) {
        try {
            spinner.setVisibility(View.VISIBLE);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    spinner.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("Response").equalsIgnoreCase("Done")) {
                            showDialog("", title, msg, false);
                            // Saved so that a later already-played response in GetWheelRewards can
                            // show which prize was won.
                            sp.edit().putString("wonTitle", title).putString("wonDesc", msg).apply();
                            speenwheelLayout.setVisibility(View.GONE);
                            alreadywonTVLayout.setVisibility(View.VISIBLE);
                            alreadyWonTV.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.spinBtn).setVisibility(View.GONE);
                            alreadyWonItemTV.setText(sp.getString("wonTitle", "-") + "\n" + sp.getString("wonDesc", "-"));
                        } else {
                            // Any other Response is shown as the dialog title, with the server's
                            // Value as its text.
                            showDialog("", jsonObject.getString("Response"), jsonObject.getString("Value"), false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable reply shows a generic failure dialog, and the prize is not
                        // saved.
                        showDialog("", getText(R.string.failedLabel).toString(), getText(R.string.unkownError).toString(), false);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    spinner.setVisibility(View.GONE);
                    // A transport error shows the try-again dialog; the wheel has already been
                    // spun, so the user cannot spin again in this instance.
                    showDialog("", getText(R.string.failedLabel).toString(), getText(R.string.errorTryAgain).toString(), false);
                }
            });


            ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
            boolean isOnLine = connectionDetector.isConnectingToInternet();

            if (isOnLine) {
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(stringRequest);
            } else {
                // Offline: queue the reward request as a job that runs once a network is available
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The extras carry the full URL plus the landed title and message, for use by
                    // NetworkQeueReciever when the job runs. The fixed job id 1 means a later
                    // schedule replaces any still-pending one. Below Lollipop, nothing is queued
                    // when offline.
                    PersistableBundle extras = new PersistableBundle();
                    extras.putString("url", url);
                    extras.putString("title", title);
                    extras.putString("msg", msg);
                    JobScheduler jobScheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    ComponentName componentName = new ComponentName(getActivity(), NetworkQeueReciever.class);
                    JobInfo jobInfo = new JobInfo.Builder(1, componentName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setExtras(extras).build();
                    jobScheduler.schedule(jobInfo);
                }
            }
        } catch (Exception e) {
            // Any exception while building or queueing the request is only printed; the spinner
            // shown above stays visible in that case.
            e.printStackTrace();
        }
    }

    /**
     * Marks the promo code at the given position as used, then reloads the promo code data.
     */
    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String promocode, int position, Button proceedButton) {
        // getTimeInMillis returns epoch milliseconds, which are the same in every time zone, so
        // the Riyadh zone does not change the stored value.
        long nowTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh")).getTimeInMillis();
        // Hidden so the same dialog cannot redeem the code a second time.
        proceedButton.setVisibility(View.GONE);
        dbHelper.updateTableValue("promoCodes", "usedOn", String.valueOf(nowTime), position);
        dbHelper.updateTableValueInt("promoCodes", "used", 1, position);


        // Reloads promo codes newest first by id into a fresh adapter, closing the previous cursor.
        if (cursor != null) cursor.close();
        cursor = dbHelper.getAllDataInTable("promoCodes", "id DESC");
        promoCodesAdapter = new PromoCodesAdapter(getContext(), cursor);
    }

    /**
     * Cancel needs no action here.
     */
    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {

    }

    /**
     * Close only dismisses the dialog; no promo code data is touched.
     */
    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * OK needs no action here.
     */
    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {

    }
}
