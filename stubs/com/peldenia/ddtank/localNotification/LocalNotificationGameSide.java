package com.peldenia.ddtank.localNotification;

import com.fenvotix.gamesdk.GameSide;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of {@link LocalNotificationHelper}: under Robolectric (the
 * host that runs this program here) the native call lands in {@link GameSide}. The rest of the
 * helper runs as written.
 */
@Implements(LocalNotificationHelper.class)
public class LocalNotificationGameSide {

    @Implementation
    protected static void nativeLocalPushNotifications() {
        GameSide.received("nativeLocalPushNotifications");
    }
}
