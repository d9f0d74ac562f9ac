/*
 * Shows a full-screen web page in its own activity and lets that page call into the SDK through a
 * JavaScript object named WingSDK. startActivity passes the URL and an auto-close flag in the
 * intent; onCreate sets orientation, window size and the do-not-remind checkbox, configures the
 * WebView and loads the URL. The static IS_SHOWING flag, set in onCreate and cleared in onDestroy,
 * stops startActivity from opening a second page while one is open. Bridge calls that start
 * asynchronous SDK work reply later through sendToJs, which passes a JSON object tagged with a
 * numeric request code to the page's receiveWingSDK function on the UI thread. The close and side
 * buttons, back press, auto-close timer and openAiHelp all go through close, which records how
 * long the page was open and why it closed before finishing.
 */
package com.wa.sdk.wa.user.floating;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wa.sdk.admob.WAIAdMob;
import com.wa.sdk.admob.model.WAAdMobAdsCallback;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAPlatformAccountInfo;
import com.wa.sdk.wa.PassInfoManager;
import com.wa.sdk.wa.PaymentCenter;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WAUserDao;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WAFloatingWebActivity extends BaseActivity {

    /**
     * Set true in onCreate and false in onDestroy; startActivity refuses to open another page
     * while it is true.
     */
    public static boolean IS_SHOWING = false;

    private ImageView backButton;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Wall-clock time in milliseconds taken in onCreate; close subtracts it from the current time
     * to report how long the page was open.
     */
    private long startTime;
    /**
     * Read from the AutoClose extra; when true, a 5000 ms timer closes the page unless the user
     * touches the screen first.
     */
    private boolean autoClose;
    private WASharedPrefHelper prefHelper;
    /**
     * Do-not-remind value as stored when the page opened; onDestroy compares it with the stored
     * value to decide whether to record a change.
     */
    private boolean doNotRemind;

    /**
     * 开启FloatingWeb页面
     *
     * @param activity  宿主activity
     * @param url       要加载的地址
     * @param autoClose 是否自动关闭
     */
    public static boolean startActivity(Activity activity, String url, boolean autoClose) {
        // Returns false and starts nothing while a page is already showing, so callers can tell
        // whether the page opened.
        if (IS_SHOWING) {
            LogUtil.w(SdkConstants.logTag, "FloatingWebActivity", "WAFloatingWebActivity is showing , it will not show again.");
            return false;
        }

        Intent intent = new Intent(activity, WAFloatingWebActivity.class);
        intent.putExtra("WebUrl", url);
        intent.putExtra("AutoClose", autoClose);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The same animation pair is used again in close, so opening and closing share one
        // transition.
        activity.overridePendingTransition(R.anim.wa_sdk_anim_in_from_left, R.anim.wa_sdk_anim_out_to_left);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch before the timer fires cancels auto-close for the rest of the page's life,
        // because the message is never queued again.
        if (autoClose && autoCloseHandler.hasMessages(100)) {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "取消自动关闭");
            autoCloseHandler.removeMessages(100);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Used by JsBridge to reach the WebView; it stays null if onCreate returned early for an empty
     * URL.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull ComponentCaller caller) {
        super.onActivityResult(requestCode, resultCode, data, caller);
        // Forwards results to the SDK's common proxy so SDK modules started with this activity as
        // host receive them.
        WACommonProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WAUiUtils.enableEdge2Edge(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_floating_web);
        startTime = System.currentTimeMillis();

        FloatingHelper.trackOpenWebActivity(this);

        WASdkOnlineParameter param = WASdkOnlineParameter.getInstance();
        WAParameterResult result = param.getClientParameter();

        // 设置横竖屏
        boolean isLandscape = WAUiUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape is requested only when the device is currently landscape and the remote
        // floating direction equals 1. For example, a landscape device with remote value 0 gets
        // portrait.
        boolean advancedLandscape = result.getLandscapeGameFloatingDirection() == 1;
        boolean landscape = isLandscape && advancedLandscape;
        // 8.0（API 26）上不设置方向
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "setup orientation :" + (landscape ? "landscape" : "portrait") + " , device:" + (isLandscape) + " , remote:" + (advancedLandscape));
        }

        // 返回事件处理
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A back press closes the whole page with reason 0 instead of moving back in the
                // WebView; in-page back is only through the back button.
                close(0);
            }
        });

        // 沉浸式
        WAUiUtils.setInsetsFullScreen(getWindow(), null);

        // 设置宽高
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Makes the window fill the screen in both directions whatever size the theme gives it.
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attr);

        // Set before the URL check, so a page that closes at once for an empty URL still counts as
        // showing until onDestroy clears it.
        IS_SHOWING = true;

        prefHelper = WASharedPrefHelper.newInstance(this, "wa_sdk_config");

        // 备份线上配置的刷新自动打开状态
        String remoteRefreshAutoOpen = prefHelper.getString("sp_key_floating_page_refresh_auto_open", "");
        // Copies the remote refresh-auto-open value to a local key each time the page opens; an
        // absent remote value is stored as an empty string.
        prefHelper.saveString("sp_key_floating_local_refresh_auto_open", remoteRefreshAutoOpen);

        String url = getIntent().getStringExtra("WebUrl");
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(SdkConstants.logTag, "FloatingWebActivity", "init error: WebUrl is empty.");
            // Reason 3 marks an init failure. Returning here skips all view and WebView setup, so
            // webView stays null and autoClose stays false.
            close(3);
            return;
        }

        // 关闭按钮
        findViewById(R.id.wa_sdk_iv_close).setOnClickListener(v -> close(0));
        // 返回按钮
        backButton = findViewById(R.id.wa_sdk_iv_back);
        backButton.setOnClickListener(v -> goBack());
        // Hidden until a finished page load shows there is WebView history to go back to.
        backButton.setVisibility(View.GONE);

        findViewById(R.id.wa_sdk_tv_title);
        // Tapping the area beside the page closes it just as the close button does, with reason 0.
        findViewById(R.id.wa_sdk_view_side).setOnClickListener(v -> close(0));
        progressBar = findViewById(R.id.wa_sdk_progress);
        // 页面加载
        webView = findViewById(R.id.wa_sdk_webview);
        // 不再提醒
        CheckBox checkbox = findViewById(R.id.cb_not_remind);
        // Checkbox changes are saved to preferences at once, while this field keeps the value from
        // open time for the comparison in onDestroy.
        doNotRemind = prefHelper.getBoolean("sp_key_floating_do_not_remind", false);
        checkbox.setChecked(doNotRemind);
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefHelper.saveBoolean("sp_key_floating_do_not_remind", isChecked);
        });
        // Tapping the whole row toggles the checkbox, which fires the listener that saves the new
        // value.
        findViewById(R.id.ll_not_remind).setOnClickListener(
                v -> checkbox.setChecked(!checkbox.isChecked())
        );

        // WebView基本设定
        configureWebView(webView);
        // 加载页面
        webView.loadUrl(url);
        LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "open url:" + url);

        // 自动关闭
        autoClose = getIntent().getBooleanExtra("AutoClose", false);
        // Message 100 reaches autoCloseHandler after 5000 ms and closes the page with reason 1;
        // dispatchTouchEvent and onDestroy remove it before then.
        if (autoClose)
            autoCloseHandler.sendEmptyMessageDelayed(100, 5000);
    }

    @Override
    protected void onDestroy() {
        // A change is recorded only when the stored value differs from the one read at open time,
        // so toggling the box twice back to where it started records nothing.
        boolean doNotRemindChecked = prefHelper.getBoolean("sp_key_floating_do_not_remind", false);
        if (doNotRemind != doNotRemindChecked)
            FloatingHelper.trackUpdateNotRemind(this, doNotRemindChecked);
        // Removing the pending message stops the handler from calling close on an activity that is
        // already being destroyed.
        autoCloseHandler.removeMessages(100);
        super.onDestroy();
        IS_SHOWING = false;
    }

    /**
     * 关闭页面
     *
     * @param reason 0:用户关闭 1:自动关闭 2:打开客服 3:初始化失败
     */
    private void close(int reason) {
        // Duration is in milliseconds since onCreate: a page opened at time 10000 and closed at
        // 15500 reports 5500 with the given reason.
        FloatingHelper.trackUserClose(this, System.currentTimeMillis() - startTime, reason);
        finish();
        overridePendingTransition(R.anim.wa_sdk_anim_in_from_left, R.anim.wa_sdk_anim_out_to_left);
    }

    private void goBack() {
        // Does nothing when there is no history; the back button is only visible when there is
        // some.
        if (webView != null && webView.canGoBack())
            webView.goBack();
    }

    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // JavaScript must be on for the WingSDK bridge and for the receiveWingSDK check in
        // sendToJs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so the back button tracks the WebView history;
                // backButton is assigned before this client is installed.
                backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            }

            // 只在打开的页面所在的站点内跳转，WingSDK 只给它用；别的站点的链接交给浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                // The starting URL is read again from the intent on each navigation. A link stays
                // in the WebView only when its host matches case-insensitively and its port
                // matches exactly, whatever the scheme. For example, the same host with a
                // different path or with http instead of https stays, while an explicit port 8080
                // against a start URL with no port (-1) does not.
                Uri start = Uri.parse(getIntent().getStringExtra("WebUrl"));
                if (url.getHost() != null && url.getHost().equalsIgnoreCase(start.getHost()) && url.getPort() == start.getPort())
                    return false;
                // Off-site links open outside the app only when they are main-frame http or https
                // requests; returning true drops every other scheme and subframe request.
                if (request.isForMainFrame() && ("http".equals(url.getScheme()) || "https".equals(url.getScheme())))
                    WAUtil.openUrl(WAFloatingWebActivity.this, url.toString());
                return true;
            }
        });
        // Pages call the JsBridge methods marked @JavascriptInterface through the window object
        // named WingSDK.
        webView.addJavascriptInterface(new JsBridge(this), "WingSDK");
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar shows while loading and hides once progress reaches 100.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 网页通过 WingSDK 调用的JS接口
     */
    static class JsBridge {

        // 宿主activity
        private final WAFloatingWebActivity activity;

        public JsBridge(WAFloatingWebActivity activity) {
            this.activity = activity;
        }

        /**
         * 获取CID
         */
        @JavascriptInterface
        public void getCID() {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - getCID");
            // Replies later with code 1005 and a cid field through ShortUrlCallback; the
            // JavaScript call itself returns nothing.
            new PaymentCenter().requestUserCenterLink(new ShortUrlCallback(this, 1005));
        }

        /**
         * 获取当前登录渠道
         *
         * @return 渠道名称
         */
        @JavascriptInterface
        public String getLoginPlatform() {
            // Returned to the page directly as the method's return value, unlike the asynchronous
            // replies.
            String platform = new WALoginSession(activity).getLoginPlatform();
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - getLoginPlatform return: " + platform);
            return platform;
        }

        /**
         * 打开浏览器
         *
         * @param url 要访问的链接地址
         */
        @JavascriptInterface
        public void openBrowser(String url) {
            WAUtil.openUrl(activity, url);
        }

        /**
         * 获取分享好友数量
         */
        @JavascriptInterface
        public void getShareFriendsCount() {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - getShareFriendsCount");
            // The reply arrives later with code 1004 and a count, which is -1 on error or cancel.
            WASocialProxy.getShareFriendsCount(new ShareCountCallback(this, 1004));
        }

        /**
         * 邀请接口
         *
         * @param shareType 分享类型
         */
        @JavascriptInterface
        public void shareInviteLink(final int shareType) {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - shareInviteLink：shareType=" + shareType);
            // JavaScript interface methods run on a WebView background thread, so the share flow
            // that needs the activity is posted to the UI thread; the reply uses code 1003 with
            // only the base fields.
            runOnMainThread(() -> WASocialProxy.shareInviteLink(activity, shareType, new ResultCallback(1003)));
        }

        /**
         * 获取账号信息
         * 包括nickname、picture、platform
         *
         * @return json格式  {"nickname":"Xxxx","picture":"Xxxx","platform":"Xxxx"}
         */
        @JavascriptInterface
        public String getPlatformAccountInfo() {
            // With no account info the page gets an empty object, and a JSON error keeps whatever
            // keys were put before it.
            WAPlatformAccountInfo info = WAUserProxy.getPlatformAccountInfo();
            JSONObject json = new JSONObject();
            if (info != null) {
                try {
                    json.put("nickname", info.getNickname());
                    json.put("picture", info.getPicture());
                    json.put("platform", info.getPlatform());
                } catch (JSONException e) {
                    LogUtil.e(SdkConstants.logTag, "FloatingWebActivity", "getPlatformAccountInfo create json error:" + LogUtil.getStackTrace(e));
                }
            }
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - getPlatformAccountInfo return: " + json);
            return json.toString();
        }

        /**
         * 获取通行证相关信息
         */
        @JavascriptInterface
        public void getPassInfo() {
            // The reply uses code 3000 and carries the pass fields that PassInfoCallback adds.
            PassInfoManager.getInstance().queryPassInfo(new PassInfoCallback(this, 3000));
        }

        /**
         * 跳转客服
         */
        @JavascriptInterface
        public void openAiHelp() {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - openAiHelp");
            WACscProxy.openAiHelpV2();
            // Closes with reason 2 after handing off to AI Help, but only while the activity is
            // still alive.
            if (WAUiUtils.isActivityAlive(activity)) {
                activity.close(2);
            }
        }

        /**
         * 跳转google商店
         *
         * @param url      跳转链接
         * @param channel  渠道ID 《必传》
         * @param campaign 活动ID
         * @param adSet    效果广告ID
         * @param creative 站点ID (siteId)
         * @param adid     目标应用ID (targetAppId)
         * @param device   附加信息 (extra)
         */
        @JavascriptInterface
        public void openPlayStore(String url, String channel, String campaign, String adSet, String creative, String adid, String device) {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - openPlayStore:"
                    + "url=" + url
                    + ",channelId=" + channel
                    + ",campaignId=" + campaign
                    + ",adsetId=" + adSet
                    + ",siteId=" + creative
                    + ",targetAppId=" + adid
                    + ",extra=" + device);
            // Requires a Play Store URL and a non-empty channel. Other arguments may be empty, and
            // String.format writes a null one as "null".
            if (!TextUtils.isEmpty(url) && url.contains("play.google.com") && !TextUtils.isEmpty(channel)) {
                String mediaStr = "channelId=%s&campaignId=%s&adsetId=%s&siteId=%s";
                mediaStr = String.format(mediaStr, channel, campaign, adSet, creative);
                String urlStr = "";
                try {
                    // The referrer holds channel, campaign, adSet and creative, encoded as one
                    // value and joined with an ampersand, so url is expected to already carry a
                    // query string. For example, channel 7, campaign c1 and empty adSet and
                    // creative encode to channelId%3D7%26campaignId%3Dc1%26adsetId%3D%26siteId%3D.
                    urlStr = url + "&referrer=" + URLEncoder.encode(mediaStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.e(SdkConstants.logTag, "FloatingWebActivity", "Encode referrer error:" + e);
                }
                LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "Open Url：" + url);
                WAUtil.openUrl(activity, urlStr);
            } else {
                LogUtil.e(SdkConstants.logTag, "FloatingWebActivity", "openPlayStore params is invalid , url:" + url + ", channelId:" + channel);
            }
        }

        /**
         * 启动浏览器下载
         *
         * @param url      下载链接
         * @param channel  渠道ID 【必传】
         * @param campaign 活动ID
         * @param adSet    效果广告ID
         * @param creative 站点ID (siteId)
         * @param adid     目标应用ID (targetAppId) 【必传】
         * @param device   附加信息 (extra)
         */
        @JavascriptInterface
        public void openBrowserDownload(String url, String channel, String campaign, String adSet, String creative, String adid, String device) {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - openBrowserDownload:"
                    + "url=" + url
                    + ",channelId=" + channel
                    + ",campaignId=" + campaign
                    + ",adsetId=" + adSet
                    + ",siteId=" + creative
                    + ",targetAppId=" + adid
                    + ",extra=" + device);

            // Needs url, channel and adid. The browser opens first, then the SDK app id is written
            // and the SDK ad id is read for a tracking report that starts at retry 0.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(channel) && !TextUtils.isEmpty(adid)) {
                LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "Open Url：" + url);
                WAUtil.openUrl(activity, url);
                WASdkAdIdHelper.writeSdkAppId(activity);
                trackEvent(channel, campaign, adSet, creative, adid, WASdkAdIdHelper.readSdkAdId(activity), device, 0);
            } else {
                LogUtil.e(SdkConstants.logTag, "FloatingWebActivity", "openBrowserDownload params is invalid , url:" + url + ", channelId:" + channel + ", targetAppId:" + adid);
            }
        }


        @JavascriptInterface
        public void clickCopy(String channel, String campaign, String adSet, String creative, String adid, String device) {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - clickCopy:"
                    + "channelId=" + channel
                    + ",campaignId=" + campaign
                    + ",adsetId=" + adSet
                    + ",siteId=" + creative
                    + ",targetAppId=" + adid
                    + ",extra=" + device);
            if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(adid)) {
                // Same required fields as the download path except the URL; the report is sent
                // with an empty SDK ad id.
                trackEvent(channel, campaign, adSet, creative, adid, "", device, 0);
            } else {
                LogUtil.e(SdkConstants.logTag, "FloatingWebActivity", "clickCopy params is invalid , channelId:" + channel + ", targetAppId:" + adid);
            }
        }

        // 事件上报request，失败时刷新token或最多重试3次
        private void trackEvent(String channel, String campaign, String adSet, String creative, String adid, String sdkAdid, String device, int retry) {
            // Each call passes nextRetry on, and a plain error retries only while it is below 3.
            // Calls therefore run with retry 0, 1 and 2, which is three requests at most when no
            // token refresh steps in.
            int nextRetry = retry + 1;
            WAUserDao.getInstance().reportAdTrack(channel, campaign, adSet, creative, adid, sdkAdid, device, new WACallback<WAResult>() {
                @Override
                public void onSuccess(int code, String message, WAResult result) {
                }

                @Override
                public void onError(int code, String message, WAResult result, Throwable throwable) {
                    LogUtil.e(SdkConstants.logTag, "FloatingWebActivity", "track request fail, code:" + code + ", msg:" + message + ", retry:" + nextRetry);
                    // When refreshToken returns true for this error code, it takes the callback
                    // that repeats the report with nextRetry, and the count check below is
                    // skipped.
                    if (WASdkLogin.getInstance().refreshToken(code, null, () -> trackEvent(channel, campaign, adSet, creative, adid, sdkAdid, device, nextRetry))) {
                        return;
                    }
                    if (nextRetry < 3)
                        trackEvent(channel, campaign, adSet, creative, adid, sdkAdid, device, nextRetry);
                }

                @Override
                public void onCancel() {

                }
            });
        }

        /**
         * 获取AI Help未读数量
         */
        @JavascriptInterface
        public void getAiHelpUnreadCount() {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - getAiHelpUnreadCount()");
            // Only success replies to the page, with code 1000 and the unread count; error and
            // cancel send nothing back.
            WACscProxy.getUnreadMessageCount(new WACallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(int code, String message, Object result) {
                    sendToJs(data -> {
                        data.put("code", 1000);
                        data.put("unreadMessageCount", (Integer) result);
                    });
                }

                @Override
                public void onError(int code, String message, Object result, Throwable throwable) {
                }
            });
        }

        /**
         * 显示广告
         * <p>
         * code - 返回码
         * 1001：广告播放奖励回调
         * 1002：广告展示
         *
         * @param type   广告类型 0是奖励广告，1为插屏
         * @param adName 广告位名称
         * @param extras 透传参数
         */
        @JavascriptInterface
        public void showAds(int type, String adName, String extras) {
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "JS call - showAds:"
                    + "type=" + type
                    + ", adName=" + adName
                    + ", extInfo=" + extras);
            FloatingHelper.trackCallShowAds(activity, type);
            // The ad module is looked up at runtime; without it, showAds only logs and sends no
            // reply.
            WAIAdMob admob = (WAIAdMob) WAComponentFactory.createComponent("ADMOB", "AD");
            if (admob == null) {
                String err = "admob module dose not supported, please implementation 'wa-sdk-admob'.";
                LogUtil.e("WA_INTERFACE_5.3.0", err);
                return;
            }
            // Type 0 shows a rewarded ad and replies 1001 from the reward callback with item,
            // amount and the given extras. Type 1 shows an interstitial that replies 1002 on show
            // through AdsCallback, and any other type does nothing.
            if (type == 0) {
                runOnMainThread(() -> admob.showRewardedAd(activity, adName, extras, new WAAdMobAdsCallback(), (item, amount) -> sendToJs(jo -> {
                    jo.put("code", 1001);
                    jo.put("item", item);
                    jo.put("amount", amount);
                    jo.put("extInfo", extras);
                })));
            } else if (type == 1)
                runOnMainThread(() -> admob.showInterstitialAd(activity, new AdsCallback(this)));
        }

        // 在UI线程中执行
        private void runOnMainThread(Runnable action) {
            // activity is final and set in the constructor, so this check covers only a null
            // passed at construction.
            if (activity == null) {
                LogUtil.e(SdkConstants.logTag, "activity is null.");
                return;
            }
            activity.runOnUiThread(action);
        }

        // 回调给JS
        void sendToJs(JsonFiller filler) {
            // Replies are dropped once the activity is no longer alive or has no WebView, for
            // example when an SDK result arrives after the page closed.
            if (!WAUiUtils.isActivityAlive(activity) || activity.getWebView() == null) {
                LogUtil.w(SdkConstants.logTag, "activity is not alive. isShowing:" + IS_SHOWING);
                return;
            }
            JSONObject json = new JSONObject();
            try {
                // A JSON error stops the filler partway, but the partial object is still sent.
                filler.fill(json);
            } catch (JSONException e) {
                LogUtil.w(SdkConstants.logTag, "json put error:" + LogUtil.getStackTrace(e));
            }

            // The page must define a global receiveWingSDK function. It is checked first, so a
            // missing handler is logged rather than failing in the page. The object's JSON text is
            // inlined as the argument, so a share-count reply becomes a call with code 1004,
            // status "0", msg "success" and count 3.
            runOnMainThread(
                    () -> activity.getWebView().evaluateJavascript(
                            "typeof receiveWingSDK === 'function'",
                            value -> {
                                if ("true".equals(value)) {
                                    String js = "javascript:receiveWingSDK(" + json + ")";
                                    LogUtil.i(SdkConstants.logTag, js);
                                    activity.getWebView().loadUrl(js);
                                } else {
                                    LogUtil.e(SdkConstants.logTag, "JS receiveWingSDK function does not exist. " + json);
                                }
                            }
                    )
            );
        }

        /**
         * 填充json
         */
        interface JsonFiller {
            /**
             * Called inside sendToJs after the liveness check, so fields are only built for a page
             * that can receive them.
             */
            void fill(JSONObject jo) throws JSONException;
        }

        /**
         * 调用SDK方法的回调
         * status: 0-成功 1-取消 2-失败
         */
        class ResultCallback implements WACallback {

            /**
             * Request code echoed as "code" in every reply so the page can tell which call is
             * answering; the SDK's own code c shows up only in error messages.
             */
            private final int code;

            public ResultCallback(int code) {
                this.code = code;
            }

            @Override
            public void onSuccess(int c, String message, Object result) {
                sendToJs(data -> {
                    data.put("code", code);
                    data.put("status", "0");
                    data.put("msg", "success");
                    // Subclass fields are added after the common ones and replace them if a key is
                    // reused.
                    fillSuccess(data, result);
                });
            }

            protected void fillSuccess(JSONObject jo, Object result) throws JSONException {
            }

            @Override
            public void onError(int c, String message, Object result, Throwable throwable) {
                sendToJs(data -> {
                    data.put("code", code);
                    data.put("status", "2");
                    // msg joins the SDK error code and message, so code 500 with message timeout
                    // gives "500,timeout".
                    data.put("msg", c + "," + message);
                    fillError(data);
                });
            }

            protected void fillError(JSONObject jo) throws JSONException {
            }

            @Override
            public void onCancel() {
                sendToJs(data -> {
                    data.put("code", code);
                    data.put("status", "1");
                    data.put("msg", "cancel");
                    fillCancel(data);
                });
            }

            protected void fillCancel(JSONObject jo) throws JSONException {

            }
        }
    }

    /**
     * Although declared last, it is created with the instance, so it exists before onCreate and
     * dispatchTouchEvent use it. It runs on the main looper, so close can touch the activity, and
     * any message it receives closes the page with reason 1.
     */
    private final Handler autoCloseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            LogUtil.d(SdkConstants.logTag, "FloatingWebActivity", "自动关闭");
            close(1);
        }
    };
}
