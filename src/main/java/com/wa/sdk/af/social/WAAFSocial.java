/*
 * Implements the social invite interface by delegating short and long invite link generation to
 * the AfSocialApi singleton, passing the caller's callback straight through.
 */
package com.wa.sdk.af.social;

import android.content.Intent;

import com.wa.sdk.af.AfSocialApi;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.WAISocial;

import java.util.HashMap;

public class WAAFSocial extends WAISocial {

    @Override
    public void generateInviteLink(String userId, String msg, HashMap<String, String> extMap, WACallback<String> callback) {
        AfSocialApi.getInstance().generateLink(userId, msg, extMap, callback);
    }

    @Override
    public void generateInviteLinkLong(String userId, String msg,HashMap<String, String> extMap, WACallback<String> callback) {
        AfSocialApi.getInstance().generateLinkLong(userId, msg, extMap, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is reported as unhandled.
        return false;
    }

}
