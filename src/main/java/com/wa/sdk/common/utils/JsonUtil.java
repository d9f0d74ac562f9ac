/*
 * Each call gives a new Gson with its default settings.
 */
package com.wa.sdk.common.utils;

import com.google.gson.Gson;

public class JsonUtil {

    public static Gson createGson() {
        return new Gson();
    }
}
