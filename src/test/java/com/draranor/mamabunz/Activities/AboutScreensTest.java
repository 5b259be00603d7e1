/*
 * Checks two information screens under Robolectric: the rewards-balance screen opened from the
 * home tabs, and the app-version screen opened from the profile. Both tests go through follow,
 * which clicks a view, reads the intent the click started and builds the target activity from that
 * intent. The rewards test calls loadDashboard before following the tile, and the balance screen's
 * text is compared with values fetched from the backend.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    /** Signs the demo member in and opens the home tabs until the dashboard has stored its answer. */
    static BottomNavigationActivity loadDashboard() {
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        BottomNavigationActivity home = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        // The dashboard answer arrives asynchronously, so setup returning does not mean the data
        // is stored; waitUntil polls until both keys exist, and the test fails with "dashboard not
        // stored" if they never appear.
        assertTrue("dashboard not stored", TestSupport.waitUntil(() -> sp.contains("CurrentBalancePoints") && sp.contains("contactus_email")));
        return home;
    }

    /** The activity the click started, built from that intent. */
    static <T extends Activity> T follow(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity takes the queued intent off the shadow's list, so each started
        // intent can be read only once; if the click started nothing it is null and the next line
        // throws instead of asserting.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the captured intent means the new activity sees exactly the extras the
        // caller put in.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The dashboard's "about rewards" tile shows the balances the backend computed for the member. */
    @Test
    public void aboutRewardsShowsBalancesTheDashboardStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // nothing stored yet: the layout's own text stays
        AboutRewards before = Robolectric.buildActivity(AboutRewards.class).setup().get();
        assertEquals(app.getString(R.string.la_no_balance_yet), ((TextView) before.findViewById(R.id.rewardsTV)).getText().toString());

        BottomNavigationActivity home = loadDashboard();
        // The test asks the backend for the same dashboard data itself, so the expected numbers
        // come from the server response rather than from literals in the test.
        JSONObject info = new JSONObject(TestSupport.call("post?opname=dashboard",
                new JSONObject().put("mobnum", TestSupport.DEMO_MOBILE).put("appversion", 2116).toString()))
                .getJSONObject("Value").getJSONObject("CustomerInfo");
        AboutRewards rewards = follow(home, R.id.abourRewardsTV, AboutRewards.class);
        // The expected text is value, one space, currency label; a missing or doubled space fails
        // the exact match.
        assertEquals(info.getString("CurrentBalanceSAR") + " " + app.getString(R.string.SAR),
                ((TextView) rewards.findViewById(R.id.rewardsTV)).getText().toString());
        // Points come from the nested Account object, not from CustomerInfo directly, and sit
        // between the "you have" and "points" strings with single spaces.
        assertEquals(app.getString(R.string.youhave) + " " + info.getJSONObject("Account").getString("CurrentBalancePoints")
                + " " + app.getString(R.string.pointss), ((TextView) rewards.findViewById(R.id.youhaveTV)).getText().toString());
    }

    /** The profile's "about the app" link shows the installed version (not a debuggable build). */
    @Test
    public void aboutAppShowsVersionFromProfileLink() {
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        AboutApp about = follow(profile, R.id.profileAboutAppTV, AboutApp.class);
        // An exact literal including parentheses and inner spaces, so any change to the version
        // name or the format string fails here.
        assertEquals("( Version 2.11.6 )", ((TextView) about.findViewById(R.id.versionTV)).getText().toString());
    }
}
