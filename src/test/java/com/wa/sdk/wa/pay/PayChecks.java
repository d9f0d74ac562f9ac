package com.wa.sdk.wa.pay;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.PayRoutes;

/** What the pay tests read: the server stand-in's orders and the SDK's caches on the device. */
final class PayChecks {

    private PayChecks() {
    }

    /** The server's order that carries the game's extInfo, or null. */
    static JSONObject order(String extInfo) {
        for (JSONObject order : PayRoutes.orders()) {
            if (extInfo.equals(order.optString("extInfo"))) {
                return order;
            }
        }
        return null;
    }

    /** The status of that order on the server (1 paid, 2 failed, 3 canceled), -1 without one. */
    static int status(String extInfo) {
        JSONObject order = order(extInfo);
        return order == null ? -1 : order.optInt("status");
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
