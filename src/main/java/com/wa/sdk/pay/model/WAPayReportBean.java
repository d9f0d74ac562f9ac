/*
 * Turns a purchase report into JSON text and back. toJSON writes every field plus an extras object
 * filtered by value type; fromJSON rebuilds the bean through the full constructor, then assigns
 * the other fields directly, reading saved nulls back as null through text(). Text that fails to
 * parse yields null instead of an exception, so callers must check the result before use.
 */
package com.wa.sdk.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One purchase to report to the SDK server, kept on disk (toJSON/fromJSON) until the report gets
 * through. Extras travel with the bean in memory; only the plain ones (text, numbers, flags) are
 * kept on disk.
 */
public class WAPayReportBean {

    private String platform;
    private String userId;
    private String serverId;
    private String gameUserId;
    private String orderId;
    private String platformOrderId;
    private String platformPayToken;
    private String channelProductId;
    private String productName;
    /**
     * Default-currency amount in micros, millionths of a unit: 4990000 stands for 4.99.
     */
    private long defaultAmountMicros;
    private String defaultCurrency;
    /**
     * Channel price in micros; it has no setter, so only the constructor or fromJSON sets it.
     */
    private long priceAmountMicros;
    private long virtualCoinAmount;
    private String virtualCurrency;
    /**
     * 1 paid, 2 failed, 3 canceled (see WAPayReportResult).
     */
    private int orderStatus;
    /**
     * Mirrors WAPayReportResult's noPostEvent, where 1 means the payment event must not be sent.
     */
    private int noPostEvent;
    /**
     * Wait before the next report retry, in milliseconds.
     */
    private long duration;
    /**
     * Set when the bean is created; fromJSON replaces it with the saved time, so a restored report
     * keeps its original purchase moment.
     */
    private long purchaseTime = System.currentTimeMillis();
    /**
     * Final and never exposed whole; getExtra and putExtra reach it by key, and a put with an
     * existing key replaces the old value.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public WAPayReportBean() {
    }

    /**
     * Fields this constructor leaves out (gameUserId, the platform order id and token, the channel
     * product id and name, the default currency) stay null until set.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId,
                           long defaultAmountMicros, long priceAmountMicros, long virtualCoinAmount,
                           String virtualCurrency, int orderStatus) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
        this.orderStatus = orderStatus;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * userId and serverId have no setters; they come only from the constructor or fromJSON.
     */
    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getOrderId() {
        return orderId;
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

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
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

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getNoPostEvent() {
        return noPostEvent;
    }

    public void setNoPostEvent(int noPostEvent) {
        this.noPostEvent = noPostEvent;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Returns null for an unknown key; after a save and restore only plain values remain, so
     * extras of other types come back as null.
     */
    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * A null String field goes to JSONObject.put with a null value, which removes the key, so such
     * fields are simply absent from the text and text() reads them back as null.
     */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", platform);
            json.put("userId", userId);
            json.put("serverId", serverId);
            json.put("gameUserId", gameUserId);
            json.put("orderId", orderId);
            json.put("platformOrderId", platformOrderId);
            json.put("platformPayToken", platformPayToken);
            json.put("channelProductId", channelProductId);
            json.put("productName", productName);
            json.put("defaultAmountMicros", defaultAmountMicros);
            json.put("defaultCurrency", defaultCurrency);
            json.put("priceAmountMicros", priceAmountMicros);
            json.put("virtualCoinAmount", virtualCoinAmount);
            json.put("virtualCurrency", virtualCurrency);
            json.put("orderStatus", orderStatus);
            json.put("noPostEvent", noPostEvent);
            json.put("duration", duration);
            json.put("purchaseTime", purchaseTime);
            JSONObject extraJson = new JSONObject();
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object value = entry.getValue();
                // Any other extra type is dropped here, e.g. a Date or a list put by the caller is
                // lost once the bean is saved and restored.
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    extraJson.put(entry.getKey(), value);
                }
            }
            json.put("extras", extraJson);
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and none is stored here.
        }
        return json.toString();
    }

    /**
     * @return the bean, or null when the text is not a bean's JSON
     */
    public static WAPayReportBean fromJSON(String jsonText) {
        // Text that is not a JSON object makes the JSONObject constructor throw JSONException,
        // which ends in the null return below.
        try {
            JSONObject json = new JSONObject(jsonText);
            WAPayReportBean bean = new WAPayReportBean(text(json, "platform"), text(json, "userId"),
                    text(json, "serverId"), text(json, "orderId"), json.optLong("defaultAmountMicros"),
                    json.optLong("priceAmountMicros"), json.optLong("virtualCoinAmount"),
                    text(json, "virtualCurrency"), json.optInt("orderStatus"));
            bean.gameUserId = text(json, "gameUserId");
            bean.platformOrderId = text(json, "platformOrderId");
            bean.platformPayToken = text(json, "platformPayToken");
            bean.channelProductId = text(json, "channelProductId");
            bean.productName = text(json, "productName");
            bean.defaultCurrency = text(json, "defaultCurrency");
            // Absent numbers read as 0, so a bean saved without a duration comes back with a zero
            // retry wait.
            bean.noPostEvent = json.optInt("noPostEvent");
            bean.duration = json.optLong("duration");
            // Falls back to this new bean's creation time when the saved text has no purchaseTime.
            bean.purchaseTime = json.optLong("purchaseTime", bean.purchaseTime);
            JSONObject extraJson = json.optJSONObject("extras");
            if (null != extraJson) {
                Iterator<String> keys = extraJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values come back with the type the JSON parser picks, which may differ from
                    // the type that was put, e.g. a Long may return as an Integer.
                    bean.extras.put(key, extraJson.get(key));
                }
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A text field as it was saved: null stays null.
     */
    private static String text(JSONObject json, String key) {
        // Needed because optString on a JSON null gives the text "null"; isNull covers both null
        // and an absent key, so those yield null and optString is reached only for a real value.
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public String toString() {
        return "WAPayReportBean" + toJSON();
    }
}
