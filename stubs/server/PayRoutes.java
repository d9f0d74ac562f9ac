/*
 * Keeps every order as a JSONObject in one in-memory map, keyed by an id built from the count of
 * orders already held ("WA" + 100001 + size, so the first is WA100001), and since no shown code
 * removes orders each id is new. createOrder and doPay both make orders through newOrder;
 * payResult then sets status 1 or 2, and once an order holds 1 it keeps it, with paidTime taken
 * only from its first confirmed report. orderList, statusDone, lastOrder and finishProducts read
 * or mark these same orders, matched on the request's userId. Google orders carry the catalogue id
 * with the prefix from googleProductId, which is the id that register lists with PlayStore.
 */
package server;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK server's pay paths (see {@link SdkServer}): the product catalogue, orders, their
 * reports, and the links to the web payment pages. An order is confirmed paid only when its
 * report carries a purchase token that the Google Play stand-in ({@link PlayStore}) issued for a
 * paid purchase of that order; web, payment center and sandbox payments are never confirmed (the
 * sandbox's IP whitelist is empty).
 */
public final class PayRoutes {

    private static final String BASE_URL = "http://localhost:" + SdkServer.PORT + SdkServer.SDK_PREFIX;

    /** The catalogue: product id, name, coins, price in US dollar micros, then its channels. */
    private static final Object[][] CATALOGUE = {
            {"coins_60", "60 Coins", 60, 990000L, new String[]{"GOOGLE"}},
            {"coins_330", "330 Coins", 330, 4990000L, new String[]{"GOOGLE", "WA_SANDBOX", "AGHANIM", "WA_PAYMENT_CENTER"}},
    };
    /** Channel name, id, pay method (1 a pay component, 3 payment center, 98 web link, 99 sandbox). */
    private static final Object[][] CHANNELS = {
            {"GOOGLE", 1, 1}, {"WA_SANDBOX", 2, 99}, {"AGHANIM", 3, 98}, {"WA_PAYMENT_CENTER", 4, 3},
    };

    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();

    private PayRoutes() {
    }

    static void register() {
        for (Object[] product : CATALOGUE) {
            PlayStore.list(googleProductId(product), (String) product[1], product[2] + " coins", (Long) product[3], "USD");
        }
        SdkServer.sdkRoute("/v9/pay/products.do", request -> products());
        SdkServer.sdkRoute("/v11/pay/create_order.do", PayRoutes::createOrder);
        SdkServer.sdkRoute("/v10/pay/pay_result.do", PayRoutes::payResult);
        SdkServer.sdkRoute("/v10/pay/do_pay.do", PayRoutes::doPay);
        SdkServer.sdkRoute("/v3/link/recharge_center.do", PayRoutes::rechargeCenter);
        SdkServer.sdkRoute("/v2/pay/order_list.do", PayRoutes::orderList);
        SdkServer.sdkRoute("/v2/pay/clt_status_done.do", PayRoutes::statusDone);
        SdkServer.sdkRoute("/v1/pay/get_last_order.do", PayRoutes::lastOrder);
        SdkServer.sdkRoute("/v1/pay/get_finish_products.do", PayRoutes::finishProducts);
    }

    /** The orders the server holds, oldest first (for the tests). */
    public static synchronized List<JSONObject> orders() {
        return new ArrayList<>(ORDERS.values());
    }

    private static String googleProductId(Object[] product) {
        return "com.peldenia.ddtank." + product[0];
    }

    private static Object[] product(String productId) {
        for (Object[] product : CATALOGUE) {
            if (product[0].equals(productId)) {
                return product;
            }
        }
        return null;
    }

    private static boolean sells(Object[] product, String channel) {
        for (String name : (String[]) product[4]) {
            if (name.equals(channel)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject products() throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] product : CATALOGUE) {
            JSONArray channels = new JSONArray();
            for (Object[] channel : CHANNELS) {
                if (sells(product, (String) channel[0])) {
                    channels.put(new JSONObject().put("id", channel[1]).put("name", channel[0]).put("method", channel[2])
                            .put("status", 1).put("logoUrl", "")
                            .put("channelProductId", "GOOGLE".equals(channel[0]) ? googleProductId(product) : product[0]));
                }
            }
            list.put(new JSONObject().put("productId", product[0]).put("productName", product[1])
                    .put("productDesc", product[2] + " coins").put("gameCurrencyAmount", product[2]).put("payChannel", channels));
        }
        return SdkServer.answer(200, "ok").put("productList", list);
    }

    private static synchronized JSONObject newOrder(SdkServer.Request request, Object[] product, String channel) throws Exception {
        String orderId = "WA" + (100001 + ORDERS.size());
        JSONObject order = new JSONObject().put("orderId", orderId).put("userId", request.param("userId"))
                .put("serverId", request.param("serverId")).put("gameUserId", request.param("gameUserId"))
                .put("productId", product[0]).put("productName", product[1]).put("channel", channel)
                .put("channelProductId", "GOOGLE".equals(channel) ? googleProductId(product) : product[0])
                .put("defaultCurrency", "USD").put("defaultAmountMicro", product[3])
                .put("virtualCoinAmount", product[2]).put("virtualCurrency", "Coins")
                .put("extInfo", request.param("extInfo")).put("status", 0).put("paidTime", 0L).put("clientDone", false);
        ORDERS.put(orderId, order);
        return order;
    }

    private static JSONObject createOrder(SdkServer.Request request) throws Exception {
        Object[] product = product(request.param("productId"));
        if (product == null || !sells(product, request.param("channel"))) {
            return SdkServer.answer(4067, "Product not sold through " + request.param("channel"));
        }
        if (request.param("userId").isEmpty() || "-1".equals(request.param("userId"))) {
            return SdkServer.answer(4065, "Not logged in");
        }
        JSONObject order = newOrder(request, product, request.param("channel"));
        JSONObject answer = SdkServer.answer(200, "ok");
        for (String key : new String[]{"orderId", "defaultCurrency", "defaultAmountMicro", "virtualCoinAmount", "virtualCurrency", "extInfo"}) {
            answer.put(key, order.get(key));
        }
        return answer;
    }

    /**
     * A report of status 1 (paid) is confirmed only for a Google order whose purchase token the
     * Play stand-in issued for this order's product and order id; any other is recorded failed.
     */
    private static synchronized JSONObject payResult(SdkServer.Request request) throws Exception {
        JSONObject order = ORDERS.get(request.param("orderId"));
        if (order == null) {
            return SdkServer.answer(4019, "Invalid order id");
        }
        int status = Integer.parseInt(request.param("status"));
        if (status == 1) {
            Purchase purchase = "GOOGLE".equals(order.getString("channel")) ? PlayStore.paidPurchase(request.param("trxToken")) : null;
            boolean paid = purchase != null && purchase.getProducts().contains(order.getString("channelProductId"))
                    && order.getString("orderId").equals(purchase.getAccountIdentifiers().getObfuscatedProfileId());
            status = paid ? 1 : 2;
            if (paid && order.getInt("status") != 1) {
                order.put("paidTime", System.currentTimeMillis());
            }
        }
        if (order.getInt("status") != 1) {
            order.put("status", status);
        }
        return SdkServer.answer(200, status == 1 ? "Order paid" : "Order not paid")
                .put("status", order.getInt("status")).put("noPostEvent", 0);
    }

    /**
     * The web payment page. Sandbox payments are refused (no IP is whitelisted); other web
     * channels get an order that waits for a payment this stand-in never takes.
     */
    private static JSONObject doPay(SdkServer.Request request) throws Exception {
        String channel = request.param("channel");
        if ("WA_SANDBOX".equals(channel)) {
            return SdkServer.answer(400, "Sandbox payment refused")
                    .put("redirect", "failure.do?ip=" + InetAddress.getLoopbackAddress().getHostAddress() + "&reason=not_whitelisted");
        }
        Object[] product = product(request.param("productId"));
        if (product == null || !sells(product, channel)) {
            return SdkServer.answer(4067, "Product not sold through " + channel);
        }
        JSONObject order = newOrder(request, product, channel);
        return SdkServer.answer(200, "Order " + order.getString("orderId") + " waits for payment")
                .put("orderId", order.getString("orderId"));
    }

    /** Type 1: the user center link; type 2: the payment center page of a product. */
    private static JSONObject rechargeCenter(SdkServer.Request request) throws Exception {
        String userId = request.param("userId");
        if (userId.isEmpty() || "-1".equals(userId)) {
            return SdkServer.answer(-202, "Not logged in");
        }
        String code = Integer.toHexString(userId.hashCode() & 0xfffff).toUpperCase();
        String shortUrl = "2".equals(request.param("type"))
                ? BASE_URL + "/v10/pay/do_pay.do?channel=WA_PAYMENT_CENTER&productId=" + request.param("productId") + "&userId=" + userId
                : BASE_URL + "/v3/link/recharge_center.do?type=1&userId=" + userId;
        return SdkServer.answer(200, "ok").put("shortUrl", shortUrl).put("randomCode", code)
                .put("userCenterInfo", "Give customer service your code " + code + " to reach your account.");
    }

    /** The user's orders paid outside the app whose payment the client has not reported yet. */
    private static synchronized JSONObject orderList(SdkServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject order : ORDERS.values()) {
            if (order.getString("userId").equals(request.param("userId")) && !"GOOGLE".equals(order.getString("channel"))
                    && order.getInt("status") == 1 && !order.getBoolean("clientDone")) {
                list.put(new JSONObject().put("orderId", order.get("orderId")).put("productName", order.get("productName"))
                        .put("defaultAmountMicros", order.get("defaultAmountMicro")).put("defaultCurrency", order.get("defaultCurrency"))
                        .put("channel", order.get("channel")).put("gameAmount", order.get("virtualCoinAmount"))
                        .put("gameCurrency", order.get("virtualCurrency")));
            }
        }
        return SdkServer.answer(200, "ok").put("orderIdList", list);
    }

    private static synchronized JSONObject statusDone(SdkServer.Request request) throws Exception {
        for (String orderId : request.param("orderIds").split(",")) {
            JSONObject order = ORDERS.get(orderId);
            if (order != null && order.getString("userId").equals(request.param("userId"))) {
                order.put("clientDone", true);
            }
        }
        return SdkServer.answer(200, "ok");
    }

    /** The user's latest order of a channel product. */
    private static synchronized JSONObject lastOrder(SdkServer.Request request) throws Exception {
        JSONObject last = null;
        for (JSONObject order : ORDERS.values()) {
            if (order.getString("userId").equals(request.param("userId")) && order.getString("channel").equals(request.param("channel"))
                    && order.getString("channelProductId").equals(request.param("channelProductId"))) {
                last = order;
            }
        }
        if (last == null) {
            return SdkServer.answer(4074, "No last order");
        }
        JSONObject answer = SdkServer.answer(200, "ok");
        for (String key : new String[]{"orderId", "productName", "defaultCurrency", "defaultAmountMicro", "virtualCoinAmount",
                "virtualCurrency", "serverId", "gameUserId"}) {
            answer.put(key, last.get(key));
        }
        return answer;
    }

    /** The channel products of the user's delivered orders, and when the last was paid. */
    private static synchronized JSONObject finishProducts(SdkServer.Request request) throws Exception {
        Set<String> productIds = new LinkedHashSet<>();
        long time = 0;
        for (JSONObject order : ORDERS.values()) {
            if (order.getString("userId").equals(request.param("userId")) && order.getString("channel").equals(request.param("platform"))
                    && order.getInt("status") == 1) {
                productIds.add(order.getString("channelProductId"));
                time = Math.max(time, order.getLong("paidTime"));
            }
        }
        return SdkServer.answer(200, "ok").put("time", time).put("productIds", new JSONArray(productIds));
    }
}
