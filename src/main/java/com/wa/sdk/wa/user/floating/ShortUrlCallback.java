/*
 * Adds the character id from a short-URL result to a success reply as "cid", or an empty string
 * when the result is null. Error and cancel replies carry only the base callback's fields.
 */
package com.wa.sdk.wa.user.floating;

import com.wa.sdk.user.model.WAShortUrlResult;

import org.json.JSONException;
import org.json.JSONObject;

class ShortUrlCallback extends WAFloatingWebActivity.JsBridge.ResultCallback {

    // 调用类
    final WAFloatingWebActivity.JsBridge parent;

    ShortUrlCallback(WAFloatingWebActivity.JsBridge parent, int code) {
        parent.super(code);
        this.parent = parent;
    }

    @Override
    protected void fillSuccess(JSONObject jo, Object result) throws JSONException {
        fillShortUrl(jo, (WAShortUrlResult) result);
    }

    protected void fillShortUrl(JSONObject jo, WAShortUrlResult result) throws JSONException {
        jo.put("cid", result != null ? result.getCharacterId() : "");
    }
}
