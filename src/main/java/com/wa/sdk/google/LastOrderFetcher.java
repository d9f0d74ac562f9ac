/*
 * Asks the SDK server for the most recent order tied to a billing purchase. queryLastOrder gathers
 * values from the SDK properties and the purchase and signs them with an MD5 hash of a fixed
 * concatenation that also includes the app key. It then posts them and maps the JSON reply into a
 * LastOrderResult. Every outcome inside the request block, including network and parse errors,
 * comes back as a result object rather than an exception.
 */
package com.wa.sdk.google;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class LastOrderFetcher {

    public LastOrderFetcher() {

    }

    public LastOrderResult queryLastOrder(Purchase purchase) {
        LastOrderResult result = new LastOrderResult();
        // TreeMap keeps the form parameters sorted by key.
        Map<String, String> params = new TreeMap<>();
        String version = SdkVersionInfo.VERSION;
        String osVersion = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String userId = WASdkProperties.getInstance().getUserId();
        if(accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId())){
            userId  = AccountIdHelper.transformAccountId("YOUR_ACCOUNT_ID_KEY", accountIdentifiers.getObfuscatedAccountId());
        }

        // Assumes the purchase has at least one product; only the first one is used, and
        // channelProductId is the same value.
        String productId = purchase.getProducts().get(0);
        String channelProductId = productId;
        String channel = "GOOGLE";
        String sign = "";
        StringBuilder signCodeBuilder = new StringBuilder();
        // The signed string is these values joined in exactly this order, and any reordering
        // changes the hash. "android" appears three times, for sdkType, runPlatform and
        // gamePlatform, and the app key goes into the signature but not into the parameters.
        signCodeBuilder.append(appId)
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(clientId)
                .append(version)
                .append("android")
                .append(osVersion)
                .append("android")
                .append("android")
                .append(userId)
                .append(channelProductId)
                .append(channel);
        try {
            // If MD5 is unavailable, the error is logged and the request still goes out with an
            // empty osign.
            sign = WAUtil.getMD5Hex(signCodeBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTag.TAG, "WAGoogleIab-- query last order request sign error:" + LogUtil.getStackTrace(e));
        }
        params.put("sdkVer", version);
        params.put("sdkType", "android");
        params.put("os", osVersion);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", clientId);
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("channelProductId", channelProductId);
        params.put("channel", channel);
        params.put("osign", sign);
        try {
            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/get_last_order.do";
            HttpResult httpResult = HttpRequest.httpPostRequest(LogTag.TAG, url, params);
            // Only an HTTP 200 reply is parsed; an HTTP 500, for example, yields code 400 and the
            // message "Http request error: 500--" followed by the response message.
            if (200 == httpResult.getResponseCode()) {
                String response = (String) httpResult.getResponseData();
                JSONObject jsonObject = new JSONObject(response);
                // optInt gives 0 when the field is absent, so a reply without a code reports 0.
                // The order fields are filled only when the server code is 200; otherwise they
                // stay null.
                int code = jsonObject.optInt("code");
                result.setCode(code);
                result.setMessage(jsonObject.optString("msg"));
                if (code == 200) {
                    result.setProductName(jsonObject.optString("productName"));
                    result.setDefaultCurrency(jsonObject.optString("defaultCurrency"));
                    result.setDefaultAmountMicro(jsonObject.optLong("defaultAmountMicro"));
                    result.setVirtualCoinAmount(jsonObject.optLong("virtualCoinAmount"));
                    result.setVirtualCurrency(jsonObject.optString("virtualCurrency"));
                    result.setServerId(jsonObject.optString("serverId"));
                    result.setGameUserId(jsonObject.optString("gameUserId"));
                    result.setOrderId(jsonObject.optString("orderId"));
                }
            } else {
                result.setCode(400);
                result.setMessage("Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseMessage());
            }
        } catch (Exception e) {
            // Any exception from the request or the JSON parsing becomes code 400 with the
            // exception's message.
            result.setCode(400);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
