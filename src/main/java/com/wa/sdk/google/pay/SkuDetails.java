/*
 * Mutable holder for one product: its Google store details (SKU, type, title, description, price
 * text and currency, price in micros) plus the SDK order data added after an order is created
 * (default currency and amount, virtual coin amount and name, order id). Setters only assign, with
 * no checks, so an unset string reads as null and an unset long as 0.
 */
package com.wa.sdk.google.pay;

/**
 * 商品详情信息
 */
public class SkuDetails {

    private String mItemType;
    private String mSku;
    private String mType;
    /**
     * Display price text, separate from the numeric micros value.
     */
    private String mPrice;
    private String mTitle;
    private String mDescription;
    private String mPriceCurrencyCode;
    /**
     * Millionths of a currency unit, as Google Play reports prices: 1990000 is 1.99 in
     * mPriceCurrencyCode.
     */
    private long mPriceAmountMicros;

    /**
     * Order-side values set from the order result, not from the store listing.
     */
    private String mDefaultCurrency;
    private long mDefaultAmountMicro;
    // 虚拟币数量
    private long mVirtualCoinAmount;
    // 虚拟币名称
    private String mVirtualCurrency;
    // 订单号
    private String mOrderId;

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public long getVirtualCoinAmount() {
        return mVirtualCoinAmount;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        mPriceCurrencyCode = priceCurrencyCode;
    }

    /**
     * Holds the SDK order id once PurchaseCallback copies it in before the billing flow.
     */
    public String getOrderId() {
        return mOrderId;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        mVirtualCurrency = virtualCurrency;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    /**
     * Lists all thirteen fields for logging, with unset strings showing as null.
     */
    @Override
    public String toString() {
        return "WAGGSkuDetails{" +
                "mItemType='" + mItemType + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mType='" + mType + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mPriceAmountMicros=" + mPriceAmountMicros +
                ", mDefaultCurrency='" + mDefaultCurrency + '\'' +
                ", mDefaultAmountMicro=" + mDefaultAmountMicro +
                ", mVirtualCoinAmount=" + mVirtualCoinAmount +
                ", mVirtualCurrency='" + mVirtualCurrency + '\'' +
                ", mOrderId='" + mOrderId + '\'' +
                '}';
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        mDefaultAmountMicro = defaultAmountMicro;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getDefaultCurrency() {
        return mDefaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return mDefaultAmountMicro;
    }

    public String getVirtualCurrency() {
        return mVirtualCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        mDefaultCurrency = defaultCurrency;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        mVirtualCoinAmount = virtualCoinAmount;
    }

    /**
     * Takes micros, not a decimal price; PurchaseCallback passes this value to createOrder.
     */
    public void setPriceAmountMicros(long priceAmountMicros) {
        mPriceAmountMicros = priceAmountMicros;
    }
}
