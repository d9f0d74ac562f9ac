/*
 * Runs in-app purchases for the SDK. It loads the product catalog from the SDK server, keeps it in
 * memory, sends each purchase request down one payment path and creates server orders on request.
 * A purchase enters through pay, which starts a one-second cooldown and loads the catalog through
 * queryInventory when the cache is empty. routePayment then filters the product's channels and
 * hands off to a plugin component, the SDK pay dialog or the payment center. QuerySkuTask fills
 * the product map and the per-channel cache from the server response, then asks each channel's
 * plugin to fetch its product details, while CreateOrderTask posts an order and reports back
 * through its callback. The singleton shares the product map, channel cache, cooldown flag and
 * loading dialog across all of these calls.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.PaymentCenter;
import com.wa.sdk.wa.Product;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.PayDialog;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * Created lazily in getInstance, so every caller shares one manager and therefore one product
     * cache and one cooldown flag.
     */
    private static PayManager instance;
    /**
     * Maps an SDK product id to its Product. Filled only in QuerySkuTask.onPostExecute, which
     * clears the map and re-adds every parsed product, so it mirrors the latest successful catalog
     * response.
     */
    private final Map products = new HashMap<String, Product>();

    /**
     * Maps a channel name to the pay channels offered under that name, with at most one entry per
     * SDK product id. It is cleared and refilled while the catalog is parsed in the background,
     * then handed to the plugins by fetchChannelProducts.
     */
    private final ConcurrentHashMap<String, List<WASdkPayChannel>> channelCache = new ConcurrentHashMap<String, List<WASdkPayChannel>>();
    /**
     * Set by a pay call and cleared when the ResetHandler message fires about one second later.
     * While it is set, pay rejects new calls with -509.
     */
    private boolean payInProgress = false;
    /**
     * Bound to the main looper, so the cooldown reset always runs on the main thread.
     */
    private final ResetHandler resetHandler = new ResetHandler();
    /**
     * Holds only the dialog shown during a plugin payment; it is null whenever that dialog is not
     * showing.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Assigned by routePayment to the product that passed the lookup; it is only written in this
     * class.
     */
    private Product currentProduct;

    private PayManager() {

    }

    /**
     * Each call takes the class lock, so two threads calling at once cannot both create an
     * instance.
     */
    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
            return instance;
        }
    }

    /**
     * Entry point for a purchase. Checks run in this order: a user id of "-1" fails with -202
     * before the cooldown is touched, a running cooldown fails with -509, and an empty product id
     * fails with 400 and clears the cooldown. With a warm cache the call goes straight to
     * routePayment; otherwise the catalog is loaded first and routing happens inside the query
     * callback. Errors found here go to the callback, which may be null.
     */
    public void pay(Activity activity, String productId, String extInfo, WACallback callback) {
        if ("-1".equals(WASdkProperties.getInstance().getUserId())) {
            if (callback != null) callback.onError(-202, "Not loginAccount!", null, null);
            return;
        }

        if (!payInProgress) {
            // The cooldown starts before the remaining checks, so a call that fails further on
            // still blocks calls for about a second. The empty-id case below is the exception,
            // because it clears the flag at once.
            startPayCooldown();
            if (StringUtil.isEmpty(productId)) {
                if (callback != null)
                    callback.onError(400, "Pay error: Product id is null!", null, null);
                // Only the flag is cleared; the reset message already queued stays. A later pay
                // within that second therefore starts no new timer and is released when the
                // earlier message fires. For example, an empty id at 0 ms followed by a valid call
                // at 600 ms ends that call's cooldown at about 1000 ms.
                resetPayCooldown();
                return;
            }

            // An empty cache means either that no catalog load has succeeded yet, or that the last
            // one parsed no product with a usable channel.
            if (isProductCacheEmpty()) { // Query sku first
                getInstance().queryInventory(new WACallback() {
                    @Override
                    public void onSuccess(int code, String message, Object result) {
                        // Checked again after the load, because a successful response can still
                        // leave the map empty, for example when productList is missing or no
                        // channel passes the parse checks.
                        if (isProductCacheEmpty()) {
                            if (callback != null)
                                callback.onError(400, "Pay error: sdk product list is empty!", null, null);
                        } else {  // Check product, start pay
                            routePayment(activity, productId, extInfo, callback);
                        }
                    }

                    @Override
                    public void onError(int code, String message, Object result, Throwable throwable) {
                        // Load errors pass through with their own code, such as -205 for a network
                        // or JSON failure, but the result object is dropped.
                        if (callback != null) callback.onError(code, message, null, throwable);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) callback.onCancel();
                    }
                });
            } else {
                // Check product, start pay
                routePayment(activity, productId, extInfo, callback);
            }
        } else {
            // Calls that arrive while the cooldown is set land here; nothing is queued or retried.
            if (callback != null)
                callback.onError(-509, "Pay too frequency, please try again later", null, null);
        }
    }

    /**
     * Resolves productId to a cached product, narrows its channel list by the store-country rule,
     * then picks the payment path. Two or more remaining channels always open the SDK pay dialog
     * so the user can choose; a single channel is dispatched by its pay method. A missing product,
     * or one with no channels, fails with 400 and a debug tip.
     */
    private void routePayment(Activity activity, String productId, String extInfo, WACallback callback) {
        Product product = getProduct(productId);
        if (null != product && !product.getPayChannels().isEmpty()) {
            // Cache current product to use on payment callback
            PayManager.getInstance().setCurrentProduct(product);

            // GHGP US check: GoogleIab keeps the Play country in "wa_sdk_config"
            final String user_country = WASharedPrefHelper.newInstance(activity, "wa_sdk_config").getString("sp_key_play_user_country", "");
            // Any stored value other than exactly "US", including a missing one, counts as non-US.
            boolean is_US = "US".equals(user_country);
            boolean is_google = WASdkProperties.getInstance().isGooglePackage();
            StringBuilder keepChannel = new StringBuilder();
            StringBuilder ignoreChannel = new StringBuilder();
            List<WASdkPayChannel> channels = product.getPayChannels();
            // Every channel is kept unless isGooglePackage is true and the country is not "US"; in
            // that case only GOOGLE and WA_SANDBOX survive. Kept and dropped names are collected
            // for the log below. Example: with isGooglePackage true, country "JP" and channels
            // GOOGLE, H5_PLATFORM and WA_SANDBOX, H5_PLATFORM is dropped and two channels remain,
            // so the SDK dialog opens.
            channels.removeIf(channel -> {
                String channelName = channel.getChannelName();
                boolean is_channel_sandbox = "WA_SANDBOX".equals(channelName);
                boolean is_channel_google = "GOOGLE".equals(channelName);
                boolean needRemove = false;
                if (is_google && !is_US) { // Only google package, need check US
                    if (!is_channel_google && !is_channel_sandbox) { // and it's not google channel
                        needRemove = true;
                    }
                }
                if (needRemove) {
                    ignoreChannel
                            .append((ignoreChannel.length() == 0 ? "" : ", "))
                            .append(channelName);
                } else {
                    keepChannel
                            .append((keepChannel.length() == 0 ? "" : ", "))
                            .append(channelName);
                }
                return needRemove;
            });
            LogUtil.d(SdkConstants.logTag, "US check user: " + user_country + "; google: " + is_google + "; keepChannel: " + keepChannel + "; ignoreChannel: " + ignoreChannel);
            // This can only happen through the filter, since the product was found with a
            // non-empty list above; here the filter removed every channel.
            if (channels.isEmpty()) {
                if (callback != null) {
                    callback.onError(400, "'" + productId + "' product not found support channel", null, null);
                }
                LogUtil.w(SdkConstants.logTag, "US check user: keep channel is empty.");
                return;
            }
            // With several channels the choice is left to the user in PayDialog, whatever their
            // pay methods are.
            if (channels.size() > 1) { // over 1 channel to choose, show sdk ui
                payWithSdkUi(activity, productId, extInfo, callback);
                return;
            }

            // only one channel to pay
            WASdkPayChannel payChannel = channels.get(0);
            String channelName = payChannel.getChannelName();
            int payMethod = payChannel.getPayMethod();
            // Pay methods come from the catalog parse, which may have overridden the server's
            // value: 3 for the payment center, 98 for AGHANIM and 99 for WA_SANDBOX.
            switch (payMethod) {
                // Interface method
                case 1:
                    // Each method 1 channel named in this chain goes to the plugin component under
                    // that same name; the branches differ only in the name passed on.
                    if ("GOOGLE".equals(channelName)) { // google pay
                        payWithPlugin(channelName, activity, productId, extInfo, callback);
                        return;
                    } else if ("HUAWEI_HMS".equals(channelName)) { // huawei hms pay
                        payWithPlugin(channelName, activity, productId, extInfo, callback);
                        return;
                    } else if ("NOWGG".equals(channelName)) { // now.gg
                        payWithPlugin(channelName, activity, productId, extInfo, callback);
                        return;
                    } else if ("LEIDIAN".equals(channelName)) {
                        payWithPlugin(channelName, activity, productId, extInfo, callback);
                        return;
                    } else if ("QOOAPP".equals(channelName)) { // QOOAPP
                        payWithPlugin(channelName, activity, productId, extInfo, callback);
                        return;
                    } else if ("APTOIDE".equals(channelName)) { // APTOIDE
                        payWithPlugin(channelName, activity, productId, extInfo, callback);
                        return;
                    } else { // H5 pay
                        // A method 1 channel with any other name falls back to the SDK dialog.
                        payWithSdkUi(activity, productId, extInfo, callback);
                        return;
                    }

                // H5 pay
                case 2:
                case 98:
                case 99:
                    // Methods 2, 98 and 99 share this branch.
                    payWithSdkUi(activity, productId, extInfo, callback);
                    return;

                // WA pay center
                case 3:
                    // The payment center route is not given the callback, so the caller's callback
                    // is not invoked on this path.
                    new PaymentCenter().openPaymentCenter(activity, payChannel, extInfo);
                    return;
                default:
                    // Reached for any method outside 1, 2, 3, 98 and 99.
                    if (null != callback) callback.onError(400, "Unknown pay method", null, null);
                    break;
            }

        } else {
            // The debug tip is shown before the callback error. Both fire when the id is missing
            // from the cache or the product has no channels.
            WACPHelper.tipsDebug("未找到SDK商品ID:'" + productId + "' , 注意该ID不是游戏或谷歌的商品ID");
            if (null != callback) callback.onError(400, "'" + productId + "' product id not found in sdk products", null, null);
        }

    }

    /**
     * Answers from the cache when it holds products, calling onSuccess synchronously on the
     * caller's thread. Otherwise it starts QuerySkuTask, whose callback runs on the main thread
     * after the network load. The cached path builds a fresh WASkuResult each time, with one sku
     * per cached product in the map's iteration order.
     */
    public void queryInventory(WACallback callback) {
        if (!isProductCacheEmpty()) {
            LogUtil.d(SdkConstants.logTag, "queryInventory already has product cache, just return back. size:" + products.size());
            if (callback != null) {
                WASkuResult result = new WASkuResult();
                result.setCode(200);

                Iterator<Product> iterator = products.values().iterator();
                while (iterator.hasNext()) {
                    Product product = iterator.next();
                    // Copies the same four fields that QuerySkuTask puts into each sku, so cached
                    // and freshly loaded results list the same data.
                    WASkuDetails sku = new WASkuDetails();
                    sku.setSku(product.getProductId());
                    sku.setTitle(product.getProductName());
                    sku.setDescription(product.getProductDesc());
                    sku.setVirtualCoinAmount(product.getGameCurrencyAmount());
                    result.add(sku);
                }

                callback.onSuccess(200, "in cache success", result);
            }
            return;
        }
        // Repeated calls are not merged: two calls made before the first load finishes start two
        // requests, and the last one to succeed sets the product map. AsyncTask.execute must be
        // called from the main thread.
        new QuerySkuTask(callback).execute();
    }

    /**
     * Returns null when the id was never loaded or the cache is empty.
     */
    public Product getProduct(String productId) {
        return (Product) products.get(productId);
    }

    public boolean isProductCacheEmpty() {
        return products.isEmpty();
    }

    /**
     * Package-private entry that creates a server order for productId on the named channel. The
     * channel must match one of the product's cached channels by exact name, or the call fails
     * with 400 and sends no request. channel must not be null, because it is the receiver of
     * equals. The amount, currency and extra info are passed on to the task unchanged.
     */
    void createOrderAndPay(String channel, String productId, long orderAmountMicros, String currencyCode, String extInfo, String sdkExtInfo, WACallback callback) {
        Product product = getProduct(productId);
        if (null != product) {
            List<WASdkPayChannel> payChannels = product.getPayChannels();
            boolean isvaild = false;
            Iterator<WASdkPayChannel> iterator = payChannels.iterator();
            while (iterator.hasNext()) {
                WASdkPayChannel ch = iterator.next();
                if (channel.equals(ch.getChannelName())) {
                    isvaild = true;
                    break;
                }
            }
            // On a match, the product's name and description are taken from the cache, not from
            // the caller.
            if (isvaild) {
                new CreateOrderTask(channel, productId, product.getProductName(), product.getProductDesc(), orderAmountMicros, currencyCode, extInfo, sdkExtInfo, callback).execute();
            } else {
                if (null != callback) {
                    callback.onError(400, String.format("Product \"%1s\" is not supported by pay channel %2s", productId, channel), null, null);
                }
            }
        } else {
            if (null != callback) {
                callback.onError(400, "Pay failed: product not found", null, null);
            }
        }
    }

    /**
     * Looks up a PAY component registered under the channel name and runs its pay flow behind a
     * loading dialog. The wrapped callback hides the dialog on each of the three outcomes before
     * forwarding. An unsupported channel and a component that fails to load both give the same
     * -102 error.
     */
    private void payWithPlugin(String channel, final Activity activity, String productId, String extInfo, final WACallback callback) {

        if (WASdkProperties.getInstance().isComponentSupported(channel, "PAY")) {
            WAIPay payApi = (WAIPay) WAComponentFactory.createComponent(channel, "PAY");
            if (payApi != null) {
                // Shown before the component's pay flow starts; if a dialog is already showing, it
                // is reused rather than stacked.
                showLoadingDialog(activity);
                payApi.pay(activity, productId, extInfo, new WACallback() {
                    @Override
                    public void onSuccess(int code, String message, Object result) {
                        hideLoadingDialog();
                        if (null != callback) callback.onSuccess(code, message, result);
                    }

                    @Override
                    public void onError(int code, String message, Object result, Throwable throwable) {
                        hideLoadingDialog();
                        if (null != callback) callback.onError(code, message, result, throwable);
                    }

                    @Override
                    public void onCancel() {
                        hideLoadingDialog();
                        if (null != callback) callback.onCancel();
                    }
                });
            } else {
                if (null != callback) {
                    callback.onError(-102, "Pay api not supported for " + channel + " platform", null, null);
                }
            }
        } else {
            if (null != callback) {
                callback.onError(-102, "Pay api not supported for " + channel + " platform", null, null);
            }
        }
    }

    /**
     * A null context shows nothing and leaves the field as it was, so a later hide still dismisses
     * whatever was kept.
     */
    private void showLoadingDialog(Context context) {
        if (context != null) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.showLoadingDialog(context, null, true, false, null);
            }
        }
    }

    /**
     * Nulling the field lets the next show create a fresh dialog.
     */
    private void hideLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void payWithSdkUi(Activity activity, String productId, String extInfo, WACallback callback) {
        // Every SDK-UI route in routePayment, with one channel or several, ends here with the same
        // arguments.
        PayDialog.showPayDialog(activity, productId, extInfo, callback);
    }

    /**
     * Cancel payment period
     */
    protected void releaseResources() {
        // Delegates entirely to PayDialog; the product cache, cooldown and loading dialog are left
        // untouched.
        PayDialog.cancelPay();
    }

    public void setCurrentProduct(Product product) {
        this.currentProduct = product;
    }

    /**
     * Locks the map itself, so puts made from here do not interleave with one another.
     */
    private void cacheProduct(Product product) {
        synchronized (products) {
            products.put(product.getProductId(), product);
        }
    }

    /**
     * Adds payChannel to the list under its channel name, replacing an earlier entry with the same
     * SDK product id. Example: two channels named GOOGLE for product p1 in one catalog leave only
     * the second in this cache, while the product itself holds both. The block is synchronized
     * because the read, edit and put on a list must act as one step, which the concurrent map
     * alone does not give.
     */
    private void cacheChannel(WASdkPayChannel payChannel) {
        if (payChannel == null) return;
        synchronized (channelCache) {
            // Uses the channel's current name, so an H5 channel switched to the payment center is
            // filed under WA_PAYMENT_CENTER.
            List<WASdkPayChannel> list = channelCache.get(payChannel.getChannelName());
            if (list == null) {
                list = new ArrayList<>();
            }
            // A cached entry's WA product id is the receiver of equals; the parse sets it from a
            // non-empty pId before caching.
            boolean removeRet = list.removeIf(channel -> {
                boolean removeIf = channel.getWaProductId().equals(payChannel.getWaProductId());
                if (removeIf) LogUtil.w("WA_INTERFACE_5.3.0", "addPayChannelToCache: remove:"
                        + channel.getChannelName() + " , " + channel.getWaProductId());
                return removeIf;
            });
            if (removeRet) {
                LogUtil.w("WA_INTERFACE_5.3.0", "addPayChannelToCache: remove result:" + removeRet);
            }
            list.add(payChannel);
            // The put is needed for a new list; for an existing list it stores the same list
            // again.
            channelCache.put(payChannel.getChannelName(), list);
        }
    }

    /**
     * Hands each channel's product list to that channel's PAY component so it can load store
     * details for those ids. It is called only after a successful catalog load has replaced the
     * product map.
     */
    private void fetchChannelProducts() {
        if (channelCache.isEmpty()) return;
        // Loops over a shallow snapshot of the map, so a later clear of channelCache does not
        // disturb the loop; the lists themselves are the same objects held in the cache.
        HashMap<String, List<WASdkPayChannel>> map = new HashMap<>(channelCache);
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String channelName = iterator.next();
            final List<WASdkPayChannel> list = map.get(channelName);
            if (list.isEmpty()) continue;
            // Each channel is queued as its own task on WAExecutor, so a channel whose component
            // is missing does not stop the others.
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    WAIPay payApi = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                    // A channel name with no loadable component only logs here.
                    if (payApi == null) {
                        LogUtil.v(SdkConstants.logTag, "WASdkIab--Pay api not supported for "
                                + channelName + " platform : load api failed");
                        return;
                    }
                    payApi.fetchProductInformationForIds(list);
                }
            });
        }
    }

    /**
     * Start of countdown after clicking the purchase button to prevent repeated clicking
     */
    private void startPayCooldown() {
        // Raised before the check below, so the flag is set even when a reset is already queued.
        payInProgress = true;
        // At most one reset message is pending at a time, and later starts do not extend a running
        // timer.
        if (resetHandler.hasMessages(0)) return;
        // Message 0, delivered after 1000 ms, clears the flag on the main thread.
        resetHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void resetPayCooldown() {
        payInProgress = false;
    }

    private class ResetHandler extends Handler {
        public ResetHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; other codes fall through to the base Handler.
            switch (msg.what) {
                case 0:
                    resetPayCooldown();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Loads the catalog in the background, builds the sku result and a list of parsed products,
     * then swaps that list into the product map on the main thread. Caller callbacks come only
     * from onPostExecute or onCancelled, never from doInBackground.
     */
    private class QuerySkuTask extends AsyncTask<Void, Void, WASkuResult> {
        private WACallback callback;
        /**
         * Holds the products that kept at least one channel. They are gathered off the main thread
         * and applied only on success, so a failed load leaves the previous product map untouched.
         */
        private final List<Product> parsedProducts = new ArrayList<>();

        public QuerySkuTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        /**
         * The result code drives onPostExecute. It is 200 only when both the HTTP status and the
         * server code are 200. An HTTP failure or a sign failure gives 400, an IO or JSON
         * exception gives -205, and any other server code passes through unchanged.
         */
        @Override
        protected WASkuResult doInBackground(Void... p) {
            WASkuResult result = new WASkuResult();

            LogUtil.d(SdkConstants.logTag, "WASdkIab--Query sku from wa server");

            // Produce request sign
            StringBuilder signInfo = new StringBuilder();
            // The sign input joins the sent values in a fixed order with no separators and ends
            // with the app key, which is not sent. Changing any of these values, or their order,
            // changes osign.
            signInfo.append(WASdkVersion.SDK_VER)
                    .append("android")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getOS())
                    .append("androidandroid1999")
                    .append(WASdkProperties.getInstance().getSdkAppKey());
            String osign;
            try {
                osign = WAUtil.getMD5Hex(signInfo.toString());
            } catch (NoSuchAlgorithmException e) {
                result.setCode(400);
                result.setMessage("Loading inventory failed" + LogUtil.getStackTrace(e));
                LogUtil.e(SdkConstants.logTag, "WASdkIab--Query products request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }

            // Request network
            Map<String, Object> params = new TreeMap<>();
            // A TreeMap keeps the keys sorted, so the parameters are handed over in key order.
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("sdkType", "android");
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("runPlatform", "android");
            params.put("gamePlatform", "android");
            params.put("page", 1);
            // A single request for page 1 with a page size of 999, so at most 999 products can
            // come back.
            params.put("pageSize", 999);
            params.put("osign", osign);
            try {
                HttpResult<String> response = HttpRequest.httpPostRequest(SdkConstants.logTag, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v9/pay/products.do", params);
                String responseData = response.getResponseData();
                // Checked before parsing, so the body of a non-200 HTTP response is never parsed.
                if (200 != response.getResponseCode()) {
                    result.setCode(400);
                    result.setMessage("Query inventory failed: http request error");
                    LogUtil.e(SdkConstants.logTag, "WASdkIab--Query inventory failed: http request error");
                    return result;
                }

                JSONObject jsonResponse = new JSONObject(responseData);
                int code = jsonResponse.optInt("code");
                // The server's own code becomes the result code, so a server-side rejection
                // reaches the caller's onError with that code and no message set here.
                result.setCode(code);
                if (200 == code) {
                    result.setMessage("Get sku success:" + jsonResponse.optString("msg"));
                    // Caches are cleared only for server code 200. Products are swapped in on
                    // the main thread once parsing ends.
                    channelCache.clear();

                    // A missing productList still counts as success. It ends with an empty sku
                    // result and, after onPostExecute, an empty product map.
                    JSONArray pList = jsonResponse.optJSONArray("productList");
                    if (null != pList) {
                        // Product start
                        for (int i = 0; i < pList.length(); i++) {
                            // A product without an id, or without a non-empty payChannel array, is
                            // skipped on its own without failing the whole load.
                            JSONObject productInfo = pList.optJSONObject(i);
                            if (null == productInfo) continue;

                            // Product id
                            String pId = productInfo.optString("productId");
                            if (StringUtil.isEmpty(pId)) continue;

                            // Check channel
                            JSONArray channelArray = productInfo.optJSONArray("payChannel");
                            if (null == channelArray || channelArray.length() == 0) continue;

                            // Product info
                            int gameCurrencyAmount = productInfo.optInt("gameCurrencyAmount");
                            // Name and description default to empty strings, and a missing
                            // gameCurrencyAmount reads as 0.
                            String pName = productInfo.optString("productName", "");
                            String pDesc = productInfo.optString("productDesc", "");

                            // Cache product
                            Product product = new Product();
                            product.setProductId(pId);
                            product.setProductName(pName);
                            product.setProductDesc(pDesc);
                            product.setGameCurrencyAmount(gameCurrencyAmount);

                            // SdkResult sku
                            WASkuDetails sku = new WASkuDetails();
                            sku.setSku(pId);
                            sku.setTitle(pName);
                            sku.setDescription(pDesc);
                            sku.setVirtualCoinAmount(gameCurrencyAmount);

                            // Pay channel start
                            for (int j = 0; j < channelArray.length(); j++) {
                                // The get* calls throw on a missing field. One malformed channel
                                // aborts the whole parse with -205, after the channel cache was
                                // already cleared.
                                JSONObject channel = channelArray.getJSONObject(j);
                                // Check channel active only
                                if (1 ==
                                        channel.getInt("status")) {

                                    // Only channels with status 1 get this far, so the stored
                                    // status is always 1.
                                    WASdkPayChannel payChannel = new WASdkPayChannel();
                                    payChannel.setChannelId(channel.getInt("id"));

                                    // --- Now the channel name
                                    String channelName = channel.getString("name");
                                    payChannel.setChannelName(channelName);
                                    // Temp method value
                                    payChannel.setPayMethod(channel.getInt("method"));

                                    payChannel.setChannelStatus(channel.getInt("status"));
                                    payChannel.setLogoUrl(channel.getString("logoUrl"));
                                    payChannel.setChannelProductId(channel.getString("channelProductId"));
                                    payChannel.setWaProductId(pId);
                                    payChannel.setGameCurrencyAmount(gameCurrencyAmount);

                                    // H5 channel may be switched to the WA payment center
                                    if ("H5_PLATFORM".equals(channelName)) {
                                        // The online client parameter values 1 and 2 both switch
                                        // the channel to the payment center. Any other value
                                        // leaves it as H5_PLATFORM with the server's method.
                                        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                                        int isOpenWAPayCenter = clientParameter.getIsRechargeCenterPay();
                                        if (isOpenWAPayCenter == 1 || isOpenWAPayCenter == 2) {
                                            payChannel.setChannelName("WA_PAYMENT_CENTER");
                                            payChannel.setPayMethod(3);
                                            payChannel.setLogoUrl(clientParameter.getRechargeCenterIcon());
                                        }
                                    }

                                    // Aghanim channel
                                    if ("AGHANIM".equals(channelName)) {
                                        // Overrides the server's method so that routing sends this
                                        // channel to the SDK dialog.
                                        payChannel.setPayMethod(98);
                                    }

                                    // Sandbox channel
                                    if ("WA_SANDBOX".equals(channelName)) {
                                        payChannel.setPayMethod(99);
                                    }

                                    // --- Now the channel method
                                    int payMethod = payChannel.getPayMethod();

                                    // Need link plugin api
                                    boolean isPluginMethod = false;
                                    // A method 1 channel is kept only if a PAY component is
                                    // reported as supported under its own channel name.
                                    if (payMethod == 1) {
                                        isPluginMethod = WASdkProperties.getInstance().isComponentSupported(channelName, "PAY");
                                    }

                                    // WA H5 pay
                                    boolean isUseWaH5 = false;
                                    if (payMethod == 2) {
                                        // A method 2 channel depends on the GHGP PAY component
                                        // being supported, not on a component for the channel
                                        // itself.
                                        isUseWaH5 = WASdkProperties.getInstance().isComponentSupported("GHGP", "PAY");
                                    }

                                    // WA payment center
                                    boolean isUseWaPaymentCenter = false;
                                    // Methods 3, 98 and 99 are kept unconditionally, and any
                                    // method not tested here drops the channel.
                                    if (payMethod == 3) {
                                        isUseWaPaymentCenter = true;
                                    }

                                    // Agham pay
                                    boolean isUseAgham = false;
                                    if (payMethod == 98) {
                                        isUseAgham = true;
                                    }

                                    // Sandbox pay
                                    boolean isUseSandbox = false;
                                    if (payMethod == 99) {
                                        isUseSandbox = true;
                                    }

                                    // Add channel
                                    if (isPluginMethod || isUseWaH5 || isUseWaPaymentCenter || isUseAgham || isUseSandbox) {
                                        // A kept channel goes both to the product and to the
                                        // per-channel cache, while dropped channels reach neither.
                                        // Example: a product with GOOGLE at method 1 and no such
                                        // component, plus H5_PLATFORM at method 2 with GHGP
                                        // supported, keeps only the H5 channel.
                                        product.addPayChannel(payChannel);
                                        cacheChannel(payChannel);
                                    }
                                }
                            }
                            // Pay channel end

                            if (product.getPayChannels().size() > 0) {
                                // A product whose channels were all dropped is left out of both
                                // the sku result and the product map.
                                result.add(sku);
                                parsedProducts.add(product);
                            }
                        }
                        // Product end
                    }

                }
            } catch (IOException | JSONException e) {
                // At this point the channel cache may hold part of the new catalog, while the
                // product map keeps its previous content because parsedProducts is never applied.
                result.setCode(-205);
                result.setMessage("Query inventory failed: Exception--" + e.getMessage());
                result.setException(e);
                LogUtil.e(SdkConstants.logTag, "WASdkIab--Query product list, Exception:" + LogUtil.getStackTrace(e));
            }

            return result;
        }

        /**
         * On success the old product map is cleared and refilled from parsedProducts before the
         * plugins are asked for details and before the callback runs, so the callback already sees
         * the new cache.
         */
        @Override
        protected void onPostExecute(WASkuResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (result.getCode() != 200) {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), null, result.getException());
                }
            } else {
                // Clearing here, rather than in the background, keeps the old products usable
                // until a load has succeeded.
                products.clear();
                for (Product product : parsedProducts) {
                    cacheProduct(product);
                }

                // Fetch product information from each cached pay channel
                fetchChannelProducts();

                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            }
        }
    }

    /**
     * Posts one order-creation request and reports it through the callback. It is static, so it
     * carries only the values given to its constructor and reads the user data from
     * WASdkProperties when it runs.
     */
    private static class CreateOrderTask extends AsyncTask<String, Void, WAPayOrderResult> {
        private String channel;
        private String productId;
        private String productName;
        private String productDesc;
        private long amountMicros;
        private String currencyCode;
        private String extInfo = null;
        private String sdkExtInfo;
        private WACallback callback = null;

        CreateOrderTask(String channel, String productId, String productName, String productDesc, long amountMicros, String currencyCode, String extInfo, String sdkExtInfo, WACallback callback) {
            this.channel = channel;
            this.productId = productId;
            this.productName = productName;
            this.productDesc = productDesc;
            this.amountMicros = amountMicros;
            this.currencyCode = currencyCode;
            // Null extInfo and sdkExtInfo become empty strings, so neither the sign nor the
            // parameters contain the text null for them.
            this.extInfo = extInfo == null ? "" : extInfo;
            this.sdkExtInfo = sdkExtInfo == null ? "" : sdkExtInfo;
            this.callback = callback;
        }

        /**
         * Only the listed server codes raise a short toast with the server message; any other code
         * goes to the callback alone.
         */
        private void showErrorToast(int code, String message) {
            switch (code) {
                case 4065:
                case 4066:
                case 4067:
                case 4070:
                case 4071:
                case 4081:
                    Toast.makeText(WASdkProperties.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A cancelled task reports onCancel instead of a result.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAPayOrderResult doInBackground(String... p) {
            // The product fields and extInfo are set before any request, so the result carries
            // them on every path, errors included.
            WAPayOrderResult result = new WAPayOrderResult();
            result.setProductId(productId);
            result.setProductName(productName);
            result.setProductDesc(productDesc);
            result.setExtInfo(extInfo);

            // These values are read when the task runs, not when it is created, so a change of
            // user or server in between shows up in the order.
            final String userId = WASdkProperties.getInstance().getUserId();
            final String gUserId = WASdkProperties.getInstance().getGameUserId();
            final String serverId = WASdkProperties.getInstance().getServerId();
            final String cpsChannel = WASdkProperties.getInstance().getChannel();
            final String collectionInfo = WASdkProperties.getInstance().getCollectionInfo();
            final String nickName = WASdkProperties.getInstance().getGameUserNickname();
            final String pUserName = WASdkProperties.getInstance().getPlatformUserName();

            // Produce request sign
            final StringBuilder signInfo = new StringBuilder();
            final String runPlatform = "android";
            // The sign input is concatenated with no separators in this fixed order; the app key
            // is included but never sent.
            signInfo.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(channel)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(currencyCode)
                    .append(extInfo)
                    .append(amountMicros)
                    .append(productId)
                    .append(WASdkVersion.SDK_VER)
                    .append(runPlatform)
                    .append(WASdkProperties.getInstance().getOS())
                    .append("androidandroid")
                    .append(serverId)
                    .append(gUserId)
                    .append(nickName)
                    .append(pUserName)
                    .append(userId);
            // cpsChannel is appended only when non-empty, matching the rule for sending it as a
            // parameter below.
            if (!StringUtil.isEmpty(cpsChannel)) signInfo.append(cpsChannel);
            signInfo.append(collectionInfo).append(sdkExtInfo);

            String sign;
            try {
                sign = WAUtil.getMD5Hex(signInfo.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.logTag, "WASdkIab--Create order request sign error:" + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Get md5 sign error");
                return result;
            }

            // Request network
            try {
                Map<String, Object> params = new TreeMap<String, Object>();
                params.put("sdkVer", WASdkVersion.SDK_VER);
                params.put("sdkType", "android");
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("runPlatform", runPlatform);
                params.put("gamePlatform", "android");
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("userId", userId);
                params.put("gameUserId", gUserId);
                params.put("nickName", nickName);
                params.put("puserName", pUserName);
                params.put("serverId", serverId);
                params.put("channel", channel);
                params.put("productId", productId);
                params.put("productName", productName);
                params.put("orderAmountMicros", amountMicros);
                params.put("currencyCode", currencyCode);
                params.put("extInfo", extInfo);
                if (!StringUtil.isEmpty(cpsChannel)) params.put("cpsChannel", cpsChannel);
                params.put("collectionInfo", collectionInfo);
                params.put("sdkExtInfo", sdkExtInfo);
                params.put("osign", sign);

                // The HTTP status is checked first, and only a 200 response is parsed.
                HttpResult<String> response = HttpRequest.httpPostRequest(SdkConstants.logTag, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v11/pay/create_order.do", params);
                if (200 != response.getResponseCode()) {
                    result.setCode(400);
                    result.setMessage("Http request error: " + response.getResponseCode() + "--" + response.getResponseMessage());
                    return result;
                }

                String responseContent = response.getResponseData();

                JSONObject jsonResponse = new JSONObject(responseContent);
                int resultCode = jsonResponse.optInt("code");
                result.setCode(resultCode);
                result.setMessage(jsonResponse.optString("msg"));

                // Code 4046 also fills the order data, but onPostExecute treats only 200 as
                // success, so a 4046 result reaches onError with its data attached.
                if (200 == resultCode || 4046 == resultCode) {
                    result.setDataFromJSONObject(jsonResponse);
                }

            } catch (IOException e1) {
                // Network and JSON failures both map to 400, with the exception text as the
                // message, unlike the catalog load, which uses -205.
                result.setCode(400);
                result.setMessage(e1.toString());
                LogUtil.e(SdkConstants.logTag, "WASdkIab--" + LogUtil.getStackTrace(e1));
            } catch (JSONException e2) {
                result.setCode(400);
                result.setMessage(e2.toString());
                LogUtil.e(SdkConstants.logTag, "WASdkIab--" + LogUtil.getStackTrace(e2));
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAPayOrderResult result) {
            // Runs on the main thread, so the callback and the toast below run there too.
            if (result.getCode() == 200) {
                if (callback != null) callback.onSuccess(result.getCode(), result.getMessage(), result);
            } else {
                if (callback != null) callback.onError(result.getCode(), result.getMessage(), result, null);
                // The toast comes after the callback and uses the application context, so it does
                // not depend on the caller's activity.
                showErrorToast(result.getCode(), result.getMessage());
            }
        }
    }
}
