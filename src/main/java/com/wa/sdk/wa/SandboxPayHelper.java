/*
 * Runs a sandbox payment. It gathers user, game and device fields from WASdkProperties, signs them
 * with an MD5 digest of a fixed concatenation that includes the app key, and posts them to the pay
 * endpoint through WAExecutor. The reply body is sorted by substring markers into success, failure
 * or unknown. callback.onSuccess is called only on success and onError on every other outcome. A
 * ghw_initiated_payment event is tracked as soon as the request is queued, whatever its outcome.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.track.model.WAEvent;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class SandboxPayHelper {

    public static void startSandboxPay(Context context, WASdkPayChannel waChannel, String extInfo, final WACallback callback) {
        LogUtil.d(SdkConstants.logTag, "start call sandbox pay ...");
        WASdkProperties sdkProperties = WASdkProperties.getInstance();
        String serverId = sdkProperties.getServerId();
        String gameUserId = sdkProperties.getGameUserId();
        // In debug mode a missing server-entry or role-creation event only shows a tip; the
        // payment still goes ahead.
        if(WACPHelper.isDebugMode()) {
            if(!sdkProperties.isGameInfoValid()) {
                WACPHelper.tipsDebug("请先接入 <进服> 和 <创角> 事件，再进行支付测试");
            }
        }
        JSONObject jsonCollectionInfo = new JSONObject();
        String strCollectionInfo = "";
        if (TextUtils.isEmpty(strCollectionInfo)) {
            strCollectionInfo = "";
        }
        strCollectionInfo = WAUtil.encodeBase64(strCollectionInfo);
        String encodeExtInfo = "";
        if(!TextUtils.isEmpty(extInfo)) {
            encodeExtInfo = extInfo;
        }
        // The caller's extInfo is Base64-encoded, and null or empty input is first replaced by an
        // empty string so encoding never sees null.
        encodeExtInfo = WAUtil.encodeBase64(encodeExtInfo);
        String encodeCollectionInfo = WAUtil.encodeBase64(sdkProperties.getCollectionInfo());
        final HashMap<String, Object> params = new HashMap<>();
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("sdkType", "android");
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("appId", sdkProperties.getSdkAppId());
        params.put("channel", "WA_SANDBOX");
        params.put("productId", waChannel.getWaProductId());
        params.put("userId", sdkProperties.getUserId());
        params.put("serverId", serverId);
        params.put("gameUserId", gameUserId);
        params.put("nickName", sdkProperties.getGameUserNickname());
        params.put("puserName", sdkProperties.getPlatformUserName());
        params.put("os", sdkProperties.getOS());
        params.put("clientId", sdkProperties.getClientId());
        String channel = sdkProperties.getChannel();
        if (!StringUtil.isEmpty(channel)) {
            params.put("cpsChannel", channel);
        }
        if(!TextUtils.isEmpty(strCollectionInfo)) {
            params.put("extra", strCollectionInfo);
        }
        // The order of appends defines the signed string, so reordering, adding or dropping a part
        // changes the digest. The app key goes into the signature but is never sent as a
        // parameter.
        StringBuilder sign = new StringBuilder();
        sign.append(sdkProperties.getSdkAppId());
        sign.append(sdkProperties.getSdkAppKey());
        sign.append("WA_SANDBOX");
        sign.append(sdkProperties.getClientId());
        sign.append(encodeExtInfo);
        sign.append(waChannel.getWaProductId());
        sign.append(WASdkVersion.SDK_VER);
        sign.append("android");
        sign.append(sdkProperties.getOS());
        sign.append("androidandroid");
        sign.append(serverId);
        sign.append(gameUserId);
        sign.append(sdkProperties.getPlatformUserName());
        sign.append(sdkProperties.getUserId());
        // The channel is signed only when it is non-empty, in step with cpsChannel being sent only
        // in that case.
        if (!StringUtil.isEmpty(channel)) {
            sign.append(channel);
        }
        sign.append(encodeCollectionInfo);
        if (!TextUtils.isEmpty(strCollectionInfo)) {
            sign.append(strCollectionInfo);
        }
        try {
            // If MD5 is unavailable the method returns before queueing anything, and the callback
            // is never called.
            params.put("osign", WAUtil.getMD5Hex(sign.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.logTag, "sign error when do payment:" + LogUtil.getStackTrace(e));
            return;
        }
        // The signature uses the Base64 forms; URL encoding is applied afterwards, only to the
        // values sent.
        params.put("collectionInfo", WAUtil.encodeURL(encodeCollectionInfo));
        params.put("extInfo", WAUtil.encodeURL(encodeExtInfo));
        // The result is filled with product details up front; the task below then sets only the
        // code and message before passing it to the callback.
        final WAPurchaseResult payResult = new WAPurchaseResult();
        payResult.setWAProductId(waChannel.getWaProductId());
        payResult.setExtInfo(!StringUtil.isEmpty(extInfo)?extInfo:"");
        payResult.setPlatform("WA_SANDBOX");
        payResult.setVirtualCoinAmount(waChannel.getGameCurrencyAmount());
        payResult.setSku(waChannel.getChannelProductId());

        // The network call and both callbacks run inside this executor task, not directly in
        // startSandboxPay.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            public void run() {
                String requestUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v10/pay/do_pay.do";

                try {
                    String paramString = HttpRequest.getParamsString(params, false, false);
                    // All parameters travel in the query string of the POST URL.
                    HttpResult<String> result = HttpRequest.httpPostRequest(SdkConstants.logTag, requestUrl + "?" + paramString, null);

                    String responseData = result.getResponseData();
                    final int responseCode = result.getResponseCode();
                    final String responseMsg = result.getResponseMessage();
                    // Both 200 and 302 count as a reply whose body must be inspected; any other
                    // status is an HTTP failure.
                    if (200 == responseCode || 302 == responseCode) {
                        if (TextUtils.isEmpty(responseData)) {
                            payResult.setCode(400);
                            payResult.setMessage("Payment Failure. Response data is empty." + responseData);
                        } else if (responseData.contains("continue_to_game") || responseData.contains("success.do")) {
                            payResult.setCode(200);
                            payResult.setMessage("Payment Successful.");

                            if (callback != null)
                                callback.onSuccess(payResult.getCode(), payResult.getMessage(), payResult);
                            return;
                        } else if (responseData.contains("payment_failed") || responseData.contains("failure.do")) {
                            payResult.setCode(400);
                            payResult.setMessage("Payment Failed.");

                            // Text after "ip=" is cut at "</span" for a payment_failed page and at
                            // "&" otherwise. For "...ip=A&x" the toast names "A".
                            String[] ipindexArray = responseData.split("ip=");
                            if (ipindexArray.length > 1) {
                                String nextItemSplit = (responseData.contains("payment_failed")) ? "</span" : "&";
                                String[] errMsg = ipindexArray[1].split(nextItemSplit);
                                String remoteIp = errMsg[0];

                                ToastUtils.showLongToast("请联系运营添加IP(" + remoteIp + ")到白名单");
                                payResult.setMessage("Payment Failed. Please contact Operations to add the IP (" + remoteIp + ") to the whitelist.");
                            } else {
                                try {
                                    // Take the errorMsg query parameter from the first link of the failure page
                                    Pattern p = Pattern.compile("href=\"([^\"]*)\"");
                                    Matcher m = p.matcher(responseData);
                                    // Only the first link is examined. With no errorMsg in it, or
                                    // if parsing throws, the message stays "Payment Failed.".
                                    if (m.find()) {
                                        String href = m.group(1);
                                        String errorMsg = Uri.parse(href).getQueryParameter("errorMsg");
                                        if(errorMsg != null){
                                            errorMsg = URLDecoder.decode(errorMsg, "UTF-8");
                                            payResult.setMessage("Payment Failed. errorMsg: " + errorMsg);
                                            ToastUtils.showLongToast("沙盒支付失败："+ errorMsg);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // A 200 or 302 body with none of the known markers gets code -1.
                            payResult.setCode(-1);
                            payResult.setMessage("Payment Failed: Unknown Error");
                        }

                    } else {
                        payResult.setCode(400);
                        payResult.setMessage("Payment Failure. Http error (" + responseCode + ") :" + responseMsg);
                    }

                } catch (IOException e) {
                    payResult.setCode(-402);
                    payResult.setMessage("Payment Failure. Network error:" + e.getMessage());
                    LogUtil.e(SdkConstants.logTag, requestUrl + " IOException:" + LogUtil.getStackTrace(e));
                } catch (Exception e) {
                    payResult.setCode(400);
                    payResult.setMessage("Payment Failure. Exception:" + e);
                    LogUtil.e(SdkConstants.logTag, requestUrl + " http exception:" + LogUtil.getStackTrace(e));
                }

                // Every path that did not return on success ends here, including failure pages
                // sent with 200 or 302.
                if (callback != null)
                    callback.onError(payResult.getCode(), payResult.getMessage(), payResult,null);

            }
        });
        // track
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_initiated_payment")
                .addDefaultEventValue("paymentType","WA_SANDBOX")
                .build();
        // Tracked on the calling thread right after queueing, before the payment result is known.
        event.track(context);
    }
}
