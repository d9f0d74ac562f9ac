package com.wa.sdk.user.model;

/**
 * The logged-in third-party account as shown to the player: nickname, picture and platform.
 */
public class WAPlatformAccountInfo {

    private String nickname;
    private String picture;
    private String platform;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
