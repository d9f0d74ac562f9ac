/*
 * Turns a pass query result into a reply for the web page. The base callback adds code, status and
 * msg, and a success reply also carries pass status, subscription status, expiry timestamp and
 * expiry days.
 */
package com.wa.sdk.wa.user.floating;

import com.wa.sdk.user.model.WAPassPlatformInfo;

import org.json.JSONException;
import org.json.JSONObject;

class PassInfoCallback extends WAFloatingWebActivity.JsBridge.ResultCallback {

    // 调用类
    final WAFloatingWebActivity.JsBridge parent;

    PassInfoCallback(WAFloatingWebActivity.JsBridge parent, int code) {
        // ResultCallback is an inner class of JsBridge, so it must be bound to a bridge instance
        // with this qualified super call.
        parent.super(code);
        this.parent = parent;
    }

    @Override
    protected void fillSuccess(JSONObject jo, Object result) throws JSONException {
        fillPassInfo(jo, (WAPassPlatformInfo) result);
    }

    protected void fillPassInfo(JSONObject jo, WAPassPlatformInfo result) throws JSONException {
        jo.put("passStatus", result.getPassStatus());
        jo.put("subscribeStatus", result.getSubscribeStatus());
        jo.put("passExpireTimestamp", result.getPassExpireTimestamp());
        jo.put("passExpireDays", result.getPassExpireDays());
    }
}
