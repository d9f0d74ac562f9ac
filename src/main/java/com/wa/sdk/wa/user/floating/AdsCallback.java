/*
 * Relays the interstitial ad's shown event to the web page as a JSON message with code 1002
 * through the bridge it was built with.
 */
package com.wa.sdk.wa.user.floating;

import com.wa.sdk.admob.model.WAAdMobAdsCallback;

import org.json.JSONObject;

class AdsCallback extends WAAdMobAdsCallback {

    // 调用类
    final WAFloatingWebActivity.JsBridge parent;

    AdsCallback(WAFloatingWebActivity.JsBridge parent) {
        this.parent = parent;
    }

    @Override
    public void onAdShowed() {
        parent.sendToJs(jo -> jo.put("code", 1002));
    }
}
