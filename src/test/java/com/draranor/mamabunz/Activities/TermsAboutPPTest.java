/*
 * Checks the web-page screen reached from the profile links and from the dashboard's menu tile.
 * assertLoads compares the WebView's last loaded URL, the action-bar title and the hidden offline
 * layout against what each link should open. The WebView renders nothing here, so servedTitle
 * fetches the same URL over HTTP and reads the title tag the backend serves. Offline, the screen
 * must load nothing and show only the no-internet layout.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TermsAboutPPTest {

    /** The page's title as the backend serves it (the WebView itself renders nothing here). */
    private static String servedTitle(String url) throws Exception {
        // A plain HTTP request outside the app, so the page is checked as the backend actually
        // serves it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the failure message, so a missing page names itself.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Adding 7 skips the seven characters of "<title>"; for example,
            // "<title>About</title>" yields "About".
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }

    private static void assertLoads(TermsAboutPP screen, String url, String title, String pageTitle) throws Exception {
        WebView web = screen.findViewById(R.id.webView);
        // The shadow records the URL handed to loadUrl, which stands in for rendering.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());
        // Online, the no-internet layout must stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.noInternetLayout).getVisibility());
        assertEquals(pageTitle, servedTitle(url));
    }

    /** Profile links (targets 1-3) and the dashboard's menu tile (target 4) each load their page. */
    @Test
    public void eachTargetLoadsItsPage() throws Exception {
        TestSupport.startBackend();
        Context app = RuntimeEnvironment.getApplication();
        // One profile screen serves all three links, each followed in turn.
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertLoads(AboutScreensTest.follow(profile, R.id.profileTermsTV, TermsAboutPP.class),
                app.getString(R.string.terms_url), app.getString(R.string.terms), "Terms and Conditions");
        assertLoads(AboutScreensTest.follow(profile, R.id.profilePrivacyTV, TermsAboutPP.class),
                app.getString(R.string.pp_url), app.getString(R.string.Privacy), "Privacy Policy");
        assertLoads(AboutScreensTest.follow(profile, R.id.profileAboutProgramTV, TermsAboutPP.class),
                app.getString(R.string.about_url), app.getString(R.string.AboutProgram), "About");
        // The menu tile is on the home tabs, so they are built separately.
        BottomNavigationActivity home = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        assertLoads(AboutScreensTest.follow(home, R.id.ourmenuCardView, TermsAboutPP.class),
                app.getString(R.string.menuURL), app.getString(R.string.OurMenu), "Our Menu");
    }

    /** Offline: nothing is loaded and the no-internet layout replaces the page. */
    @Test
    public void offlineShowsNoInternetLayout() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared before any screen is built, so the web screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        TermsAboutPP screen = AboutScreensTest.follow(profile, R.id.profileTermsTV, TermsAboutPP.class);
        WebView web = screen.findViewById(R.id.webView);
        // A null last URL means loadUrl was never called.
        assertNull(shadowOf(web).getLastLoadedUrl());
        // The WebView, the progress bar and the no-internet layout are checked together, so
        // exactly the offline layout is shown.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        assertTrue(screen.findViewById(R.id.noInternetLayout).getVisibility() == View.VISIBLE);
    }
}
