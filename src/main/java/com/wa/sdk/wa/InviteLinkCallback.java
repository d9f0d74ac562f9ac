/*
 * Receives the short invite link from the social module's link generator, records a
 * link-generation tracking event, then asks InviteManager to register the invite with the server,
 * passing the link on to a LongLinkCallback. It holds the whole request's context (user ids,
 * deep-link parameters, caller callback, social module, channel and campaign) so the follow-up
 * callbacks can read it. A generation error reaches the caller's callback, if any, as code 400.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACommCallback;
import com.wa.sdk.social.WAISocial;

import java.util.HashMap;

class InviteLinkCallback extends WACommCallback<String> {
    final InviteManager manager;
    final HashMap deepLinkParams;
    final String userId;
    final String serverId;
    final String gameUserId;
    final WACallback callback;
    final WAISocial social;
    final String channel;
    final String campaign;

    InviteLinkCallback(InviteManager manager, HashMap deepLinkParams, String userId, String serverId, String gameUserId, WACallback callback, WAISocial social, String channel, String campaign){
        this.manager = manager;
        this.deepLinkParams = deepLinkParams;
        this.userId = userId;
        this.serverId = serverId;
        this.gameUserId = gameUserId;
        this.callback = callback;
        this.social = social;
        this.channel = channel;
        this.campaign = campaign;
    }

    @Override
    public void onSuccess(int code, String s, String shortLink) {
        InviteTracker.trackInviteLinkGenerate(shortLink, InviteTracker.parseDeepLinkParams(deepLinkParams));
        // The short link is sent as the server's gameUrl; the caller is told of success only once
        // this registration succeeds, in LongLinkCallback.
        manager.createInvite(userId, serverId, gameUserId, shortLink, new LongLinkCallback(this, shortLink));
    }

    @Override
    public void onError(int i, String s, String s1, Throwable throwable) {
        if (this.callback != null)
            this.callback.onError(400
                    , "generateInviteLink failed (" + i + "): " + s, null, null);
    }
}
