/*
 * Tests the feedback screen. The main test reaches it from the profile link after the dashboard
 * has stored the contact channels. It checks the shown numbers, the length rules for the message,
 * the mail the send button builds, and the intent each channel icon starts, including the chat-app
 * case that depends on an installed package. The second test builds the screen with nothing stored
 * and expects every channel hidden. send returns the latest toast and tap returns the started
 * intent, so each check is one call.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerFeedbackTest {

    private static String send(Customer_feedback screen, String message) {
        ((TextView) screen.findViewById(R.id.messageET)).setText(message);
        screen.findViewById(R.id.sendEmailBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent tap(Customer_feedback screen, int icon) {
        screen.findViewById(icon).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** From the profile link after the dashboard stored the contact details: mail, length rules, channels. */
    @Test
    public void feedbackMailsMessageAndOpensStoredChannels() {
        Context app = RuntimeEnvironment.getApplication();
        AboutScreensTest.loadDashboard();
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        Customer_feedback screen = AboutScreensTest.follow(profile, R.id.profileFeedbackTV, Customer_feedback.class);

        // Clearing first drops intents left over from building the screen, so the later null check
        // sees only what the send taps started.
        shadowOf(screen).clearNextStartedActivities();
        assertEquals("920000000", ((TextView) screen.findViewById(R.id.mobnumTV)).getText().toString());
        assertEquals("966500000000", ((TextView) screen.findViewById(R.id.mobnumTVDash)).getText().toString());
        // Whitespace-only text counts as empty, and " ten chars!  " is rejected as too short; the
        // spaces appear not to count, so ten visible characters fail while "Eleven char" passes.
        assertEquals(app.getString(R.string.writesomething), send(screen, "   "));
        assertEquals(app.getString(R.string.shortmessage), send(screen, " ten chars!  "));
        // Neither rejected message starts an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        send(screen, "Eleven char");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to the stored care address; its subject is the feedback label plus " - "
        // and the stored full name, and its body ends with two newlines and the message.
        assertArrayEquals(new String[]{"care@rewards.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String name = app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).getString("FullName", null);
        assertEquals(app.getString(R.string.appFeedback) + " - " + name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Name   : " + name) && text.contains("Mobile :  0500000001") && text.endsWith("\n\nEleven char"));

        // only the channels the backend gave are offered (it has no Snapchat), each opens its profile
        assertEquals(View.GONE, screen.findViewById(R.id.snapchat_img).getVisibility());
        // Each social link is the Config prefix for that service followed by the stored handle.
        assertEquals(Config.FBAddressURI + "rewards.example", tap(screen, R.id.fb_img).getDataString());
        assertEquals(Config.InstaURI + "rewards.example", tap(screen, R.id.insta_img).getDataString());
        assertEquals(Config.TwitterURI + "rewards_example", tap(screen, R.id.twitter_img).getDataString());

        // WhatsApp: missing asks to install it; installed opens the chat with the stored number
        assertNull(tap(screen, R.id.wa_img));
        assertEquals(app.getString(R.string.installWA), ShadowToast.getTextOfLatestToast());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registering a launcher activity for the package makes the package manager report it as
        // installed, so the second tap takes the chat branch.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        Intent chat = tap(screen, R.id.wa_img);
        assertEquals("com.whatsapp", chat.getPackage());
        // The chat target is the stored number followed by the chat service's user suffix.
        assertEquals("966500000000@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    /** Nothing stored yet: no channel icons, the placeholder number. */
    @Test
    public void withoutStoredChannelsIconsAreHidden() {
        Customer_feedback screen = Robolectric.buildActivity(Customer_feedback.class).setup().get();
        // With nothing stored, every one of the five channel icons is hidden.
        for (int icon : new int[]{R.id.wa_img, R.id.fb_img, R.id.insta_img, R.id.twitter_img, R.id.snapchat_img}) {
            assertEquals(View.GONE, screen.findViewById(icon).getVisibility());
        }
        // The number label falls back to the Config default.
        assertEquals(Config.whatsapp, ((TextView) screen.findViewById(R.id.mobnumTV)).getText().toString());
    }
}
