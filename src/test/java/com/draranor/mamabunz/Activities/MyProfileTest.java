/*
 * Checks the profile screen after a real sign-in. The labels must show the stored member fields,
 * three links must open in-app screens, and three more must open the same web-page activity. For
 * the page links, each captured intent is used to build that activity, so the URL it loads comes
 * from the extras the profile sent.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * Reads a label's current text as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** After signing in, the profile shows the stored member, and each link opens its screen. */
    @Test
    public void showsStoredProfileAndLinksOpenTheirScreens() {
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals("Sara Ahmed", text(profile, R.id.profileNameTV));
        assertEquals(TestSupport.DEMO_MOBILE, text(profile, R.id.profileMobileTV));
        assertEquals("demo@rewards.example.com", text(profile, R.id.profileEmailTV));
        assertEquals("6021000000001001", text(profile, R.id.profileCardNumberTV));
        // The tier is not fixed to a value; it must equal the stored cardType and must not be
        // empty.
        assertEquals(profile.getSharedPreferences("prefs_239", 0).getString("cardType", null), text(profile, R.id.profileTierTV));
        assertFalse(text(profile, R.id.profileTierTV).isEmpty());

        int[] links = {R.id.profileAboutAppTV, R.id.profileFeedbackTV, R.id.profilePromotionsTV};
        Class<?>[] screens = {AboutApp.class, Customer_feedback.class, Promotions.class};
        // links and screens are parallel arrays, so index i of one pairs with index i of the
        // other; the same holds for pages and urls below.
        for (int i = 0; i < links.length; i++) {
            profile.findViewById(links[i]).performClick();
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        int[] pages = {R.id.profileTermsTV, R.id.profilePrivacyTV, R.id.profileAboutProgramTV};
        int[] urls = {R.string.terms_url, R.string.pp_url, R.string.about_url};
        for (int i = 0; i < pages.length; i++) {
            profile.findViewById(pages[i]).performClick();
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(TermsAboutPP.class.getName(), next.getComponent().getClassName());
            TermsAboutPP page = Robolectric.buildActivity(TermsAboutPP.class, next).setup().get();
            // getLastLoadedUrl is the URL the web view was asked to load, compared with the string
            // resource for that link.
            assertEquals(profile.getString(urls[i]), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
