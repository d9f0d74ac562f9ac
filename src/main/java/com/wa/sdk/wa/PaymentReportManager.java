/*
 * Pulls payment orders for the current user from the server and keeps them in an in-memory map and
 * a shared-preferences cache, both keyed by order id. It then marks the orders done on the server
 * and tracks a payment event for each one. A round starts in reportPendingPayments, called either
 * directly or from a main-thread handler message that scheduleDelayedReport posts after a
 * configurable delay. The order-list task fills the cache and hands every pending id to the update
 * task, which, on a server code of 200, tracks the events and removes the orders from both stores.
 * A querying flag limits work to one round at a time, and init must run first because it creates
 * the preference stores the other paths read.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches non-native payment orders from the server, caches them and reports them as payment events.
 */
public class PaymentReportManager {
    private static PaymentReportManager instance = null;

    private WASharedPrefHelper reportCachePref;
    private WASharedPrefHelper configPref;
    /**
     * Maps order id to WAPayReportBean for orders fetched but not yet reported. It is mirrored in
     * the report-cache preferences so entries survive a restart, and it is guarded by its own lock
     * on put and remove.
     */
    private final Map pendingReports = new HashMap();
    /**
     * Bound to the main looper, so a delayed report runs on the main thread and starts its tasks
     * from there.
     */
    private final PaymentReportManager.DelayReportHandler handler = new PaymentReportManager.DelayReportHandler();
    /**
     * Holds the application context weakly; once it is cleared, tracked events are skipped until
     * init sets it again.
     */
    private WeakReference contextRef = null;
    private boolean initialized = false;
    /**
     * Set from the start of an order-list request until that round ends; while it is set, a new
     * report request is postponed instead of starting a second round.
     */
    private boolean querying = false;

    private PaymentReportManager() {
    }

    /**
     * Every call takes the class lock, and the instance is created on the first call.
     */
    public static PaymentReportManager getInstance() {
        synchronized (PaymentReportManager.class) {
            if (instance == null) {
                instance = new PaymentReportManager();
            }
        }
        return instance;
    }

    /**
     * A repeat call only restores a lost context reference; the cache is loaded from preferences
     * on the first call alone.
     */
    public void init(Context context) {
        if (this.initialized) {
            if (this.contextRef == null || this.contextRef.get() == null) {
                this.contextRef = new WeakReference(context.getApplicationContext());
            }
            return;
        }
        Context appContext = context.getApplicationContext();
        this.contextRef = new WeakReference(context.getApplicationContext());
        this.reportCachePref = WASharedPrefHelper.newInstance(appContext, "wa_ghgp_report_cache");
        this.configPref = WASharedPrefHelper.newInstance(appContext, "wa_sdk_config");
        this.loadCachedReports();
        this.initialized = true;
    }

    public void scheduleDelayedReport() {
        if (!this.initialized) {
            return;
        }
        // Message 256 is the delayed-report message; checking for a queued one keeps a single
        // pending report however often this is called.
        if (!this.handler.hasMessages(256)) {
            // Turning this flag on lets reportPendingPayments run even when the recharge-center
            // parameter is off.
            this.configPref.saveBoolean("wa_sdk_payment_report_flag", true);
            // The delay is stored in minutes and converted to milliseconds: the default of 15
            // gives 1000*60*15 = 900000 ms.
            int totalDelayTime = 1000 * 60 * this.configPref.getInt("wa_sdk_payment_report_time", 15);
            LogUtil.d(SdkConstants.logTag, "non-native pay: start delay report , delay time:" + totalDelayTime / 60000 + " min & enable report flag");
            this.handler.sendEmptyMessageDelayed(256, totalDelayTime);
        }
    }

    public void reportPendingPayments() {
        // A round is already in progress, so this request is pushed back by the configured delay
        // rather than dropped.
        if (this.querying) {
            this.scheduleDelayedReport();
            return;
        }
        WASdkOnlineParameter paramManager = WASdkOnlineParameter.getInstance();
        int rechargeCenterFlag = paramManager.getClientParameter().getIsRechargeCenterPay();
        // Reporting goes ahead if the recharge-center parameter is 1 or 2, or if the report flag
        // has been saved as true; with neither, nothing is queried.
        boolean enableRechargePay = rechargeCenterFlag == 1 || rechargeCenterFlag == 2;
        boolean enablePaymentReport = this.configPref.getBoolean("wa_sdk_payment_report_flag", false);

        LogUtil.d(SdkConstants.logTag, "non-native pay: do report action ,"
                + " isEnableRechargeCenterPay->" + enableRechargePay + ""
                + ",isEnablePaymentReportFlag->" + enablePaymentReport);

        if (!enableRechargePay && !enablePaymentReport) {
            return;
        }
        this.startQuerying();
        LogUtil.d(SdkConstants.logTag, "non-native pay: query order list.");
        // Query type 1 is sent as a parameter and is also part of the request signature.
        this.queryOrderList(1);
    }

    /**
     * Rebuilds the map from every stored entry, skipping empty strings and any JSON for which
     * WAPayReportBean.fromJSON returns null.
     */
    private void loadCachedReports() {
        this.pendingReports.clear();
        Map reportCache = this.reportCachePref.getAll();
        for (Object orderId : reportCache.keySet()) {
            String jsonData = (String) reportCache.get(orderId);
            if (StringUtil.isEmpty(jsonData)) {
                continue;
            }
            WAPayReportBean reportBean = WAPayReportBean.fromJSON(jsonData);
            if (reportBean == null) {
                continue;
            }
            this.cacheReport(reportBean);
        }
    }

    /**
     * A later bean with the same order id replaces the earlier one.
     */
    private void cacheReport(WAPayReportBean reportBean) {
        synchronized (this.pendingReports) {
            this.pendingReports.put(reportBean.getOrderId(), reportBean);
        }
    }

    private void removeReport(String orderId) {
        synchronized (this.pendingReports) {
            this.pendingReports.remove(orderId);
        }
    }

    private void queryOrderList(int queryType) {
        new PaymentReportManager.OrderListTask().execute(new Integer[]{queryType});
    }

    private void updateOrderStatus(Set orderIds) {
        // The task copies the ids when it is constructed, so later changes to the map do not alter
        // what it sends.
        new PaymentReportManager.OrderUpdateTask(orderIds).execute(new String[0]);
    }

    private void saveReport(WAPayReportBean reportBean) {
        this.reportCachePref.saveString(reportBean.getOrderId(), reportBean.toJSON());
    }

    private void deleteReport(String orderId) {
        this.reportCachePref.remove(orderId);
    }

    private void startQuerying() {
        this.querying = true;
    }

    private void stopQuerying() {
        this.querying = false;
    }

    private class DelayReportHandler extends Handler {
        public DelayReportHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Only message 256 triggers a report; other messages fall through to the default handling.
         */
        public void handleMessage(Message msg) {
            if (msg.what == 256) {
                PaymentReportManager.this.reportPendingPayments();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Tells the server which orders are being reported. On a server code of 200 it tracks one
     * payment event per order and drops each order from both stores.
     */
    private class OrderUpdateTask extends AsyncTask {
        private final Set orderIds = new HashSet();

        public OrderUpdateTask(Set orderIds) {
            this.orderIds.addAll(orderIds);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((WAResult) result);
        }

        protected WAResult doInBackground(String... params) {
            WAResult result = new WAResult();
            // With no ids there is nothing to send; code 400 makes onPostExecute skip tracking and
            // just end the round.
            if (this.orderIds.isEmpty()) {
                result.setCode(400);
                result.setMessage("No order to update");
                return result;
            }
            // Joins the ids with commas and then drops the trailing comma; for example, a and b
            // become "a,b", in set iteration order.
            StringBuilder sb = new StringBuilder();
            for (String orderId : (Set<String>) this.orderIds) {
                sb.append(orderId).append(",");
            }
            sb.deleteCharAt(sb.lastIndexOf(","));
            String orderIds = sb.toString();

            // The signature input is appId, appKey, clientId, SDK version, the joined ids and
            // userId, concatenated with no separators and then MD5-hex encoded. The app key is
            // signed but not sent as a parameter.
            sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkVersion.SDK_VER)
                    .append(orderIds)
                    .append(WASdkProperties.getInstance().getUserId());
            String osign;
            try {
                osign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "non-native pay: update order request sign error:" + LogUtil.getStackTrace(e));
                // Returns before any code is set, and without contacting the server.
                return result;
            }

            Map params2 = new HashMap();
            params2.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params2.put("clientId", WASdkProperties.getInstance().getClientId());
            params2.put("sdkVer", WASdkVersion.SDK_VER);
            params2.put("userId", WASdkProperties.getInstance().getUserId());
            params2.put("orderIds", orderIds);
            params2.put("osign", osign);
            try {
                HttpResult res = HttpRequest.httpPostRequest(SdkConstants.logTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl()
                                + "/v2/pay/clt_status_done.do",
                        params2);
                String resData = (String) res.getResponseData();
                LogUtil.d(SdkConstants.logTag, "non-native pay: update order ，response data：" + resData);
                // Only an HTTP 200 response is parsed; its JSON code and msg become the result, so
                // server-level failures pass through with their own codes.
                if (HttpURLConnection.HTTP_OK == res.getResponseCode()) {
                    JSONObject resObj = new JSONObject(resData);
                    int code = resObj.optInt("code");
                    String msg = resObj.optString("msg");
                    result.setCode(code);
                    result.setMessage(msg);
                    return result;
                }
                result.setCode(400);
                result.setMessage("Http request error.");
            } catch (IOException | JSONException e) {
                LogUtil.e(SdkConstants.logTag, "non-native pay:update order list ，IOException："
                        + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }

            return result;
        }

        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // Only a server code of 200 reports anything; otherwise the orders stay cached for a
            // later round.
            if (result.getCode() == 200) {
                Context context = (Context) PaymentReportManager.this.contextRef.get();
                // If the application context has been released, no events are tracked and the
                // orders stay cached, but the round still ends below.
                if (context != null) {
                    for (String orderId : (Set<String>) this.orderIds) {
                        WAPayReportBean reportBean = (WAPayReportBean) PaymentReportManager.this.pendingReports.get(orderId);
                        // Amounts are stored in micros and converted with WAUtil.microsToDollar
                        // for both the event value and currencyAmount; each order counts as one
                        // item.
                        WAEvent event = new WAEvent.Builder()
                                .setDefaultEventName("ghw_payment")
                                .setDefaultValue(WAUtil.microsToDollar(reportBean.getDefaultAmountMicros()))
                                .addDefaultEventValue("transactionId", orderId)
                                .addDefaultEventValue("paymentType", reportBean.getPlatform())
                                .addDefaultEventValue("currencyType", reportBean.getDefaultCurrency())
                                .addDefaultEventValue("currencyAmount", WAUtil.microsToDollar(reportBean.getDefaultAmountMicros()))
                                .addDefaultEventValue("virtualCoinAmount", reportBean.getVirtualCoinAmount())
                                .addDefaultEventValue("virtualCurrency", reportBean.getVirtualCurrency())
                                .addDefaultEventValue("iapName", reportBean.getExtra("productName"))
                                .addDefaultEventValue("iapAmount", 1)
                                .addDefaultEventValue("level", WASdkProperties.getInstance().getLevel())
                                .disableChannel("WINGA")
                                .build();
                        event.track(context);
                        // The order leaves both the map and the preference cache only after its
                        // event has been tracked.
                        PaymentReportManager.this.removeReport(orderId);
                        PaymentReportManager.this.deleteReport(orderId);
                        LogUtil.d(SdkConstants.logTag, "non-native pay: push event order->" + orderId);
                    }
                }
            }
            // Clears the querying flag whatever the result, so the next report can start.
            PaymentReportManager.this.stopQuerying();
        }
    }

    /**
     * Fetches the user's order list for a query type and turns each entry into a WAPayReportBean.
     * On success it caches the beans and starts the update task.
     */
    private class OrderListTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((PayOrderResult) result);
        }

        protected PayOrderResult doInBackground(Integer... args) {
            PayOrderResult result = new PayOrderResult();
            // With no query type, returns code 400 without making a request.
            if (args == null || args.length < 1) {
                result.setCode(400);
                result.setMessage("Parameter error.");
                return result;
            }
            int queryType = args[0];
            // Signed the same way as the update request, with the query type in place of the order
            // ids.
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkVersion.SDK_VER)
                    .append(queryType)
                    .append(WASdkProperties.getInstance().getUserId());
            String osign = null;
            try {
                osign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "non-native pay: order list request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }
            Map params = new HashMap();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("userId", WASdkProperties.getInstance().getUserId());
            params.put("queryType", Integer.valueOf(queryType));
            params.put("osign", osign);
            try {
                HttpResult res = HttpRequest.httpPostRequest(SdkConstants.logTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl()
                                + "/v2/pay/order_list.do",
                        params);
                String resData = (String) res.getResponseData();
                LogUtil.d(SdkConstants.logTag, "non-native pay: order list ，response data：" + resData);
                if (HttpURLConnection.HTTP_OK == res.getResponseCode()) {
                    JSONObject resObj = new JSONObject(resData);
                    int code = resObj.optInt("code");
                    String msg = resObj.optString("msg");
                    result.setCode(code);
                    result.setMessage(msg);
                    // The JSON code must also equal 200 before orderIdList is read; entries that
                    // are not objects are skipped.
                    if (HttpURLConnection.HTTP_OK == code) {
                        JSONArray orderArray = resObj.optJSONArray("orderIdList");
                        if (orderArray != null) {
                            for (int i = 0; i < orderArray.length(); ++i) {
                                JSONObject orderObj = orderArray.optJSONObject(i);
                                if (orderObj == null) {
                                    continue;
                                }
                                WAPayReportBean reportBean = new WAPayReportBean();
                                // Missing fields fall back to the opt defaults: an empty string
                                // for text and 0 for amounts.
                                reportBean.setOrderId(orderObj.optString("orderId"));
                                reportBean.putExtra("productName", orderObj.optString("productName"));
                                reportBean.setDefaultAmountMicros(orderObj.optLong("defaultAmountMicros"));
                                reportBean.setDefaultCurrency(orderObj.optString("defaultCurrency"));
                                reportBean.setPlatform(orderObj.optString("channel"));
                                reportBean.setVirtualCoinAmount(orderObj.optLong("gameAmount"));
                                reportBean.setVirtualCurrency(orderObj.optString("gameCurrency"));
                                result.addReportBean(reportBean);
                            }
                        }
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }
            } catch (IOException | JSONException e) {
                LogUtil.e(SdkConstants.logTag, "non-native pay: order list ，IOException："
                        + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Http request error.");
            }

            return result;
        }

        protected void onPostExecute(PayOrderResult result) {
            super.onPostExecute(result);
            // On 200 the fetched beans are added to the map and saved. The update then covers
            // every pending id, including ones loaded earlier from the cache.
            if (result.getCode() == 200) {
                List reportBeans = result.getOrderData();
                for (Object reportBean : reportBeans) {
                    PaymentReportManager.this.cacheReport((WAPayReportBean) reportBean);
                    PaymentReportManager.this.saveReport((WAPayReportBean) reportBean);
                }
                LogUtil.d(SdkConstants.logTag, "non-native pay: request report order list. size-> " + PaymentReportManager.this.pendingReports.keySet().size());
                // The querying flag stays set here; the update task clears it when it finishes.
                PaymentReportManager.this.updateOrderStatus(PaymentReportManager.this.pendingReports.keySet());
                return;
            }
            // Any failure ends the round at once, without an update request.
            PaymentReportManager.this.stopQuerying();
        }
    }
}
