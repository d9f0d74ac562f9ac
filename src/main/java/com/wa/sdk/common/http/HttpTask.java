package com.wa.sdk.common.http;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkVersion;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * POSTs signed parameters to a path of the SDK's server and hands the callback a WAResult whose
 * data is the answer's JSON. The answer's "code" and "msg" become the result's: code 200 calls
 * onSuccess, any other code onError. A server that can't be reached gives -402, an answer that
 * isn't JSON 500.
 */
public class HttpTask extends AsyncTask<Void, Void, WAResult<JSONObject>> {

    private static final String TAG = "WA_INTERFACE_5.3.0";

    private final String mPath;
    private final HashMap<String, Object> mParams;
    private final WACallback mCallback;
    private Exception mException;

    public HttpTask(String relativePath, HashMap<String, Object> params, WACallback callback) {
        mPath = relativePath;
        mParams = params;
        mCallback = callback;
    }

    /**
     * params (may be null) with the SDK's common parameters and the "osign" that signs them all.
     */
    public static HashMap<String, Object> getRequestParams(Map<String, ?> params) {
        return getRequestParams(params, params == null ? 0 : params.size());
    }

    /**
     * params (may be null) with the SDK's common parameters appId, clientId, os and sdkVer, and
     * "osign": the MD5 of appId, app key, sdkVer and clientId followed by the first signCount of
     * params' values in their order.
     */
    public static HashMap<String, Object> getRequestParams(Map<String, ?> params, int signCount) {
        WASdkProperties properties = WASdkProperties.getInstance();
        HashMap<String, Object> requestParams = new HashMap<>();
        if (params != null) {
            requestParams.putAll(params);
        }
        requestParams.put("appId", properties.getSdkAppId());
        requestParams.put("clientId", properties.getClientId());
        requestParams.put("os", properties.getOS());
        requestParams.put("sdkVer", WASdkVersion.SDK_VER);

        StringBuilder sign = new StringBuilder()
                .append(properties.getSdkAppId())
                .append(properties.getSdkAppKey())
                .append(WASdkVersion.SDK_VER)
                .append(properties.getClientId());
        if (params != null) {
            Iterator<?> values = params.values().iterator();
            for (int i = 0; i < signCount && values.hasNext(); i++) {
                sign.append(values.next());
            }
        }
        try {
            requestParams.put("osign", WAUtil.getMD5Hex(sign.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "HttpTask", "sign error: " + LogUtil.getStackTrace(e));
        }
        return requestParams;
    }

    @Override
    protected WAResult<JSONObject> doInBackground(Void... voids) {
        WAResult<JSONObject> result = new WAResult<>();
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(TAG,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl() + mPath, mParams);
            if (httpResult.getResponseCode() != 200) {
                result.setCode(httpResult.getResponseCode());
                result.setMessage("Http request error: " + httpResult.getResponseCode() + " " + httpResult.getResponseMessage());
                return result;
            }
            JSONObject json = new JSONObject(httpResult.getResponseData());
            result.setCode(json.optInt("code"));
            result.setMessage(json.optString("msg"));
            result.setData(json);
        } catch (IOException e) {
            mException = e;
            result.setCode(-402);
            result.setMessage("Network error");
        } catch (JSONException e) {
            mException = e;
            result.setCode(500);
            result.setMessage("Server error");
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(WAResult<JSONObject> result) {
        if (mCallback == null) {
            return;
        }
        if (result.getCode() == 200) {
            mCallback.onSuccess(result.getCode(), result.getMessage(), result);
        } else {
            mCallback.onError(result.getCode(), result.getMessage(), result, mException);
        }
    }
}
