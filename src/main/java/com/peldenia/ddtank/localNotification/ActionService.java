/*
 * Posts a local notification from the extras of each intent it handles, but only while the stored
 * foreground flag is false, so notifications appear only while the game is in the background. The
 * flag comes from the "data" shared preferences that LocalNotificationHelper.setIsEnterForeground
 * writes. Tapping a notification opens MainActivity, and for a one-shot notification the service
 * then cancels the alarm that started it.
 */
package com.peldenia.ddtank.localNotification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.peldenia.ddtank.MainActivity;
import com.wa.sdk.csc.R;

public class ActionService extends IntentService {
    /**
     * Used only in the log line and incremented on every handled intent; it starts again at zero
     * when the process restarts.
     */
    private static int num = 0;

    public ActionService() {
        super("ActionService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to true when never written, so nothing is shown until the helper has recorded
        // that the game went to the background.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("data",MODE_PRIVATE);
        boolean isEnterForeground = sharedPreferences.getBoolean("isEnterForeground", true);
        Log.e("ActionService","Service New Message !" + num++ + "ActionService.mIsEnterForeground=" + isEnterForeground);
        // The system can deliver a null intent when it restarts the service, and without extras
        // there is nothing to build.
        if (intent  == null) {
            return;
        }
        if (isEnterForeground) {
            return;
        }

        // Missing extras fall back to id 0, a null title and message, and false for both repeat
        // and sound.
        int LocalNotificationId = intent.getIntExtra("LocalNotificationId", 0);
        String LocalNotificationTitle = intent.getStringExtra("LocalNotificationTitle");
        String LocalNotificationMessage = intent.getStringExtra("LocalNotificationMessage");
        boolean LocalNotificationRepeat = intent.getBooleanExtra("LocalNotificationRepeat", false);
        boolean LocalNotificationPlaySound = intent.getBooleanExtra("LocalNotificationPlaySound", false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Only logged; the notification is posted whether or not the user has allowed
        // notifications.
        if(notificationManager.areNotificationsEnabled()){
            Log.d("ActionService", "====="+"=> notification has granted !");
        }else{
            Log.d("ActionService", "=======> notification has not granted !");
        }

        Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

        // API 26 and later need a channel. LOW importance is silent, while DEFAULT lets the
        // channel play sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "GameMainMsg";
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            if (LocalNotificationPlaySound == true) {
                importance = NotificationManager.IMPORTANCE_DEFAULT;
            }
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(id);
        }

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), com.welneza.ddtank.R.mipmap.ic_launcher));
        mBuilder.setSmallIcon(com.welneza.ddtank.R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setTicker(LocalNotificationMessage);


        //点击消息栏后转向的activity
        Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);

        PendingIntent resultPendingIntent;
        // The notification id doubles as the request code, so each id gets its own PendingIntent.
        // API 31 and later need an explicit mutability flag.
        if (android.os.Build.VERSION.SDK_INT >= 31)
            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), LocalNotificationId, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), LocalNotificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Adds the default sound and vibration only when sound was requested.
        if (LocalNotificationPlaySound) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        //设置弹框
        mBuilder.setContentTitle(LocalNotificationTitle)
                .setContentText(LocalNotificationMessage)
                .setContentIntent(resultPendingIntent);

        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        notificationManager.notify(LocalNotificationId, mBuilder.build());

        Log.e("ActionService","++++++LocalNotificationId=" + LocalNotificationId + ",LocalNotificationTitle" +
                LocalNotificationTitle + ",LocalNotificationMessage=" + LocalNotificationMessage
                + ",LocalNotificationRepeat=" + LocalNotificationRepeat);

        //当localnotification是只弹一次
        if (!LocalNotificationRepeat) {
            Log.e("ActionService", "is not repeat notification id=" + LocalNotificationId);
            // Rebuilds the PendingIntent from the received intent and the same id, so it matches
            // the one that fired and the cancel call can remove that alarm.
            PendingIntent pi = null;
            if (android.os.Build.VERSION.SDK_INT >= 31)
                pi = PendingIntent.getService(getApplicationContext(), LocalNotificationId, intent, PendingIntent.FLAG_IMMUTABLE);
            else
                pi = PendingIntent.getService(getApplicationContext(), LocalNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            mAlarmManager.cancel(pi);
        }


    }


    /**
     * Logs each start and keeps IntentService's default handling, which queues the intent for
     * onHandleIntent on a worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ActionService","----------");
        return super.onStartCommand(intent, flags, startId);
    }
}
