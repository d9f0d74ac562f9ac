/*
 * Sends the shared-friends count to the web page under the key "count". A success reply carries
 * the real number, while error and cancel replies carry -1, so every reply has the key alongside
 * the base code, status and msg fields.
 */
package com.wa.sdk.wa.user.floating;

import org.json.JSONException;
import org.json.JSONObject;

class ShareCountCallback extends WAFloatingWebActivity.JsBridge.ResultCallback {

    // 调用类
    final WAFloatingWebActivity.JsBridge parent;

    ShareCountCallback(WAFloatingWebActivity.JsBridge parent, int code) {
        parent.super(code);
        this.parent = parent;
    }

    @Override
    protected void fillSuccess(JSONObject jo, Object result) throws JSONException {
        fillCount(jo, (Integer) result);
    }

    @Override
    protected void fillError(JSONObject jo) throws JSONException {
        jo.put("count", -1);
    }

    protected void fillCount(JSONObject jo, Integer result) throws JSONException {
        jo.put("count", result.intValue());
    }

    @Override
    protected void fillCancel(JSONObject jo) throws JSONException {
        jo.put("count", -1);
    }
}
