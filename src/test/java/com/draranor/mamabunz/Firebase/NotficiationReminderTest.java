/*
 * Robolectric tests for the "remind me" action on survey notifications: it removes the shown
 * notification and schedules an alarm that posts it again an hour later. pushSurveyAndRemind
 * reuses the messaging test's deliver to post a survey message, finds it by title and sends its
 * first action's PendingIntent. Each test first turns on ShadowAlarmManager auto-scheduling.
 * Idling the main looper for simulated time then fires due alarms, and NotificationPublisher
 * reposts under the original id.
 */
package com.draranor.mamabunz.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotficiationReminderTest {

    /**
     * Initialized for each test instance, so every test gets the application and system services
     * of its own Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Pushes a survey message and taps its "remind me" action (the host delivers the broadcast). */
    private StatusBarNotification pushSurveyAndRemind(String title) throws Exception {
        MyFirebaseMessagingServiceTest.deliver("title", title, "openActivity", "Surveys");
        StatusBarNotification shown = null;
        // Keeps the last active notification whose title matches. If none matches, shown stays
        // null and the action call below throws.
        for (StatusBarNotification s : shadowOf(notificationManager).getActiveNotifications()) {
            if (title.equals(s.getNotification().extras.getString(Notification.EXTRA_TITLE))) shown = s;
        }
        // actions[0] is the reminder action; sending it delivers its broadcast, and the idle that
        // follows runs the receiver.
        shown.getNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void remindMeCancelsAndPostsAgainAnHourLater() throws Exception {
        // Lets scheduled alarms fire as soon as the looper's simulated clock passes their trigger
        // time.
        ShadowAlarmManager.setAutoSchedule(true);
        StatusBarNotification shown = pushSurveyAndRemind("Rate your visit");
        int id = shown.getId();
        assertNull("the reminder removes the shown notification", shadowOf(notificationManager).getNotification(id));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The trigger time is one hour of elapsed realtime from now: 60 * 60 * 1000 = 3,600,000
        // ms.
        assertEquals(SystemClock.elapsedRealtime() + 60 * 60 * 1000, alarm.triggerAtTime);
        Intent publish = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), publish.getComponent().getClassName());
        // The publisher intent carries the original notification id, which is why the repost can
        // be looked up under that same id.
        assertEquals(id, publish.getIntExtra(NotificationPublisher.NOTIFICATION_ID, -1));

        // The host fires the alarm when the hour is up: the publisher posts it under the same id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        // At 59 minutes the alarm is still a minute short of its trigger, so nothing has been
        // reposted yet.
        assertNull(shadowOf(notificationManager).getNotification(id));
        // The last minute reaches the trigger time, so the alarm fires and the publisher posts
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Notification again = shadowOf(notificationManager).getNotification(id);
        assertEquals("Rate your visit", again.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(again.contentIntent).isActivityIntent());
        assertEquals("Surveys", shadowOf(again.contentIntent).getSavedIntent().getStringExtra("targetActivity"));
    }

    @Test
    public void eachNotificationKeepsItsOwnReminder() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        StatusBarNotification first = pushSurveyAndRemind("First survey");
        StatusBarNotification second = pushSurveyAndRemind("Second survey");
        // Two separate alarms are scheduled, so the second reminder does not replace the first.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        // One simulated hour passes both trigger times, and each notification comes back under its
        // own id with its own title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals("First survey", shadowOf(notificationManager).getNotification(first.getId()).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Second survey", shadowOf(notificationManager).getNotification(second.getId()).extras.getString(Notification.EXTRA_TITLE));
    }
}
