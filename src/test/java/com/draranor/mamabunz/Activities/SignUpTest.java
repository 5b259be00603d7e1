/*
 * Drives the sign-up form under Robolectric by building a fresh form for each case with fill, then
 * reading what followed: an animation or error on a field, an alert, the terms dialog found
 * through its fragment tag, or a started activity. acceptTerms only works after fill, because the
 * terms dialog exists only once every check has passed. Tests that reach the network first start
 * the local backend through TestSupport. They then poll with waitUntil, because the answer is not
 * there yet when acceptTerms returns. One test points Config.V2PostURL at a server that replays a
 * real login answer, which decides where the form goes.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.Utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Builds a fully set-up SignUp, types the four fields and presses register. The caller judges
     * the outcome, so the same helper serves both good and bad input.
     */
    private static SignUp fill(String name, String email, String mobile, String password) {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        // The pending start is taken out here so that later getNextStartedActivity calls see the
        // screen the form opens, not this request.
        shadowOf(signUp).getNextStartedActivity(); // the READ_PHONE_STATE request
        ((EditText) signUp.findViewById(R.id.fnameLname)).setText(name);
        ((EditText) signUp.findViewById(R.id.input_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.input_mobile)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.input_password)).setText(password);
        signUp.findViewById(R.id.register).performClick();
        return signUp;
    }

    /** The terms dialog the form opens when every field passes; null when a check stopped it. */
    private static Dialog termsDialog(SignUp signUp) {
        // Dialog fragments are shown through a fragment transaction. Without running pending
        // transactions first, the lookup below could miss a dialog the click has just requested.
        signUp.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) signUp.getFragmentManager().findFragmentByTag("dialog");
        // Answering null instead of failing lets the bad-field test assert that no dialog
        // appeared.
        return fragment == null ? null : fragment.getDialog();
    }

    private static void acceptTerms(SignUp signUp) {
        Dialog terms = termsDialog(signUp);
        // A missing dialog means a field check stopped the form, so the test fails here with a
        // clear message.
        assertNotNull("the terms dialog did not open", terms);
        ((AlertDialog) terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive click posted before the caller starts
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String uniqueMobile() {
        // Builds a ten-character mobile from "05" plus microseconds modulo 10^8, zero-padded to
        // eight digits. For example, nanoTime 123456789012345 gives 123456789012 µs, then
        // 56789012, then 0556789012. A fresh number keeps repeated runs against one backend from
        // hitting a mobile that is already registered.
        return String.format("05%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    /** A good form passes the terms dialog, registers at the backend, stores the profile and opens verification. */
    @Test
    public void goodFormRegistersAndOpensVerification() throws Exception {
        TestSupport.startBackend();
        String mobile = uniqueMobile();
        // The email is built from the mobile, so it is just as fresh.
        SignUp signUp = fill("Ann Lee", "ann" + mobile + "@example.com", mobile, "Secret12");
        acceptTerms(signUp);
        // peek leaves the intent queued, so the next line can take it and check its target.
        assertTrue("no answer to the registration",
                TestSupport.waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null));
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerifyAccount_Activity.class.getName(), next.getComponent().getClassName());

        SharedPreferences profile = signUp.getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        assertEquals("Ann Lee", profile.getString("FullName", null));
        assertEquals("ann" + mobile + "@example.com", profile.getString("Email", null));
        assertEquals(mobile, profile.getString("tmobilenumber", null));
        // Right after sign-up the stored flag is "0"; VerifyAccountTest finds "1" only after the
        // PIN is confirmed.
        assertEquals("0", profile.getString("MobileVerified", null));
        // Only the card number's length is fixed here, because the backend assigns the number; the
        // login below confirms the backend holds the same one.
        assertEquals(16, profile.getString("CardNumber", "").length());

        // Logging in with the typed mobile and password shows the backend stored the account, not
        // only that the app moved on.
        JSONObject login = new JSONObject(TestSupport.call("post?opname=login", new JSONObject()
                .put("mobnum", mobile).put("password", "Secret12").put("appversion", 2116).toString()));
        assertEquals("Done", login.getString("Response"));
        assertEquals(profile.getString("CardNumber", null), new JSONObject(login.getString("Profile")).getString("CardNo"));
    }

    /** Each bad field is caught with its own message, and no terms dialog (so no registration) follows. */
    @Test
    public void badFieldsAreCaughtWithTheirMessages() {
        // An empty name is flagged with an animation on the field rather than a message, so the
        // test checks getAnimation.
        SignUp empty = fill("", "a@b.com", "0512345678", "Secret12");
        assertNotNull(empty.findViewById(R.id.fnameLname).getAnimation());
        assertNull(termsDialog(empty));
        SignUp noMobile = fill("Ann Lee", "a@b.com", "", "Secret12");
        assertNotNull(noMobile.findViewById(R.id.input_mobile).getAnimation());
        assertNull(termsDialog(noMobile));

        // A single word fails the first-and-last-name check even though the other fields are
        // valid.
        SignUp oneWord = fill("Ann", "a@b.com", "0512345678", "Secret12");
        assertEquals(oneWord.getString(R.string.firstnameandlastname), ((TextView) oneWord.findViewById(R.id.fnameLname)).getError().toString());
        assertNull(termsDialog(oneWord));
        SignUp badEmail = fill("Ann Lee", "ann@", "0512345678", "Secret12");
        assertEquals(badEmail.getString(R.string.invalidemail), ((TextView) badEmail.findViewById(R.id.input_email)).getError().toString());
        assertNull(termsDialog(badEmail));
        // Nine digits, one short of the other numbers used here, get the mobile hint as their
        // error.
        SignUp nineDigits = fill("Ann Lee", "a@b.com", "051234567", "Secret12");
        assertEquals(nineDigits.getString(R.string.hint_mobile), ((TextView) nineDigits.findViewById(R.id.input_mobile)).getError().toString());
        assertNull(termsDialog(nineDigits));

        // Each row holds a password, the resource name of the expected title and the resource name
        // of the expected message. getIdentifier resolves the names at run time. The rows are all
        // letters, 101 characters, a trailing backslash, and an embedded double quote.
        String[][] passwords = {
                {"secretword", "weak_password", "passwordhint"},
                {"a1" + "x".repeat(99), "wrong_password", "wrong_long_password_msg"},
                {"Secret12\\", "wrong_password", "wrong_password_msg"},
                {"Secret\"12", "wrong_password", "wrong_password_msg"}};
        for (String[] c : passwords) {
            SignUp signUp = fill("Ann Lee", "a@b.com", "0512345678", c[0]);
            // Password problems are reported in an AlertDialog, unlike the field errors above, so
            // the latest dialog is read through its shadow.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // The password itself is the assertion message, so a failing row names which case
            // broke.
            assertEquals(c[0], signUp.getString(signUp.getResources().getIdentifier(c[1], "string", signUp.getPackageName())),
                    shadowOf(shown).getTitle().toString());
            assertEquals(c[0], signUp.getString(signUp.getResources().getIdentifier(c[2], "string", signUp.getPackageName())),
                    shadowOf(shown).getMessage().toString());
            assertNull(termsDialog(signUp));
        }
    }

    /** Terms accepted offline: the progress goes away and the form can be used again. */
    @Test
    public void offlineRegistrationGivesTheFormBack() {
        SignUp signUp = fill("Ann Lee", "a@b.com", "0512345678", "Secret12");
        // Connectivity is removed only after fill, so the checks pass and the terms dialog opens
        // before the offline path is reached.
        shadowOf((ConnectivityManager) signUp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        acceptTerms(signUp);
        // Hidden progress plus an enabled register button and email field show that the form
        // unlocked itself rather than staying busy.
        assertEquals(View.GONE, signUp.findViewById(R.id.progressLayout).getVisibility());
        assertTrue(signUp.findViewById(R.id.register).isEnabled());
        assertTrue(signUp.findViewById(R.id.input_email).isEnabled());
    }

    /** A mobile number already registered: the server's message is shown and the screen stays. */
    @Test
    public void registeredMobileShowsServerMessage() {
        TestSupport.startBackend();
        // The demo mobile is the one the backend already holds, while the email is fresh, so only
        // the mobile can cause the refusal.
        SignUp signUp = fill("Ann Lee", "ann" + uniqueMobile() + "@example.com", TestSupport.DEMO_MOBILE, "Secret12");
        acceptTerms(signUp);
        // The server's message comes in an androidx AlertDialog, a different class from the
        // framework terms dialog, so the wait tests for that class.
        assertTrue("no answer to the registration", TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog()
                instanceof androidx.appcompat.app.AlertDialog));
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("This mobile number is already registered.",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        // No started activity means the screen stayed where it was.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertTrue(signUp.findViewById(R.id.register).isEnabled());
    }

    /** A registration answered as already verified logs in at once, with the number where the home tabs read it. */
    @Test
    public void verifiedRegistrationLogsInWithNumber() throws Exception {
        TestSupport.startBackend();
        // A server that answers every request with the body of a real login for the demo member.
        // The registration therefore receives a profile the backend already treats as that
        // member's.
        HttpServer verified = TestSupport.answeringServer(TestSupport.call("post?opname=login", new JSONObject()
                .put("mobnum", TestSupport.DEMO_MOBILE).put("password", TestSupport.DEMO_PASSWORD).put("appversion", 2116).toString()));
        try {
            // Set before fill, so the form's registration request goes to the replaying server.
            Config.V2PostURL = TestSupport.postURL(verified);
            SignUp signUp = fill("Ann Lee", "ann@example.com", "0512345678", "Secret12");
            acceptTerms(signUp);
            assertTrue(TestSupport.waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null));
            assertEquals(BottomNavigationActivity.class.getName(),
                    shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
            // The stored number is the demo one from the replayed answer, not 0512345678 typed
            // into the form.
            assertEquals(TestSupport.DEMO_MOBILE,
                    signUp.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).getString("mobilenumber", null));
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            verified.stop(0);
        }
    }
}
