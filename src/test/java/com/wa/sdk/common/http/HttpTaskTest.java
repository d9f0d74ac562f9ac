/*
 * Checks HttpTask against a throw-away local HTTP server whose handler decodes the form-encoded
 * POST body into the received map and replies with fixed JSON. The SDK is pointed at the server's
 * base URL, and one post must succeed with the server's message and data. After the server stops,
 * the same post must end in the network error. The fields the server saw are checked last,
 * including osign, which is recomputed from the app id, key, SDK version, client id and user id.
 */
package com.wa.sdk.common.http;

import static com.peldenia.ddtank.GameTestSupport.idle;
import static com.peldenia.ddtank.GameTestSupport.initializeSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.peldenia.ddtank.GameTestSupport.Answers;
import com.sun.net.httpserver.HttpServer;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkVersion;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    @Test
    public void postsSignedParamsAndHandsBackTheJson() throws Exception {
        Map<String, String> received = new HashMap<>();
        // Port 0 lets the system pick a free port, read back below when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdkapi/v3/invited_count.do", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                // The limit of 2 splits only at the first '=', so a body pair a=b=c keeps b=c as
                // its value.
                String[] kv = pair.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] bytes = "{\"code\":200,\"msg\":\"ok\",\"invitedCount\":3}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", "u1");
        try {
            // The base ends in /sdkapi and the task path starts with /v3, so requests land on the
            // context registered above.
            initializeSdk("http://127.0.0.1:" + server.getAddress().getPort() + "/sdkapi");
            Answers<WAResult<JSONObject>> answers = post(params);

            assertEquals("success 200", answers.last());
            assertEquals("ok", answers.message);
            assertEquals(3, answers.data.getData().getInt("invitedCount"));
        } finally {
            server.stop(0);
        }
        // with nothing answering, the request ends in the network error
        assertEquals("error -402 Network error", post(params).last());
        // These checks run after the server stopped, so the map holds only the first request's
        // fields; the second post reached no server.
        WASdkProperties properties = WASdkProperties.getInstance();
        assertEquals("u1", received.get("userId"));
        assertEquals("local-app-id", received.get("appId"));
        assertNotNull(received.get("clientId"));
        // The expected signature is the MD5 hex of the five values joined in this order with no
        // separator.
        assertEquals(WAUtil.getMD5Hex("local-app-id" + "local-app-key" + WASdkVersion.SDK_VER + properties.getClientId() + "u1"),
                received.get("osign"));
    }

    /**
     * Runs one request: execute starts the task, get blocks for at most ten seconds until its
     * background work ends, and idle then runs the main-thread callback that fills answers.
     */
    private static Answers<WAResult<JSONObject>> post(LinkedHashMap<String, Object> params) throws Exception {
        Answers<WAResult<JSONObject>> answers = new Answers<>();
        HttpTask task = new HttpTask("/v3/invited_count.do", HttpTask.getRequestParams(params), answers);
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        idle();
        return answers;
    }
}
