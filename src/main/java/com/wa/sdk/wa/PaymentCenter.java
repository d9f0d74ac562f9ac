/*
 * Obtains a short link from the /v3/link/recharge_center.do endpoint and presents it as either a
 * payment center page or a user center link. openPaymentCenter picks the browser path or the
 * dialog path from an online client parameter. Both paths end in requestShortLink with type 2,
 * which posts login and game-user fields through HttpTask and turns the JSON reply into a
 * WAShortUrlResult for the caller's callback. requestUserCenterLink makes the same request with
 * type 1 after its own open and login checks. Failed requests may refresh the token or repeat,
 * bounded by the retryCount field shared by every call on one instance.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Responsible for request URL link
 */
public class PaymentCenter {
    /**
     * requestShortLink raises this by one per request, and only exhaustRetries assigns it, to 3.
     * On a fresh instance with no token refresh, a first failure leaves it at 1 and a second at 2,
     * so the third failure finds 3 and reports onError, giving three attempts in all.
     */
    private int retryCount = 0;
    /**
     * Start the payment center browser
     * @param activity Activity
     * @param channel WAChannel
     * @param ext game extInfo
     */
    public void startBrowserPayment(Activity activity, WASdkPayChannel channel, String ext){
        // The loading dialog covers the request and is dismissed in each of the success, cancel
        // and error handlers.
        LoadingDialog fullScreenDialog = LoadingDialog.showLoadingDialog(activity, "");
        // With retryCount at 3, the request below raises it to 4, so on this path onLinkFailure
        // never takes its plain-retry branch; a failure goes to refreshToken or straight to
        // onError.
        exhaustRetries();
        requestShortLink(channel, ext, 2, new WACallback() {
            @Override
            public void onSuccess(int resCode, String resMessage, Object data) {
                openShortUrl(resCode, resMessage, (WAShortUrlResult) data);
            }

            @Override
            public void onCancel() {
                fullScreenDialog.dismiss();
                ToastUtils.showShortToast("pay cancel.");
            }

            @Override
            public void onError(int resCode, String resMsg, Object data, Throwable error) {
                showPayError(resCode, resMsg, (WAShortUrlResult) data, error);
            }

            public void openShortUrl(int resCode, String resMessage, WAShortUrlResult result) {
                fullScreenDialog.dismiss();
                // The short URL is the empty string when the reply had no shortUrl field, and it
                // is opened as is.
                String shortUrl = result.getShortUrl();
                WAUtil.openUrl(activity, shortUrl);
            }

            public void showPayError(int resCode, String resMsg, WAShortUrlResult result, Throwable error) {
                fullScreenDialog.dismiss();
                ToastUtils.showShortToast("pay error. " + resCode + ", " + resMsg);
            }
        });
    }

    /**
     * Show the payment center dialog
     * @param activity Activity
     * @param channel WAChannel
     * @param ext game extInfo
     */
    public void showPaymentCenterDialog(Activity activity, WASdkPayChannel channel, String ext) {
        final android.app.Dialog dialog = new android.app.Dialog(activity, R.style.WAActivityTheme);
        View customView = View.inflate(activity, R.layout.wa_sdk_layout_payment_center_dialog, null);
        TextView tvPaymentCenterUrl = customView.findViewById(R.id.tv_payment_center_url);
        Button copyButton = customView.findViewById(R.id.btn_copy_payment_center_url);
        ImageButton btnClose = customView.findViewById(R.id.ibtn_payment_center_close);
        // init copy button
        copyButton.setEnabled(false);
        // The copy button stays disabled, with the disabled colour, until showShortUrl enables it
        // when a link arrives.
        copyButton.setBackgroundResource(R.color.wa_sdk_user_manager_btn_disable_color);
        // Copies whatever the text view shows at click time, which is the short URL after a
        // successful request.
        copyButton.setOnClickListener(v -> WAUtil.copyText(activity, tvPaymentCenterUrl.getText().toString()));
        btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(customView);
        Window dialogWindow = dialog.getWindow();
        // getWindow can return null, and in that case the dialog keeps its default size instead of
        // filling the screen.
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        // The dialog is shown before the link request starts, so it is visible before the URL is
        // set.
        dialog.show();

        loadPaymentLinkIntoDialog(activity, channel, ext, tvPaymentCenterUrl, copyButton);
    }

    /**
     * Go to the payment center, based on clientParams: rechargeCenterPayMethod
     * @param activity Activity
     * @param channel WAChannel
     * @param ext game extInfo
     */
    public void openPaymentCenter(Activity activity, WASdkPayChannel channel, String ext) {
        // decide what way to open the payment center
        int payCenterPaymentMethod = WASdkOnlineParameter.getInstance().getClientParameter().getRechargeCenterPayMethod();
        // 1 open the browser
        if (payCenterPaymentMethod == 1) {
            startBrowserPayment(activity, channel, ext);
        } else { // otherwise open the dialog
            showPaymentCenterDialog(activity, channel, ext);
        }
        // Reached on both paths once the chosen path returns.
        PaymentReportManager.getInstance().scheduleDelayedReport();
    }


    /**
     * On success, fills the dialog's URL view and enables its copy button. On error, only a toast
     * is shown and the button stays disabled. A cancel changes nothing.
     */
    private void loadPaymentLinkIntoDialog(Activity activity, WASdkPayChannel channel, String ext, TextView urlTextView, Button copyTextView) {
        requestShortLink(channel, ext, 2, new WACallback() {
            @Override
            public void onSuccess(int resCode, String resMessage, Object data) {
                showShortUrl(resCode, resMessage, (WAShortUrlResult) data);
            }

            @Override
            public void onError(int resCode, String resMsg, Object data, Throwable error) {
                showLinkError(resCode, resMsg, (WAShortUrlResult) data, error);
            }

            @Override
            public void onCancel() {
            }

            public void showShortUrl(int resCode, String resMessage, WAShortUrlResult result) {
                if (urlTextView != null) {
                    urlTextView.setText(result.getShortUrl());
                }
                if (copyTextView != null) {
                    copyTextView.setEnabled(true);
                    copyTextView.setBackgroundResource(R.drawable.wa_sdk_selector_user_notice_copy_btn_bg);
                }
            }

            public void showLinkError(int resCode, String resMsg, WAShortUrlResult result, Throwable error) {
                ToastUtils.showShortToast(activity, "create pay link error");
            }

        });
    }
    /**
     * Request user center link
     * 1 user center
     * @param callback request result callback
     */
    public void requestUserCenterLink(WACallback callback) {
        // Determine if user center is open
        int status = WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatusV2();
        // A status of 0 is reported as error 4059 without any request, and every other value goes
        // on to the login check.
        if (status == 0) {
            WAShortUrlResult result = new WAShortUrlResult(4059, "User Center Close");
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, null);
            }
            return;
        }
        // Only a logged-in user can request the user center link
        if (WASdkProperties.getInstance().isLogin()) {
            // Type 1 skips the productId and extInfo block, so a null channel and a null ext are
            // accepted here.
            requestShortLink(null, null, 1, callback);
        } else {
            WAShortUrlResult result = new WAShortUrlResult(-202, "Not login yet");
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, null);
                return;
            }
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    public PaymentCenter exhaustRetries() {
        this.retryCount = 3;
        return this;
    }

    /**
     * 请求接口获取URL
     * @param waChannel WaChannel
     * @param ext 游戏的额外信息
     * @param type 请求类型，1-用户中心 2-支付中心
     * @param callback 请求回调
     */
    private void requestShortLink(WASdkPayChannel waChannel, String ext, int type, WACallback callback) {
        ++retryCount;
        WASdkProperties properties = WASdkProperties.getInstance();
        String token = WASdkLogin.getInstance().getLoginSession().getToken();
        String userId = properties.getUserId();
        String serverId = properties.getServerId();
        String gameUserId = properties.getGameUserId();
        String nickname = properties.getGameUserNickname();
        // The LinkedHashMap keeps fields in insertion order: ghwToken, userId, type, then the
        // three payment fields when type is 2, then serverId, gameUserId and nickName.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ghwToken", token);
        params.put("userId", userId);
        params.put("type", type);
        // if type is 2, payment center need productId & extInfo
        if (type == 2) {
            // Type 2 requires a non-null waChannel, because its product id is read here. ext is
            // sent as an empty string when null or empty and Base64 encoded otherwise.
            params.put("productId", waChannel.getWaProductId());
            params.put("extInfo", TextUtils.isEmpty(ext) ? "" : WAUtil.encodeBase64(ext));
            params.put("paymentCenterInApp", 1);
        }
        params.put("serverId", serverId);
        params.put("gameUserId", gameUserId);
        params.put("nickName", nickname);

        String path = "/v3/link/recharge_center.do";
        // The inner callback turns HttpTask's WAResult into a WAShortUrlResult on success. On
        // failure it routes through token refresh and retry before the caller's callback is told.
        new HttpTask(path, HttpTask.getRequestParams(params), new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                onLinkResult(code, message, (WAResult) data);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, Object data, Throwable error) {
                onLinkFailure(code, message, (WAResult) data, error);
            }

            /**
             * Request Success Callback
             * @param code result code
             * @param message result message
             * @param result result data
             */
            public void onLinkResult(int code, String message, WAResult result) {
                // Missing reply fields become empty strings through optString. randomCode is
                // stored as the character id, and userId is the value read when the request was
                // built.
                JSONObject jsonObject = (JSONObject) result.getData();
                String shortUrl = jsonObject.optString("shortUrl", "");
                String randomCode = jsonObject.optString("randomCode", "");
                String userCenterInfo = jsonObject.optString("userCenterInfo", "");
                WAShortUrlResult res = new WAShortUrlResult();
                res.setCode(code);
                res.setMessage(message);
                res.setUid(userId);
                res.setInfo(userCenterInfo);
                res.setShortUrl(shortUrl);
                res.setCharacterId(randomCode);
                if (callback != null) {
                    callback.onSuccess(code, message, res);
                }
            }

            public void onLinkFailure(int code, String message, WAResult result, Throwable error) {
                // refreshToken is handed the caller's callback and a lambda that reissues this
                // same request. Only a false return leads to the plain retry or to onError, which
                // carries the original code and message but no data.
                if (!WASdkLogin.getInstance().refreshToken(result.getCode(), callback, () -> requestShortLink(waChannel, ext, type, callback))) {
                    if (retryCount < 3) {
                        requestShortLink(waChannel, ext, type, callback);
                    } else {
                        if (callback != null) {
                            callback.onError(code, message, null, null);
                        }
                    }
                }
            }

        }).execute();
    }
}
