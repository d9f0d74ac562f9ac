/*
 * Checks two ways into AIHelp customer service. From the game, openAiHelp first asks for write
 * storage permission, still starts HostActivity when it is denied, and goes straight to
 * HostActivity once the permission is granted. From the login dialog, the unread dot is visible
 * and the support button starts HostActivity. After that screen is set up, the unread message
 * count is 0.
 */
package com.wa.sdk.wa.social;

import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.openLoginDialog;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.peldenia.ddtank.GameTestSupport.Answers;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.wa.R;

import net.aihelp.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/** Customer service (AIHelp) from the game and from the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class OpenAiHelpTest {

    @Test
    public void openAiHelpAsksForStorageFirstAndOpensCustomerServiceEvenWhenRefused() throws Exception {
        Activity activity = startGame();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        GameSdkActivity.openAiHelp();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The permission request shows up as a started activity; popping it here leaves the next
        // read to return the AIHelp screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.getNextStartedActivity().getAction());

        // Delivers the denial with the request's own code, so the SDK matches it to its request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(HostActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // once granted, no prompt comes first
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameSdkActivity.openAiHelp();
        idle();
        Intent next = app.getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginDialogShowsUnreadSupportAndOpensCustomerService() throws Exception {
        startGame();
        Dialog login = openLoginDialog();
        assertEquals(View.VISIBLE, login.findViewById(R.id.wa_sdk_aihelp_red_dot).getVisibility());
        login.findViewById(R.id.wa_sdk_ibtn_support).performClick();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), screen.getComponent().getClassName());
        // The screen is created before the count is asked for.
        Robolectric.buildActivity(HostActivity.class, screen).setup();

        Answers<Integer> unread = new Answers<>();
        WACscProxy.getUnreadMessageCount(unread);
        // The count is read without waiting, so the answer must be set by the time
        // getUnreadMessageCount returns.
        assertEquals(0, (int) unread.data);
    }
}
