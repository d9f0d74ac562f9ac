/*
 * Reconciles Google Play one-time purchases with the WA pay backend. Purchase results become
 * report beans that the pay component sends to the server. The pay component's observer then
 * queues confirmed purchases for consumption, which runs one at a time. After login, a
 * server-supplied list of product ids triggers forced consumption. On first entering the game,
 * purchases still held by Play are matched against cached reports and either re-reported or
 * rebuilt from the last server order. init must run before reportPurchase, and the consumption
 * state (pendingPurchases, consuming, pendingReportBeans) is shared with the observers and the
 * ConsumeListener that receives this instance.
 */
package com.wa.sdk.google.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.AccountIdHelper;
import com.wa.sdk.google.GooglePayTags;
import com.wa.sdk.google.LastOrderFetcher;
import com.wa.sdk.google.LastOrderResult;
import com.wa.sdk.google.SdkVersionInfo;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; the constructor is private so no second
 * instance can be made from outside.
 */
public class GooglePayReporter {

    /**
     * Created lazily under the class monitor in getInstance.
     */
    private static GooglePayReporter instance;

    /**
     * Held weakly so the long-lived singleton does not keep the caller's context alive; both
     * tracking methods skip their event once it has been cleared.
     */
    private WeakReference contextRef;
    /**
     * Created on the first init call from the wa_sdk_config preferences and kept across later init
     * calls.
     */
    private WASharedPrefHelper configPref;

    /**
     * FIFO of purchases waiting for consumeAsync: enqueueConsume appends at the tail and
     * consumeNextPurchase takes from the head.
     */
    private final Deque pendingPurchases = new ArrayDeque<>();
    /**
     * Report beans keyed by Play order id; PayReportObserver puts them before consumption, and
     * trackPaymentEvent reads and removes them to build the payment event.
     */
    final Map pendingReportBeans = new HashMap<>();
    /**
     * True while a consumeAsync call started by consumeNextPurchase is outstanding; while it is
     * true, further queued purchases wait.
     */
    boolean consuming = false;
    /**
     * Set by init once the components are looked up; reportPurchase throws and PayUserObserver
     * skips the unconsumed query until it is true.
     */
    public boolean initialized = false;

    /**
     * Pay component from the factory, set in init; when it is null, sendReport drops reports and
     * answers its callback with error 400.
     */
    private WAIPay payComponent;
    /**
     * Both observers are built with this instance and registered in init, the user observer with
     * the user component and the report observer with the pay component.
     */
    private final WAUserObserver userObserver = new PayUserObserver(this);
    private WAPayReportObserver reportObserver = new PayReportObserver(this);

    /**
     * 补偿，查找未消耗订单。
     */
    public void queryUnconsumedPurchases() {
        // Uses the billing client held by GoogleIab; when it is null the pass ends after the log
        // and nothing retries it here.
        BillingClient billingClient = GoogleIab.getInstance().getBillingClient();
        if (null == billingClient) {
            LogUtil.e(GooglePayTags.TAG, "GooglePay Reporter", "query unconsumed purchases error, billing client is null.");
            return;
        }
        LogUtil.d(GooglePayTags.TAG, "GooglePay Reporter", "start query unconsumed purchases ...");
        // Only INAPP purchases are queried; Play returns purchases still owned, that is, not yet
        // consumed, and the callback handles them all in one pass.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtil.d(GooglePayTags.TAG, "GooglePay Reporter", "query unconsumed purchases success, unconsumed size: " + list.size());
                        if (!list.isEmpty()) {
                            //查询所有本地订单
                            Map localOrders = new HashMap<>();
                            // Indexes cached reports by Play order id, keeping only GOOGLE reports
                            // with status 1 and a non-empty platform order id, so a later match
                            // can be re-reported from its cached bean instead of being rebuilt.
                            for (WAPayReportBean report : payComponent.getPayReporterMemoryCache().values()) {
                                String platformOrderId = report.getPlatformOrderId();
                                int orderStatus = report.getOrderStatus();
                                if ("GOOGLE".equals(report.getPlatform())
                                        && orderStatus == 1 && !TextUtils.isEmpty(platformOrderId)) {
                                    localOrders.put(platformOrderId, report);
                                }
                            }
                            //查询本地丢失的订单
                            for (Purchase purchase : list) {
                                //对比订单号
                                WAPayReportBean report = (WAPayReportBean) localOrders.get(purchase.getOrderId());
                                //跳过Pending订单
                                if (Purchase.PurchaseState.PENDING == purchase.getPurchaseState()) {
                                    // A pending purchase is not paid yet, so it is neither
                                    // re-reported nor recovered in this pass.
                                    LogUtil.w(GooglePayTags.TAG, "忽略未消耗的Pending订单, OriginalJson：" + purchase.getOriginalJson());
                                    continue;
                                }
                                if (report == null || TextUtils.isEmpty(report.getOrderId())) {
                                    AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                                    int exchangeCodeFlag = 0;
                                    String userId = WASdkProperties.getInstance().getUserId();
                                    if (identifiers != null && !StringUtil.isEmpty(identifiers.getObfuscatedAccountId())) {
                                        exchangeCodeFlag = 0;
                                        userId = AccountIdHelper.transform("YOUR_ACCOUNT_ID_KEY", identifiers.getObfuscatedAccountId());
                                    } else {
                                        exchangeCodeFlag = 1;
                                    }
                                    if (!TextUtils.isEmpty(userId) && !"-1".equals(userId)) {
                                        // Purchases without an account id need valid game role
                                        // info before recovery, since the report will rely on the
                                        // current session.
                                        if (exchangeCodeFlag != 0) {
                                            boolean isGameInfoValid = WASdkProperties.getInstance().isGameInfoValid();
                                            if (!isGameInfoValid) {
                                                LogUtil.w(GooglePayTags.TAG, "预注册(或兑换码)订单，缺少游戏角色信息，跳过获取最近订单后续过程");
                                                continue;
                                            }
                                        }
                                        // Continues asynchronously: the price is fetched from Play
                                        // and the last server order on the executor, and the
                                        // report is sent from there.
                                        recoverPurchaseOrder(purchase, billingClient);
                                    } else {
                                        LogUtil.w(GooglePayTags.TAG, "缺少userId，跳过获取最近订单后续过程");
                                    }
                                } else {
                                    //本地已有上报记录的订单，重新上报
                                    GooglePayReporter.getInstance().sendReport(report, true, null);
                                }
                            }
                        }
                    } else {
                        // A failed query is only logged; this method does not retry it.
                        LogUtil.e(GooglePayTags.TAG, "未消耗查询失败: " + billingResult.getDebugMessage());
                    }
                }
        );
    }

    /**
     * The null check and creation both happen under the class monitor, so concurrent first calls
     * still produce one instance.
     */
    public static GooglePayReporter getInstance() {
        synchronized (GooglePayReporter.class) {
            if (instance == null) {
                instance = new GooglePayReporter();
            }
        }
        return instance;
    }

    private GooglePayReporter() {

    }

    /**
     * Blocking HTTP call, run on a new thread by PayUserObserver after login result 200. It asks
     * the server which product ids to force-consume for the current user, and consumes them only
     * when the returned time differs from the one stored for that user, so the same list is not
     * processed twice.
     */
    final void syncFinishedProducts() {
        // TreeMap keeps the request parameters ordered by key.
        Map requestParams = new TreeMap<>();
        String sdkVersion = SdkVersionInfo.VERSION;
        String sdkType = "android";
        String osVersion = WASdkProperties.getInstance().getOS();
        String runPlatform = "android";
        String gamePlatform = "android";
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        String userId = WASdkProperties.getInstance().getUserId();
        String channel = "GOOGLE";
        String osign = "";
        // The MD5 input is appId, appKey, clientId, sdkVer, sdkType, os, runPlatform,
        // gamePlatform, userId and platform concatenated in this order; the app key is part of the
        // hash but is not sent as a parameter.
        StringBuilder signData = new StringBuilder();
        signData.append(appId).append(appKey).append(clientId).append(sdkVersion)
                .append(sdkType).append(osVersion).append(runPlatform).append(gamePlatform).append(userId).append(channel);
        try {
            // If MD5 is unavailable, osign stays empty and the request is still sent.
            osign = WAUtil.getMD5Hex(signData.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(GooglePayTags.TAG, "GooglePay Reporter", "手动消耗sign异常：" + LogUtil.getStackTrace(e));
        }
        requestParams.put("sdkVer", sdkVersion);
        requestParams.put("sdkType", sdkType);
        requestParams.put("os", osVersion);
        requestParams.put("runPlatform", runPlatform);
        requestParams.put("gamePlatform", gamePlatform);
        requestParams.put("clientId", clientId);
        requestParams.put("appId", appId);
        requestParams.put("userId", userId);
        requestParams.put("platform", channel);
        requestParams.put("osign", osign);
        final String uri = "/v1/pay/get_finish_products.do";
        String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + uri;
        try {
            HttpResult httpResult = HttpRequest.httpPostRequest(GooglePayTags.TAG, url, requestParams);
            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                String respString = (String) httpResult.getResponseData();
                JSONObject respJson = new JSONObject(respString);
                int code = respJson.optInt("code");
                if (code == 200) {
                    // A missing or zero time means there is nothing to consume.
                    long millis = respJson.has("time") ? respJson.optLong("time") : 0;
                    if (millis != 0) {
                        // Stored per user in hand_consume_config. Example: stored 0 and response
                        // 5000 saves 5000 and consumes the list; a later response of 5000 for the
                        // same user is skipped.
                        String lastSavedKey = "last_consume_time_" + userId;
                        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(((Context) contextRef.get()).getApplicationContext(), "hand_consume_config");
                        long lastMillis = sp.getLong(lastSavedKey, 0);
                        if (lastMillis != millis) {
                            // The time is saved before consumption starts, so a failure afterwards
                            // does not make the same time value run again.
                            sp.saveLong(lastSavedKey, millis);
                            JSONArray array = respJson.optJSONArray("productIds");
                            if (array != null) {
                                List productIds = new ArrayList<>();
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        productIds.add(array.getString(i));
                                    }
                                    LogUtil.d(GooglePayTags.TAG, "开始手动消耗商品：" + productIds);
                                    consumeProducts(productIds);
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.e(GooglePayTags.TAG, "GooglePay Reporter", "手动消耗请求错误:" + code);
                }
            } else {
                LogUtil.e(GooglePayTags.TAG, "GooglePay Reporter", "手动消耗请求错误：" + httpResult.getResponseCode());
            }
        } catch (Exception e) {
            LogUtil.e(GooglePayTags.TAG, "GooglePay Reporter", "手动消耗过程发生异常：" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Matches the server's product ids against purchases Play still holds, queues each match for
     * consumption and records a self-handled transaction event for it. Only the first product of
     * each purchase is compared.
     */
    private void consumeProducts(List productIds) {
        if (productIds == null || productIds.size() == 0) {
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        final BillingClient billingClient = GoogleIab.getInstance().getBillingClient();
        // Non-OK query results are ignored without a log entry.
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (!purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        List products = purchase.getProducts();
                        if (productIds.contains(products.get(0))) {
                            enqueueConsume(purchase);
                            //埋自埋点
                            trackSelfHandTransaction(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * The first call stores the context, looks up the pay component, initializes its reporter and
     * registers both observers. Later calls only replace a context reference that is missing or
     * cleared. initialized becomes true even when the pay component is missing; reports then fail
     * in sendReport.
     */
    public void init(Context context) {
        if (configPref == null) {
            this.configPref = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }
        if (initialized) {
            // 已初始化时只补上丢失的Context引用
            if (contextRef == null || contextRef.get() == null) {
                this.contextRef = new WeakReference<>(context);
            }
            return;
        }
        this.contextRef = new WeakReference<>(context);
        // Components are looked up by name; either lookup may return null, and each is checked
        // before use.
        payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (payComponent != null) {
            payComponent.initializePayReporter(context);
            payComponent.registerReportPurchaseObserver(reportObserver);
        }
        initialized = true;

        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            user.registerUserObserver(userObserver);
        }
    }

    /**
    * 上报购买结果
    *
    * @param userId        用户ID
    * @param serverId      服务器ID
    * @param orderId       订单号
    * @param purchase      购买对象
    * @param payResult     支付结果
    * @param isWaitReward  是否等待发奖到账
    * @param callback      上报完成后的回调
    */
    void reportPurchase(String userId, String serverId, String orderId, Purchase purchase, final WAPurchaseResult payResult, boolean isWaitReward, final WACallback callback) {

        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        // The pay status code becomes the bean's success flag. Amounts and currencies come from
        // the purchase result, while the token and verification data come from the Play purchase
        // only when one is given.
        final int ifSuccess = WAPayReportResult.fromPayStatus(payResult.getCode());
        final WAPayReportBean reportBean = new WAPayReportBean("GOOGLE", userId, serverId, orderId, payResult.getDefaultAmountMicro(), payResult.getPriceAmountMicros(),
                payResult.getVirtualCoinAmount(), payResult.getVirtualCurrency(), ifSuccess);
        reportBean.setPlatformOrderId(payResult.getPlatformOrderId());

        if (purchase != null) {
            reportBean.setPlatformPayToken(purchase.getPurchaseToken());
        }
        // extVerifyInfo holds the original purchase JSON and its signature, the purchase state and
        // billing response code when they are not -8888, and at most the first 100 characters of
        // the debug message; for example, a 250-character message is cut to 100.
        try {
            JSONObject extJo = new JSONObject();
            if (purchase != null) {
                extJo.putOpt("purchaseData", purchase.getOriginalJson());
                extJo.putOpt("dataSignature", purchase.getSignature());
            }
            int clientPurchaseState = payResult.getBillingPurchaseState();
            int clientResponseCode = payResult.getBillingResponseCode();
            if (clientPurchaseState != -8888) {
                extJo.putOpt("clientPurchaseState", clientPurchaseState);
            }
            if (clientResponseCode != -8888) {
                extJo.putOpt("billingResponseCode", clientResponseCode);
                String billingDebugMessage = payResult.getBillingDebugMessage();
                if (!TextUtils.isEmpty(billingDebugMessage)) {
                    extJo.putOpt("billingDebugMessage", billingDebugMessage.substring(0, Math.min(billingDebugMessage.length(), 100)));
                }
            }
            // Left out of the bean when no field was added.
            if (extJo.length() != 0) {
                reportBean.putExtra("extVerifyInfo", extJo.toString());
            }
        } catch (JSONException e) {
            LogUtil.e(GooglePayTags.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
        }

        reportBean.setDefaultCurrency(payResult.getDefaultCurrency());
        reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        // The Purchase travels inside the bean so PayReportObserver can queue it for consumption
        // once the report result arrives.
        reportBean.putExtra("extra_google_purchase", purchase);
        sendReport(reportBean, isWaitReward, callback);
    }

    /**
     * Rebuilds a report for a purchase without a usable local record. It fetches the Play price of
     * the first product, then on a WAExecutor task queries the last server order, builds a
     * status-1 bean and posts sendReport to the main thread. Code 200 fills the bean from that
     * order; code 4074 falls back to current SDK values with an empty order id; other codes are
     * only logged.
     */
    public void recoverPurchaseOrder(Purchase purchase, BillingClient billingClient) {
        //查询商品价格
        ArrayList products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId((String) purchase.getProducts().get(0))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (result, productDetailsResult) -> {
            List productDetailsList = productDetailsResult.getProductDetailsList();
            // A failed details query or an empty list ends recovery for this purchase without a
            // log entry.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null || productDetailsList.isEmpty()) {
                return;
            }
            ProductDetails productDetails = (ProductDetails) productDetailsList.get(0);
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            // Without one-time offer details the channel price is reported as 0.
            long channelPriceMicros = offerDetails != null ? offerDetails.getPriceAmountMicros() : 0L;
            if (null == offerDetails) {
                LogUtil.e(GooglePayTags.TAG, "OneTimePurchaseOfferDetails 为空，商品：" + productDetails.getProductId());
            }
            WAExecutor.getInstance().addExecTask(() -> {
                // queryLastOrder runs on the executor task, not on the billing callback thread.
                LastOrderResult lastOrderResult = new LastOrderFetcher().queryLastOrder(purchase);
                if (lastOrderResult.getCode() == 200) {
                    String localUserId = WASdkProperties.getInstance().getUserId();
                    String userId = localUserId;
                    AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                    if (identifiers != null && !StringUtil.isEmpty(identifiers.getObfuscatedAccountId())) {
                        userId = AccountIdHelper.transform("YOUR_ACCOUNT_ID_KEY", identifiers.getObfuscatedAccountId());
                    }
                    WAPayReportBean reportBean = new WAPayReportBean("GOOGLE", userId, lastOrderResult.getServerId(), lastOrderResult.getOrderId(), lastOrderResult.getDefaultAmountMicro(),
                            channelPriceMicros, lastOrderResult.getVirtualCoinAmount(), lastOrderResult.getVirtualCurrency(),
                            1);
                    reportBean.setPlatformOrderId(purchase.getOrderId());
                    reportBean.setPlatformPayToken(purchase.getPurchaseToken());
                    reportBean.setGameUserId(lastOrderResult.getGameUserId());
                    reportBean.putExtra("extra_google_purchase", purchase);
                    reportBean.setProductName(lastOrderResult.getProductName());
                    reportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                    try {
                        JSONObject extJo = new JSONObject();
                        extJo.put("purchaseData", purchase.getOriginalJson());
                        extJo.put("dataSignature", purchase.getSignature());
                        // Only this path adds googleAbnormal; the 4074 path sends purchase data
                        // and signature alone.
                        extJo.put("googleAbnormal", "1");
                        reportBean.putExtra("extVerifyInfo", extJo.toString());
                    } catch (JSONException e) {
                        LogUtil.e(GooglePayTags.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                    }

                    // Posting to the main looper means the pay component is called from the main
                    // thread on both recovery paths.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        reportBean.setOrderStatus(1);
                        GooglePayReporter.getInstance().sendReport(reportBean, true, null);
                    });
                } else if (lastOrderResult.getCode() == 4074) {
                    //查询不到最近订单全部使用默认值
                    String serverId = WASdkProperties.getInstance().getServerId();
                    String userId = WASdkProperties.getInstance().getUserId();
                    String productId = (String) purchase.getProducts().get(0);
                    // Order id, default amount, virtual coin amount and currency are left empty or
                    // zero, so the channel product id is set to keep the product identifiable.
                    WAPayReportBean reportBean = new WAPayReportBean("GOOGLE", userId, serverId, "", 0, channelPriceMicros, 0, "",
                            1);
                    reportBean.setPlatformOrderId(purchase.getOrderId());
                    reportBean.setPlatformPayToken(purchase.getPurchaseToken());
                    reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                    reportBean.putExtra("extra_google_purchase", purchase);
                    reportBean.setProductName(lastOrderResult.getProductName());
                    reportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                    reportBean.setChannelProductId(productId);
                    try {
                        JSONObject extJo = new JSONObject();
                        extJo.put("purchaseData", purchase.getOriginalJson());
                        extJo.put("dataSignature", purchase.getSignature());
                        reportBean.putExtra("extVerifyInfo", extJo.toString());
                    } catch (JSONException e) {
                        LogUtil.e(GooglePayTags.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                    }
                    LogUtil.d(GooglePayTags.TAG, "查询不到最近一笔订单，开始兑换码流程:" + reportBean);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        reportBean.setOrderStatus(1);
                        GooglePayReporter.getInstance().sendReport(reportBean, true, null);
                    });
                } else {
                    LogUtil.e(GooglePayTags.TAG, "GooglePay Reporter", "获取最后一笔订单异常：" + lastOrderResult.getMessage());
                }
            });
        });
    }

    /**
     * Appends to the queue and tries to start consumption at once; if a consumption is already
     * running, the purchase waits its turn.
     */
    protected void enqueueConsume(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        //消耗
        pendingPurchases.offerLast(purchase);
        consumeNextPurchase();
    }

    /**
     * Starts at most one consumption at a time: it returns while consuming is true or the queue is
     * empty, and otherwise consumes the head purchase by its purchase token.
     */
    final void consumeNextPurchase() {
        if (consuming || pendingPurchases.isEmpty()) {
            return;
        }
        final Purchase purchase = (Purchase) pendingPurchases.pollFirst();
        if (purchase == null || !GoogleIab.getInstance().isConnected()) {
            return;
        }
        // Set before the async call, so an enqueueConsume made in the meantime only queues its
        // purchase.
        consuming = true;
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        GoogleIab.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeListener(this, purchase, consumeParams));
    }

    /**
     * 发送统计信息
     *
     * @param reportBean 一次发送统计数据
     * @param isUpdate   是否更新统计结果
     * @param callback   上报回调
     */
    public void sendReport(final WAPayReportBean reportBean, final boolean isUpdate, WACallback callback) {
        // Without the pay component the report is dropped, and only a given callback hears error
        // 400.
        if (payComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
            return;
        }
        // isUpdate is passed through unchanged; reportPurchase uses isWaitReward for it, and the
        // recovery paths pass true.
        payComponent.reportPurchaseResult(reportBean, isUpdate, callback);
    }

    /**
     * Sends a ghw_payment event for a purchase, using the bean stored under its Play order id. The
     * entry is removed on every path, through the finally block or the early removal. No event is
     * sent when the bean is missing, NoPostEvent is 1, or the WA order id is empty.
     */
    final void trackPaymentEvent(Purchase purchase) {
        WAPayReportBean reportBean = (WAPayReportBean) pendingReportBeans.get(purchase.getOrderId());
        if (reportBean == null) {
            pendingReportBeans.remove(purchase.getOrderId());
            return;
        }
        try {
            if (reportBean.getNoPostEvent() == 1) {
                //1不上报
                LogUtil.w(GooglePayTags.TAG, "NoPostEvent为 1 不上报 ghw_payment");
                return;
            }
            if (TextUtils.isEmpty(reportBean.getOrderId())) {
                LogUtil.w(GooglePayTags.TAG, "orderId 为空不上报 ghw_payment");
                return;
            }
            String userId = reportBean.getUserId();
            String serverId = reportBean.getServerId();
            String transactionId = reportBean.getOrderId();
            String currencyType = reportBean.getDefaultCurrency();
            float currencyAmount = WAUtil.microsToDollar(reportBean.getDefaultAmountMicros());
            long virtualCoinAmount = reportBean.getVirtualCoinAmount();
            String virtualCurrency = reportBean.getVirtualCurrency();
            String iapId = (String) purchase.getProducts().get(0);
            String iapName = reportBean.getProductName();
            Map valuesMap = new HashMap<>();
            valuesMap.put("userId", userId);
            valuesMap.put("serverId", serverId);
            valuesMap.put("transactionId", transactionId);
            valuesMap.put("paymentType", "GOOGLE");
            valuesMap.put("currencyType", currencyType);
            valuesMap.put("currencyAmount", currencyAmount);
            valuesMap.put("virtualCoinAmount", virtualCoinAmount);
            valuesMap.put("virtualCurrency", virtualCurrency);
            valuesMap.put("iapId", iapId);
            valuesMap.put("iapName", iapName);
            // Each purchase counts as a single item.
            valuesMap.put("iapAmount", 1);
            valuesMap.put("level", WASdkProperties.getInstance().getLevel());
            Context context = (Context) contextRef.get();
            if (context != null) {
                // Sent only while the context is still reachable, with the WINGA channel excluded
                // from this event.
                WATrackProxy.trackEvent(context,
                        new WAEvent.Builder().setDefaultEventName("ghw_payment")
                                .setDefaultValue(currencyAmount)
                                .setDefaultEventValues(valuesMap)
                                .disableChannel("WINGA")
                                .build());
            }
        } catch (Exception e) {
            LogUtil.e(GooglePayTags.TAG, "GooglePay Reporter", "事件采集异常：" + LogUtil.getStackTrace(e));
        } finally {
            pendingReportBeans.remove(purchase.getOrderId());
        }
    }

    /**
     * Records a WINGA-channel event for each purchase force-consumed from the server list. It uses
     * the current SDK user and server ids, not the purchase's account.
     */
    private void trackSelfHandTransaction(Purchase purchase) {
        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String iapId = (String) purchase.getProducts().get(0);
        Map valuesMap = new HashMap<>();
        valuesMap.put("userId", userId);
        valuesMap.put("serverId", serverId);
        valuesMap.put("iapId", iapId);
        Context context = (Context) contextRef.get();
        if (context != null) {
            WATrackProxy.trackEvent(context,
                    new WAEvent.Builder().setChannelEventName("WINGA", "iap_self_hand_transaction_event ")
                            .setDefaultEventValues(valuesMap)
                            .build());
        }
    }
}
