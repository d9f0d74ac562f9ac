package com.wa.sdk.user.model;

/**
 * A third-party platform user, with the WA user id that the server maps it to.
 */
public class WAUser {

    private String id;
    private String platform;
    private String name;
    private String picture;
    private String ghwUserId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setGhwUserId(String ghwUserId) {
        this.ghwUserId = ghwUserId;
    }
}
