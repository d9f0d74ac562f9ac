/*
 * Holds one channel's price for an SDK product; it is write-only here, filled through its setters.
 */
package com.wa.sdk.pay.model;

/**
 * A channel's price for one SDK product.
 */
public class WAChannelProduct {

    private String sku;
    private String channel;
    private String price;
    private String priceCurrencyCode;
    /**
     * A numeric price beside the display string price; each is set on its own, and nothing keeps
     * the two in step.
     */
    private double priceAmount;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceAmount(double priceAmount) {
        this.priceAmount = priceAmount;
    }
}
