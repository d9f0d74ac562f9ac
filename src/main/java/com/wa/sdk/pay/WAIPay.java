package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A pay component: "WINGA" is the SDK's own pay engine, other platforms (GOOGLE, ...) are the
 * store plugins it hands a channel's purchase to. Only initialize and pay must be overridden; the
 * other operations do nothing by default and never call their callback.
 */
public abstract class WAIPay {

    /**
     * 初始化支付模块
     */
    public abstract void initialize(Context context, WACallback<WAResult> callback);

    /**
     * 初始化支付结果上报
     */
    public void initializePayReporter(Context context) {
    }

    public boolean isPayServiceAvailable(Context context) {
        return false;
    }

    /**
     * 购买商品
     *
     * @param productId SDK商品Id
     * @param extInfo   游戏透传信息
     */
    public abstract void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback);

    /**
     * 用渠道自己的界面支付
     */
    public void payUI(Activity activity, WASdkPayChannel channel, WACallback<WAPurchaseResult> callback) {
    }

    /**
     * 查询商品列表
     */
    public void queryInventory(WACallback<WASkuResult> callback) {
    }

    /**
     * 查询渠道商品信息（价格等）
     *
     * @param channels 该渠道下的SDK商品
     */
    public void fetchProductInformationForIds(List<WASdkPayChannel> channels) {
    }

    /**
     * 创建订单
     *
     * @param channel          支付渠道
     * @param productId        SDK商品Id
     * @param amountMicros     渠道价格，单位为百万分之一
     * @param currencyCode     渠道货币
     * @param extInfo          游戏透传信息
     * @param sdkExtInfo       SDK附加信息
     */
    public void createOrder(String channel, String productId, long amountMicros, String currencyCode,
                            String extInfo, String sdkExtInfo, WACallback<WAPayOrderResult> callback) {
    }

    public void payLog(String step, String msg, String data) {
    }

    /**
     * 上报失败、等待重试的订单，按订单号
     */
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return Collections.emptyMap();
    }

    /**
     * 上报支付结果
     *
     * @param retryOnFailure 失败后是否缓存并重试
     */
    public void reportPurchaseResult(WAPayReportBean bean, boolean retryOnFailure, WACallback<WAPayReportResult> callback) {
    }

    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
    }

    public void unregisterReportPurchaseObserver(WAPayReportObserver observer) {
    }

    /**
     * 查询第三方推单支付的状态
     */
    public void queryReportOutsideOrderDelay() {
    }

    public void onDestroy() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
