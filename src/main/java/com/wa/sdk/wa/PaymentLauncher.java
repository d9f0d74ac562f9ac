/*
 * Starts a web payment for one pay channel. It builds sorted request parameters and an MD5
 * signature from the SDK properties, opens the do_pay URL through WAUtil.openUrl, logs analytics
 * and a ghw_initiated_payment event, then reports through the callback. Success only means the URL
 * was opened; the purchase's outcome is not known here. The class keeps no state.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.track.model.WAEvent;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class PaymentLauncher {
    /**
     * callback may be null; every report to it is guarded.
     */
    public static void startPayment(WASdkPayChannel waSdkPayChannel, WACallback callback) {
        String extInfo = waSdkPayChannel.getExtInfo();
        String waProductId = waSdkPayChannel.getWaProductId();
        String sku = waSdkPayChannel.getChannelProductId();
        int count = waSdkPayChannel.getGameCurrencyAmount();
        String platform = waSdkPayChannel.getChannelName();
        //设置支付结果并回调
        WAPurchaseResult result = new WAPurchaseResult();
        result.setWAProductId(waProductId);
        result.setExtInfo(TextUtils.isEmpty(extInfo) ? "" : extInfo);
        result.setPlatform(platform);
        result.setVirtualCoinAmount(count);
        result.setSku(sku);

        WASdkProperties p = WASdkProperties.getInstance();
        String channel = p.getChannel();
        final String nickName = p.getGameUserNickname();
        final String pUserName = p.getPlatformUserName();

        // A null or empty extInfo is encoded as "", and the same encoded value goes into the query
        // and the signature.
        String encodeExtInfo = WAUtil.encodeBase64(TextUtils.isEmpty(extInfo) ? "" : extInfo);
        String encodeCollectionInfo = WAUtil.encodeBase64(p.getCollectionInfo());

        // TreeMap keeps keys sorted, so the query string has the same order whatever order the
        // puts run in.
        Map<String, Object> map = new TreeMap<>();
        map.put("sdkVer", WASdkVersion.SDK_VER);
        map.put("sdkType", "android");
        map.put("runPlatform", "android");
        map.put("gamePlatform", "android");
        map.put("appId", p.getSdkAppId());
        map.put("channel", platform);
        map.put("productId", waProductId);
        map.put("userId", p.getUserId());
        map.put("serverId", p.getServerId());
        map.put("gameUserId", p.getGameUserId());
        map.put("nickName", nickName);
        map.put("puserName", pUserName);
        map.put("os", p.getOS());
        map.put("extInfo", encodeExtInfo);
        map.put("clientId", p.getClientId());
        // cpsChannel is added only when non-empty, and the signature appends it under the same
        // check; both must change together.
        if (!TextUtils.isEmpty(channel)) {
            map.put("cpsChannel", channel);
        }
        map.put("collectionInfo", encodeCollectionInfo);

        StringBuilder builder = new StringBuilder();
        // The signature order is fixed and differs from the query's sorted order; the app key
        // appears only here, not in the query, and any change to order or fields changes the
        // digest.
        builder.append(p.getSdkAppId()).append(p.getSdkAppKey()).append(platform).append(p.getClientId()).append(encodeExtInfo)
                .append(waProductId).append(WASdkVersion.SDK_VER).append("android").append(p.getOS())
                .append("android" + "android").append(p.getServerId()).append(p.getGameUserId())
                .append(pUserName).append(p.getUserId());
        if (!TextUtils.isEmpty(channel)) {
            builder.append(channel);
        }
        builder.append(encodeCollectionInfo);
        try {
            // osign is added to the sorted map, so it lands among the other keys in the query.
            map.put("osign", WAUtil.getMD5Hex(builder.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "AghanimPayment", "sign error when do payment:" + LogUtil.getStackTrace(e));
            //回调错误
            result.setCode(400);
            result.setMessage("sign error when do payment:" + LogUtil.getStackTrace(e));
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, e);
            }
            return;
        }
        try {
            Context context = WASdkProperties.getInstance().getApplicationContext();

            String query = HttpRequest.getParamsString(map, true, false);

            // The whole query, including the signature, is appended to the base URL.
            String url = p.getSdkRequestBaseUrl() + "/v10/pay/do_pay.do" + "?" + query;
            String msg = "Open payment url:" + url;

            LogUtil.d(SdkConstants.logTag, "AghanimPayment", msg);
            WAUtil.openUrl(context, url);
            PayAnalytics.getInstance().logPayment(platform, "Purchase", msg);

            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("paymentType", platform);

            new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_payment")
                    .setDefaultEventValues(eventValues)
                    .build().track(context);

            //回调支付实际调起了的结果,这个结果和支付结果没有必然联系
            result.setCode(200);
            result.setMessage("success");
            if (callback != null) {
                callback.onSuccess(result.getCode(), result.getMessage(), result);
            }
        } catch (Exception e) {
            LogUtil.e(SdkConstants.logTag, "AghanimPayment", "open payment error:" + LogUtil.getStackTrace(e));
            //回调错误
            result.setCode(400);
            result.setMessage("open payment error:" + LogUtil.getStackTrace(e));
            PayAnalytics.getInstance().logPayment(platform, "Purchase result", "Pay canceled!" + '\n' + waSdkPayChannel);
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, e);
            }
        }
    }
}
