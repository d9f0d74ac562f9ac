package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's server and the tracking server (neither can be had here): a small HTTP
 * server on loopback, at the port that the manifest's com.wa.sdk.HTTP_BASE_URL and
 * com.wa.sdk.track.BASE_URL point at. Each path the SDK posts to has a {@link Route} that
 * computes the answer from the request and from what earlier requests stored; each area of the
 * SDK registers its routes in {@link #start()}. The start command and the tests start it.
 */
public final class SdkServer {

    public static final int PORT = 47680;
    public static final String SDK_PREFIX = "/sdkapi";
    public static final String TRACK_PREFIX = "/data";

    /** Answers one request: a JSON object ({"code":200,"msg":...} and the path's fields). */
    public interface Route {
        JSONObject answer(Request request) throws Exception;
    }

    /** A request as the server got it: its form parameters, or its body when that is JSON. */
    public static final class Request {
        public final Map<String, String> params;
        public final String body;

        Request(Map<String, String> params, String body) {
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static final String RUNNING_KEY = "server.SdkServer.running";
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    private SdkServer() {
    }

    /** Starts the server once per process (stopping one that another class loader started). */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        Object previous = System.getProperties().get(RUNNING_KEY);
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        registerRoutes();
        HttpServer server = bind();
        server.createContext("/", SdkServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "sdk-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        sServer = server;
        System.getProperties().put(RUNNING_KEY, (Runnable) SdkServer::stop);
    }

    /** The port may be taken for a while by another run of the tests on this machine: wait. */
    private static HttpServer bind() throws IOException {
        long deadline = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Each area's routes: one line an area. */
    private static void registerRoutes() {
        PayRoutes.register();
        LoginRoutes.register();
        AccountsRoutes.register();
        CoreRoutes.register();
        TrackRoutes.register();
        DeletionRoutes.register();
        SocialRoutes.register();
    }

    private static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            System.getProperties().remove(RUNNING_KEY);
        }
    }

    /** Registers the route for a path under the SDK's base URL ("/v6/config/client.do"). */
    public static void sdkRoute(String path, Route route) {
        ROUTES.put(SDK_PREFIX + path, route);
    }

    /** Registers the route for a path under the tracking base URL ("/v3.do"). */
    public static void trackRoute(String path, Route route) {
        ROUTES.put(TRACK_PREFIX + path, route);
    }

    public static JSONObject answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        parseForm(query, params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!body.trim().startsWith("{") && (type == null || !type.contains("json"))) {
            parseForm(body, params);
        }
        if (path.startsWith("/pages/") && path.endsWith(".html")) {
            page(exchange, path.substring("/pages/".length(), path.length() - ".html".length()));
            return;
        }
        Route route = ROUTES.get(path);
        int status = 200;
        String answer;
        if (route == null) {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"no such path\"}";
        } else {
            try {
                answer = route.answer(new Request(params, body)).toString();
            } catch (Exception e) {
                status = 500;
                answer = "{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** The server's web pages (privacy policy, agreements, ...): a plain page each, named by its file. */
    private static void page(HttpExchange exchange, String name) throws IOException {
        String title = name.replace('_', ' ');
        byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>This page of the game's web site stands in for the real one.</p>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
