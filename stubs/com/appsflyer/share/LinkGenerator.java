/*
 * Stand-in for the AppsFlyer SDK's invite-link builder (com.appsflyer.share.LinkGenerator), which
 * can't be had here: builds the OneLink invite URL from the template set on AppsFlyerLib, the
 * channel, the campaign and the parameters. With no link-shortening service here, the short link
 * it answers is that long link.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String templateId;
    private String channel;
    private String campaign;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    LinkGenerator(String templateId) {
        this.templateId = templateId;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public String generateLink() {
        Uri.Builder builder = Uri.parse("https://app.onelink.me/" + templateId).buildUpon()
                .appendQueryParameter("pid", "af_app_invites");
        if (null != channel) {
            builder.appendQueryParameter("af_channel", channel);
        }
        if (null != campaign) {
            builder.appendQueryParameter("c", campaign);
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build().toString();
    }

    public void generateLink(Context context, ResponseListener listener) {
        String link = null == templateId ? null : generateLink();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null == link) {
                listener.onResponseError("no OneLink template set");
            } else {
                listener.onResponse(link);
            }
        });
    }
}
