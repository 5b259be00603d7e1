/*
 * Tests the forgot-password screen against the local backend that TestSupport starts. send builds
 * a fresh screen, types a number and taps the button; toastAfter waits for the server's toast and
 * checks that the progress dialog was dismissed. The field checks run without any request: an
 * empty number only animates the field, and a short one sets an error. The second test points the
 * screen at a backend that demands a newer app version, then follows the update dialog to the
 * store intent.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.Utils.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private static ForgetPassword_activity send(String mobile) {
        ForgetPassword_activity screen = Robolectric.buildActivity(ForgetPassword_activity.class).setup().get();
        ((EditText) screen.findViewById(R.id.mobnum)).setText(mobile);
        screen.findViewById(R.id.resend_pin).performClick();
        return screen;
    }

    private static String toastAfter(ForgetPassword_activity screen) {
        // The reset runs after the click and relies on the answer arriving asynchronously; a toast
        // from an earlier screen would otherwise end the wait at once.
        ShadowToast.reset();
        assertTrue("no answer", TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        // pd is the screen's progress dialog field, read directly to check that it closes once the
        // answer arrives.
        assertFalse("the progress dialog stayed", screen.pd.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** A known number gets the server's answer, an unknown one its failure; empty shakes, too short errs. */
    @Test
    public void answersAndFieldChecks() {
        TestSupport.startBackend();
        ForgetPassword_activity known = send(TestSupport.DEMO_MOBILE);
        assertEquals("Your password was sent by SMS to " + TestSupport.DEMO_MOBILE + ". Follow instructions on message!",
                toastAfter(known));
        // An unknown number gets the server's failure text as a toast, through the same path as a
        // success.
        assertEquals("This mobile number is not registered.", toastAfter(send("0599999999")));

        ForgetPassword_activity empty = send("");
        // An empty field only gets a shake animation and no error text; no request starts, so the
        // progress dialog never shows.
        assertNotNull(empty.findViewById(R.id.mobnum).getAnimation());
        assertNull(((EditText) empty.findViewById(R.id.mobnum)).getError());
        assertFalse(empty.pd.isShowing());
        ForgetPassword_activity shortNumber = send("05123");
        // Five digits is too short and puts the missing-number error on the field.
        assertEquals(shortNumber.getString(R.string.mobilenumberismissing),
                ((EditText) shortNumber.findViewById(R.id.mobnum)).getError().toString());
        assertFalse(shortNumber.pd.isShowing());
    }

    /** A backend whose minimum version is above the app's answers "update required": the update dialog opens the store. */
    @Test
    public void oldAppVersionGetsUpdateDialog() throws Exception {
        TestSupport.startBackend();
        // Calling the backend directly with appversion 2000 gives the "update required" answer,
        // whose Message and Value supply the expected dialog text and store URI.
        JSONObject rule = new JSONObject(TestSupport.call("post?opname=forgotpassword", new JSONObject()
                .put("mobnum", TestSupport.DEMO_MOBILE).put("appversion", 2000).toString()));
        assertEquals("update required", rule.getString("Response"));

        Config.V2PostURL = TestSupport.newerBackendPostURL(); // set again by AppController for the next test
        ForgetPassword_activity screen = send(TestSupport.DEMO_MOBILE);
        // The progress dialog is itself an AlertDialog, so the wait is for the latest dialog to
        // become something other than a ProgressDialog.
        assertTrue("no update answer", TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the server message followed by one trailing space.
        assertEquals(rule.getString("Message") + " ", shadowOf(update).getMessage().toString());
        assertFalse("the progress dialog stayed under the update dialog", screen.pd.isShowing());

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(rule.getString("Value"), store.getDataString());
    }
}
