package com.wa.sdk.common.http;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class HttpRequest {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * POSTs params form-encoded to url and returns the answer, whatever its status; the body of
     * an error status is read too. Throws IOException when the server can't be reached.
     */
    public static HttpResult<String> httpPostRequest(String tag, String url, Map<String, ?> params) throws IOException {
        String body = params == null ? "" : getParamsString(params, true, false);
        LogUtil.d(tag, "HttpRequest-POST\nUrl: " + url + "\nParams: " + body);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String data = in == null ? "" : readFully(in);
            LogUtil.d(tag, "HttpRequest-POST\nUrl: " + url + "\nResp-Code: " + code + "\nResp-Data: " + data);
            return new HttpResult<>(code, connection.getResponseMessage(), data);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins params as key=value pairs, URL-encoded when encode is set, separated by '&amp;', or by
     * line breaks when lineBreaks is set (for logs). Null values become "".
     */
    public static String getParamsString(Map<String, ?> params, boolean encode, boolean lineBreaks) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append(lineBreaks ? "\n" : "&");
            }
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            builder.append(encode ? WAUtil.encodeURL(entry.getKey()) : entry.getKey())
                    .append('=')
                    .append(encode ? WAUtil.encodeURL(value) : value);
        }
        return builder.toString();
    }

    private static String readFully(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
