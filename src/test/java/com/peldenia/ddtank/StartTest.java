package com.peldenia.ddtank;

import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static com.peldenia.ddtank.GameTestSupport.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.wa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherStartsTheGameWithOneSdkBridgeThatLogsInOnlyOnceInitSdkRan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> game = launchGame();
        GameSdkActivity sdk = MainActivity.getGameSdk();
        waitUntil(() -> WAPayProxy.isInitialized);
        game.recreate();
        assertSame(sdk, MainActivity.getGameSdk());

        sdk.Login("");
        waitUntil(() -> true);
        assertNull("Login waits for initSDK", loginDialog());

        sdk.initSDK();
        sdk.Login("");
        waitUntil(() -> loginDialog() != null);
    }

    /** The login dialog's view, if a window shows it. */
    private static View loginDialog() {
        try {
            for (View root : windowViews()) {
                View top = root.findViewById(R.id.wa_layout_top);
                if (top != null) {
                    return top;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
