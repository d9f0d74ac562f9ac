package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging;
 * the messaging service can't be had here): hands out this app's registration token, one for the
 * life of the process.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
