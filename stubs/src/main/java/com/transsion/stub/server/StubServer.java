/*
 * Stand-in for the game SDK backend, which can't be had here: a small HTTP server on 127.0.0.1
 * (JDK HttpServer) speaking the encrypted envelope of the game SDK (RequestFormat in,
 * EncryptResponseFormat out, code 1000 = success) under /game-sdk/api, plus the pages and the
 * billing notification hook that its stand-in payment providers use.
 */
package com.transsion.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Start in-process with {@link #start(int)} (port 0 picks a free one), or from the command line:
 * {@code mvn -q -pl stubs compile exec:java [-Dexec.args=PORT]} (default port 8866).
 * Routes: POST /game-sdk/api/{login, gear/conf, v1/game/product-gear, order/upload, order/query,
 * v2/game/channel-list, v2/order/create}; POST /stub/billing/notify (plain JSON from the billing
 * stand-in); GET /pay/ORDER_ID (the online pay page), /icons/CODE.png, /appeal.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8866;
    public static final String API = "/game-sdk/api/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;
    private final StubCrypto crypto;
    private final StubBackend backend;

    private StubServer(HttpServer http, ExecutorService executor, StubCrypto crypto, StubData data) {
        this.http = http;
        this.executor = executor;
        this.crypto = crypto;
        this.backend = new StubBackend(data, baseUrl());
    }

    /** Binds 127.0.0.1:port (0: any free port) and starts serving. */
    public static StubServer start(int port) throws IOException {
        StubCrypto crypto;
        try {
            crypto = StubCrypto.load();
        } catch (GeneralSecurityException e) {
            throw new IOException("bad key file " + StubCrypto.KEY_FILE, e);
        }
        StubData data = StubData.load();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        final StubServer server = new StubServer(http, executor, crypto, data);
        http.createContext(API, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handleApi(exchange);
            }
        });
        http.createContext("/stub/billing/notify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handleBillingNotify(exchange);
            }
        });
        http.createContext("/pay/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handlePayPage(exchange);
            }
        });
        http.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handleIcon(exchange);
            }
        });
        http.createContext("/appeal", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handleAppeal(exchange);
            }
        });
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL with a trailing slash, as the game's TEST_HOST meta-data takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Base64 X.509 public key, as the game's SERVER_PUBLIC_KEY meta-data takes it. */
    public String publicKey() {
        return crypto.publicKey();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        final StubServer server = start(port);
        System.out.println("Stand-in game backend listening on " + server.baseUrl());
        System.out.println("Server public key: " + server.publicKey());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        new CountDownLatch(1).await();
    }

    // ---- the encrypted API

    /** RequestFormat as posted. */
    static class RequestFormat {
        String params;
        Key decrypt;
        Key encrypt;
        Integer retryCount;
    }

    /** An RSA-wrapped AES key and iv. */
    static class Key {
        String key;
        String iv;
    }

    /** EncryptResponseFormat as answered. */
    static class EncryptResponseFormat {
        int code;
        String msg;
        String result;

        EncryptResponseFormat(int code, String msg, String result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(API.length());
        if (!isEndpoint(endpoint)) {
            sendText(exchange, 404, "text/plain", "no such endpoint: " + endpoint);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "text/plain", "POST only");
            return;
        }
        sendJson(exchange, gson.toJson(answer(endpoint, readBody(exchange))));
    }

    private static boolean isEndpoint(String endpoint) {
        return "login".equals(endpoint) || "gear/conf".equals(endpoint)
                || "v1/game/product-gear".equals(endpoint) || "order/upload".equals(endpoint)
                || "order/query".equals(endpoint) || "v2/game/channel-list".equals(endpoint)
                || "v2/order/create".equals(endpoint);
    }

    private EncryptResponseFormat answer(String endpoint, String body) {
        RequestFormat request;
        try {
            request = gson.fromJson(body, RequestFormat.class);
        } catch (JsonParseException e) {
            request = null;
        }
        if (request == null) {
            return new EncryptResponseFormat(StubBackend.CODE_BAD_REQUEST, "body is not a RequestFormat", null);
        }
        if (request.encrypt == null || request.encrypt.key == null || request.encrypt.iv == null) {
            return new EncryptResponseFormat(StubBackend.CODE_BAD_REQUEST, "encrypt key and iv required", null);
        }
        byte[] answerKey;
        byte[] answerIv;
        try {
            answerKey = crypto.unwrap(request.encrypt.key);
            answerIv = crypto.unwrap(request.encrypt.iv);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return new EncryptResponseFormat(StubBackend.CODE_BAD_KEY, "encrypt key or iv can't be unwrapped", null);
        }
        JsonElement params = null;
        if (request.params != null) {
            if (request.decrypt == null || request.decrypt.key == null || request.decrypt.iv == null) {
                return new EncryptResponseFormat(StubBackend.CODE_BAD_REQUEST, "decrypt key and iv required with params", null);
            }
            try {
                String json = StubCrypto.decryptAes(request.params,
                        crypto.unwrap(request.decrypt.key), crypto.unwrap(request.decrypt.iv));
                params = JsonParser.parseString(json);
            } catch (GeneralSecurityException | IllegalArgumentException | JsonParseException e) {
                return new EncryptResponseFormat(StubBackend.CODE_BAD_KEY, "params can't be decrypted", null);
            }
        }
        Object result;
        try {
            result = call(endpoint, params);
        } catch (StubBackend.ApiException e) {
            return new EncryptResponseFormat(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            return new EncryptResponseFormat(StubBackend.CODE_BAD_REQUEST, "bad params: " + e.getMessage(), null);
        }
        try {
            return new EncryptResponseFormat(StubBackend.CODE_SUCCESS, "success",
                    StubCrypto.encryptAes(gson.toJson(result), answerKey, answerIv));
        } catch (GeneralSecurityException e) {
            return new EncryptResponseFormat(StubBackend.CODE_BAD_KEY, "encrypt key or iv unusable", null);
        }
    }

    private Object call(String endpoint, JsonElement params) throws StubBackend.ApiException {
        switch (endpoint) {
            case "login":
                return backend.login(params);
            case "gear/conf":
                return backend.gearConf();
            case "v1/game/product-gear":
                return backend.productGear(params);
            case "order/upload":
                return backend.orderUpload(params);
            case "order/query":
                return backend.orderQuery(params);
            case "v2/game/channel-list":
                return backend.channelList(params);
            default:
                return backend.orderCreate(params);
        }
    }

    // ---- the billing stand-in's notification (plain JSON)

    private void handleBillingNotify(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            String orderId = backend.billingNotify(JsonParser.parseString(readBody(exchange)));
            answer.addProperty("code", StubBackend.CODE_SUCCESS);
            answer.addProperty("msg", "success");
            answer.addProperty("orderId", orderId);
        } catch (StubBackend.ApiException e) {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", StubBackend.CODE_BAD_REQUEST);
            answer.addProperty("msg", "bad notification: " + e.getMessage());
        }
        sendJson(exchange, gson.toJson(answer));
    }

    // ---- pages

    /**
     * The online pay page of an order made by v2/order/create. Its link leads to the order's jump
     * URL, which the game's web screen watches for: unipin orders go to the jump URL as sent,
     * others get "?orderId=..." after it.
     */
    private void handlePayPage(HttpExchange exchange) throws IOException {
        String orderId = exchange.getRequestURI().getPath().substring("/pay/".length());
        StubBackend.OnlineOrder order = backend.onlineOrder(orderId);
        if (order == null) {
            sendText(exchange, 404, "text/plain", "no such order: " + orderId);
            return;
        }
        String jumpUrl = field(order.order, "jumpUrl");
        String link = jumpUrl;
        if (jumpUrl != null && !"unipin".equals(field(order.order, "paymentCore"))) {
            link = jumpUrl + "?orderId=" + URLEncoder.encode(orderId, "UTF-8");
        }
        StubData.Channel channel = backend.findChannel(field(order.order, "paymentChannel"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pay</title></head><body>"
                + "<h1>Order " + escape(orderId) + "</h1>"
                + "<p>" + escape(field(order.order, "desc")) + ": " + escape(field(order.order, "paymentAmount"))
                + " " + escape(field(order.order, "currency")) + "</p>"
                + "<p>Channel: " + escape(channel == null ? null : channel.name) + "</p>"
                + (link == null ? "" : "<p><a id=\"done\" href=\"" + escape(link) + "\">Done</a></p>")
                + "</body></html>";
        sendText(exchange, 200, "text/html; charset=utf-8", html);
    }

    /** A plain solid-colour placeholder icon for a channel. */
    private void handleIcon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        StubData.Channel channel = backend.findChannel(name.endsWith(".png") ? name.substring(0, name.length() - 4) : name);
        if (channel == null) {
            sendText(exchange, 404, "text/plain", "no such icon: " + name);
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(channel.color == null ? "#888888" : channel.color).getRGB();
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The appeal page the game opens with mcc, uid, orderId and appKey. */
    private void handleAppeal(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Appeal</title></head><body><h1>Appeal</h1><ul>");
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                html.append("<li>").append(escape(key)).append(": ").append(escape(value)).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        sendText(exchange, 200, "text/html; charset=utf-8", html.toString());
    }

    // ---- helpers

    private static String field(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        sendText(exchange, 200, "application/json; charset=utf-8", json);
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
