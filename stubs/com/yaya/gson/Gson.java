package com.yaya.gson;

/**
 * Stand-in for the Gson copy that the Yunva IM SDK carries under its own package: hands on to
 * Google's Gson.
 */
public class Gson {

    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
