/*
 * Hosts a bottom-navigation screen that swaps fragments inside R.id.main_container by hiding the
 * active one and showing the chosen one. The dashboard is added at creation, the card and wheel
 * tabs are added hidden the first time they are picked and then kept, and the notifications tab is
 * rebuilt on each pick. activeFrag and seletedTabID are shared by the tab listener, back handling
 * and intent routing, so each switch must update both. Launch extras can open transactions, a
 * survey or an in-app notification overlay. A broadcast receiver, created in onCreate and
 * registered only between onResume and onPause, lights the dashboard bell.
 */
package com.draranor.mamabunz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.draranor.mamabunz.Activities.Survey;
import com.draranor.mamabunz.Fragments.DashboardNew;
import com.draranor.mamabunz.Fragments.MyActivity;
import com.draranor.mamabunz.Fragments.MyCard;
import com.draranor.mamabunz.Fragments.SpinWheel;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.SQLDB.NotifciationsFragment;
import com.draranor.mamabunz.Utils.GeneralDialogFragment;

/**
 * Of the dialog callbacks, only close has an effect: it dismisses the dialog, while the other
 * three do nothing.
 */
public class BottomNavigationActivity extends AppCompatActivity implements GeneralDialogFragment.OnDialogFragmentClickListener {
    /**
     * Window in milliseconds within which a second back press on the overview tab exits.
     */
    private static final int TIME_INTERVAL = 1000;
    private FragmentManager fm;
    private Fragment fragment;
    private DashboardNew dashboardFrag = new DashboardNew();
    private MyCard myCardFrag = null;
    private NotifciationsFragment notifcationFrag = null;
    private SpinWheel wheelFrag = null;
    /**
     * The fragment now shown; every switch hides this one before showing the target, so it must
     * always name a fragment already added to the manager.
     */
    private Fragment activeFrag = dashboardFrag;
    private long mBackPressed;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Menu id of the last selected tab; back handling reads it to decide between returning to the
     * overview and exiting.
     */
    int seletedTabID = 0;
    LinearLayout notification_layout;
    TextView titleTV, descTV;
    Button btn;
    ImageView imgIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built fresh below and held in fields, so fragments saved by an earlier
        // instance are not restored over them.
        super.onCreate(null);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.bottom_nav_layout);

        fm = getSupportFragmentManager();
        fragment = new DashboardNew();
        seletedTabID = R.id.nav_OverView;


        BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
        notification_layout = findViewById(R.id.notification_layout);

        String firebaseID = getApplicationContext().getSharedPreferences("my_firebase_id", MODE_PRIVATE).getString("regId", null);

        Log.e("Firebase", " : " + firebaseID);
        // The dashboard goes in first under tag "1" and starts as activeFrag, so CheckBundles has
        // an added fragment to hide when it opens transactions.
        fm.beginTransaction().add(R.id.main_container, dashboardFrag, "1").commit();

        //Checking deep links and opening surveys or notifications
        CheckBundles();

        // Selecting a tab updates seletedTabID first, so back handling sees the new tab even
        // before the fragment swap commits.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                seletedTabID = item.getItemId();
                switch (item.getItemId()) {
                    case R.id.nav_OverView:

                        if (dashboardFrag == null) {
                            dashboardFrag = new DashboardNew();
                        }
                        try {
                            if (dashboardFrag.accountDetailsVisible) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fm.beginTransaction().hide(activeFrag).show(dashboardFrag).commit();
                        activeFrag = dashboardFrag;
                        return true;

                    case R.id.nav_myCard:
                        // Card tab is created and added hidden only on first selection, then
                        // reused, so its state survives later tab switches.
                        if (myCardFrag == null) {
                            myCardFrag = new MyCard();
                            fm.beginTransaction().add(R.id.main_container, myCardFrag, "3").hide(myCardFrag).commit();
                        }
                        fm.beginTransaction().hide(activeFrag).show(myCardFrag).commit();
                        activeFrag = myCardFrag;
                        return true;


                    case R.id.nav_Notfications:
                        // A new instance is added on every selection, reusing tag "3" (also used
                        // by the card tab), and the one from the previous selection is removed.
                        if (notifcationFrag != null) fm.beginTransaction().remove(notifcationFrag).commit();
                        notifcationFrag = new NotifciationsFragment();
                        fm.beginTransaction().add(R.id.main_container, notifcationFrag, "3").hide(notifcationFrag).commit();
                        fm.beginTransaction().hide(activeFrag).show(notifcationFrag).commit();
                        activeFrag = notifcationFrag;
                        return true;


                    case R.id.nav_wheelOfRewards:
                        // Same lazy pattern as the card tab, under tag "4"; returning false below
                        // leaves unknown menu ids unselected.
                        if (wheelFrag == null) {
                            wheelFrag = new SpinWheel();
                            fm.beginTransaction().add(R.id.main_container, wheelFrag, "4").hide(wheelFrag).commit();
                        }
                        fm.beginTransaction().hide(activeFrag).show(wheelFrag).commit();
                        activeFrag = wheelFrag;
                        return true;
                }
                return false;

            }
        });
        // Builds the receiver here so it exists before onResume registers it; onCreate always runs
        // before onResume, so the field is never null there.
        registerReceiver();
    }

    /**
     * Routes an incoming intent by its "targetActivity" extra: transaction values show the
     * transactions list, survey values open Survey, any other value shows the in-app notification
     * overlay, and a missing key does nothing.
     */
    private void CheckBundles() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                if (extras.containsKey("targetActivity")) {
                    String targetActivity = extras.getString("targetActivity");

                    Log.e("TarAct in BD -> ", String.valueOf(targetActivity));
                    if (targetActivity.equalsIgnoreCase("Transaction") || targetActivity.equalsIgnoreCase("Transactions")) {

                        Log.e("TarAct in BD -> ", String.valueOf(targetActivity));

                        // The transactions fragment is added with type "all", replaces the
                        // dashboard as activeFrag, and leaves seletedTabID at the overview tab.
                        MyActivity frag = new MyActivity();

                        Bundle bundle = new Bundle();
                        bundle.putString("transactiontype", "all");
                        frag.setArguments(bundle);
                        fm.beginTransaction().add(R.id.main_container, frag, "2").hide(activeFrag).commit();
                        activeFrag = frag;

                    } else if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys")) {
                        // Both transactionID and questions are required; if either is missing, a
                        // toast is shown and Survey is not started, while topString may be absent
                        // and is then passed on as null.
                        if (!extras.containsKey("transactionID") || !extras.containsKey("questions")) {
                            Toast.makeText(getApplicationContext(), getText(R.string.parametersMissing), Toast.LENGTH_SHORT).show();
                        } else {
                            String Questions = extras.getString("questions");
                            String TransID = extras.getString("transactionID");
                            String topText = extras.getString("topString");
                            Log.e("TID in BD -> ", String.valueOf(TransID));
                            // FLAG_ACTIVITY_SINGLE_TOP reuses a Survey already on top of the task
                            // instead of stacking a second one.
                            startActivity(new Intent(this, Survey.class)
                                    .putExtra("topString", topText)
                                    .putExtra("Transaction_ID", TransID)
                                    .putExtra("Questions", Questions)
                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        }
                    } else {
                        // A missing "promoURL" extra means no image. A missing "title" or "body"
                        // extra reaches OpenNotification as null and throws there when its length
                        // is logged.
                        String PromotionURL = extras.getString("promoURL", "");
                        OpenNotification(extras.getString("title"), extras.getString("body"), PromotionURL);

                    }
                }
            } else
                Log.e("bundle -> ", "null");

        } catch (Exception e) {
            // Any exception while routing the extras is only logged, so the activity still opens
            // on the dashboard.
            Log.e("TarAct Exception -> ", "exception");
            e.printStackTrace();
        }
    }


    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String giftText, int position, Button button) {

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            DBHelper mydbhelper = new DBHelper(getApplicationContext());
            // Lights the bell when the database reports more rows than zero matching "viewed = 0";
            // the try keeps resume going if the dashboard views cannot be reached.
            if (mydbhelper.numberOfRows("viewed = 0") > 0) {
                dashboardFrag.alertDot.setVisibility(View.VISIBLE);
                dashboardFrag.notification_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bell_notification));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration uses the application context and pairs with the unregister in onPause,
        // which must use the same context, so broadcasts are handled only while this screen is in
        // the foreground.
        getApplicationContext().registerReceiver(broadcastReceiver, new IntentFilter("notifications_broadcast"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApplicationContext().unregisterReceiver(broadcastReceiver);

    }

    private void registerReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                //Notification Code

                try {
                    // The bell is changed only when the dashboard is both the active fragment and
                    // visible; otherwise the broadcast is ignored and onResume catches up later.
                    if (dashboardFrag != null && activeFrag == dashboardFrag && dashboardFrag.isVisible()) {
                        dashboardFrag.alertDot.setVisibility(View.VISIBLE);
                        dashboardFrag.notification_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bell_notification));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // From any other tab, back returns to the overview and checks its menu item so the bar
        // matches the shown fragment.
        if (seletedTabID != R.id.nav_OverView) {
            if (dashboardFrag == null) {
                dashboardFrag = new DashboardNew();
            }
            fm.beginTransaction().hide(activeFrag).show(dashboardFrag).commit();
            activeFrag = dashboardFrag;
            seletedTabID = R.id.nav_OverView;
            ((BottomNavigationView) findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.nav_OverView).setChecked(true);
        } else {
            // Example: mBackPressed starts at 0, so the first press always shows the toast; a
            // press at 5000 ms stores 5000, a second at 5800 passes 5000 + 1000 > 5800 and closes
            // the task, while one at 6200 fails and restarts the window.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                finishAffinity();
                return;
            } else {
                Toast.makeText(getBaseContext(), getText(R.string.doubletap), Toast.LENGTH_SHORT).show();
            }

            mBackPressed = System.currentTimeMillis();
        }
    }

    private void OpenNotification(String title, String desc, String img) {
        titleTV = findViewById(R.id.notifications_heading);
        descTV = findViewById(R.id.notifications_desc);
        imgIV = findViewById(R.id.notification_img);
        btn = findViewById(R.id.notification_dismiss);

        // The overlay is brought to front so it draws above the fragment container.
        titleTV.setText(title);
        descTV.setText(desc);
        notification_layout.setVisibility(View.VISIBLE);
        notification_layout.bringToFront();

        // Dismiss clears the image and texts before hiding, so the next notification never shows
        // stale content.
        btn.setOnClickListener(v -> {
            imgIV.setImageDrawable(null);
            titleTV.setText("");
            descTV.setText("");
            notification_layout.setVisibility(View.GONE);
        });

        Log.e("notification_layout", "notification_layout");
        Log.e("title", title.length() + " ");
        Log.e("desc", desc.length() + " ");
        Log.e("img", img.length() + " ");
        // An empty URL, including the default when promoURL was absent, hides the image view
        // instead of loading.
        if (img.length() == 0) {
            imgIV.setVisibility(View.GONE);

        } else {
            String url = img.replaceAll("http://", "https://");
            try {
                // The placeholder is shown while Glide loads and the logo is shown if the load
                // fails.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_logo_primary);

                Glide.with(this)
                        .load(url)
                        .apply(options)
                        .into(imgIV);
                imgIV.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                e.printStackTrace();
                imgIV.setVisibility(View.GONE);
            }


        }
    }


}
