/*
 * Robolectric tests for the app's push handling: what MyFirebaseMessagingService stores in the
 * Notifications table, broadcasts and posts for each kind of data message, how topic updates
 * change subscriptions, and how new tokens reach preferences and request bodies. setUp registers a
 * receiver that collects every "notifications_broadcast" intent into broadcasts. The helpers read
 * back the other outputs: storedRows from the database, posted from the shadow notification
 * manager, and text from a notification's extras. deliver builds a fresh service for each message
 * and idles the main looper afterwards. GraphicsMode NATIVE runs bitmap work on Robolectric's
 * native graphics for the banner test.
 */
package com.draranor.mamabunz.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.Utils.Config;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest {

    private Application app;
    private NotificationManager notificationManager;
    /**
     * Filled by the receiver registered in setUp; JUnit makes a new test instance per test, so the
     * list starts empty in each test.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("notifications_broadcast"));
    }

    /** A data message as the push service hands it to the app's messaging service. */
    static void deliver(String... keysAndValues) {
        Bundle data = new Bundle();
        // Reads the arguments as key then value pairs, so callers must pass an even count; with an
        // odd count the last key would index past the array.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        // Calls onMessageReceived directly on a RemoteMessage built from the bundle, skipping the
        // service's intent handling, unlike the first test.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored Notifications rows as "title|body|targetActivity|transactionID|img|viewed". */
    private List<String> storedRows() {
        List<String> rows = new ArrayList<>();
        DBHelper db = new DBHelper(app);
        // Sorted by id so rows come out in arrival order, matching the expected lists in the
        // tests.
        try (Cursor c = db.getAllDataInTable("Notifications", "id ASC")) {
            while (c.moveToNext()) {
                // A null column value becomes the text "null" in the concatenation, which is how
                // fields that were never sent appear in the expected rows.
                rows.add(c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("body")) + "|"
                        + c.getString(c.getColumnIndex("targetActivity")) + "|" + c.getString(c.getColumnIndex("transactionID"))
                        + "|" + c.getString(c.getColumnIndex("img")) + "|" + c.getInt(c.getColumnIndex("viewed")));
                // Each row must also hold a positive timestamp in timeAgo, stored as text and
                // parsed as a long.
                assertTrue(Long.parseLong(c.getString(c.getColumnIndex("timeAgo"))) > 0);
            }
        }
        db.close();
        return rows;
    }

    private List<Notification> posted() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    private static String text(Notification n, String key) {
        CharSequence value = n.extras.getCharSequence(key);
        // Converts to String only when present, so a missing extra compares as null.
        return value == null ? null : value.toString();
    }

    @Test
    public void dataMessageIsStoredBroadcastAndPostedWithTapToHomeTabs() {
        // The host's part: the push service starts the messaging service with the message's Bundle.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("title", "Double points");
        push.putExtra("body", "Earn double points today");
        push.putExtra("transactionID", "T-77");
        push.putExtra("openActivity", "Notifications");
        push.putExtra("from", "/topics/all");
        // startCommand goes through the service's own intent handling, the route the push service
        // takes. The openActivity extra ends up as targetActivity both in the stored row and in
        // the tap intent.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // img is "null" because no bannerImg was sent, and viewed is 0 for a new row.
        assertEquals(Arrays.asList("Double points|Earn double points today|Notifications|T-77|null|0"), storedRows());
        assertEquals(1, broadcasts.size());

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Double points", text(n, Notification.EXTRA_TITLE));
        assertEquals("Earn double points today", text(n, Notification.EXTRA_TEXT));
        assertEquals("Earn double points today", text(n, Notification.EXTRA_BIG_TEXT));
        assertNull("only survey targets get the reminder action", n.actions);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BottomNavigationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Double points", tap.getStringExtra("title"));
        assertEquals("Earn double points today", tap.getStringExtra("body"));
        // The tap intent carries the body under topString as well as under body.
        assertEquals("Earn double points today", tap.getStringExtra("topString"));
        assertEquals("T-77", tap.getStringExtra("transactionID"));
        assertEquals("Notifications", tap.getStringExtra("targetActivity"));
    }

    /** On a device outside Kuwait's zone the stored time is still the moment the message came. */
    @Test
    public void storedTimeIsTheMessagesOwnInstant() {
        TimeZone device = TimeZone.getDefault();
        // Under UTC, a zone-shifted value would be off by the zone offset, so the check shows the
        // stored value is plain epoch milliseconds; the finally block restores the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long now = System.currentTimeMillis();
            deliver("title", "Now");
            try (Cursor c = new DBHelper(app).getAllDataInTable("Notifications", "id ASC")) {
                assertTrue(c.moveToFirst());
                // Allows up to 5000 ms between reading the clock and the time the service stored.
                assertEquals(now, Long.parseLong(c.getString(c.getColumnIndex("timeAgo"))), 5000);
            }
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void defaultsVisibilitySilentAndPushSetting() {
        String appName = app.getString(R.string.app_name);
        // Blank title and body fall back to the app name.
        deliver("title", "  ", "body", "", "transactionID", "T-1");
        assertEquals(1, posted().size());
        assertEquals(appName, text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals(appName, text(posted().get(0), Notification.EXTRA_TEXT));
        // The app-name fallback is only for display: the tap intent for a blank title carries no
        // title extra at all.
        assertFalse(shadowOf(posted().get(0).contentIntent).getSavedIntent().hasExtra("title"));

        // Hidden ("0" and any value but "1"): stored and broadcast, not posted.
        deliver("title", "Hidden", "visibility", "0");
        deliver("title", "Hidden too", "visibility", "true");
        // Visible "1" posts.
        deliver("title", "Shown", "visibility", "1");
        // Silent: neither stored nor posted.
        deliver("title", "Silent", "silentPush", "1");
        // silentPush other than "1" is a normal message.
        deliver("title", "Not silent", "silentPush", "0");
        // Five rows, one for every message except the silent one, in arrival order. The blank body
        // of each message is stored as the app name, and fields that were not sent are null.
        assertEquals(Arrays.asList(appName + "|" + appName + "|null|T-1|null|0", "Hidden|" + appName + "|null|null|null|0",
                "Hidden too|" + appName + "|null|null|null|0", "Shown|" + appName + "|null|null|null|0",
                "Not silent|" + appName + "|null|null|null|0"), storedRows());
        // Every stored message was also broadcast, hidden ones included: five broadcasts for five
        // rows.
        assertEquals(5, broadcasts.size());
        List<String> titles = new ArrayList<>();
        for (Notification n : posted()) titles.add(text(n, Notification.EXTRA_TITLE));
        // Compared as sets because the order of posted notifications is not asserted; the first
        // message posts under the app-name title.
        assertEquals(new HashSet<>(Arrays.asList(appName, "Shown", "Not silent")), new HashSet<>(titles));

        // Push notifications turned off in the profile: still stored, not posted.
        app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).edit().putBoolean("PushAllowed", false).commit();
        // With PushAllowed set to false in the "prefs_239" preferences, the message is still
        // stored but not posted.
        deliver("title", "Muted");
        assertEquals(6, storedRows().size());
        // The posted count stays at the three notifications from earlier in this test.
        assertEquals(3, posted().size());
    }

    @Test
    public void surveyTargetAddsRemindMeAction() {
        deliver("title", "Tell us", "openActivity", "survey", "questions", "[\"Q1\"]", "transactionID", "T-9");
        Notification n = posted().get(0);
        assertNotNull(n.actions);
        assertEquals(1, n.actions.length);
        assertEquals(app.getString(R.string.remindmeInOneHour), n.actions[0].title.toString());
        Intent remind = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertTrue(shadowOf(n.actions[0].actionIntent).isBroadcastIntent());
        assertEquals(NotficiationReminder.class.getName(), remind.getComponent().getClassName());
        int id = shadowOf(notificationManager).getActiveNotifications()[0].getId();
        // The reminder intent carries the id of the notification actually posted, so the reminder
        // can act on that same notification.
        assertEquals(id, remind.getIntExtra("notification-id", -1));
        // The reminder intent also carries the Notification itself as a parcelable under
        // NotficiationReminder.NOTIFICATION.
        assertNotNull(remind.getParcelableExtra(NotficiationReminder.NOTIFICATION));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("survey", tap.getStringExtra("targetActivity"));
        assertEquals("[\"Q1\"]", tap.getStringExtra("questions"));
        assertEquals(Arrays.asList("Tell us|" + app.getString(R.string.app_name) + "|survey|T-9|null|0"), storedRows());
    }

    @Test
    public void bannerImageIsFetchedAndShownElsePlainNotificationPosts() {
        TestSupport.startBackend();
        String banner = app.getString(R.string.server_url) + "img/push_banner.png";
        deliver("title", "Banner", "body", "New menu", "bannerImg", banner);
        // The post can arrive after deliver returns, so the test polls with TestSupport.waitUntil
        // until the count reaches one.
        assertTrue(TestSupport.waitUntil(() -> posted().size() == 1));
        Notification n = posted().get(0);
        // EXTRA_TEMPLATE names the style class; BigPictureStyle together with a non-null
        // EXTRA_PICTURE shows that the fetched image was attached.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The body is shown as the summary line under the picture.
        assertEquals("New menu", text(n, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(banner, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("bannerImg"));

        // The image cannot be had: the plain notification still posts.
        deliver("title", "No banner", "body", "Still here", "bannerImg", app.getString(R.string.server_url) + "img/missing.gif");
        assertTrue(TestSupport.waitUntil(() -> posted().size() == 2));
        // Takes whichever of the two posted notifications is not the banner one, since the list
        // order is not relied on.
        Notification plain = posted().get(0) == n ? posted().get(1) : posted().get(0);
        assertEquals("No banner", text(plain, Notification.EXTRA_TITLE));
        assertEquals(Notification.BigTextStyle.class.getName(), plain.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(2, storedRows().size());
        // The banner URL is stored in the img column of the first row.
        assertTrue(storedRows().get(0).endsWith("|" + banner + "|0"));
    }

    @Test
    public void updateTopicsChangesSubscriptionsOnly() {
        // updateTopics messages only change the subscribed topic set; the last asserts show they
        // are never stored, broadcast or posted.
        deliver("openActivity", "updateTopics", "subTopicsList", "[\"news\",\"offers\"]");
        assertEquals(new HashSet<>(Arrays.asList("news", "offers")), topics());
        deliver("openActivity", "updateTopics", "subTopicsList", "[\"vip\"]", "unSubTopicsList", "[\"news\"]");
        assertEquals(new HashSet<>(Arrays.asList("offers", "vip")), topics());
        // A list that is not JSON is skipped; the other list still applies.
        deliver("openActivity", "updateTopics", "subTopicsList", "news", "unSubTopicsList", "[\"offers\"]");
        assertEquals(new HashSet<>(Arrays.asList("vip")), topics());

        assertTrue(storedRows().isEmpty());
        assertTrue(broadcasts.isEmpty());
        assertTrue(posted().isEmpty());
    }

    private Set<String> topics() {
        // Reads the subscribed topics from the "firebase_messaging_topics" preferences, giving an
        // empty set when none are stored.
        return app.getSharedPreferences("firebase_messaging_topics", Context.MODE_PRIVATE).getStringSet("topics", new HashSet<String>());
    }

    @Test
    public void newTokenIsStoredByBothServicesAndSentWithRequests() throws Exception {
        // The host's part: a NEW_TOKEN intent to each service.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-A");
        // The same NEW_TOKEN intent is sent to each service class in turn, and each must store the
        // token under regId.
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
        assertEquals("token-A", app.getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).getString("regId", null));
        // Config.GetRequestBody places the stored token under fcmtoken, so requests carry the
        // newest token.
        assertEquals("token-A", Config.GetRequestBody(app).getString("fcmtoken"));

        token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-B");
        Robolectric.buildService(MyFirebaseInstanceIDService.class, token).create().startCommand(0, 1);
        // The second service overwrites the first token in the same key, so only the latest one is
        // kept.
        assertEquals("token-B", app.getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).getString("regId", null));
        assertEquals("token-B", Config.GetRequestBody(app).getString("fcmtoken"));
    }
}
