package com.wa.sdk.fb.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.social.invite.FacebookInviteReward;
import com.wa.sdk.social.WAISocial;

import java.util.Collection;

/**
 * Stand-in for the SDK's Facebook social module (the FACEBOOK / SOC component; Facebook can't be
 * had here): a link is shared through a plain dialog that shows what would be posted; the invite
 * rewards go through the SDK's FacebookInviteReward.
 */
public class WAFBSocial extends WAISocial {

    private final FacebookInviteReward inviteReward = new FacebookInviteReward();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void shareLink(Activity activity, String message, String link, String quote, WACallback<Void> callback) {
        new AlertDialog.Builder(activity)
                .setTitle("Share on Facebook")
                .setMessage(message + "\n" + link + "\n" + quote)
                .setPositiveButton("Post", (dialog, which) -> {
                    if (callback != null) {
                        callback.onSuccess(200, "Facebook share success", null);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    @Override
    public void createInviteRecord(String users, Collection<String> inviteCodes, WACallback<WAResult> callback) {
        inviteReward.createInviteRecord(users, inviteCodes, callback);
    }

    @Override
    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
        inviteReward.claimInstallReward(activity, callback);
    }

    @Override
    public void inviteEventReward(String eventName, WACallback<WAResult> callback) {
        inviteReward.grantInviteEventReward(eventName, callback);
    }
}
