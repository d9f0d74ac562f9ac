/*
 * Forwards each new push token and each incoming message from Firebase to the shared PushApi
 * instance, passing the application context rather than the service itself.
 */
package com.wa.sdk.firebase.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase's tokens and messages and hands them to PushApi.
 */
public class WAFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushApi.getInstance().onTokenRefresh(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushApi.getInstance().onMessageReceived(getApplicationContext(), remoteMessage);
    }
}
