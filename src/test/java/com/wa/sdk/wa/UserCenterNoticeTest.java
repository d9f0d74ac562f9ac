package com.wa.sdk.wa;

import static com.wa.sdk.wa.CustomerCenterTest.text;
import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.social.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterNoticeTest {

    @Test
    public void userCenterNoticeShowsTheIdsToCopyAndNeedsALogin() throws Exception {
        GameSession session = GameSession.start();
        GameSession.Outcome<WAShortUrlResult> outcome = new GameSession.Outcome<>();
        WAUserProxy.showUserCenterNoticeUI(session.activity, outcome);
        assertEquals("error -202 Not login yet", outcome.text);

        session.loginAndEnterGame(0);
        WAUserProxy.showUserCenterNoticeUI(session.activity, outcome);
        Dialog notice = ShadowDialog.getLatestDialog();
        waitFor(() -> notice.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        String userId = WASdkProperties.getInstance().getUserId();
        String code = text(notice, R.id.tv_character_id);
        assertEquals(userId, text(notice, R.id.tv_uid));
        assertEquals(WASdkProperties.getInstance().getClientId(), text(notice, R.id.tv_client_id));
        assertTrue(text(notice, R.id.tv_content).contains(code));

        notice.findViewById(R.id.btn_copy_uid).performClick();
        ClipboardManager clipboard = (ClipboardManager) session.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        notice.findViewById(R.id.ibtn_close).performClick();
        assertEquals("cancel", outcome.text);
    }
}
