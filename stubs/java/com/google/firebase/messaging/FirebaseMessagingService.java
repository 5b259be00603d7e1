// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (needs Google's push service):
// a started Service that hands a delivered message (the intent's extras) to onMessageReceived and
// a new token ("token" extra of a NEW_TOKEN intent) to onNewToken.

package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Action of an intent that carries a new registration token in its "token" extra. */
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets FirebaseMessaging.getInstance() keep the topic set in this app's preferences.
        FirebaseMessaging.setContext(base.getApplicationContext() != null ? base.getApplicationContext() : base);
    }

    /** Called when the device gets a new registration token. */
    public void onNewToken(String token) {
    }

    /** Called for each message delivered to the device. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }
}
