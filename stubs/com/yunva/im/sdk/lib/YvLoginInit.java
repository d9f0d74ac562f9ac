package com.yunva.im.sdk.lib;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Yunva IM SDK's start-up hook (the voice chat SDK and its servers can't be had
 * here): keeps the context.
 */
public class YvLoginInit {

    public static Context context;

    public static void initApplicationOnCreate(Application application, String appId) {
        if (context == null) {
            context = application;
        }
    }
}
