package com.wa.sdk.user.model;

/**
 * A platform account bound to the WA user, as the bound-account list gives it (kept by Gson).
 */
public class WAAccount {

    private String platform;
    private String platformUserId;
    private String mobile;
    private String email;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
