/*
 * Turns the system share chooser's broadcast into a one-shot success callback. A caller first runs
 * setupCallback, which clears the static success flag and installs a fresh wrapped callback. When
 * the broadcast arrives, onReceive sets the flag, fires the callback once and drops it. Later
 * broadcasts with no new setup only log a warning.
 */
package com.wa.sdk.wa.social.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACommCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkConstants;

/**
 * 系统分享的回调, 用于判断是否分享成功
 */
public class SysShareBroadcastReceiver extends BroadcastReceiver {


    /**
     * 系统分享是否成功
     */
    public static boolean IsShareSuccess=false;


    /**
     * Static and therefore shared by every receiver instance. It is null when no share is pending
     * or after a callback has fired.
     */
    private static WACallback shareCallback;//分享的回调


    /**
     * Forwards only onSuccess to the wrapped callback. If the wrapped callback is null, the call
     * does nothing.
     */
    private static class ShareCallback extends WACommCallback<Void> {

        private final WACallback<Void> localCallback;

        ShareCallback(WACallback<Void> localCallback) {
            this.localCallback = localCallback;
        }

        @Override
        public void onSuccess(int code, String message, Void data) {
            if(localCallback != null){
                localCallback.onSuccess(code,message,data);
            }
        }
    }

    /***
     * 设置分享回调，提供外部对回调的设置接口，若需要，必须要在分享前设置 ，且设置一次则生效一次
     * @param localCallback 分享结果回调
     */
    public static void setupCallback(WACallback<Void> localCallback) {
        // Resets the flag so that a success from an earlier share is not read as belonging to this
        // one.
        IsShareSuccess=false;
        shareCallback=null;
        shareCallback = new ShareCallback(localCallback);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set even when no callback is pending.
        IsShareSuccess=true;
        // This extra names the app the user chose. It is used only for logging and may be null.
        ComponentName component = intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT");
        if(shareCallback != null){
            LogUtil.d(SdkConstants.logTag , "sys share success. " + component);
            shareCallback.onSuccess(200, "system share success.", null);
            // Clearing the callback makes it fire at most once per setupCallback call.
            shareCallback=null;
        }else{
            LogUtil.w(SdkConstants.logTag , "sys share success no callback. " + component);
        }
    }
}
