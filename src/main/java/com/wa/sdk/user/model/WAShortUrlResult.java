/*
 * A result model that adds four strings to WAResult's code and message, each read and written
 * through a plain getter and setter. Nothing is checked or derived here, so a field stays null
 * until its setter is called.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The user-center link: its short URL, the notice text, the user id and the character id.
 */
public class WAShortUrlResult extends WAResult {

    private String shortUrl;
    private String characterId;
    private String info;
    private String uid;

    public WAShortUrlResult() {
    }

    /**
     * Sets only the inherited code and message; the four link fields stay null until their setters
     * run.
     */
    public WAShortUrlResult(int code, String message) {
        super(code, message);
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
