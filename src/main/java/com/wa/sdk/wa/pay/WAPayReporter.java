/*
 * Reports completed purchases to the billing server and keeps retrying failed reports until the
 * server accepts them, rejects the order, or the purchase is more than a week old. The single
 * shared instance must be initialized first: that registers for network changes, opens a
 * shared-preferences disk cache and reloads failed reports from it. reportPurchase sends each
 * report on an AsyncTask. Failures are stored in a memory map and in the disk cache, both keyed by
 * order id, and a Handler message carrying the order id triggers the next attempt after a growing
 * delay. Reconnecting to the network also re-sends every cached order that has no pending retry.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.observer.WAPayReportObservable;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WAPayReporter {

    private static WAPayReporter sInstance;

    /**
     * Initialized
     */
    private boolean initialized = false;

    /**
     * Observable for report result
     */
    private final WAPayReportObservable reportObservable = new WAPayReportObservable();

    /**
     * Observer for network change
     */
    private WANetworkObserver networkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean connected, NetworkInfo currentNetwork, NetworkInfo otherNetwork) {
            // On reconnect, each failed order still in memory is sent again unless a timed retry
            // for it is already queued, so the same order is not sent twice.
            if (connected) {
                if (!memoryCache.isEmpty()) {
                    for (String orderId : memoryCache.keySet()) {
                        if (!retryHandler.hasMessages(WHAT_RETRY_REPORT, orderId)) {
                            reportPurchase(memoryCache.get(orderId), true, null);
                        }
                    }
                }
            }
        }
    };

    /**
     * Memory cache for report failed pay data
     */
    private final Map<String, WAPayReportBean> memoryCache = new HashMap<>();

    /**
     * Disk cache for report failed pay data
     */
    private WASharedPrefHelper diskCache;

    /**
     * Handler for report retry
     */
    private final RetryHandler retryHandler = new RetryHandler();

    /**
     * Maps elapsed milliseconds to a delay: under 1 min gives 1 min, under 5 min gives 5 min,
     * under 30 min gives the time plus 5 min, and anything else gives 30 min. For example, 30000
     * gives 60000, 120000 gives 300000, 600000 gives 900000, and 1800000 gives 1800000.
     */
    public static long getDuration(long time) {
        long duration = 1000 * 60;
        if (time < 1000 * 60) {
            duration = 1000 * 60;
        } else if (time < 1000 * 60 * 5) {
            duration = 1000 * 60 * 5;
        } else if (time < 1000 * 60 * 30) {
            duration = time + 1000 * 60 * 5;
        } else {
            duration = 1000 * 60 * 30;
        }
        return duration;
    }

    /**
     * Lazily creates the single instance under the class lock. The RetryHandler field is built at
     * that moment, so the thread making the first call supplies the Looper on which retries run,
     * and a Handler built without arguments needs a Looper on that thread.
     */
    public static WAPayReporter getInstance() {
        synchronized (WAPayReporter.class) {
            if (null == sInstance) {
                sInstance = new WAPayReporter();
            }
        }
        return sInstance;
    }

    /**
     * Cancel report retry if exists
     *
     * @param orderId Order id
     */
    public void cancelRetryIfNeeded(String orderId) {
        // Locks retryHandler so that the check and the removal cannot interleave with retryReport
        // queuing a message for the same order.
        synchronized (retryHandler) {
            if (retryHandler.hasMessages(WAPayReporter.WHAT_RETRY_REPORT, orderId)) {
                retryHandler.removeMessages(WAPayReporter.WHAT_RETRY_REPORT, orderId);
            }
        }
    }

    /**
     * Delete report failed pay data from disk cache
     *
     * @param orderId Order id
     */
    public void deleteFromDiskCache(String orderId) {
        // Requires initialize to have run, because diskCache is only created there.
        diskCache.remove(orderId);
    }

    /**
     * Delete report failed pay data from memory cache
     *
     * @param orderId Order id
     */
    public void deleteFromMemoryCache(String orderId) {
        synchronized (memoryCache) {
            memoryCache.remove(orderId);
        }
    }

    /**
     * Returns the live map rather than a copy; changes made through it affect which orders are
     * retried.
     */
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return memoryCache;
    }

    /**
     * Initialize report necessary data
     *
     * @param context {@link Context}
     */
    public void initialize(Context context) {
        // Only the first call does any work; later calls, even with another Context, keep the
        // first cache.
        if (!initialized) {
            WANetworkManager.getInstance().registerNetworkObserver(networkObserver);
            diskCache = WASharedPrefHelper.newInstance(context, "wa_iab_report_cache");

            // Loading runs on a background thread, so initialize returns before the cached orders
            // are in memory.
            loadDiskCache();

            initialized = true;
        }
    }

    /**
     * Register report status observable
     *
     * @param observer Report status observer. {@link WAPayReportObserver}
     */
    public void registerReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            // A duplicate registration is ignored, so an observer hears each event once.
            if (!reportObservable.containsObserver(observer)) {
                reportObservable.registerObserver(observer);
            }
        }
    }

    /**
     * Report pay data to billing server
     *
     * @param bean            Receipt data. {@link WAPayReportBean}
     * @param retryIfNeedless Retry report if failed
     * @param callback        Callback for report result
     */
    public void reportPurchase(final WAPayReportBean bean, final boolean retryIfNeedless, final WACallback<WAPayReportResult> callback) {
        // Calling this before initialize throws, because the caches and the network observer are
        // not set up yet.
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        // The order matters. Any queued retry for this order is cancelled first so it is not sent
        // twice. The delay from a cached copy is then moved onto the bean so the back-off keeps
        // growing instead of restarting.
        cancelRetryIfNeeded(bean.getOrderId());
        if (memoryCache.containsKey(bean.getOrderId())) {
            WAPayReportBean receiptBeanCache = memoryCache.get(bean.getOrderId());
            if (null != receiptBeanCache) {
                bean.setDuration(receiptBeanCache.getDuration());
            }
        }

        // When offline, the report is cached for the network observer to resend on reconnect, and
        // the caller gets a 400 error at once; this path queues no timed retry.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            new ReportTask(bean, retryIfNeedless, callback).execute();
        } else {
            LogUtil.w(SdkConstants.logTag, "Network unavailable");
            saveToMemoryCache(bean);
            saveToDiskCache(bean);
            if (null != callback) {
                callback.onError(HttpURLConnection.HTTP_BAD_REQUEST, "Pay report error, no network found", null, null);
            }
        }
    }

    /**
     * Retry report if failed
     *
     * @param bean Report data. {@link WAPayReportBean}
     */
    public void retryReport(WAPayReportBean bean) {
        // An already-queued retry for the order takes priority, and its delay is not replaced. The
        // message carries only the order id, and RetryHandler looks the bean up in memoryCache
        // when the message fires.
        synchronized (retryHandler) {
            if (!retryHandler.hasMessages(WAPayReporter.WHAT_RETRY_REPORT, bean.getOrderId())) {
                Message message = retryHandler.obtainMessage(WHAT_RETRY_REPORT, bean.getOrderId());
                retryHandler.sendMessageDelayed(message, bean.getDuration());
            }
        }
    }

    /**
     * Save report failed pay data to disk cache
     *
     * @param bean Report data. {@link WAPayReportBean}
     */
    public void saveToDiskCache(WAPayReportBean bean) {
        // Beans with order status 1 are never written to disk, so they exist only in memoryCache
        // and are not reloaded after a restart.
        if (1 == bean.getOrderStatus()) {
            return;
        }
        // Keyed by order id, so a later save for the same order overwrites the earlier JSON.
        diskCache.saveString(bean.getOrderId(), bean.toJSON());
    }

    /**
     * Save report failed pay data to memory cache
     *
     * @param bean Report data. {@link WAPayReportBean}
     */
    public void saveToMemoryCache(WAPayReportBean bean) {
        synchronized (memoryCache) {
            memoryCache.put(bean.getOrderId(), bean);
        }
    }

    /**
     * Unregister report status observable
     *
     * @param observer Report status observer. {@link WAPayReportObserver}
     */
    public void unregisterReportObserver(WAPayReportObserver observer) {
        synchronized (reportObservable) {
            if (reportObservable.containsObserver(observer)) {
                reportObservable.unregisterObserver(observer);
            }
        }
    }

    /**
     * Load report failed pay data cache from disk
     */
    private void loadDiskCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each entry is a bean stored as JSON under its order id. Empty or unparsable
                // entries are skipped but left on disk.
                Map<String, ?> all = diskCache.getAll();

                for (String key : all.keySet()) {
                    String json = (String) all.get(key);
                    if (StringUtil.isEmpty(json)) {
                        continue;
                    }
                    WAPayReportBean bean = WAPayReportBean.fromJSON(json);
                    if (null == bean) {
                        continue;
                    }
                    saveToMemoryCache(bean);
                    // Each reloaded order goes into memory before it is reported, so a failure
                    // finds its cached delay and a reconnect can resend it.
                    reportPurchase(bean, true, null);
                }
            }
        }).start();
    }

    /**
     * Async task for report pay data
     */
    private class ReportTask extends AsyncTask<Void, Void, WAPayReportResult> {

        private WAPayReportBean bean;
        private boolean retryOnFailure;
        private WACallback callback;

        public ReportTask(WAPayReportBean bean, boolean retryOnFailure, WACallback callback) {
            this.bean = bean;
            this.retryOnFailure = retryOnFailure;
            this.callback = callback;
        }

        @Override
        protected void onCancelled() {
            // Only the callback learns of a cancel; the caches and observers are left unchanged.
            super.onCancelled();
            if (null != callback) {
                callback.onCancel();
            }
        }

        @Override
        protected WAPayReportResult doInBackground(Void... voids) {
            WAPayReportResult reportResult = new WAPayReportResult();

            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v10/pay/pay_result.do";

            String channelOrderId;
            // Missing optional values become empty strings, so neither the signature nor the
            // params contain them as null.
            if (StringUtil.isEmpty(bean.getPlatformOrderId())) {
                channelOrderId = "";
            } else {
                channelOrderId = bean.getPlatformOrderId();
            }
            String receipt;
            if (StringUtil.isEmpty(bean.getPlatformPayToken())) {
                receipt = "";
            } else {
                receipt = bean.getPlatformPayToken();
            }

            String extVerifyInfo;
            if (null == bean.getExtra("extVerifyInfo")) {
                extVerifyInfo = "";
            } else {
                extVerifyInfo = String.valueOf(bean.getExtra("extVerifyInfo"));
            }

            String productId;
            if (null == bean.getExtra("channelPayType")) {
                productId = "";
            } else {
                productId = String.valueOf(bean.getExtra("channelPayType"));
            }

            // osign is the MD5 hex of these values joined with no separator, in this fixed order.
            // The app key takes part in the hash but is not itself among the posted params.
            // Changing the order or how any value is rendered changes osign.
            StringBuilder signBuilder = new StringBuilder();
            signBuilder.append(WASdkProperties.getInstance().getSdkAppId());
            signBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
            signBuilder.append(bean.getPlatform()); // channel
            signBuilder.append(productId); // channel pay type
            signBuilder.append(WASdkProperties.getInstance().getClientId());
            signBuilder.append(bean.getOrderId());
            signBuilder.append(extVerifyInfo);
            signBuilder.append(bean.getPriceAmountMicros());
            signBuilder.append(WASdkVersion.SDK_VER);
            signBuilder.append("android"); // sdk type
            signBuilder.append(WASdkProperties.getInstance().getOS());
            signBuilder.append("android"); // run platform
            signBuilder.append("android"); // game platform
            signBuilder.append(bean.getServerId());
            signBuilder.append(bean.getGameUserId());
            signBuilder.append(bean.getOrderStatus());
            signBuilder.append(channelOrderId);
            signBuilder.append(receipt);
            signBuilder.append(bean.getUserId());
            signBuilder.append(bean.getChannelProductId());

            String osign;
            try {
                // A missing MD5 algorithm ends the task with code 400, which onPostExecute treats
                // as an ordinary failure and may therefore retry.
                osign = WAUtil.getMD5Hex(signBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                reportResult.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                reportResult.setOrderStatus(bean.getOrderStatus());
                reportResult.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e));

                LogUtil.e(SdkConstants.logTag, "Report purchase request sign error:" + LogUtil.getStackTrace(e));
                return reportResult;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("sdkType", "android");
            params.put("runPlatform", "android");
            params.put("gamePlatform", "android");
            params.put("os", WASdkProperties.getInstance().getOS());

            params.put("channel", bean.getPlatform());
            params.put("channelPayType", productId);

            params.put("gameUserId", bean.getGameUserId());
            params.put("userId", bean.getUserId());
            params.put("serverId", bean.getServerId());
            params.put("payAmountMicros", bean.getPriceAmountMicros());
            params.put("orderId", bean.getOrderId());

            params.put("trxId", channelOrderId);
            params.put("trxToken", receipt);

            params.put("extVerifyInfo", extVerifyInfo);

            params.put("status", bean.getOrderStatus());

            params.put("channelProductId", bean.getChannelProductId());
            params.put("osign", osign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.logTag, url, params);
                String result = httpResult.getResponseData();
                // On HTTP 200 the server's own JSON code, message and status are copied, so
                // onPostExecute branches on the code in the body, not on the HTTP status. optInt
                // yields 0 for absent fields.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    int status = jsonObject.optInt("status");

                    int noPostEvent = jsonObject.optInt("noPostEvent");
                    reportResult.setCode(code);
                    reportResult.setMessage(message);
                    reportResult.setOrderStatus(status);
                    reportResult.setNoPostEvent(noPostEvent);
                } else {
                    // Error bodies are read with the key 'message', not 'msg'. An error body that
                    // is not JSON throws a JSONException, which is handled below like an I/O
                    // failure.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    reportResult.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                    reportResult.setOrderStatus(bean.getOrderStatus());
                    reportResult.setMessage("Report purchase http request error: " + code + "--" + message);

                    LogUtil.e(SdkConstants.logTag, "Report purchase, http request error, response code:" + message);
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures all become code 400 with the bean's own status, which
                // leads into the retrying default branch.
                reportResult.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                reportResult.setOrderStatus(bean.getOrderStatus());
                reportResult.setMessage("Report purchase，Exception：" + LogUtil.getStackTrace(e));

                LogUtil.e(SdkConstants.logTag, "Report purchase，Exception：" + LogUtil.getStackTrace(e));
                return reportResult;
            }
            return reportResult;
        }

        @Override
        protected void onPostExecute(WAPayReportResult result) {
            super.onPostExecute(result);

            // Runs on the main thread. Body code 200 is final success, 4019 is a final rejection
            // with no retry, and any other code is a failure that may be retried.
            switch (result.getCode()) {
                case 200:
                    // The server's status and noPostEvent are written into the bean before
                    // observers see it.
                    bean.setOrderStatus(result.getOrderStatus());
                    bean.setNoPostEvent(result.getNoPostEvent());
                    deleteFromMemoryCache(bean.getOrderId());
                    deleteFromDiskCache(bean.getOrderId());
                    reportObservable.notifyReportSuccess(bean);
                    if (null != callback) {
                        callback.onSuccess(HttpURLConnection.HTTP_OK, result.getMessage(), result);
                    }
                    break;
                case 4019:
                    LogUtil.w(SdkConstants.logTag, "支付通知返回无效订单号，属于异常订单，不再重试上报");
                    deleteFromMemoryCache(bean.getOrderId());
                    deleteFromDiskCache(bean.getOrderId());
                    // false tells observers that no retry will follow.
                    reportObservable.notifyReportError(bean, false);
                    if (null != callback) {
                        callback.onError(HttpURLConnection.HTTP_BAD_REQUEST, result.getMessage(), result, null);
                    }
                    break;
                default:
                    if (retryOnFailure) {
                        long now = System.currentTimeMillis();
                        long purchaseTime = bean.getPurchaseTime();
                        long diff = now - purchaseTime;
                        // 超过一周的订单不再重试
                        if (diff > 604800000L) {
                            deleteFromMemoryCache(bean.getOrderId());
                            deleteFromDiskCache(bean.getOrderId());
                            return;
                        }
                        // The next delay is derived from the current one. The bean is saved before
                        // the retry is scheduled so that RetryHandler can find it by order id when
                        // the message fires.
                        long duration = WAUtil.getNextReportPaymentDuration(bean.getDuration());
                        bean.setDuration(duration);
                        saveToMemoryCache(bean);
                        saveToDiskCache(bean);
                        retryReport(bean);
                    }
                    // The flag tells observers whether this report asked for a retry.
                    reportObservable.notifyReportError(bean, retryOnFailure);
                    if (null != callback) {
                        callback.onError(HttpURLConnection.HTTP_BAD_REQUEST, result.getMessage(), result, null);
                    }
                    break;
            }
        }
    }

    /**
     * Message handler for retry report purchase data
     */
    private class RetryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the order id. The bean is read from memoryCache, so the resend uses the
            // latest saved delay and status, and nothing is sent if the order was removed in the
            // meantime.
            super.handleMessage(msg);

            if (msg.what == WHAT_RETRY_REPORT) {
                WAPayReportBean receiptBeanCache = memoryCache.get(msg.obj);
                if (null != receiptBeanCache) {
                    reportPurchase(receiptBeanCache, true, null);
                }
            }
        }
    }

    /**
     * Message code for timed retries; the order id in msg.obj keeps retries for different orders
     * apart.
     */
    private static final int WHAT_RETRY_REPORT = 1;
}
