/*
 * Exposes the social component by forwarding invite sharing, invited-count lookups and deep-link
 * handling to the InviteManager singleton. The onActivityResult method always returns false, so
 * activity results are never consumed here.
 */
package com.wa.sdk.wa.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.wa.InviteManager;

import java.util.HashMap;

public class WASdkSocial extends WAISocial {
    @Override
    public void shareInviteLink(Activity activity, int shareType, WACallback<Void> waCallback) {
        // The activity, share type and callback are passed through unchanged.
        InviteManager.getInstance().shareInvite(activity, shareType, waCallback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void getShareFriendsCount(WACallback<Integer> waCallback) {
        InviteManager.getInstance().getInvitedCount(waCallback);
    }
    @Override
    public void handleDeepLink(String deeplink, HashMap<String, String> deferredParams) {
        // Deferred parameters are forwarded as given, including null.
        InviteManager.getInstance().handleSubscribeForDeepLink(deeplink, deferredParams);
    }

}
