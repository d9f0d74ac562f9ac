/*
 * Tests local notifications scheduled through LocalNotificationHelper by scheduling an alarm,
 * firing it with Robolectric's alarm shadow and then running the ActionService that it starts. The
 * first test stops the game first, so the fired alarm must post a notification with the given id,
 * title and text whose tap opens MainActivity, and must leave nothing scheduled. The second test
 * keeps the game in front, where firing posts nothing and both alarms stay scheduled, and then
 * cancleAllAlarmServices must remove every scheduled alarm.
 */
package com.peldenia.ddtank;

import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.peldenia.ddtank.localNotification.ActionService;
import com.peldenia.ddtank.localNotification.LocalNotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow over the application's alarm manager; it records what LocalNotificationHelper
     * schedules and lets the tests read those alarms and fire them.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void anAlarmFiringWhileTheGameIsInTheBackgroundPostsANotificationThatOpensTheGame() throws Exception {
        ActivityController<MainActivity> game = launchGame();
        // Trigger time in whole seconds, one hour ahead; addAlarmService takes seconds, so the
        // scheduled alarm is expected at at * 1000 ms.
        int at = (int) (System.currentTimeMillis() / 1000) + 3600;
        LocalNotificationHelper.addAlarmService(7, "Energy full", "Come back and play", at, false, 0, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The product is taken as long because a seconds value near 1,700,000,000 times 1000 is
        // far beyond the int range.
        assertEquals(at * 1000L, alarm.getTriggerAtMs());

        // The game is paused and stopped before the alarm fires, because a notification is
        // expected only while the game is in the background.
        game.pause().stop();
        fire(alarm);
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertNull("a one-shot alarm is cancelled once it fired", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anAlarmFiringWhileTheGameIsInFrontPostsNothingAndCancelAllClearsTheAlarms() throws Exception {
        launchGame();
        int at = (int) (System.currentTimeMillis() / 1000) + 3600;
        LocalNotificationHelper.addAlarmService(8, "Daily gift", "Your gift is waiting", at, true, 86400, false);
        LocalNotificationHelper.addAlarmService(9, "Arena", "The arena opens", at + 60, false, 0, false);

        // With the game in front the alarm is handled but nothing is posted, and both alarms are
        // still scheduled afterwards.
        fire(alarms.peekNextScheduledAlarm());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(2, alarms.getScheduledAlarms().size());

        LocalNotificationHelper.cancleAllAlarmServices();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** The alarm goes off: its pending intent starts ActionService, which handles the intent. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActionService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds the IntentService itself
        // and runs handleIntent synchronously on the saved intent.
        Robolectric.buildIntentService(ActionService.class, started).create().handleIntent();
    }
}
