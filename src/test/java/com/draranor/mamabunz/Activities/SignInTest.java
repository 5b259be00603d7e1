/*
 * Signs in through the SignIn screen against the backend and checks the three outcomes. The right
 * password starts the home tabs and stores the profile, the mobile number and "loggedIn". A wrong
 * password shows the server's message in an AlertDialog and leaves the button enabled. An
 * unverified member is sent to VerifyAccount_Activity with the number stored under
 * "tmobilenumber". signIn fills both fields and taps the button, and the login answer arrives
 * asynchronously, so each test waits for a sign of it before asserting.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Returns straight after the tap without waiting; each caller waits for its own sign of the
     * answer.
     */
    private static SignIn signIn(String mobile, String password) {
        TestSupport.startBackend();
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        ((TextView) screen.findViewById(R.id.input_mobile)).setText(mobile);
        ((TextView) screen.findViewById(R.id.input_password)).setText(password);
        screen.findViewById(R.id.signin).performClick();
        return screen;
    }

    private static boolean loggedIn(Context context) {
        // Reads "loggedIn" from the default shared preferences, so a missing key counts as not
        // logged in.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("loggedIn", false);
    }

    /** The right password logs in: home tabs next, profile and mobile number stored. */
    @Test
    public void rightPasswordLogsIn() {
        SignIn screen = signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        // The screen finishing is taken as the sign that the successful answer was handled.
        assertTrue("no answer to the login", TestSupport.waitUntil(screen::isFinishing));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences profile = screen.getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        assertEquals("Sara Ahmed", profile.getString("FullName", null));
        assertEquals("6021000000001001", profile.getString("CardNumber", null));
        assertEquals(TestSupport.DEMO_MOBILE, profile.getString("mobilenumber", null));
        assertTrue(loggedIn(screen));
    }

    /** A wrong password shows the server's message and logs nobody in. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        SignIn screen = signIn(TestSupport.DEMO_MOBILE, "Wrong1234");
        // Waits specifically for an appcompat AlertDialog. No other dialog type counts as the
        // answer.
        assertTrue("no answer to the login", TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Wrong mobile number or password.",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(loggedIn(screen));
        // The sign-in button is enabled again after the failure, so the member can retry.
        assertTrue(screen.findViewById(R.id.signin).isEnabled());
    }

    /** A member whose mobile is not verified yet goes to verification with the number kept for it. */
    @Test
    public void unverifiedMemberGoesToVerification() throws Exception {
        TestSupport.startBackend();
        // Builds "05" followed by eight digits taken from the clock, so each run registers a new
        // number. For example, nanoTime/1000 = 1234567890123 gives 67890123 after mod 100,000,000,
        // and so "0567890123".
        String mobile = String.format("05%08d", (System.nanoTime() / 1000) % 100_000_000L);
        // Registers the member directly with the backend, with no verification step, so the
        // account stays unverified.
        TestSupport.call("post?opname=registration", new JSONObject().put("mobnum", mobile)
                .put("email", "u" + mobile + "@example.com").put("fname", "Una").put("lname", "Reed")
                .put("password", "Pass1234").put("appversion", 2116).toString());

        SignIn screen = signIn(mobile, "Pass1234");
        // peek leaves the intent in the queue, so getNextStartedActivity below still finds it.
        assertTrue("no answer to the login", TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(VerifyAccount_Activity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The unverified number is kept under "tmobilenumber", not "mobilenumber", and "loggedIn"
        // stays false.
        assertEquals(mobile, screen.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).getString("tmobilenumber", null));
        assertFalse(loggedIn(screen));
    }
}
