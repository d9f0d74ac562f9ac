/*
 * Follows a Firebase push from start to end. After the game starts, the device token must reach
 * the server's push routes under the client id. A delivered message must then be shown as a
 * notification in the game's colour and its receipt reported. Tapping it must open MainActivity
 * through WAFirebaseClickActionActivity and report the message as opened. waitUntil polls the
 * server side, because those reports arrive asynchronously.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.startGame;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.WAPushProxy;
import com.wa.sdk.firebase.push.WAFirebaseClickActionActivity;
import com.wa.sdk.firebase.push.WAFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SocialRoutes;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void tokenIsReportedAndAMessageIsShownReceiptedAndOpensTheGame() throws Exception {
        startGame();
        Context context = RuntimeEnvironment.getApplication();
        String clientId = WASdkProperties.getInstance().getClientId();
        // The token is sent in the background after start, so the test polls until the server
        // holds one for this client.
        waitUntil(() -> SocialRoutes.pushToken(clientId) != null);
        assertEquals(WAPushProxy.getFireabseDeviceToken(), SocialRoutes.pushToken(clientId));

        // The extras form a message with msgSource WA; msgId m1 is the key that the receipt and
        // open reports are checked by.
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("msgSource", "WA").putExtra("msgId", "m1").putExtra("title", "Gift")
                .putExtra("content", "A gift waits for you");
        // The notification is read right after startCommand with no wait, so delivery to the
        // messaging service shows it at once.
        Robolectric.buildService(WAFirebaseMessagingService.class, delivery).create().startCommand(0, 1);
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Gift", shadowOf(shown).getContentTitle().toString());
        assertEquals(context.getColor(com.peldenia.ddtank.R.color.color_wa_push_notification), shown.color);
        waitUntil(() -> SocialRoutes.receipts().contains("m1"));

        // The saved intent is the one the notification's PendingIntent wraps; building the click
        // activity with it replays a tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        WAFirebaseClickActionActivity opened = Robolectric.buildActivity(WAFirebaseClickActionActivity.class, tap).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> SocialRoutes.opened().contains("m1"));
    }
}
