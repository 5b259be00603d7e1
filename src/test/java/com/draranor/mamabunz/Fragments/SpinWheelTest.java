/*
 * Robolectric tests of the wheel tab (SpinWheel) in BottomNavigationActivity. openWheelTab selects
 * the tab and finds the fragment, and spin waits for the prizes, checks them against
 * getgamifications at the backend, clicks spin and runs the looper until the wheel stops, then
 * returns the prize it landed on. The tests check that an online spin claims the prize and a later
 * load shows it as played, that an offline spin is queued as a JobScheduler job, the signed-out
 * overlay, an answer arriving after the tab is removed, and marking a stored promo code as used.
 */
package com.draranor.mamabunz.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.draranor.mamabunz.Activities.SignUp;
import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.app.AppController;
import com.draranor.mamabunz.Utils.NetworkQeueReciever;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The wheel tab (SpinWheel): one spin a day per member, claimed at the backend or queued offline. */
@RunWith(RobolectricTestRunner.class)
public class SpinWheelTest {
    /**
     * The same application the app runs in, so preferences, database and services are shared with
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Used to switch the app between online and offline.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Opens the home tabs and selects the wheel tab, as a member does. */
    private static SpinWheel openWheelTab() {
        // Built without extras; setup brings the activity to resumed.
        BottomNavigationActivity activity = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_wheelOfRewards);
        // Drains the looper so the tab's fragment transaction is committed before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // The wheel fragment is found by type, not by tag.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SpinWheel) return (SpinWheel) f;
        }
        throw new AssertionError("no wheel tab");
    }

    private static String text(SpinWheel wheel, int id) {
        return ((TextView) wheel.getView().findViewById(id)).getText().toString();
    }

    /** The backend's answer for this member's wheel. */
    private JSONObject wheelAtBackend() throws Exception {
        // Card number from the preferences the sign-in stored; it falls back to "" when the key is
        // absent.
        String card = app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).getString("CardNumber", "");
        return new JSONObject(TestSupport.call("get?opname=getgamifications&cardno=" + card, null));
    }

    /** Waits for the prizes, spins once and lets the wheel run down; returns the prize it stopped on. */
    private JSONObject spin(SpinWheel wheel) throws Exception {
        // The wheel layout becomes visible once the prizes have loaded.
        assertTrue(TestSupport.waitUntil(() -> wheel.speenwheelLayout.getVisibility() == View.VISIBLE));
        JSONArray prizes = wheelAtBackend().getJSONArray("Values");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < prizes.length(); i++) titles.add(prizes.getJSONObject(i).getString("Title"));
        // The wheel's items must be the backend titles in the same order, so an index maps the
        // stop position back to its prize.
        assertEquals(titles, wheel.wheelItems);

        wheel.getView().findViewById(R.id.spinBtn).performClick();
        // Eleven seconds of looper time lets the spin animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        String stoppedOn = String.valueOf(wheel.spinwheel.getSelectedItem());
        // The center label shows the prize with spaces turned into line breaks, so "Free Drink"
        // shows as "Free\nDrink".
        assertEquals(stoppedOn.replace(" ", "\n"), text(wheel, R.id.spincenterTV));
        // indexOf returns the first title that matches.
        return prizes.getJSONObject(titles.indexOf(stoppedOn));
    }

    private static void assertAlreadyPlayedPanel(SpinWheel wheel, JSONObject prize) throws Exception {
        assertTrue(TestSupport.waitUntil(() -> wheel.alreadywonTVLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, wheel.speenwheelLayout.getVisibility());
        // The panel shows the title and description on two lines.
        assertEquals(prize.getString("Title") + "\n" + prize.getString("Description"), text(wheel, R.id.alreadyWonItemTV));
    }

    @Test
    public void oneSpinClaimsThePrizeAndNextLoadShowsItPlayed() throws Exception {
        // A new member has not spun yet, so the wheel is offered.
        TestSupport.signIn(TestSupport.newVerifiedMember(), "Pass1234");
        SpinWheel wheel = openWheelTab();
        JSONObject prize = spin(wheel);

        // the claim reaches the backend, and the prize is shown in a dialog and in the panel
        assertAlreadyPlayedPanel(wheel, prize);
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(prize.getString("Title")) && texts.contains(prize.getString("Description")));
        JSONObject played = wheelAtBackend();
        // After the claim, the backend reports status "1" and the won title as the value.
        assertEquals("1", played.getString("Status"));
        assertEquals(prize.getString("Title"), played.getString("Value"));

        // the next load shows the played panel with the backend's message and the prize
        SpinWheel again = openWheelTab();
        assertAlreadyPlayedPanel(again, prize);
        assertEquals(played.getString("Message"), text(again, R.id.alreadyWonTV));
    }

    @Test
    public void offlineClaimIsQueuedAsJob() throws Exception {
        TestSupport.signIn(TestSupport.newVerifiedMember(), "Pass1234");
        SpinWheel wheel = openWheelTab();
        // The prizes load while still online; the network is cut only afterwards.
        assertTrue(TestSupport.waitUntil(() -> wheel.speenwheelLayout.getVisibility() == View.VISIBLE));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        JSONObject prize = spin(wheel);

        // offline: one job for the job service, carrying the claim address with the card number
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job must exist.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(NetworkQeueReciever.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        String card = app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).getString("CardNumber", "");
        // The job's url is the prize's URL with the card number appended.
        assertEquals(prize.getString("URL") + card, job.getExtras().getString("url"));
        assertEquals(prize.getString("Title"), job.getExtras().getString("title"));
        assertEquals(prize.getString("Description"), job.getExtras().getString("msg"));
        // not claimed yet: the job service sends it (NetworkQeueRecieverTest runs it)
        assertEquals("0", wheelAtBackend().getString("Status"));
    }

    @Test
    public void signedOutSeesTheSignInOverlay() {
        // No sign-in, so the tab opens signed out.
        SpinWheel wheel = openWheelTab();
        View view = wheel.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.bg_blur_signedOut).getVisibility());
        // The hidespinwheel view is shown over the wheel.
        assertEquals(View.VISIBLE, view.findViewById(R.id.hidespinwheel).getVisibility());
        assertEquals(app.getString(R.string.Logintowinexcitingprizes), text(wheel, R.id.centerLabel));
        view.findViewById(R.id.createAccountLabel).performClick();
        // Create account starts the SignUp screen.
        assertEquals(SignUp.class.getName(),
                shadowOf(wheel.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerAfterTheTabLeftIsDropped() {
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        AtomicBoolean answered = new AtomicBoolean();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Set true by the first finished request whose address contains "getgamifications".
        queue.addRequestFinishedListener(r -> answered.compareAndSet(false, r.getUrl().contains("getgamifications")));
        // Stopping the queue keeps the wheel's load request pending until the tab is removed.
        queue.stop();
        SpinWheel wheel = openWheelTab();
        // Removed synchronously before the request runs.
        wheel.getParentFragmentManager().beginTransaction().remove(wheel).commitNow();
        // Restarted, so the request runs and its answer arrives for a fragment no longer attached.
        queue.start();
        assertTrue(TestSupport.waitUntil(answered::get));
    }

    @Test
    public void redeemMarksThePromoCodeUsed() {
        SpinWheel wheel = openWheelTab();
        ContentValues code = new ContentValues();
        code.put("promoCode", "SPIN10");
        // The row holds only the promo code; the id SQLite returns is passed to the redeem
        // handler.
        long id = new DBHelper(app).getWritableDatabase().insert("promoCodes", null, code);
        Button redeem = new Button(app);
        // The button is passed so the handler can hide it after redeeming.
        wheel.onRedeemClicked(null, "SPIN10", (int) id, redeem);
        assertEquals(View.GONE, redeem.getVisibility());
        Cursor used = new DBHelper(app).getAllDataInTable("promoCodes", null);
        // Only one row was inserted, so the first row is the redeemed code.
        assertTrue(used.moveToFirst());
        assertEquals(1, used.getInt(used.getColumnIndexOrThrow("used")));
    }
}
