/*
 * Plain holder for one product entry: setters fill four fields, but only sku has a getter. The
 * other three are read back only through toString.
 */
package com.wa.sdk.pay.model;

/**
 * One SDK product of the product list.
 */
public class WASkuDetails {

    private String sku;
    private String title;
    private String description;
    /**
     * A long that defaults to 0 when never set.
     */
    private long virtualCoinAmount;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    @Override
    public String toString() {
        // A null string field prints as 'null', for example sku='null'.
        return "WASkuDetails{" +
                "sku='" + sku + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", virtualCoinAmount=" + virtualCoinAmount +
                '}';
    }
}
