/*
 * Handles the remind-me action: it reads the notification ID and the built Notification from the
 * intent, schedules NotificationPublisher to receive them one hour later through AlarmManager, and
 * removes the shown notification.
 */
package com.draranor.mamabunz.Firebase;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class NotficiationReminder extends BroadcastReceiver {

    /**
     * Static and written on each broadcast, so scheduleNotification must run after onReceive has
     * set it.
     */
    public static int NID;
    public static String NOTIFICATION = "notification";
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing extra falls back to 909090, which then serves as both the cancelled ID and the
        // alarm's request code.
        NID = intent.getIntExtra("notification-id", 909090);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // 1000 * 60 * 60 is 3,600,000 ms, one hour.
        scheduleNotification(notification, 1000 * 60 * 60);


        if (notificationManager != null) {
            notificationManager.cancel(NID);
        }

    }

    private void scheduleNotification(Notification notification, int delay) {

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, NID);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // The notification's ID is the request code, so each notification keeps its own reminder.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Elapsed real time keeps counting in deep sleep, and the WAKEUP type wakes the device
        // when the hour has passed.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
