/*
 * Turns each incoming data message into a stored record and, when allowed, a posted notification.
 * onMessageReceived copies the known keys of the data map into local values and into extras of an
 * intent that opens BottomNavigationActivity. An openActivity of "updateTopics" instead changes
 * topic subscriptions through UpdateTopics and returns. Messages that are not silent are saved
 * through DBHelper, after which refreshNotifications announces the change. Posting happens either
 * in Volley callbacks once a banner image is fetched, or at once; in that second case, survey
 * messages also get a one-hour reminder action handled by NotficiationReminder.
 */
package com.draranor.mamabunz.Firebase;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.Utils.CommonFunctions;
import com.draranor.mamabunz.app.AppController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * Set during each onMessageReceived call; the Volley callbacks on the image path read it after
     * that call has returned.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onNewToken(@NonNull String token) {
        // Returns before storing anything if null arrives despite the annotation.
        if (token == null) return;
        new CommonFunctions().storeRegIdInPref(token, this);
        sendRegistrationToServer(token);
    }

    public void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Title and body fall back to the app name, so a message lacking them still shows readable
        // text. The other values stay null unless their key holds a value, and are then passed to
        // the database insert as null.
        String title = getText(R.string.app_name).toString(), body = getText(R.string.app_name).toString(), transactionID = null, targetActivity = null, img = null, promoURL = null, questions = null;
        // 1 lets the notification be posted; only a non-blank visibility value other than "1"
        // turns it to 0.
        int visibility = 1;
        boolean allowedPUSH;
        boolean silentPush = false, canNavigate = false;
        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));

        Intent notificationIntent = new Intent(this, BottomNavigationActivity.class);
        // Every key read below is also copied as an extra, so the activity sees the same values;
        // CLEAR_TOP removes activities above an existing instance of it in the task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("prefs_239", MODE_PRIVATE);
        // PushAllowed defaults to true when never saved; false blocks posting only, and the
        // message is still stored.
        allowedPUSH = sharedPreferences.getBoolean("PushAllowed", true);

        // With an empty data map every default holds: the message is stored with the app name as
        // title and body, and is posted if pushes are allowed.
        if (remoteMessage.getData().size() > 0) {

            Log.d(AppController.TAG,
                    "Message data payload: " + remoteMessage.getData());
            // This first openActivity check runs before the other keys, so an "updateTopics"
            // command, matched in any case, returns before anything is stored or posted. Unlike
            // the later check it accepts a blank value, so "  " leaves targetActivity as
            // whitespace.
            if (remoteMessage.getData().containsKey("openActivity") && remoteMessage.getData().get("openActivity") != null) {
                if (remoteMessage.getData().get("openActivity") != null) {
                    targetActivity = remoteMessage.getData().get("openActivity");
                    notificationIntent.putExtra("targetActivity", remoteMessage.getData().get("openActivity"));
                    if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys")) {
                        canNavigate = true;
                    }
                    if (targetActivity.equalsIgnoreCase("updateTopics")) {
                        UpdateTopics(remoteMessage.getData());
                        Log.e("Notification Saved", "Not allowed");
                        return;
                    }
                }
            }
            // A body of only whitespace keeps the app-name default; the same text goes into both
            // the topString and body extras.
            if (remoteMessage.getData().containsKey("body") && remoteMessage.getData().get("body") != null && remoteMessage.getData().get("body").trim().length() > 0) {
                if (remoteMessage.getData().get("body") != null) {
                    body = remoteMessage.getData().get("body");
                    notificationIntent.putExtra("topString", remoteMessage.getData().get("body"));
                    notificationIntent.putExtra("body", remoteMessage.getData().get("body"));
                }
            }
            if (remoteMessage.getData().containsKey("title") && remoteMessage.getData().get("title") != null && remoteMessage.getData().get("title").trim().length() > 0) {
                if (remoteMessage.getData().get("title") != null) {
                    title = remoteMessage.getData().get("title");
                    notificationIntent.putExtra("title", remoteMessage.getData().get("title"));
                }
            }
            if (remoteMessage.getData().containsKey("transactionID") && remoteMessage.getData().get("transactionID") != null && remoteMessage.getData().get("transactionID").trim().length() > 0) {
                if (remoteMessage.getData().get("transactionID") != null) {
                    transactionID = remoteMessage.getData().get("transactionID");
                    notificationIntent.putExtra("transactionID", remoteMessage.getData().get("transactionID"));
                }
            }
            // Repeats the first openActivity check for non-blank values, setting the same
            // variable, extra and canNavigate flag again.
            if (remoteMessage.getData().containsKey("openActivity") && remoteMessage.getData().get("openActivity") != null && remoteMessage.getData().get("openActivity").trim().length() > 0) {
                if (remoteMessage.getData().get("openActivity") != null) {
                    targetActivity = remoteMessage.getData().get("openActivity");
                    notificationIntent.putExtra("targetActivity", remoteMessage.getData().get("openActivity"));
                    // "Survey" or "Surveys" in any case enable the remind-me action, which is only
                    // added when there is no banner image.
                    if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys"))
                        canNavigate = true;
                }
            }
            if (remoteMessage.getData().containsKey("questions") && remoteMessage.getData().get("questions") != null && remoteMessage.getData().get("questions").trim().length() > 0) {
                if (remoteMessage.getData().get("questions") != null) {
                    questions = remoteMessage.getData().get("questions");
                    notificationIntent.putExtra("questions", remoteMessage.getData().get("questions"));
                }
            }
            // A non-blank bannerImg sends posting down the image path below.
            if (remoteMessage.getData().containsKey("bannerImg") && remoteMessage.getData().get("bannerImg") != null && remoteMessage.getData().get("bannerImg").trim().length() > 0) {
                if (remoteMessage.getData().get("bannerImg") != null) {
                    img = remoteMessage.getData().get("bannerImg");
                    notificationIntent.putExtra("bannerImg", remoteMessage.getData().get("bannerImg"));
                }
            }
            if (remoteMessage.getData().containsKey("promoURL") && remoteMessage.getData().get("promoURL") != null && remoteMessage.getData().get("promoURL").trim().length() > 0) {
                if (remoteMessage.getData().get("promoURL") != null) {
                    promoURL = remoteMessage.getData().get("promoURL");
                    notificationIntent.putExtra("promoURL", remoteMessage.getData().get("promoURL"));
                }
            }
            if (remoteMessage.getData().containsKey("visibility") && remoteMessage.getData().get("visibility") != null && remoteMessage.getData().get("visibility").trim().length() > 0) {
                // Any case of "1" gives 1; "0", "2" or "no" give 0. A missing or blank key keeps
                // the default of 1.
                if (!remoteMessage.getData().get("visibility").equalsIgnoreCase("1"))
                    visibility = 0;
                else
                    visibility = 1;
            }
            if (remoteMessage.getData().containsKey("silentPush") && remoteMessage.getData().get("silentPush") != null && remoteMessage.getData().get("silentPush").trim().length() > 0) {
                // Only "1" in any case counts as silent. Silent messages are neither stored nor
                // posted.
                silentPush = remoteMessage.getData().get("silentPush").equalsIgnoreCase("1");
            }
        }

        DBHelper db = new DBHelper(getApplicationContext());
        // Locale.US keeps the AM/PM marker in English on any device language, for example
        // "03:07:09 PM" for the time part.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a dd.MM.yyyy", Locale.US);
        // The stored text is the Kuwait wall-clock time, whatever the device's time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kuwait"));
        Date date = new Date();
        System.out.println(dateFormat.format(date));
        // This text and, below, its millis are both passed to insertNotification.
        String strDateResult = dateFormat.format(date);

        try {
            // The Kuwait text is read back with the same formatter, so the stored millis are the
            // message's own instant (to the second). If parsing throws, date stays the current time.
            date = dateFormat.parse(strDateResult);
            long output = date.getTime();
            System.out.println("in milliseconds: " + output);
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(output, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            System.out.println("in Actual: " + timeAgo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FLAG_IMMUTABLE exists from API 23. On Android 12 and later a PendingIntent without a
        // mutability flag is rejected, so both PendingIntents below take these flags.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code.
        int intentFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Silent messages skip storage but still reach the posting code below, where silentPush
        // blocks notify.
        if (!silentPush) {
            boolean result = db.insertNotification(title, body, strDateResult, date != null ? String.valueOf(date.getTime()) : null, promoURL, questions, targetActivity, transactionID, img);
            if (result) {
                Log.e("Notification Saved", "True");
                // The broadcast is sent only after a successful insert, so listeners are told only
                // when a row was added.
                refreshNotifications(getApplicationContext());
            } else {
                Log.e("Notification Saved", "False");
            }
        }
        // One ID serves as the notification's ID and as the request code of the activity and
        // reminder PendingIntents, tying them to this notification.
        int NOTIFICATION_ID = NotificationID.getID();
        Log.e("Notification ID", NOTIFICATION_ID + " ");
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplication(), NOTIFICATION_ID, notificationIntent, intentFlags);
        // Channel "Default" is created on Android 8 and later before any notify call, as a
        // notification posted to a missing channel is not shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "Default");
        // Expanded notification view
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The expanded view shows the full body; on the image path a fetched bitmap replaces this
        // style.
        bigTextStyle.bigText(body);
        bigTextStyle.setBigContentTitle(title);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_logo_primary);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setTicker("Notification ticker!");
        mBuilder.setStyle(bigTextStyle);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (img != null && img.trim().length() > 0) {

            // Copies that the anonymous listener can capture, since title and body are reassigned
            // above and so are not effectively final.
            String finalTitle = title;
            String finalBody = body;
            boolean mayPost = allowedPUSH && visibility != 0 && !silentPush;
            // Zero width and height mean no resizing. RGB_565 drops alpha and uses half the memory
            // of ARGB_8888. On this path allowedPUSH, visibility and silentPush gate posting as on
            // the plain path, and no reminder action is added.
            AppController.getInstance().addToRequestQueue(new ImageRequest(img,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bmp) {
                            // The bitmap style replaces BigTextStyle, and the body moves into the
                            // summary line under the picture.
                            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bmp)
                                    .setBigContentTitle(finalTitle)
                                    .setSummaryText(finalBody));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                String NOTIFICATION_CHANNEL_ID = "Default";
                                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", importance);
                                // Recreating a channel with an existing ID does not reset its
                                // importance if the user changed it, so repeating this per message
                                // keeps user settings.
                                mNotificationManager.createNotificationChannel(notificationChannel);
                            }
                            if (mayPost) {
                                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                            }
                        }
                    }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                // A failed download still posts the notification, with the BigTextStyle set
                // earlier.
                public void onErrorResponse(VolleyError error) {
                    if (mayPost) {
                        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    }
                }
            }));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String NOTIFICATION_CHANNEL_ID = "Default";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", importance);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            Intent reminderIntent = new Intent(this, NotficiationReminder.class);
            reminderIntent.putExtra("notification-id", NOTIFICATION_ID);
            Log.e("NID", NOTIFICATION_ID + " ");
            // The notification is built here, before setAutoCancel and addAction, so the copy the
            // reminder later reposts has neither auto-cancel nor the remind-me button.
            reminderIntent.putExtra(NotficiationReminder.NOTIFICATION, mBuilder.build());

            // Same request code as the content PendingIntent, but a broadcast, so the two do not
            // replace each other.
            PendingIntent oneHourPI = PendingIntent.getBroadcast(getApplication(), NOTIFICATION_ID, reminderIntent, intentFlags);

            mBuilder.setAutoCancel(true);
            if (canNavigate) {
                mBuilder.addAction(R.drawable.ic_survey, getText(R.string.remindmeInOneHour), oneHourPI);
            }
            // Pushes allowed, visibility not 0 and not silent must all hold; otherwise nothing is
            // posted.
            if (allowedPUSH) {
                if (visibility != 0 && !silentPush) {
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }
        }
    }

    /**
     * Sends an intent with only the action "notifications_broadcast" and no extras; any receiver
     * registered for that action is told a row was added.
     */
    static void refreshNotifications(Context context) {
        Intent intent = new Intent("notifications_broadcast");
        context.sendBroadcast(intent);
    }


    /**
     * subTopicsList and unSubTopicsList hold JSON arrays whose elements, as strings, are topic
     * names: ["news","offers"] subscribes to both. Subscribing is requested before unsubscribing,
     * though each call returns a Task and finishes asynchronously. A malformed list is printed and
     * skipped, and the other list is still handled.
     */
    private void UpdateTopics(Map<String, String> message) {
        JSONArray topicsArray = null;
        if (message.containsKey("subTopicsList")) {
            String topicsJson = message.get("subTopicsList");
            try {
                topicsArray = new JSONArray(topicsJson);
                for (int i = 0; i < topicsArray.length(); i++) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topicsArray.get(i).toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (message.containsKey("unSubTopicsList")) {
            String topicsJson = message.get("unSubTopicsList");
            try {
                topicsArray = new JSONArray(topicsJson);
                for (int i = 0; i < topicsArray.length(); i++) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topicsArray.get(i).toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
