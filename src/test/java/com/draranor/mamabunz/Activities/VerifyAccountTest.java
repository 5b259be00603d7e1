/*
 * Tests the verification screen for a member who has registered but not verified. openForNewMember
 * registers at the backend, stores the profile as sign-up does, opens the screen and waits for the
 * toast saying the PIN was sent. The test reads the sent PIN from the activity and types it into
 * the code field; four typed digits are checked without pressing a button, while shorter input
 * needs the verify click. One test stalls Volley's queue and fails the PIN request by hand. The
 * sign-out tests share their checks in confirmSignsOut.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.app.AppController;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyAccountTest {

    /**
     * A new member registered at the backend but not verified, with the profile kept as sign-up
     * keeps it; then the verification screen opened and its PIN request answered.
     */
    private static VerifyAccount_Activity openForNewMember(String[] mobileOut) throws Exception {
        TestSupport.startBackend();
        // Same fresh-mobile scheme as in SignUpTest: "05" plus microseconds modulo 10^8,
        // zero-padded to eight digits.
        String mobile = String.format("05%08d", (System.nanoTime() / 1000) % 100_000_000L);
        // Registers directly at the backend, so the member exists but is not yet verified.
        JSONObject answer = new JSONObject(TestSupport.call("post?opname=registration", new JSONObject()
                .put("mobnum", mobile).put("email", "v" + mobile + "@example.com").put("fname", "Vera")
                .put("lname", "Stone").put("password", "Pass1234").put("appversion", 2116).toString()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ProgramID", "119").commit();
        // The profile object comes from the registration answer, with "device-1" given as the
        // device value.
        SignUp.StoreProfile(RuntimeEnvironment.getApplication(), new JSONObject(answer.getString("Profile")), "device-1");
        // The unverified number is kept under the same key that sign-up fills.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_239", Context.MODE_PRIVATE).edit()
                .putString("tmobilenumber", mobile).commit();
        // The mobile is handed back through the array, because the method already returns the
        // activity.
        mobileOut[0] = mobile;

        VerifyAccount_Activity verify = Robolectric.buildActivity(VerifyAccount_Activity.class).setup().get();
        // The PIN request is answered asynchronously, so the test polls for its toast.
        assertTrue("the PIN was not sent", TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("A verification PIN was sent to " + mobile + ".", ShadowToast.getTextOfLatestToast());
        return verify;
    }

    /** PIN sent on opening; a wrong PIN shows the server's message, too few digits the error, the right one logs in. */
    @Test
    public void rightPinVerifiesAndOpensHomeTabs() throws Exception {
        String[] mobile = new String[1];
        VerifyAccount_Activity verify = openForNewMember(mobile);
        // The screen keeps the PIN it received, which lets the test type the right one.
        String pin = verify.pin;
        assertEquals(4, pin.length());
        EditText pinText = verify.findViewById(R.id.verification_code_ET);

        // Four digits are checked as soon as they are typed, with no button press.
        pinText.setText("0000");
        assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("The PIN is not correct.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Two digits need the verify button and are refused locally with an error on the field.
        pinText.setText("12");
        verify.findViewById(R.id.verifybtn).performClick();
        assertEquals(verify.getString(R.string.enterfourdigits), pinText.getError().toString());

        pinText.setText(pin);
        // Finishing is the sign that the right PIN was accepted and the screen moved on.
        assertTrue("no answer to the right PIN", TestSupport.waitUntil(verify::isFinishing));
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences profile = verify.getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        assertEquals(mobile[0], profile.getString("mobilenumber", null));
        // The loggedIn flag is what the splash reads to send a member to the home tabs.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(verify).getBoolean("loggedIn", false));

        // A fresh login shows that the backend now records the mobile as verified.
        JSONObject login = new JSONObject(TestSupport.call("post?opname=login", new JSONObject()
                .put("mobnum", mobile[0]).put("password", "Pass1234").put("appversion", 2116).toString()));
        assertEquals("1", new JSONObject(login.getString("Profile")).getString("MobileVerified"));
    }

    /** The PIN request failing on the network still runs the countdown, and resend shows after it. */
    @Test
    public void failedPinRequestOffersResend() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop(); // the request stays queued until the test fails it
        VerifyAccount_Activity verify = Robolectric.buildActivity(VerifyAccount_Activity.class).setup().get();
        // The filter delivers a NoConnectionError to each queued request and returns false, so
        // nothing is removed from the queue. The activity still sees a network failure.
        queue.cancelAll(request -> { request.deliverError(new NoConnectionError()); return false; });
        // Sixty-one seconds of main-looper time lets the countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.resendbtn).getVisibility());
        assertTrue(verify.findViewById(R.id.resendbtn).isEnabled());
    }

    /** Taps the dialog's button; the screen ends signed out: no profile, not logged in, and Welcome stays on restart. */
    private static void confirmSignsOut(VerifyAccount_Activity verify, int button) {
        // The latest dialog is the confirmation that skip or back opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ((AlertDialog) ask).getButton(button).performClick();
        // Idling runs the work the button posted before the sign-out checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(verify.isFinishing());
        // Every key in the profile file must be gone, not only the mobile.
        assertTrue(verify.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(verify).getBoolean("loggedIn", true));
        // A fresh Welcome that does not finish shows that nothing sends a signed-out user onward.
        assertFalse(Robolectric.buildActivity(Welcome.class).setup().get().isFinishing());
    }

    /** Skip signs out and relaunches the app from the splash. */
    @Test
    public void skipSignsOutAndRelaunches() throws Exception {
        VerifyAccount_Activity verify = openForNewMember(new String[1]);
        verify.findViewById(R.id.skipVerifyBtn).performClick();
        confirmSignsOut(verify, DialogInterface.BUTTON_NEGATIVE);
        // After signing out, skip restarts from the splash.
        assertEquals(Splash.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back, once confirmed, signs out as well. */
    @Test
    public void backSignsOut() throws Exception {
        VerifyAccount_Activity verify = openForNewMember(new String[1]);
        // Back opens the same confirmation, which the test accepts with the negative button.
        verify.onBackPressed();
        confirmSignsOut(verify, DialogInterface.BUTTON_NEGATIVE);
    }
}
