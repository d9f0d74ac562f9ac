package com.wa.sdk.social.model;

/**
 * One Facebook game request: its id and the data string that its sender attached.
 */
public class WAFBGameRequestData {

    private final String id;
    private final String data;

    public WAFBGameRequestData(String id, String data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
