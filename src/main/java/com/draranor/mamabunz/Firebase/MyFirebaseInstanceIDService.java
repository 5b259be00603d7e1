/*
 * Receives each new messaging token from Firebase, saves it in preferences through
 * CommonFunctions, and passes it to sendRegistrationToServer, which only writes it to the log
 * under TAG.
 */
package com.draranor.mamabunz.Firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.draranor.mamabunz.Utils.CommonFunctions;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        new CommonFunctions().storeRegIdInPref(token, getApplicationContext());
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
    }

}
