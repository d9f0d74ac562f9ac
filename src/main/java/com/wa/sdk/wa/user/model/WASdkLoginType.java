package com.wa.sdk.wa.user.model;

/**
 * One login way from the login-way query: the platform, its logo, and whether the entry belongs
 * to the official package only.
 */
public class WASdkLoginType {

    private final String platform;
    private final String logoUrl;
    private boolean official;

    public WASdkLoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }
}
