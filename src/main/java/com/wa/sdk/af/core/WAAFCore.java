/*
 * Connects the AppsFlyer tracking module to the SDK core lifecycle. initialize sets the shared
 * version and log tag, then has the AfTrackManager singleton read manifest settings and configure
 * AppsFlyer with the application context, and then applies the SDK-wide debug flag. If the
 * component factory returns an HMS core component, its advertising-id lookup starts, and the
 * returned value is handed to AppsFlyer asynchronously. setDebugMode forwards later debug changes
 * to the same singleton.
 */
package com.wa.sdk.af.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.af.AfConstants;
import com.wa.sdk.af.track.AfTrackManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;

public class WAAFCore extends WAICore {
    @Override
    public void initialize(Activity activity) {
        AfConstants.version = "5.0.0_APPSFLYER5.0.0";
        // The tag is built from the version just assigned, so these two lines must stay in this
        // order. AfTrackManager's log calls read this tag.
        AfConstants.tag = "WASDK_" + AfConstants.version;
        AfTrackManager trackManager = AfTrackManager.getInstance();
        Context context = activity.getApplicationContext();
        trackManager.initAppsFlyer(context);
        trackManager.setDebugMode(WASdkProperties.getInstance().isDebugMode());

        // Pass the Huawei OAID to AppsFlyer when the HMS core component is available
        WAICore hmsCore = (WAICore) WAComponentFactory.createComponent("HUAWEI_HMS", "CORE");
        // When the factory returns no component, the OAID step is skipped.
        if (hmsCore != null) {
            hmsCore.getHWAdvertisingId(activity, new WACallback<String>() {
                public void setOaidData(int code, String msg, String data) {
                    LogUtil.d(AfConstants.tag, " AppsFlyerLib.getInstance().setOaidData=" + data);
                    AppsFlyerLib.getInstance().setOaidData(data);
                    Log.d("WASDK", "AppsFlyer setOaidData success. " + data);
                }

                @Override
                public void onCancel() {
                    Log.d("WASDK", "AppsFlyer setOaidData cancel.");
                }

                @Override
                public void onError(int code, String msg, String data, Throwable throwable) {
                    logSetOaidDataError(code, msg, data, throwable);
                }

                @Override
                public void onSuccess(int code, String msg, String data) {
                    // Success is routed through setOaidData, which logs the id and hands it to
                    // AppsFlyer exactly as received.
                    setOaidData(code, msg, data);
                }

                public void logSetOaidDataError(int code, String msg, String data, Throwable throwable) {
                    Log.d("WASDK", "AppsFlyer setOaidData error. code: " + code + " msg:" + msg + " result:" + data + " throwable:" + throwable);
                }
            });
        }
    }

    @Override
    public void setDebugMode(boolean enable) {
        AfTrackManager trackManager = AfTrackManager.getInstance();
        trackManager.setDebugMode(enable);
    }
}
