package com.wa.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.SdkTestSupport;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkVersion;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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

    private HttpServer server;
    private String answer;
    private final Map<String, String> received = new HashMap<>();
    private String outcome;
    private WAResult<JSONObject> result;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdkapi/v3/invited_count.do", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        SdkTestSupport.initialize("http://127.0.0.1:" + server.getAddress().getPort() + "/sdkapi");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void post(String userId) throws Exception {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", userId);
        HttpTask task = new HttpTask("/v3/invited_count.do", HttpTask.getRequestParams(params), new WACallback<WAResult<JSONObject>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<JSONObject> data) {
                outcome = "success " + code + " " + message;
                result = data;
            }

            @Override
            public void onError(int code, String message, WAResult<JSONObject> data, Throwable throwable) {
                outcome = "error " + code + " " + message;
                result = data;
            }

            @Override
            public void onCancel() {
                outcome = "cancel";
            }
        });
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsSignedParamsAndHandsBackTheJson() throws Exception {
        answer = "{\"code\":200,\"msg\":\"ok\",\"invitedCount\":3}";
        post("u1");

        assertEquals("success 200 ok", outcome);
        assertEquals(3, result.getData().getInt("invitedCount"));
        WASdkProperties properties = WASdkProperties.getInstance();
        assertEquals("u1", received.get("userId"));
        assertEquals("local-app-id", received.get("appId"));
        assertNotNull(received.get("clientId"));
        assertEquals(WAUtil.getMD5Hex("local-app-id" + "local-app-key" + WASdkVersion.SDK_VER + properties.getClientId() + "u1"),
                received.get("osign"));
    }

    @Test
    public void serverErrorAndUnreachableServerGoToOnError() throws Exception {
        answer = "{\"code\":4001,\"msg\":\"token expired\"}";
        post("u1");
        assertEquals("error 4001 token expired", outcome);
        assertEquals(4001, result.getData().getInt("code"));

        server.stop(0);
        post("u1");
        assertEquals("error -402 Network error", outcome);
    }
}
