/*
 * Plain data holder for one payment option of one product: callers fill its nine fields through
 * setters, and getters return seven of them. channelId and channelStatus have setters only, so
 * within this class they are read back only by toString. Nothing is checked or derived; each value
 * is stored exactly as given.
 */
package com.wa.sdk.pay.model;

/**
 * One way to pay for one SDK product. payMethod: 1 a channel PAY component, 2 the GHGP web pay,
 * 3 the payment center, 98 an outside payment link, 99 the sandbox.
 */
public class WASdkPayChannel {

    private int channelId;
    private String channelName;
    /**
     * Stored as given; the setter does not limit it to the codes listed above, and an unset value
     * is 0.
     */
    private int payMethod;
    private int channelStatus;
    private String logoUrl;
    private String channelProductId;
    private String waProductId;
    /**
     * An int that defaults to 0 when never set.
     */
    private int gameCurrencyAmount;
    private String extInfo;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getWaProductId() {
        return waProductId;
    }

    public void setWaProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public int getGameCurrencyAmount() {
        return gameCurrencyAmount;
    }

    public void setGameCurrencyAmount(int gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        // Lists six of the nine fields and leaves out logoUrl, gameCurrencyAmount and extInfo.
        // String concatenation prints a null field as the text null, so an unset name appears as
        // channelName='null'.
        return "WASdkPayChannel{" +
                "channelId=" + channelId +
                ", channelName='" + channelName + '\'' +
                ", payMethod=" + payMethod +
                ", channelStatus=" + channelStatus +
                ", channelProductId='" + channelProductId + '\'' +
                ", waProductId='" + waProductId + '\'' +
                '}';
    }
}
