package com.peldenia.ddtank;

import android.content.Intent;
import android.os.Bundle;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.im.sdk.ImSdkActivity;
import com.peldenia.ddtank.localNotification.LocalNotificationHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs in it, and it hands the SDK bridge ({@link GameSdkActivity})
 * and the voice chat ({@link ImSdkActivity}) the activity they work on. The game's calls reach the
 * bridge that {@link #getGameSdk()} gives.
 */
public class MainActivity extends Cocos2dxActivity {

    private static GameSdkActivity sGameSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSdkActivity.setCurrentActivity(this);
        ImSdkActivity.setCurrentActivity(this);
        LocalNotificationHelper.setCurrentActivity(this);
        if (sGameSdk == null) {
            sGameSdk = new GameSdkActivity();
            sGameSdk.init();
            ImSdkActivity.getInstance().initImSdk();
        }
    }

    public static GameSdkActivity getGameSdk() {
        return sGameSdk;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sGameSdk.onResume();
        LocalNotificationHelper.setIsEnterForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sGameSdk.onPause();
        LocalNotificationHelper.setIsEnterForeground(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sGameSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sGameSdk.activityResult(requestCode, resultCode, data);
    }
}
