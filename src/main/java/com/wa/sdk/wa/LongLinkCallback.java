/*
 * Handles the server's reply to the invite registration made after a short link is generated. On
 * success it first gives the caller the short link with code 200, then asks the social module for
 * the long form of the same link, which LongLinkResultCallback only tracks. Errors and cancels
 * pass straight to the caller's callback.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

class LongLinkCallback implements WACallback<WAResult> {
    final InviteLinkCallback outer;
    final String shortLink;
    LongLinkCallback(InviteLinkCallback outer, String shortLink){
        this.outer = outer;
        this.shortLink = shortLink;
    }

    @Override
    public void onSuccess(int code, String msg, WAResult result) {
        // An exception in either step is logged and swallowed, so the caller may already have
        // received success when long-link generation fails.
        try {
            if (outer.callback != null)
                outer.callback.onSuccess(200, "generateInviteLink success", shortLink);

            // generate the long link for tracking
            outer.social.generateInviteLinkLong(outer.channel, outer.campaign, outer.deepLinkParams,
                    new LongLinkResultCallback(this));

        } catch (Exception e){
            LogUtil.e(SdkConstants.logTag, "WASdkInvite", "generateInviteLinkLong error:" + LogUtil.getStackTrace(e));
        }
    }

    @Override
    public void onError(int code, String msg, WAResult result, Throwable throwable) {
        WACallback callback = outer.callback;
        if (callback != null)
            callback.onError(code, msg, null, throwable);
    }

    @Override
    public void onCancel() {
        if (outer.callback != null)
            outer.callback.onCancel();
    }
}
