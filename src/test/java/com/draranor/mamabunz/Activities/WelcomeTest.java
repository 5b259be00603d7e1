/*
 * Robolectric tests that drive the Welcome activity through its sign-in and sign-up buttons, its
 * terms link and its language chooser, and check where each one leads. The terms test starts the
 * test backend through TestSupport before setup, because it fetches the terms page over real HTTP.
 * The returning-member test writes a flag into the default shared preferences before setup, so the
 * activity reads it while it is created. The language test changes the default Locale, so the
 * After method resets it to English for every later test in the same runner.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @After
    public void resetLocale() {
        // Runs after every test so that a locale switched by the Arabic test does not leak into
        // string lookups in the next test.
        Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it finds. A WebView is
     * returned as is, and each child of a ViewGroup is searched in index order. A leaf view, or a
     * branch without a WebView, gives null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Sign in and sign up open their screens; the terms link shows the backend's terms page in a dialog. */
    @Test
    public void buttonsOpenTheirScreensAndTermsDialogShowsTermsPage() throws Exception {
        // The backend must be running before the click, because the terms URL loaded below is then
        // opened for real.
        TestSupport.startBackend();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

        welcome.findViewById(R.id.signin_btn).performClick();
        // getNextStartedActivity removes the intent from the queue, so each click is checked
        // against its own intent, in order.
        assertEquals(SignIn.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.signup_btn).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        welcome.findViewById(R.id.termsTV).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = findWebView(dialog.getWindow().getDecorView());
        // The shadow only records the loaded URL; the test then opens that URL itself to show that
        // the backend serves it.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(welcome.getString(R.string.server_url) + "pages/terms.html", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // Lowercases with Locale.ROOT so the match does not depend on the default locale,
            // which the Arabic test changes.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).contains("terms"));
        }
    }

    /** A returning member goes on to the home tabs once; the screen does not start itself again. */
    @Test
    public void returningMemberGoesToHomeTabsWithoutRestart() {
        // Uses commit, not apply, so the flag is written before the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("119", true).commit();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertTrue(welcome.isFinishing());
        assertEquals(BottomNavigationActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty after the one intent, which shows that no second activity, such as
        // Welcome itself, was started.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Choosing Arabic stores "ar", restarts the screen, and the new screen shows the Arabic strings. */
    @Test
    public void choosingArabicStoresItAndRestartsInArabic() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.localeIV).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Clicks position 1 of the chooser list to select that entry, and only then does the
        // positive button confirm it.
        choices.performItemClick(null, 1, choices.getItemIdAtPosition(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the dialog, the preference write and the
        // restart, has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("Locale", ""));
        assertTrue(welcome.isFinishing());
        Intent restart = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), restart.getComponent().getClassName());

        // Building the new screen from the restart intent matches what the system would start, and
        // this instance reads the stored locale.
        Welcome again = Robolectric.buildActivity(Welcome.class, restart).setup().get();
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(again.getWindow().getDecorView(), texts);
        // Passes the collected texts as the failure message, so a failure shows what was actually
        // visible.
        assertTrue(texts.toString(), texts.contains(again.getString(R.string.signup)));
        assertEquals("إنشاء حساب", again.getString(R.string.signup));
    }
}
