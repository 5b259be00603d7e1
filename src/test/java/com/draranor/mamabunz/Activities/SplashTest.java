/*
 * Checks where the launcher activity sends the app by resolving it from the manifest, letting its
 * delay pass on the main looper and reading the intent it started. The first test follows that
 * intent into Welcome and prints the screenshot path and the visible texts. The other tests first
 * seed the default preferences with a loggedIn flag or a stored locale, then check the destination
 * or the language. resetLocale runs after every test, because the Arabic case changes the JVM's
 * default locale.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

    /** Starts the launcher activity the way the launcher does and returns the screen it opens. */
    private static Intent launchSplash() throws Exception {
        // Resolving through the package manager tests the manifest's launcher entry rather than a
        // class named in the test.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The launch intent is passed in so the activity starts with what the launcher would send.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the main looper by 1200 ms so the splash's delayed step runs; the splash must
        // then be finishing, having started its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Also the README's start command: follows the launcher to its first screen, shoots and prints it. */
    @Test
    public void launcherOpensFirstScreen() throws Exception {
        TestSupport.startBackend();
        Intent next = launchSplash();
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());

        // Building Welcome from the splash's own intent keeps any extras the splash added.
        Activity first = Robolectric.buildActivity(Welcome.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(first.getWindow().getDecorView(), texts);
        System.out.println("First screen " + first.getClass().getSimpleName() + " -> "
                + TestSupport.shot(first, "first-screen").getPath());
        for (String text : texts) System.out.println("  " + text);
        // An empty list would mean the first screen showed no text at all.
        assertTrue(texts.size() > 0);
    }

    @Test
    public void loggedInMemberGoesToHomeTabs() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("loggedIn", true).commit();
        assertEquals(BottomNavigationActivity.class.getName(), launchSplash().getComponent().getClassName());
    }

    @After
    public void resetLocale() {
        // Put back after each test so the Arabic case cannot leak into later tests in the same
        // JVM.
        Locale.setDefault(Locale.ENGLISH);
    }

    /** "ar" stored: the default locale becomes Arabic and the next screen opens with the Arabic strings. */
    @Test
    public void storedArabicOpensNextScreenInArabic() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Locale", "ar").commit();
        Intent next = launchSplash();
        assertEquals("ar", Locale.getDefault().getLanguage());
        Activity welcome = Robolectric.buildActivity(Welcome.class, next).setup().get();
        // The resource lookup itself must already resolve the sign-up label to Arabic.
        assertEquals("إنشاء حساب", welcome.getString(R.string.signup));
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(welcome.getWindow().getDecorView(), texts);
        // The list of texts is the failure message, so a mismatch shows what was on screen
        // instead.
        assertTrue(texts.toString(), texts.contains("إنشاء حساب"));
    }
}
