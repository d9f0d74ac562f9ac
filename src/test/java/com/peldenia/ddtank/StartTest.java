/*
 * Drives the game from its launcher intent through SDK start-up in a Robolectric runtime. It
 * checks that the launcher resolves to MainActivity and waits until pay is initialised and the
 * install-campaign event is tracked. It then checks the loaded online parameters, the privacy URL
 * and the saved account-delete flag. Recreating the activity must keep the same GameSdkActivity.
 * Login shows its dialog only after initSDK has run, which loginDialog detects by scanning the
 * views of every window.
 */
package com.peldenia.ddtank;

import static com.peldenia.ddtank.GameTestSupport.launchGame;
import static com.peldenia.ddtank.GameTestSupport.settle;
import static com.peldenia.ddtank.GameTestSupport.tracked;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static com.peldenia.ddtank.GameTestSupport.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherStartsTheGameWhichLoadsTheParametersStartsTheComponentsAndLogsInOnlyOnceInitSdkRan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> game = launchGame();
        GameSdkActivity sdk = MainActivity.getGameSdk();
        // Start-up finishes off the calling thread, so the test polls until both the pay flag and
        // the campaign event are present; the predicate e -> true accepts any payload of that
        // event.
        waitUntil(() -> WAPayProxy.isInitialized && !tracked("ghw_self_install_campaign", e -> true).isEmpty());
        assertEquals(200, WASdkOnlineParameter.getInstance().getClientParameter().getCode());
        assertEquals(1, WASdkOnlineParameter.getInstance().getClientParameter().getFloatingPageSwitch());
        assertEquals("http://localhost:47680/pages/privacy.html", WACoreProxy.getPrivacyUrl(game.get()));
        assertEquals(1, WASharedPrefHelper.newInstance(context, "wa_sdk_config").getInt("sp_key_is_open_account_delete", 0));
        assertFalse(tracked("ghw_startup", e -> true).isEmpty());
        // recreate destroys and rebuilds the activity; getting the same object back afterwards
        // shows the SDK object outlives the activity instance.
        game.recreate();
        assertSame(sdk, MainActivity.getGameSdk());

        sdk.Login("");
        // Letting queued work run first means a null below reflects Login waiting for initSDK, not
        // a dialog that was still being posted.
        settle();
        assertNull("Login waits for initSDK", loginDialog());

        sdk.initSDK();
        sdk.Login("");
        waitUntil(() -> loginDialog() != null);
    }

    /** The login dialog's view, if a window shows it. */
    private static View loginDialog() {
        // Returns the first window root holding the login layout's top view, or null when no
        // window has one.
        for (View root : windowViews()) {
            View top = root.findViewById(R.id.wa_layout_top);
            if (top != null) {
                return top;
            }
        }
        return null;
    }
}
