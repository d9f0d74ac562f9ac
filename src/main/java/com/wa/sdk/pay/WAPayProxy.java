package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

/**
 * Static facade over the pay ("PAY") components. Purchases and the product list always go to the
 * "WINGA" component, which picks the channel; initialize also starts every channel plugin.
 */
public final class WAPayProxy {

    /**
     * True once the "WINGA" pay component reported a successful initialize. WACoreProxy clears it
     * to initialize again after the online parameters are loaded.
     */
    public static boolean isInitialized = false;

    public static void initialize(Activity activity, WACallback<WAResult> callback) {
        if (isInitialized) {
            if (null != callback) {
                callback.onSuccess(200, "Pay already initialized", new WAResult<>(200, "Pay already initialized"));
            }
            return;
        }
        WAIPay waPay = WAComponentFactory.createComponent("WINGA", "PAY");
        if (null == waPay) {
            if (null != callback) {
                callback.onError(-102, "initialize pay fail, you need integrate WA Sdk first.", null, null);
            }
            return;
        }

        // The channel plugins start first, so they are ready when the product list reaches them.
        // Their results are only logged.
        for (String plaf : WASdkProperties.getInstance().getComponentsByModule("PAY").keySet()) {
            if ("WINGA".equals(plaf)) {
                continue;
            }
            WAIPay plugin = WAComponentFactory.createComponent(plaf, "PAY");
            if (null != plugin) {
                plugin.initialize(activity, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int code, String message, WAResult result) {
                        LogUtil.d("WA_INTERFACE_5.3.0", plaf + " pay initialized: " + message);
                    }

                    @Override
                    public void onError(int code, String message, WAResult result, Throwable throwable) {
                        LogUtil.e("WA_INTERFACE_5.3.0", plaf + " pay initialize error: " + code + ", " + message);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.w("WA_INTERFACE_5.3.0", plaf + " pay initialize canceled");
                    }
                });
            }
        }

        waPay.initialize(activity, new WACallbackWrapper<WAResult>(callback) {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                isInitialized = true;
                super.onSuccess(code, message, result);
            }
        });
    }

    /**
     * False when the "WINGA" pay component is missing.
     */
    public static boolean isPayServiceAvailable(Context context) {
        WAIPay waPay = WAComponentFactory.createComponent("WINGA", "PAY");
        return null != waPay && waPay.isPayServiceAvailable(context);
    }

    /**
     * 查询商品列表
     */
    public static void queryInventory(WACallback<WASkuResult> callback) {
        WAIPay waPay = WAComponentFactory.createComponent("WINGA", "PAY");
        if (null == waPay) {
            if (null != callback) {
                callback.onError(400, "Pay api not supported: load WINGA pay module failed", null, null);
            }
            return;
        }
        waPay.queryInventory(callback);
    }

    /**
     * 购买商品；商品有多个支付渠道时由SDK界面选择渠道
     *
     * @param productId SDK商品Id
     * @param extInfo   游戏透传信息
     */
    public static void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        WAIPay waPay = WAComponentFactory.createComponent("WINGA", "PAY");
        if (null == waPay) {
            if (null != callback) {
                callback.onError(-102, "Pay api not supported: load WINGA pay module failed", null, null);
            }
            return;
        }
        waPay.pay(activity, productId, extInfo, callback);
    }
}
