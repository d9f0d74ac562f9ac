/*
 * Collects what a purchase produced for the caller: the SDK and channel order ids, the product
 * ids, the channel price with its currency, the default price and the virtual coins granted.
 * Fields are filled one by one through setters, and several (platform, extInfo, sku, SDK product
 * id, SDK order id, channel currency) can be written but not read back from this class. The
 * billing state and response code stay at -8888 unless a store reply sets them.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The outcome of one purchase: the SDK order, the channel's order and the prices of both.
 */
public class WAPurchaseResult extends WAResult {

    private String platform;
    private String extInfo;
    private String sku;
    private String waProductId;
    private String orderId;
    private String platformOrderId;
    /**
     * Channel price in micros, millionths of the priceCurrencyCode unit: a price of 0.99 is stored
     * as 990000.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * The SDK's default price, also in micros; compare it with the channel price only together
     * with both currency codes.
     */
    private long defaultAmountMicro;
    private String defaultCurrency;
    private long virtualCoinAmount;
    private String virtualCurrency;
    /**
     * The store's own purchase state and response; -8888 means the store gave none.
     */
    private int billingPurchaseState = -8888;
    private int billingResponseCode = -8888;
    /**
     * Free text from the store; unlike the two codes above it has no marker value and stays null
     * unless set.
     */
    private String billingDebugMessage;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setWAProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public int getBillingPurchaseState() {
        return billingPurchaseState;
    }

    /**
     * Any int is stored as given; setting -8888 makes the result look as if the store gave no
     * state.
     */
    public void setBillingPurchaseState(int billingPurchaseState) {
        this.billingPurchaseState = billingPurchaseState;
    }

    public int getBillingResponseCode() {
        return billingResponseCode;
    }

    public void setBillingResponseCode(int billingResponseCode) {
        this.billingResponseCode = billingResponseCode;
    }

    public String getBillingDebugMessage() {
        return billingDebugMessage;
    }

    public void setBillingDebugMessage(String billingDebugMessage) {
        this.billingDebugMessage = billingDebugMessage;
    }
}
