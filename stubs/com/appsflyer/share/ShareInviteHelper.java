/*
 * Stand-in for the AppsFlyer SDK's invite helper (com.appsflyer.share.ShareInviteHelper), which
 * can't be had here: hands out link builders for the OneLink template set on AppsFlyerLib and
 * logs the invites as in-app events.
 */
package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class ShareInviteHelper {

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator(AppsFlyerLib.getInstance().getOneLinkTemplate());
    }

    public static void logInvite(Context context, String channel, Map<String, String> parameters) {
        Map<String, Object> values = new HashMap<>(parameters);
        values.put("af_channel", channel);
        AppsFlyerLib.getInstance().logEvent(context, "af_invite", values);
    }
}
