/*
 * Fetches the logged-in user's pass status from the server and turns it into a pass guide dialog,
 * which may carry a guide link. showPassGuide is the entry point: unless the online guide mode is
 * 2, it shows a loading dialog and calls checkPassStatus. That method runs queryPassInfo and, when
 * the mode is 1, also runs loadPassUrl. Results flow back as a two-element String array holding
 * the pass flag text and the link, which showPassGuide hands to PassUserGuideDialog. The guide
 * mode is read from the online client parameters each time it is needed, and one shared instance
 * is reached through getInstance.
 */
package com.wa.sdk.wa;

import android.app.Activity;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAPassPlatformInfo;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Singleton.
 */
public class PassInfoManager {

    /**
     * Private so the holder class below creates the only instance.
     */
    private PassInfoManager() {
    }

    /**
     * Turns the pass info into a String array of the form {passFlag, url}. initListener is called
     * without a null check, so callers must pass a non-null listener. Errors reach the listener
     * with null data.
     */
    private void checkPassStatus(final WACallback initListener) {
        queryPassInfo(new WACallback<WAPassPlatformInfo>() {
            @Override
            public void onSuccess(int code, String message, WAPassPlatformInfo data) {
                // passFlag is true only for passStatus 1. For example, status 1 becomes "true",
                // while 0 or 2 become "false". data is not null here, because queryPassInfo builds
                // a new WAPassPlatformInfo for each success.
                final boolean passFlag = data.getPassStatus() == 1;
                // Only mode 1 needs a guide link, so only mode 1 pays for the extra link request.
                if (PassInfoManager.this.getPassGuideMode2() == 1) {
                    loadPassUrl(passFlag, initListener);
                } else {
                    // The empty second element means no guide link, so the dialog gets an empty
                    // URL.
                    initListener.onSuccess(200, "success", new String[]{Boolean.toString(passFlag), ""});
                }
            }

            @Override
            public void onCancel() {
                initListener.onCancel();
            }

            @Override
            public void onError(int code, String message, WAPassPlatformInfo data, Throwable throwable) {
                initListener.onError(code, message, null, throwable);
            }
        });
    }

    /**
     * Reads the online parameter on every call, so a value refreshed at runtime is picked up at
     * the next use.
     */
    public int getPassGuideMode2() {
        return WASdkOnlineParameter.getInstance().getClientParameter().getPassGuideMode();
    }


    /**
     * Posts gameId, token and userId to the pass_info endpoint and maps the reply into a
     * WAPassPlatformInfo. callback may be null; each branch checks it before use. Without a login,
     * no request is made and the callback gets error 400 with an empty info object.
     */
    public void queryPassInfo(final WACallback callback) {
        WASdkProperties waSdkProperties = WASdkProperties.getInstance();
        if (!waSdkProperties.isLogin()) {
            if (callback != null)
                callback.onError(400, "user not login", new WAPassPlatformInfo(), null);
            LogUtil.e(SdkConstants.logTag, "user not login");
            return;
        }

        // LinkedHashMap keeps the parameters in insertion order when HttpTask.getRequestParams
        // builds the request.
        final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("gameId", waSdkProperties.getSdkAppId());
        params.put("ghwToken", WASdkLogin.getInstance().getLoginSession().getToken());
        params.put("userId", waSdkProperties.getUserId());
        final HttpTask httpTask = new HttpTask("/v1/game/user/pass_info.do", HttpTask.getRequestParams(params), new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult data) {
                // Missing numeric fields default to 0, so an empty reply yields passStatus 0,
                // which checkPassStatus treats as no pass.
                JSONObject userWallet = (JSONObject) data.getData();
                String passPlatform = userWallet.optString("passPlatform");
                int passStatus = userWallet.optInt("passStatus", 0);
                int subscribeStatus = userWallet.optInt("subscribeStatus", 0);
                long passExpireTimestamp = userWallet.optLong("passExpireTimestamp", 0);
                int passExpireDays = userWallet.optInt("passExpireDays", 0);
                WAPassPlatformInfo passInfo = new WAPassPlatformInfo();
                passInfo.setPassStatus(passStatus);
                passInfo.setSubscribeStatus(subscribeStatus);
                passInfo.setPassExpireTimestamp(passExpireTimestamp);
                passInfo.setPassExpireDays(passExpireDays);
                if (callback != null)
                    callback.onSuccess(code, message, passInfo);
            }

            @Override
            public void onCancel() {
                if (callback != null)
                    callback.onCancel();
            }

            @Override
            public void onError(int code, String message, WAResult data, Throwable throwable) {
                // An empty info object is passed instead of null, so onError receivers can read
                // fields without a null check.
                if (callback != null)
                    callback.onError(code, message, new WAPassPlatformInfo(), throwable);
            }
        });
        httpTask.execute();
    }

    /**
     * Mode 2 turns the feature off and reports error 400 without any network call. Otherwise the
     * loading dialog stays up until one of the three outcomes below, and each outcome dismisses
     * it. initListener may be null here; it is checked on cancel and error, and passed to the
     * dialog on success.
     */
    public void showPassGuide(Activity context, WACallback initListener) {

        final int guideMode = getPassGuideMode2();
        if (guideMode == 2) {
            LogUtil.w(SdkConstants.logTag, "showPassUserGuide function close");
            if (initListener != null)
                initListener.onError(400, "function close", null, null);
            return;
        }

        final LoadingDialog dialog = LoadingDialog.showLoadingDialog(context, "");

        checkPassStatus(new WACallback<String[]>() {
            @Override
            public void onSuccess(int code, String message, String[] data) {
                dialog.dismiss();
                // data[0] holds Boolean.toString output, so parseBoolean restores the flag
                // exactly; data[1] is either the guide link or "".
                String passFlagArray = data[0];
                String guideUrl = data[1];
                // The guide mode is read again here, not taken from guideMode, so the dialog sees
                // the value current when the reply arrives.
                new PassUserGuideDialog(context, getPassGuideMode2(), Boolean.parseBoolean(passFlagArray), guideUrl, initListener).show();
            }

            @Override
            public void onCancel() {
                if (initListener != null)
                    initListener.onCancel();
                dialog.dismiss();
            }

            @Override
            public void onError(int code, String message, String[] data, Throwable throwable) {
                if (initListener != null)
                    initListener.onError(code, message, null, throwable);
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests a short user-center link and appends the online goto value as a query parameter
     * before handing {passFlag, link} to initListener. Cancel and error are forwarded unchanged
     * with null data.
     */
    private void loadPassUrl(final boolean passFlag, final WACallback initListener) {
        new PaymentCenter()
                .exhaustRetries()
                .requestUserCenterLink(new WACallback<WAShortUrlResult>() {
                    @Override
                    public void onSuccess(int code, String message, WAShortUrlResult urlModel) {
                        String passPageGot = WASdkOnlineParameter.getInstance().getClientParameter().getPassPageGoto();
                        String linkUrl = urlModel.getShortUrl();
                        // The separator depends on an existing query. For example, "s/abc" becomes
                        // "s/abc?goto=P", and "s/abc?k=1" becomes "s/abc?k=1&goto=P".
                        final boolean hasParams = linkUrl.contains("?");
                        linkUrl += (hasParams ? "&" : "?") + "goto=" + passPageGot;
                        initListener.onSuccess(200, "success", new String[]{Boolean.toString(passFlag), linkUrl});
                    }

                    @Override
                    public void onCancel() {
                        initListener.onCancel();
                    }

                    @Override
                    public void onError(int code, String message, WAShortUrlResult urlModel, Throwable throwable) {
                        initListener.onError(code, message, null, throwable);
                    }
                });
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the instance
     * is created lazily and only once.
     */
    private abstract static class SingletonHolder {
        private static final PassInfoManager instance = new PassInfoManager();
    }

    public static PassInfoManager getInstance() {
        return SingletonHolder.instance;
    }
}
