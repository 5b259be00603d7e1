/*
 * Robolectric tests of the dashboard tab (DashboardNew) in BottomNavigationActivity, run against
 * the backend that TestSupport reaches. Each test signs a member in, starts the activity through
 * home(), and compares what the fragment shows or stores with what customerInfo fetches directly.
 * The dashboard loads asynchronously, so tests poll with waitUntil before reading views. Tests
 * share the "prefs_239" preferences and Config.V2PostURL; two tests point that address at other
 * servers. The tests cover member details and tiles, pull-to-refresh online and offline, the
 * update answer, an unknown answer that logs out, and storing the device location.
 */
package com.draranor.mamabunz.Fragments;

import static com.draranor.mamabunz.TestSupport.waitUntil;
import static com.draranor.mamabunz.BottomNavigationActivityTest.dashboard;
import static com.draranor.mamabunz.TestSupport.signIn;
import static com.draranor.mamabunz.BottomNavigationActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.draranor.mamabunz.Activities.AboutRewards;
import com.draranor.mamabunz.Activities.BrandsPromotions;
import com.draranor.mamabunz.Activities.MenuGallery;
import com.draranor.mamabunz.Activities.MyProfile;
import com.draranor.mamabunz.Activities.OrderNow;
import com.draranor.mamabunz.Activities.OurBrands;
import com.draranor.mamabunz.Activities.Splash;
import com.draranor.mamabunz.Activities.TermsAboutPP;
import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.BottomNavigationActivityTest;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.Utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DashboardNewTest {

    /**
     * The same application the activities run in, so preferences and system services read here are
     * the ones the app wrote to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The file the dashboard writes balance, code images and location into; tests read it only
     * after waiting for the load that fills it.
     */
    private SharedPreferences sp() {
        return app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
    }

    /**
     * Every call builds a new activity, which makes the dashboard repeat its startup work; the
     * code-image and location checks rely on that.
     */
    private BottomNavigationActivity home() {
        return BottomNavigationActivityTest.start(new Intent(app, BottomNavigationActivity.class));
    }

    /** What the backend answers the app's dashboard request with, for comparison. */
    private static JSONObject customerInfo(String mobile) throws Exception {
        // Posts the same body fields the app sends and unwraps Value.CustomerInfo; JSONObject
        // throws if either key is missing, which fails the test.
        String answer = TestSupport.call("post?opname=dashboard",
                new JSONObject().put("mobnum", mobile).put("appversion", 2116).toString());
        return new JSONObject(answer).getJSONObject("Value").getJSONObject("CustomerInfo");
    }

    @Test
    public void showsMemberFromBackendAndTilesOpenTheirScreens() throws Exception {
        // Signing in before home() is required, because the dashboard reads the signed-in member
        // when it starts.
        signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        AtomicInteger codeTasks = new AtomicInteger();
        // Counts every task handed to the paused AsyncTask executor and runs it at once; it is
        // installed before home() so the image tasks started at launch are counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> { codeTasks.incrementAndGet(); task.run(); });
        BottomNavigationActivity activity = home();
        DashboardNew dashboard = dashboard(activity);
        JSONObject info = customerInfo(TestSupport.DEMO_MOBILE);
        // Expected label is the balance, a space, then the pointss string; a balance of "120"
        // gives "120 " followed by that string.
        String points = info.getString("CurrentBalancePoints") + " " + activity.getText(R.string.pointss);
        // contentEquals compares against the CharSequence from getText; the wait covers the
        // asynchronous answer, and the other fields come from the same answer, so they are read
        // directly afterwards.
        assertTrue(waitUntil(() -> points.contentEquals(dashboard.pointsbalancelabel.getText())));
        assertEquals(info.getString("FullName"), dashboard.name.getText().toString());
        assertEquals(info.getString("CardTier"), dashboard.cardtier.getText().toString());
        assertEquals(info.getString("CurrentBalanceSAR"), dashboard.balancesarlabel.getText().toString());
        // The first load must leave the pull-to-refresh spinner off.
        assertFalse(dashboard.swipeRefreshLayout.isRefreshing());
        // Banners: three in the data, one dot each.
        assertEquals(3, dashboard.promotionsSliderAdapter.getCount());
        assertEquals(3, ((android.widget.LinearLayout) activity.findViewById(R.id.layoutDots)).getChildCount());

        // The QR and bar code images are made once per mobile number and stored.
        assertEquals(2, codeTasks.get());
        // The stored QR value, keyed by mobile number, must decode back to an image through
        // CodesGenerators.
        assertNotNull(new com.draranor.mamabunz.Utils.CodesGenerators(app).decodeBase64(sp().getString("QRCode_" + TestSupport.DEMO_MOBILE, "")));
        assertTrue(sp().contains("BarCode_" + TestSupport.DEMO_MOBILE));
        // A second launch for the same number must find both stored images and start no new task,
        // so the count stays at 2.
        home();
        assertEquals("not made again", 2, codeTasks.get());

        // Each tile opens its screen.
        Object[][] tiles = {{R.id.brandsCardView, OurBrands.class}, {R.id.viewallPromoLabel, BrandsPromotions.class},
                {R.id.viewAllpromoImg, BrandsPromotions.class}, {R.id.abourRewardsTV, AboutRewards.class}, {R.id.abourRewardsIV, AboutRewards.class},
                {R.id.ourmenuCardView, TermsAboutPP.class}, {R.id.galleryCardView, MenuGallery.class},
                {R.id.orderNowCardView, OrderNow.class}, {R.id.showProfileIV, MyProfile.class}, {R.id.cardtier, MyProfile.class}};
        // Each entry pairs a clickable view id with the activity class it must start; the id comes
        // back out of Object as an Integer.
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            // started returns the intent started for that class; a null result fails with the
            // class's simple name as the message.
            Intent next = started(activity, (Class<?>) tile[1]);
            assertNotNull(((Class<?>) tile[1]).getSimpleName(), next);
            // The our-menu tile reuses TermsAboutPP and selects its page through the "target"
            // extra 4 and the menuURL address.
            if (tile[1] == TermsAboutPP.class) {
                assertEquals(4, next.getIntExtra("target", 0));
                assertEquals(activity.getString(R.string.menuURL), next.getStringExtra("url"));
            }
        }
    }

    @Test
    public void refreshReloadsFromBackend() throws Exception {
        // A fresh member starts at 0 points, so the later credit is the only change to the
        // balance.
        String mobile = TestSupport.newVerifiedMember();
        signIn(mobile, "Pass1234");
        DashboardNew dashboard = dashboard(home());
        String pointsLabel = " " + app.getText(R.string.pointss);
        assertTrue(waitUntil(() -> ("0" + pointsLabel).contentEquals(dashboard.pointsbalancelabel.getText())));

        // The code is redeemed at the backend directly, bypassing the app, so only a refresh can
        // bring the new balance of 100 to the screen.
        TestSupport.call("get?opname=promocode&mobnum=" + mobile + "&promocode=SUMMER100", null);
        dashboard.onRefresh();
        // While online, onRefresh turns the spinner on at once, before the answer arrives.
        assertTrue(dashboard.swipeRefreshLayout.isRefreshing());
        assertTrue(waitUntil(() -> ("100" + pointsLabel).contentEquals(dashboard.pointsbalancelabel.getText())));
        assertFalse(dashboard.swipeRefreshLayout.isRefreshing());
        // During a pull refresh only the swipe spinner shows; the full-screen progress view stays
        // hidden.
        assertEquals("the dots stay", View.GONE, dashboard.requireView().findViewById(R.id.progress).getVisibility());
        // The refreshed balance is also written to preferences under CurrentBalancePoints.
        assertEquals("100", sp().getString("CurrentBalancePoints", null));

        // Offline, the pull's spinner stops at once.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Turned on by hand as a user's pull would do, so the test can see onRefresh turn it off
        // without sending anything.
        dashboard.swipeRefreshLayout.setRefreshing(true);
        dashboard.onRefresh();
        assertFalse(dashboard.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void updateAnswerShowsUpdateDialog() throws Exception {
        signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        // Points the dashboard request at a backend whose answer reports a newer version.
        Config.V2PostURL = TestSupport.newerBackendPostURL(); // set again by AppController for the next test

        BottomNavigationActivity activity = home();
        // The dialog appears only once the dashboard answer has arrived.
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("A new version of the app is available."));
        // The update dialog cannot be dismissed with back or an outside touch.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the button's handler starts the store intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example.com/apps/rewards", store.getDataString());
    }

    @Test
    public void otherAnswerShowsAlertWhoseOkLogsOut() throws Exception {
        signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        // A dashboard answer the stand-in never gives (it refuses with HTTP errors): "Blocked".
        HttpServer blocked = TestSupport.answeringServer("{\"Response\":\"Blocked\",\"Message\":\"Your card is on hold.\"}");
        // The finally block stops the server even when an assertion fails, so it does not keep
        // answering during later tests.
        try {
            Config.V2PostURL = TestSupport.postURL(blocked);
            // An unread notification is stored first so that clearing notifications at logout can
            // be checked.
            new DBHelper(app).insertNotification("Hello", "Body", "", "", "", "", "", "", "");
            BottomNavigationActivity activity = home();
            assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Blocked", shadowOf(alert).getTitle().toString());
            // The expected message is the server's text followed by one space.
            assertEquals("Your card is on hold. ", shadowOf(alert).getMessage().toString());

            // OK logs out at the backend, then clears the stored data and relaunches the app.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The logout first goes through the backend, so the test waits for the activity to
            // finish.
            assertTrue(waitUntil(activity::isFinishing));
            // The whole preferences file must be emptied, not just the member keys.
            assertTrue(sp().getAll().isEmpty());
            // The default is true, so this passes only if loggedIn was stored as false explicitly;
            // a removed key would fail it.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("loggedIn", true));
            // No notification rows with viewed = 0 may remain.
            assertEquals(0, new DBHelper(app).numberOfRows("viewed = 0"));
            Intent relaunch = started(activity, Splash.class);
            assertNotNull(relaunch);
            // Splash is relaunched with CLEAR_TASK, so the old screens are gone from the back
            // stack.
            assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        } finally {
            blocked.stop(0);
        }
    }

    @Test
    public void deviceLocationIsStored() {
        signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        // Both permissions are granted so the app can read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider lets the app ask it for updates.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // No fix known yet: one fresh update is asked for and stored when it comes.
        home();
        // With no last known fix, nothing is stored until an update arrives.
        assertFalse(sp().contains("lat"));
        Location fresh = new Location(LocationManager.GPS_PROVIDER);
        fresh.setLatitude(21.5433);
        fresh.setLongitude(39.1728);
        // A current timestamp makes the fix count as fresh.
        fresh.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fresh);
        // Delivers the simulated update to the listener on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates are stored as the text of their doubles, so 21.5433 becomes "21.5433".
        assertEquals("21.5433", sp().getString("lat", null));
        assertEquals("39.1728", sp().getString("lng", null));

        // A last known fix is stored as it is.
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(24.6958);
        known.setLongitude(46.685);
        // The time is later than the previous fix, so this fix is the newest one known.
        known.setTime(System.currentTimeMillis() + 1000);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        // The next launch reads the last known fix and stores it without waiting for an update.
        home();
        assertEquals("24.6958", sp().getString("lat", null));
        assertEquals("46.685", sp().getString("lng", null));

        // Approximate location alone is enough.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        known.setLatitude(26.4207);
        // The same Location object is reused with only the latitude changed, so only lat is
        // checked.
        known.setTime(System.currentTimeMillis() + 2000);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        home();
        assertEquals("26.4207", sp().getString("lat", null));
    }
}
