/*
 * Records the long link next to its short link in a tracking event; only success is handled here.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACommCallback;

class LongLinkResultCallback extends WACommCallback<String>{
    final LongLinkCallback outer;
    LongLinkResultCallback(LongLinkCallback outer){
        this.outer = outer;
    }

    @Override
    public void onSuccess(int i, String s, String longLink) {
        InviteTracker.trackInviteLinkLong(outer.shortLink, longLink);
    }
}
