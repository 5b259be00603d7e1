/*
 * Posts one plain notification per call on the "Default" channel, using the id from
 * NotificationID.getID both for the notification and for its tap intent.
 */
package com.draranor.mamabunz.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.Firebase.NotificationID;
import com.draranor.mamabunz.R;

/**
 * Posts a plain notification with a title and a text; a tap opens the home tabs.
 */
public class ShowSimpleNotification {

    public static void ShowNotification(Context context, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating a channel that already exists does not
        // reset it, so doing this on every post does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("Default",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // The id is also the PendingIntent request code, so notifications with different ids keep
        // separate intents; with FLAG_UPDATE_CURRENT, a matching intent gets its extras replaced.
        int id = NotificationID.getID();
        Intent intent = new Intent(context, BottomNavigationActivity.class);
        // When the home tabs are already in the task, the activities above them are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Default")
                .setSmallIcon(R.drawable.ic_logo_primary)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // setAutoCancel removes the notification once it is tapped.
        notificationManager.notify(id, builder.build());
    }
}
