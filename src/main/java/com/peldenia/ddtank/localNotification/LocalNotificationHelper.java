/*
 * Schedules alarms that start ActionService to post local notifications, and cancels them again.
 * It also records whether the game is in the foreground so the service can suppress notifications.
 * setCurrentActivity must run before the alarm and foreground methods, because they use the stored
 * activity as their context. Every scheduled PendingIntent is kept in a static list, so
 * cancleAllAlarmServices can cancel each alarm and then clear shown notifications.
 * startLocalNotifications hands control to native code.
 */
package com.peldenia.ddtank.localNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Vector;

public class LocalNotificationHelper {
    /**
     * Starts as true, matching the default ActionService uses when the preference is absent.
     */
    public static boolean mIsEnterForeground = true;
    private static Activity mActivity;
    /**
     * Can hold several entries for one alarm when an id is reused; cancelling it again has no
     * further effect.
     */
    private static Vector<PendingIntent> mAllPendingIntents = new Vector<PendingIntent>();

    public static void setCurrentActivity(final Activity currentActivity) {
        mActivity = currentActivity;
    }

    public static void cancleAllAlarmServices() {

        Log.d("LocalNotificationHelper","cancleAllAlarmServices callback..."+"size="+mAllPendingIntents.size());
        AlarmManager mAlarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < mAllPendingIntents.size(); i++) {
            mAlarmManager.cancel(mAllPendingIntents.get(i));
        }
        mAllPendingIntents.clear();

        NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes notifications already on screen, not only pending alarms.
        nm.cancelAll();
    }

    public static void addAlarmService(int notificationId, String title, String message, int triggerTime, boolean isRepeat, int repeatInterval, boolean isSound){
        Log.d("LocalNotificationHelper","addAlarmService callback..."+"pustId="+notificationId+",title="+title+"message="+message
                +",triggerTime="+triggerTime+",isRepeat="+isRepeat+",repeatInterval="+repeatInterval);
        Intent intent = new Intent(mActivity, ActionService.class);
        intent.putExtra("LocalNotificationId", notificationId);
        intent.putExtra("LocalNotificationRepeat", isRepeat);
        intent.putExtra("LocalNotificationTitle", title);
        intent.putExtra("LocalNotificationMessage", message);
        intent.putExtra("LocalNotificationPlaySound", isSound);

        int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31)
            pendingFlag |= PendingIntent.FLAG_IMMUTABLE;
        // A reused notificationId gives a PendingIntent matching the earlier one, so AlarmManager
        // replaces that alarm.
        PendingIntent pi = PendingIntent.getService(mActivity, notificationId, intent, pendingFlag);

        AlarmManager mAlarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        if (isRepeat) {
            // triggerTime and repeatInterval are in seconds. Casting to long before multiplying
            // avoids int overflow: 3,000,000 s becomes 3,000,000,000 ms, which is past the int
            // maximum. RTC_WAKEUP treats the value as wall-clock milliseconds since the epoch and
            // wakes the device.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 1000 * ((long)triggerTime), 1000 * ((long)repeatInterval), pi);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, 1000 * ((long)triggerTime), pi);
        }

        // Recorded for both repeating and one-shot alarms.
        mAllPendingIntents.add(pi);
    }

    public static void startLocalNotifications(){
        nativeLocalPushNotifications();
    }

    public static void setIsEnterForeground(boolean isEnterForeground) {
        mIsEnterForeground = isEnterForeground;
        SharedPreferences sp = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isEnterForeground", mIsEnterForeground);
        // commit writes synchronously, so the value is stored before the method returns.
        edit.commit();
    }

    private static native void nativeLocalPushNotifications();
}
