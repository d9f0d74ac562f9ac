package com.wa.sdk.wa.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.wa.R;

import net.aihelp.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogCustomerServiceTest {

    @Test
    public void loginDialogShowsUnreadSupportAndOpensCustomerService() throws Exception {
        Dialog login = GameSession.start().openLoginDialog();
        assertEquals(View.VISIBLE, login.findViewById(R.id.wa_sdk_aihelp_red_dot).getVisibility());
        login.findViewById(R.id.wa_sdk_ibtn_support).performClick();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(HostActivity.class, screen).setup();

        GameSession.Outcome<Integer> unread = new GameSession.Outcome<>();
        WACscProxy.getUnreadMessageCount(unread);
        assertEquals(0, (int) unread.data);
    }
}
