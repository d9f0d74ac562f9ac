package com.wa.sdk.wa;

import static com.wa.sdk.wa.CustomerCenterTest.nextStarted;
import static com.wa.sdk.wa.CustomerCenterTest.text;
import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAPassPlatformInfo;
import com.wa.sdk.wa.social.GameSession;

import net.aihelp.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PassUserGuideTest {

    @Test
    public void passInfoAndGuideForAPlayerWithoutPass() throws Exception {
        GameSession session = GameSession.start();
        GameSession.Outcome<WAPassPlatformInfo> info = new GameSession.Outcome<>();
        WAUserProxy.getPassInfo(info);
        assertEquals("error 400 user not login", info.text);

        session.loginAndEnterGame(0);
        WAUserProxy.getPassInfo(info);
        waitFor(() -> "success 200".equals(info.text));
        assertEquals(0, info.data.getPassStatus());

        GameSession.Outcome<Void> shown = new GameSession.Outcome<>();
        WAUserProxy.showPassUserGuide(session.activity, shown);
        waitFor(() -> shown.text != null);
        assertEquals("success 200", shown.text);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("Player Pass", text(guide, R.id.wa_sdk_tv_title));
        assertEquals(session.activity.getString(R.string.wa_sdk_not_pass_user_support), text(guide, R.id.wa_sdk_tv_content));
        guide.findViewById(R.id.wa_sdk_btn_copy_link).performClick();
        assertEquals(HostActivity.class.getName(), nextStarted());
        assertFalse(guide.isShowing());
    }
}
