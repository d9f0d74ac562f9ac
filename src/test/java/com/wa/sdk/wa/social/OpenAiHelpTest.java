package com.wa.sdk.wa.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenvotix.gamesdk.GameSdkActivity;

import net.aihelp.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class OpenAiHelpTest {

    @Test
    public void openAiHelpAsksForStorageFirstAndOpensCustomerServiceEvenWhenRefused() throws Exception {
        GameSession session = GameSession.start();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        GameSdkActivity.openAiHelp();
        GameSession.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(session.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.getNextStartedActivity().getAction());

        session.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        GameSession.idle();
        assertEquals(HostActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // once granted, no prompt comes first
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameSdkActivity.openAiHelp();
        GameSession.idle();
        Intent next = app.getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
    }
}
