// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (needs Google's push service): the
// device keeps the set of topics it is subscribed to in the SharedPreferences file
// "firebase_messaging_topics" (string set "topics").

package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging_topics";
    private static final String KEY_TOPICS = "topics";

    private static Context appContext;
    private static FirebaseMessaging instance;

    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized void setContext(Context context) {
        if (appContext != context) {
            appContext = context;
            instance = null;
        }
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            if (appContext == null) {
                throw new IllegalStateException("FirebaseMessaging is not initialized: no messaging service has started");
            }
            instance = new FirebaseMessaging(appContext);
        }
        return instance;
    }

    /**
     * In this stub only the stored topic set changes and the returned Task is already complete,
     * unlike Firebase, whose Task completes only after the server has answered.
     */
    public Task<Void> subscribeToTopic(String topic) {
        updateTopics(topic, true);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        updateTopics(topic, false);
        return Tasks.forResult(null);
    }

    private synchronized void updateTopics(String topic, boolean subscribe) {
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
    }
}
