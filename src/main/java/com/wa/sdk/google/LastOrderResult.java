/*
 * Holds the order details returned by the last-order query, on top of the base result's code and
 * message. Every field starts as null and is filled only when the server reports code 200. The
 * amounts are boxed Long values, so an unset amount reads as null rather than 0, and toString
 * lists every order field for logging, showing unset ones as null.
 */
package com.wa.sdk.google;

import com.wa.sdk.common.model.WAResult;

public class LastOrderResult extends WAResult {
    /**
     * When filled from a code-200 reply, a missing string field becomes an empty string and a
     * missing amount becomes 0, because the fetcher reads them with optString and optLong.
     */
    private String orderId;
    private String productName;
    private String defaultCurrency;
    private Long defaultAmountMicro;
    private Long virtualCoinAmount;
    private String virtualCurrency;
    private String serverId;
    private String gameUserId;

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public Long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    @Override
    public String toString() {
        // Log output starts with the prefix WALastOrderResult{, followed by each order field in
        // declaration order.
        final StringBuilder sb = new StringBuilder("WALastOrderResult{");
        sb.append("orderId='").append(orderId).append('\'');
        sb.append(", productName='").append(productName).append('\'');
        sb.append(", defaultCurrency='").append(defaultCurrency).append('\'');
        sb.append(", defaultAmountMicro=").append(defaultAmountMicro);
        sb.append(", virtualCoinAmount=").append(virtualCoinAmount);
        sb.append(", virtualCurrency='").append(virtualCurrency).append('\'');
        sb.append(", serverId='").append(serverId).append('\'');
        sb.append(", gameUserId='").append(gameUserId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public Long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setVirtualCoinAmount(Long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setDefaultAmountMicro(Long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }
}
