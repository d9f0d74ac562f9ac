package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.AccountIdHelper;
import com.wa.sdk.google.GooglePayTags;
import com.wa.sdk.google.LastOrderFetcher;
import com.wa.sdk.google.LastOrderResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIab {
    private static GoogleIab instance;
    private final PayLockHandler handler = new PayLockHandler(this);

    private BillingClient billingClient;
    private PurchaseListener purchaseListener;
    private WASharedPrefHelper prefHelper;

    WAIPay waPay;

    private boolean payInProgress = false;
    private final Object lock = new Object();

    private final List channels = new ArrayList();
    private final SortedMap productCache = new TreeMap();
    private final SortedMap detailsCache = new TreeMap();

    private Map waToChannelProductIds = new HashMap();

    int queryRetryCount = 0;

    private final int unsetMarker = -1;
    private final int activeMarker = 1;
    boolean productsReady = false;

    private GoogleIab() {
    }

    private boolean isProductDetailsSupported() {
        if (billingClient == null) {
            return false;
        }

        //查询支持的功能
        BillingResult featureSupportedResult = billingClient.isFeatureSupported("fff");
        int resCode = featureSupportedResult.getResponseCode();
        String tag = GooglePayTags.TAG;
        String debugMsg = "ProductDetail API Support：" + resCode + " [ok is " + BillingClient.BillingResponseCode.OK + "]   " + featureSupportedResult.getDebugMessage();
        boolean checkResult = resCode == BillingClient.BillingResponseCode.OK;
        if (checkResult) {
            Log.v(tag, debugMsg);
        } else {
            Log.w(tag, debugMsg);
        }
        return checkResult;
    }

    /**
     * Google Play服务是否可正常实用
     *
     * @return true:可正常使用 false:不可实用 或尚未初始化
     */
    public boolean isConnected() {
        boolean isConnected = billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;

        String tag = GooglePayTags.TAG;
        LogUtil.v(tag, "GoogleIab", "isBillingConnect state:" + (billingClient == null ? "null" : billingClient.getConnectionState()));

        return isConnected;
    }

    private void startPayLock() {
        payInProgress = true;

        if (handler.hasMessages(256)) return;

        int delay = this.prefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;
        handler.sendEmptyMessageDelayed(256, delay);
    }

    final void releasePayLock() {
        payInProgress = false;
    }

    private Map buildChannelProducts() {
        Map channelProducts = new HashMap();
        if (!channels.isEmpty() && !productCache.isEmpty()) {
            synchronized(lock) {
                for (final Object rawChannel : channels) {
                    WASdkPayChannel channel = (WASdkPayChannel) rawChannel;
                    String channelProductId = channel.getChannelProductId();
                    SkuDetails rawProduct = (SkuDetails) productCache.get(channelProductId);
                    if (rawProduct == null) {
                        continue;
                    }

                    String waProductId = channel.getWaProductId();
                    WAChannelProduct gameProduct = new WAChannelProduct();
                    gameProduct.setSku(waProductId);
                    gameProduct.setChannel("GOOGLE");
                    gameProduct.setPrice(rawProduct.getPrice());
                    gameProduct.setPriceCurrencyCode(rawProduct.getPriceCurrencyCode());
                    if (rawProduct.getPriceAmountMicros() != 0) {
                        gameProduct.setPriceAmount((double) rawProduct.getPriceAmountMicros() / 1E6D);
                    }

                    channelProducts.put(waProductId, gameProduct);
                }
            }
        }
        return channelProducts;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    private void initBillingClient(Context context) {
        LogUtil.d(GooglePayTags.TAG, "GoogleIab", "Billing 开始初始化..." + billingClient + "..." + purchaseListener);

        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        purchaseListener = null;

        purchaseListener = new PurchaseListener();

        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .setListener(purchaseListener)
                .build();

        try {
            //Google Play 用户国家，初始化时刷新本地缓存
            prefHelper.saveString("sp_key_play_user_country", "");
            GetBillingConfigParams getBillingConfigParams = GetBillingConfigParams.newBuilder().build();
            billingClient.getBillingConfigAsync(getBillingConfigParams, (billingResult, billingConfig) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                    String countryCode = billingConfig.getCountryCode();
                    prefHelper.saveString("sp_key_play_user_country", countryCode);
                    LogUtil.d(GooglePayTags.TAG, "GoogleIab", "Play 用户国家: " + countryCode);
                } else {
                    prefHelper.saveString("sp_key_play_user_country", "");
                    LogUtil.w(GooglePayTags.TAG, "GoogleIab", "Play 用户国家获取失败，code: " + billingResult.getResponseCode() + "，msg: " + billingResult.getDebugMessage());
                }
            });
        } catch (Exception e) {
            LogUtil.e(GooglePayTags.TAG, "GoogleIab", "Get play user country error:" + LogUtil.getStackTrace(e));
        }
    }

    public static synchronized GoogleIab getInstance() {
        if (instance == null) {
            instance = new GoogleIab();
        }

        return instance;
    }

    public void init(Context context, WACallback callback) {
        waPay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");

        if (prefHelper == null) {
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }

        GooglePayReporter.getInstance().init(context);

        initBillingClient(context);
        startConnection(context, new BillingCallbackWrapper(this, callback));
    }

    public boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    public void pay(Activity activity, String productId, String extInfo, WACallback callback) {
        if (!isConnected()) {
            startConnection(activity, new BillingInitCallback(this, activity, productId, extInfo, callback));
            return;
        } else if (this.waToChannelProductIds != null && !this.waToChannelProductIds.isEmpty()) {
            String sku = (String) this.waToChannelProductIds.get(productId);
            if (StringUtil.isEmpty(sku)) {
                if (callback != null) {
                    callback.onError(400, "sku dose not exists", null, null);
                }

                PayLogger.log("Purchase", "Product dose not exists: product id(" + productId + ") not found on WINGSDK web console");
                LogUtil.e(GooglePayTags.TAG, "GoogleIab", "waProductI: " + productId + " not found channelProductId");
                return;
            }

            SkuDetails product = (SkuDetails) this.productCache.get(sku);
            if (product == null) {
                this.queryProductDetail(sku, new SkuLookupCallback(this, callback, sku, activity, productId, extInfo));
            } else {
                this.payWithProduct(activity, productId, product, extInfo, callback);
            }

        } else {
            if (callback != null) {
                callback.onError(400, "Internal error: Product cache is empty!", null, null);
            }

            PayLogger.log("Purchase", "Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
            LogUtil.e(GooglePayTags.TAG, "GoogleIab", "sdk product cache is empty!");
        }
    }

    /**
     * 开始连接谷歌支付
     *
     * @param context  上下文
     * @param callback 回调
     */
    private void startConnection(Context context, WACallback callback) {
        LogUtil.d(GooglePayTags.TAG, "GoogleIab", "Billing 开始连接..." + billingClient);

        if (billingClient == null) {
            initBillingClient(context);
        }

        billingClient.startConnection(new BillingConnectionListener(callback));
    }

    final void launchBillingFlow(Activity activity, String productId, SkuDetails product, String extInfo, WACallback callback) {
        String developerPayload = this.buildPayload(WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getServerId(), product);
        LogUtil.d(GooglePayTags.TAG, "GoogleIab", "开始调起谷歌支付，消息荷载Payload: " + developerPayload);

        this.purchaseListener.setPendingPurchase(productId, product, developerPayload, extInfo, callback);
        String ggId = "YOUR_ACCOUNT_ID_KEY";
        String accountId = AccountIdHelper.getObfuscatedAccountId(ggId, WASdkProperties.getInstance().getUserId());
        List productDetailsParamsList = new ArrayList();
        ProductDetails productDetails = (ProductDetails) this.detailsCache.get(product.getSku());
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(accountId).setObfuscatedProfileId(product.getOrderId()).setProductDetailsParamsList(productDetailsParamsList).build();
        this.billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }

        billingClient = null;
        purchaseListener = null;
        LogUtil.w(GooglePayTags.TAG, "GoogleIab", "Billing 断开连接，重置对象");
    }

    private void queryProductDetails(List productIds) {
        if (billingClient == null) {
            LogUtil.e(GooglePayTags.TAG, "GoogleIab", "Google BillingClient not setup");
        } else {
            if (productIds != null && !productIds.isEmpty()) {
                List products = new ArrayList();
                Iterator iterator = productIds.iterator();

                while (iterator.hasNext()) {
                    String productId = (String) iterator.next();
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                }

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(products).build();

                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams, (billingResult, productDetailsResult) -> {
                            LogUtil.d(GooglePayTags.TAG, "GoogleIab", "未找到 Google 商品:" + productDetailsResult.getUnfetchedProductList());
                            List<ProductDetails> details = productDetailsResult.getProductDetailsList();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {

                                List skus = new ArrayList();
                                Iterator detailsIterator = details.iterator();

                                while (detailsIterator.hasNext()) {
                                    ProductDetails detail = (ProductDetails) detailsIterator.next();
                                    SkuDetails skuDetails = new SkuDetails();
                                    skuDetails.setSku(detail.getProductId());
                                    skuDetails.setType(detail.getProductType());
                                    skuDetails.setTitle(detail.getTitle());
                                    skuDetails.setDescription(detail.getDescription());
                                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
                                    if (offerDetails != null) {
                                        skuDetails.setPrice(offerDetails.getFormattedPrice());
                                        skuDetails.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
                                        skuDetails.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
                                    } else {
                                        LogUtil.e(GooglePayTags.TAG, "GoogleIab", "OneTimePurchaseOfferDetails 为空，商品：" + detail.getProductId());
                                    }
                                    skus.add(skuDetails);
                                }
                                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "GooglePlay: query product details async success, size:" + details.size());
                                cacheProducts(skus, details);
                            } else {
                                this.logQueryFailure(billingResult, details);
                                PayLogger.log("QueryInventory", "Query inventory failed:" + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                            }

                        }
                );

            } else {
                LogUtil.e(GooglePayTags.TAG, "GoogleIab", "Google product is empty");
            }
        }
    }

    final void payWithProduct(Activity activity, String productId, SkuDetails product, String extInfo, WACallback callback) {
        if (payInProgress) {
            if (callback != null) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
            return;
        }

        this.startPayLock();
        if (waPay != null) {
            SkuStatusTask statusTask = new SkuStatusTask(product, new PurchaseCallback(this, activity, product, productId, extInfo, callback));
            statusTask.run();
        } else {
            if (callback != null) {
                callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
            }
        }
    }

    private String buildPayload(String userId, String serverId, SkuDetails product) {
        String productName = product.getTitle();
        if (StringUtil.isEmpty(productName)) {
            productName = product.getSku();
        } else {
            productName = productName.replaceAll("[^\u0001-\u0127]", "");
            productName = productName.replaceAll("^\\s+", "");
            productName = productName.replaceAll("\\s", "-");
            if (StringUtil.isEmpty(productName)) {
                productName = product.getTitle();
            } else if (productName.length() > 20) {
                productName = productName.substring(0, 20);
            }
        }

        return "{'userId':'" + userId + "','serverId':'" + serverId + "','orderId':'" + product.getOrderId() + "','productId':'" + product.getSku() + "','pN':'" + productName + "','priceAmountMicros':" + product.getDefaultAmountMicro() + ",'pC':'" + product.getDefaultCurrency() + "','vA':" + product.getVirtualCoinAmount() + ",'vC':'" + product.getVirtualCurrency() + "','pA':" + product.getPriceAmountMicros() + "}";
    }

    private void reportPayResult(final String userId, final String serverId, final String orderId, final Purchase purchase, final WAPurchaseResult result, final WACallback callback) {
        LogUtil.d(GooglePayTags.TAG, "GoogleIab", "WAGoogleIab--Report pay result to wa server/" + purchase);
        result.setPlatform("GOOGLE");
        GooglePayReporter.getInstance().reportPurchase(userId, serverId, orderId, purchase, result, true, new ReportCallback(this, callback, result));
    }

    private void cacheProducts(List skus, List details) {
        if (skus != null && !skus.isEmpty() && details != null && !details.isEmpty()) {
            synchronized(this.productCache) {
                this.productCache.clear();

                SkuDetails sku;
                for(Iterator iterator = skus.iterator(); iterator.hasNext(); this.productCache.put(sku.getSku(), sku)) {
                    sku = (SkuDetails)iterator.next();
                }
            }

            synchronized(this.detailsCache) {
                this.detailsCache.clear();

                ProductDetails detail;
                for(Iterator iterator = details.iterator(); iterator.hasNext(); this.detailsCache.put(detail.getProductId(), detail)) {
                    detail = (ProductDetails)iterator.next();
                }
            }

            this.productsReady = true;
        }
    }

    public boolean setChannelProducts(List channelProducts) {
        if(channelProducts != null && !channelProducts.isEmpty()) {
            synchronized(this.lock) {
                this.channels.clear();
                this.channels.addAll(channelProducts);
            }

            List productIds = new ArrayList();
            this.waToChannelProductIds.clear();
            Iterator iterator = channelProducts.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    WASdkPayChannel channelProduct = (WASdkPayChannel)iterator.next();
                    String productId = channelProduct.getChannelProductId();
                    this.waToChannelProductIds.put(channelProduct.getWaProductId(), productId);
                    if(!productIds.contains(productId)) {
                        productIds.add(productId);
                    }
                }

                this.queryProductDetails(productIds);
                return true;
            }
        } else {
            return false;
        }
    }

    private void queryProductDetail(String gId, WACallback callback) {
        if(StringUtil.isEmpty(gId)) {
            if(callback != null) {
                callback.onError(400, "Sku is empty", null, null);
            }

        } else {
            if(this.billingClient != null) {
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "start query product details async: " + gId);
                List<QueryProductDetailsParams.Product> products = new ArrayList();
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(gId).setProductType(BillingClient.ProductType.INAPP).build());

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(products).build();

                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams, (billingResult, productDetailsResult) -> {
                            List<ProductDetails> details = productDetailsResult.getProductDetailsList();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
                                SkuDetails product = new SkuDetails();
                                ProductDetails detail = details.get(0);
                                product.setSku(detail.getProductId());
                                product.setType(detail.getProductType());
                                product.setTitle(detail.getTitle());
                                product.setDescription(detail.getDescription());

                                ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
                                if (offerDetails != null) {
                                    product.setPrice(offerDetails.getFormattedPrice());
                                    product.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
                                    product.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
                                } else {
                                    LogUtil.e(GooglePayTags.TAG, "GoogleIab", "OneTimePurchaseOfferDetails 为空，商品：" + detail.getProductId());
                                }

                                //双缓存同时更新
                                synchronized (productCache) {
                                    productCache.put(product.getSku(), product);
                                }
                                synchronized (detailsCache) {
                                    detailsCache.put(product.getSku(), detail);
                                }

                                if (callback != null) {
                                    callback.onSuccess(200, "Query Sku success", product);
                                }
                            } else {
                                this.logQueryFailure(billingResult, details);
                                if (callback != null) {
                                    String message = billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() + ")";
                                    if (billingResult.getResponseCode() == -2) {
                                        message = "Please update your Play Store to the latest version.";
                                    }

                                    callback.onError(400, "query google product failed：" + message, null, null);
                                }
                            }

                        }
                );

            } else {
                if (callback != null) {
                    callback.onError(400, "Google BillingClient not setup", null, null);
                }
            }
        }
    }

    private void logQueryFailure(BillingResult billingResult, List detailsList) {
        try {
            String msg;
            if (billingResult == null) {
                msg = "Google Billing queryProductDetailsAsync Failure! billingResult is Null";
            } else {
                msg = "Google Billing queryProductDetailsAsync Failure! ResponseCode:" + billingResult.getResponseCode() + " DebugMsg:" + billingResult.getDebugMessage();
            }

            if (detailsList == null) {
                msg = msg + " detailsList is Null";
            } else {
                msg = msg + " Size:" + detailsList.size();
            }

            LogUtil.w(GooglePayTags.TAG, "GoogleIab", msg);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(GooglePayTags.TAG, "GoogleIab", e.getMessage());
        }
    }

    public void getProducts(WACallback callback) {
        if (callback != null) {

            Map skuDetails = this.buildChannelProducts();
            if (!this.productsReady || skuDetails.isEmpty()) {
                ProductQueryHandler queryHandler = new ProductQueryHandler(this, callback);
                Timer timer = new Timer();
                timer.schedule(new ProductQueryTask(this, queryHandler, timer), 500L);
            } else {
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "get google product success!");
                callback.onSuccess(200, "success", skuDetails);
                this.queryRetryCount = 0;
            }

        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    private final class PurchaseListener implements PurchasesUpdatedListener {
        private String waProductId;
        private SkuDetails product;
        private String developerPayload;
        private String extInfo;
        private WACallback callback;

        private PurchaseListener() {
        }

        private void resetState(String cause) {
            LogUtil.d(GooglePayTags.TAG, "GoogleIab", "PurchasesUpdatedListener 重置订单对象:" + cause);
            this.waProductId = null;
            this.product = null;
            this.developerPayload = null;
            this.extInfo = null;
            this.callback = null;
        }

        public void setPendingPurchase(String waProductId, SkuDetails product, String developerPayload, String extInfo, WACallback callback) {
            this.waProductId = waProductId;
            this.product = product;
            this.developerPayload = developerPayload;
            this.extInfo = extInfo;
            this.callback = callback;
        }

        @Override
        public void onPurchasesUpdated(BillingResult result, List purchases) {
            boolean isPending = false;
            // Set where a branch below answers the caller itself; the report then answers no one.
            boolean answered = false;
            Purchase purchase = null;

            WAPurchaseResult purchaseResult = new WAPurchaseResult();
            purchaseResult.setExtInfo(this.extInfo);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                purchase = (Purchase) purchases.get(0);
                switch (purchase.getPurchaseState()) {
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        purchaseResult.setCode(-510);
                        purchaseResult.setMessage("Pay failed: PurchaseState.UNSPECIFIED_STATE");
                        LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，ok-未注册 PurchaseState.UNSPECIFIED_STATE");

                        PayLogger.log("Purchase result", "Pay error:PurchaseState.UNSPECIFIED_STATE");
                        answered = true;
                        if (this.callback != null) {
                            this.callback.onError(-506, "item not owned", purchaseResult, null);
                        }
                        break;
                    case Purchase.PurchaseState.PENDING:
                        LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，ok-支付中 PurchaseState.PENDING");

                        isPending = true;
                        break;
                    case Purchase.PurchaseState.PURCHASED:
                        purchaseResult.setCode(200);
                        purchaseResult.setMessage("Pay success.");
                        LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，ok-支付完成:" + purchase);
                        PayLogger.log("Purchase result", "Pay success: " + purchase);
                    default:
                        break;
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases == null) {
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，兑换码");
            } else if (BillingClient.BillingResponseCode.USER_CANCELED == result.getResponseCode()) {
                purchaseResult.setCode(-100);
                purchaseResult.setMessage("Pay canceled.");
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，用户取消");
                PayLogger.log("Purchase result", "Pay user canceled!");
            } else if (BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == result.getResponseCode()) {
                purchaseResult.setCode(-305);
                purchaseResult.setMessage("Pay error, google billing service unavailable");
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，支付服务不可用");
                PayLogger.log("Purchase result", "Pay error: Google billing service unavailable!");

                answered = true;
                if (this.callback != null) {
                    this.callback.onError(-305, "Pay error, google billing service unavailable", purchaseResult, null);
                }
            } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == result.getResponseCode()) {
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Pay failed: item already owned");
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，已拥有该商品-未消耗");
                PayLogger.log("Purchase result", "Pay error: You have owned this sku!");

                answered = true;
                if (this.callback != null) {
                    this.callback.onError(-505, "item already owned", purchaseResult, null);
                }
            } else if (BillingClient.BillingResponseCode.ITEM_NOT_OWNED == result.getResponseCode()) {
                purchaseResult.setCode(-506);
                purchaseResult.setMessage("Pay failed: item not owned");
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，错误-未拥有该商品");
                PayLogger.log("Purchase result", "Pay error: You have not owned this sku!");

                answered = true;
                if (this.callback != null) {
                    this.callback.onError(-506, "item not owned", purchaseResult, null);
                }
            } else {
                //其它数据
                String tip = result.getDebugMessage();
                int responseCode = result.getResponseCode();
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Pay failed:" + responseCode + " - " + tip);
                LogUtil.d(GooglePayTags.TAG, "GoogleIab", "谷歌支付回调，其他错误：" + responseCode + " - " + tip);
                PayLogger.log("Purchase result", "Pay error: " + tip);

                answered = true;
                if (this.callback != null) {
                    this.callback.onError(400, "Pay error:" + tip, purchaseResult, null);
                }
            }

            purchaseResult.setBillingPurchaseState(-8888);
            purchaseResult.setBillingResponseCode(-8888);
            purchaseResult.setBillingDebugMessage("");
            if (result.getResponseCode() == 0) {
                purchaseResult.setBillingPurchaseState(purchase != null ? purchase.getPurchaseState() : -88);
            } else if (result.getResponseCode() != 1) {
                purchaseResult.setBillingResponseCode(result.getResponseCode());
                purchaseResult.setBillingDebugMessage(result.getDebugMessage());
            }

            if (isPending) {
                this.resetState("isPending is true , 支付中");
            } else {
                //缺少支付信息但支付成功，补发订单
                if (this.developerPayload == null && purchaseResult.getCode() == 200) {
                    GooglePayReporter.getInstance().recoverPurchaseOrder(purchase, billingClient);
                    this.resetState("mmDeveloperPayload is null and Result code is success");
                    return;
                }

                if (purchase != null) {
                    purchaseResult.setSku((String) purchase.getProducts().get(0));
                    purchaseResult.setWAProductId(this.waProductId);
                    purchaseResult.setPlatformOrderId(purchase.getOrderId());
                }
                if (this.product != null) {
                    purchaseResult.setPriceAmountMicros(this.product.getPriceAmountMicros());
                    purchaseResult.setPriceCurrencyCode(this.product.getPriceCurrencyCode());
                    purchaseResult.setDefaultAmountMicro(this.product.getDefaultAmountMicro());
                    purchaseResult.setDefaultCurrency(this.product.getDefaultCurrency());
                }

                if (this.developerPayload == null && purchase == null) {
                    LogUtil.d(GooglePayTags.TAG, "GoogleIab", "兑换码拦截");
                    this.resetState("developerPayload and purchase is null , 兑换码拦截");
                    return;
                }

                try {
                    if (this.developerPayload == null) {
                        LogUtil.e(GooglePayTags.TAG, "GoogleIab", "GoogleIab Error:: developerPayload is NULL");
                        this.resetState("developerPayload is null , 缺少支付信息");
                        return;
                    }

                    JSONObject obj = new JSONObject(this.developerPayload);
                    String userId = obj.optString("userId");
                    String serverId = obj.optString("serverId");
                    String orderId = obj.optString("orderId");
                    long virtualCoinAmount = obj.optLong("vA");
                    String virtualCurrency = obj.optString("vC");
                    purchaseResult.setVirtualCoinAmount(virtualCoinAmount);
                    purchaseResult.setVirtualCurrency(virtualCurrency);
                    purchaseResult.setOrderId(orderId);

                    if (purchase != null && purchase.getAccountIdentifiers() != null) {
                        String ggIdReceipt = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        if (!TextUtils.isEmpty(ggIdReceipt) && !ggIdReceipt.equals(orderId)) {
                            LogUtil.e("WA_INTERFACE_5.2.0", "onPurchasesUpdated: OrderId is not match, will not report. ggId:" + ggIdReceipt + ", orderId:" + orderId);
                            return;
                        }
                    }
                    GoogleIab.this.reportPayResult(userId, serverId, orderId, purchase, purchaseResult, answered ? null : this.callback);
                } catch (JSONException e) {
                    LogUtil.e(GooglePayTags.TAG, "GoogleIab", "WAGoogleIab---Parse purchase result error:" + LogUtil.getStackTrace(e));
                    if (this.callback != null) {
                        this.callback.onError(400, "Parse payload json error: JSONException --" + e.getMessage(), purchaseResult, e);
                    }
                    return;
                } finally {
                    this.resetState("finally");
                }
            }
        }
    }

    class BillingConnectionListener implements BillingClientStateListener {
        private long retryDelay = 1000L;
        private WACallback callback;
        private final Handler retryHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100) {
                    BillingConnectionListener.this.retryDelay = Math.min(BillingConnectionListener.this.retryDelay * 2L, 600000L);
                    LogUtil.w(GooglePayTags.TAG, "GoogleIab", "Billing 开始重连，下一次尝试间隔：" + BillingConnectionListener.this.retryDelay);
                    if (billingClient != null) {
                        billingClient.startConnection(BillingConnectionListener.this);
                    }
                }

                return false;
            }
        });

        public BillingConnectionListener(WACallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBillingServiceDisconnected() {
            PayLogger.log("Initialize", "Google billing service disconnected.");
            LogUtil.w(GooglePayTags.TAG, "GoogleIab", "Billing 连接断开 state：" + (billingClient != null ? billingClient.getConnectionState() : null) + " [0-断开,1-连接中,2-连接,3-关闭]，延迟重连：" + this.retryDelay);
            this.retryHandler.removeMessages(100);
            //延迟重连，每次重连间隔翻倍，最长10分钟
            this.retryHandler.sendEmptyMessageDelayed(100, this.retryDelay);
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {
            LogUtil.d(GooglePayTags.TAG, "GoogleIab", "Billing 连接完成：" + billingClient.getConnectionState() + "  [2-已连接]");

            int code = 400;
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //支付初始化成功后，查询服务是否支持ProductDetails类型的API，未支持不能继续
                if (isProductDetailsSupported()) {
                    if (this.callback != null) {
                        this.callback.onSuccess(200, "Google billing initialized success", null);
                    }
                    PayLogger.log("Initialize", "Google billing initialized success");
                } else {
                    if (this.callback != null) {
                        this.callback.onError(400, "Google Billing not support ProductDetails API,please update Play Store.", null, null);
                    }
                    PayLogger.log("Initialize", "Google Billing not support ProductDetails API");
                }
            } else {
                int localErrCode;
                switch (result.getResponseCode()) {
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        localErrCode = -100;
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        localErrCode = -502;
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        localErrCode = -503;
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        localErrCode = -504;
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        localErrCode = -505;
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        localErrCode = -506;
                        break;
                    default:
                        localErrCode = code;
                }

                LogUtil.w(GooglePayTags.TAG, "GoogleIab", "Billing 连接失败：" + result.getResponseCode() + "...." + result.getDebugMessage());
                PayLogger.log("Initialize", "BillingClient initialize failed: " + result.getDebugMessage());

                if (this.callback != null) {
                    this.callback.onError(localErrCode, result.getDebugMessage(), null, null);
                }
            }

            this.callback = null;
        }
    }

    private class SkuStatusTask implements Runnable {
        private SkuDetails product;
        private WACallback callback;

        public SkuStatusTask(SkuDetails product, WACallback callback) {
            this.product = product;
            this.callback = callback;
        }

        @Override
        public void run() {
            WAPurchaseResult result = new WAPurchaseResult();
            result.setPlatform("GOOGLE");
            result.setCode(200);
            result.setMessage("Sku status ok!");

            try {

                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        this.notifyResult(result);
                        return;
                    }

                    List owned = new ArrayList();
                    Map purchaseDetails = new HashMap();
                    Iterator purchaseIterator = list.iterator();

                    while (purchaseIterator.hasNext()) {
                        Purchase o = (Purchase) purchaseIterator.next();
                        owned.add(o.getProducts().get(0));
                        purchaseDetails.put(o.getProducts().get(0), o);
                    }

                    if (!owned.contains(this.product.getSku())) {
                        this.notifyResult(result);
                        return;
                    }

                    result.setCode(-505);
                    result.setMessage("You have owned this sku and unconsumed, please try again later");
                    PayLogger.log("Purchase", "Product can not buy now: You have owned this sku id(" + this.product.getSku() + ")");
                    WAPayReportBean temp = null;
                    Iterator beanIterator = waPay.getPayReporterMemoryCache().values().iterator();

                    while (beanIterator.hasNext()) {
                        WAPayReportBean reporterBean = (WAPayReportBean) beanIterator.next();
                        String platformOrderId = reporterBean.getPlatformOrderId();
                        int orderStatus = reporterBean.getOrderStatus();
                        final Purchase purchase = (Purchase) purchaseDetails.get(this.product.getSku());
                        if (!"GOOGLE".equals(reporterBean.getPlatform()) || orderStatus != 1 || !purchase.getOrderId().equals(platformOrderId)) {
                            continue;
                        }

                        temp = reporterBean;
                        break;
                    }

                    if (temp == null) {
                        LastOrderFetcher lastOrderFetcher = new LastOrderFetcher();
                        Purchase purchase = (Purchase) purchaseDetails.get(this.product.getSku());
                        LastOrderResult lastOrderResult = lastOrderFetcher.queryLastOrder(purchase);
                        if (lastOrderResult.getCode() == 200) {
                            WAPayReportBean reporterBean = new WAPayReportBean("GOOGLE", WASdkProperties.getInstance().getUserId(), lastOrderResult.getServerId(), lastOrderResult.getOrderId(), lastOrderResult.getDefaultAmountMicro(), this.product.getPriceAmountMicros(), lastOrderResult.getVirtualCoinAmount(), lastOrderResult.getVirtualCurrency(), 1);
                            reporterBean.setPlatformOrderId(purchase.getOrderId());
                            reporterBean.setPlatformPayToken(purchase.getPurchaseToken());
                            reporterBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                            reporterBean.putExtra("extra_google_purchase", purchase);
                            reporterBean.setProductName(lastOrderResult.getProductName());
                            reporterBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());

                            try {
                                JSONObject extJson = new JSONObject();
                                extJson.putOpt("purchaseData", purchase.getOriginalJson());
                                extJson.putOpt("dataSignature", purchase.getSignature());
                                extJson.putOpt("googleAbnormal", "1");
                                reporterBean.putExtra("extVerifyInfo", extJson.toString());
                                temp = reporterBean;
                            } catch (JSONException e) {
                                LogUtil.e(GooglePayTags.TAG, "GoogleIab", "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                            }
                        } else {
                          if (lastOrderResult.getCode() == 4074) {
                            // 未查到最后一笔订单，按兑换码流程用购买记录中的商品 id 补报
                            String serverId = WASdkProperties.getInstance().getServerId();
                            String chProductId = purchase.getProducts().get(0);
                            WAPayReportBean reporterBean = new WAPayReportBean("GOOGLE", WASdkProperties.getInstance().getUserId(), serverId, "", 0L, this.product.getPriceAmountMicros(), 0L, "", 1);
                            reporterBean.setPlatformOrderId(purchase.getOrderId());
                            reporterBean.setPlatformPayToken(purchase.getPurchaseToken());
                            reporterBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                            reporterBean.putExtra("extra_google_purchase", purchase);
                            reporterBean.setProductName(lastOrderResult.getProductName());
                            reporterBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                            reporterBean.setChannelProductId(chProductId);
                            try {
                              JSONObject extJson = new JSONObject();
                              extJson.putOpt("purchaseData", purchase.getOriginalJson());
                              extJson.putOpt("dataSignature", purchase.getSignature());
                              reporterBean.putExtra("extVerifyInfo", extJson.toString());
                              temp = reporterBean;
                            } catch (JSONException e) {
                              LogUtil.e(GooglePayTags.TAG, "GoogleIab", "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                            }
                            LogUtil.i(GooglePayTags.TAG, "最后一笔订单为空，开始兑换码流程..." + reporterBean);

                          } else {
                            LogUtil.e(GooglePayTags.TAG, "GoogleIab", "WAGoogleIab--Get Last order error ：" + lastOrderResult.getMessage());
                          }
                        }

                    }

                    if (temp == null) {
                        LogUtil.e(GooglePayTags.TAG, "GoogleIab", "掉单！WAGoogleIab--Get WAPayReportBean fail,waPayReportBean is null");
                        this.notifyResult(result);
                    } else {
                        Purchase purchase = (Purchase)purchaseDetails.get(this.product.getSku());
                        if (purchase.getPurchaseState() == 1) {
                            temp.setOrderStatus(1);
                        } else {
                            purchase.getPurchaseState();
                        }

                        GooglePayReporter.getInstance().sendReport(temp, false, null);
                        owned.remove(this.product.getSku());
                        this.notifyResult(result);
                    }

                });

            } catch (Exception e) {
                result.setCode(400);
                result.setMessage("Query inventory error");
                LogUtil.e(GooglePayTags.TAG, "GoogleIab", "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
                this.notifyResult(result);
            }

        }

        private void notifyResult(final WAPurchaseResult result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (callback != null) {
                    switch (result.getCode()) {
                        case -100:
                            callback.onCancel();
                            break;
                        case 200:
                            callback.onSuccess(result.getCode(), result.getMessage(), result);
                            break;
                        default:
                            callback.onError(result.getCode(), result.getMessage(), result, null);
                    }

                }
            });
        }
    }
}
