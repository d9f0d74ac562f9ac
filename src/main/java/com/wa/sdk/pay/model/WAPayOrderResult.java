/*
 * Carries an order the server created: the product fields and extInfo are set by the caller, while
 * setDataFromJSONObject fills the order id, default price and virtual-coin amounts from the reply.
 * Set extInfo before reading the reply, since the reply may keep the value already there.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import org.json.JSONObject;

/**
 * An order created on the SDK server for one product and channel.
 */
public class WAPayOrderResult extends WAResult {

    private String productId;
    private String productName;
    private String productDesc;
    private String extInfo;
    private String orderId;
    private String defaultCurrency;
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    /**
     * Reads the order from the server's create-order reply. The extInfo the game gave stays when
     * the reply has none.
     */
    public void setDataFromJSONObject(JSONObject json) {
        // optString and optLong give an empty string or 0 for absent keys, so a reply missing them
        // yields empty or zero values rather than an error.
        orderId = json.optString("orderId");
        defaultCurrency = json.optString("defaultCurrency");
        defaultAmountMicro = json.optLong("defaultAmountMicro");
        virtualCoinAmount = json.optLong("virtualCoinAmount");
        virtualCurrency = json.optString("virtualCurrency");
        // isNull is true for both a JSON null and an absent key, so either keeps the current
        // value; e.g. a game extInfo of lvl5 survives a reply without the key.
        extInfo = json.isNull("extInfo") ? extInfo : json.optString("extInfo", extInfo);
    }
}
