/*
 * Holds one purchasable product: its id, name, description, game currency amount, and the pay
 * channels offered for it, added one at a time through addPayChannel.
 */
package com.wa.sdk.wa;

import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.List;

public class Product {
    private String productId;
    private String productName;
    private String productDesc;
    private long gameCurrencyAmount;
    /**
     * Starts empty and is never reassigned. getPayChannels returns this same list object, so
     * changes made through the getter change the product.
     */
    private List<WASdkPayChannel> payChannels = new ArrayList<WASdkPayChannel>();

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public List<WASdkPayChannel> getPayChannels() {
        return payChannels;
    }

    @Override
    public String toString() {
        // The label "WASdkProduct" and the key waSdkPayChannelList appear in log output; the
        // channel list is printed by its own toString.
        return "WASdkProduct{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", gameCurrencyAmount=" + gameCurrencyAmount +
                ", waSdkPayChannelList=" + payChannels +
                '}';
    }

    public long getGameCurrencyAmount() {
        return gameCurrencyAmount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setGameCurrencyAmount(long gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    /**
     * Appends in call order and accepts duplicates.
     */
    public void addPayChannel(WASdkPayChannel channel) {
        payChannels.add(channel);
    }
}
