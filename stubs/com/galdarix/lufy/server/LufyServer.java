/*
 * Replacement for the Lufy SDK's own server (it can't be had): an HTTP server on 127.0.0.1 that
 * answers the SDK's form posts in the Result envelope {result, message, data}, result 0 success.
 * auth turns the channel token "uid=…&token=…" into that uid's user id and a new SDK token;
 * order makes a new order id and the notify address, refusing a missing product or an amount not
 * above 0; logout, role/create, role/login, role/levelup and online are recorded and answered.
 * Every request is recorded with what the server issued for it, which takes the place of a form
 * field of the same name (see requests).
 * Run: java -cp app/target/classes com.galdarix.lufy.server.LufyServer [port, default 8090]
 */
package com.galdarix.lufy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LufyServer {
    private final HttpServer server;
    private final Map<String, String> userIds = new HashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private long orderCount;

    /** Starts listening on 127.0.0.1:port; port 0 takes a free port (see getPort). */
    public LufyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        LufyServer lufyServer = new LufyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Lufy server replacement on http://127.0.0.1:" + lufyServer.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of each request made to path (e.g. "auth", "role/create"), with what was issued. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (path.equals(request.get("path"))) {
                found.add(request);
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        Map<String, String> data = new LinkedHashMap<>();
        int result = 0;
        String message = "ok";
        synchronized (this) {
            if (path.equals("auth")) {
                Map<String, String> channel = parse(form.containsKey("token") ? form.get("token") : "");
                String uid = channel.get("uid");
                if (isEmpty(uid) || isEmpty(channel.get("token"))) {
                    result = 1;
                    message = "channel token without uid or token";
                } else {
                    if (!userIds.containsKey(uid)) {
                        userIds.put(uid, String.valueOf(10001 + userIds.size()));
                    }
                    form.put("uid", uid);
                    data.put("userId", userIds.get(uid));
                    data.put("token", UUID.randomUUID().toString());
                }
            } else if (path.equals("order")) {
                if (isEmpty(form.get("productId")) || !(amount(form.get("amount")) > 0)) {
                    result = 2;
                    message = "missing product or amount not above 0";
                } else {
                    data.put("orderId", String.format("%d%04d", System.currentTimeMillis(), ++orderCount));
                    data.put("notifyUri", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pay/notify");
                }
            } else if (!path.matches("logout|role/(create|login|levelup)|online")) {
                result = 3;
                message = "unknown call " + path;
            }
            form.put("path", path);
            form.putAll(data);
            requests.add(form);
        }
        StringBuilder json = new StringBuilder("{\"result\":").append(result)
                .append(",\"message\":").append(quote(message)).append(",\"data\":");
        if (data.isEmpty()) {
            json.append("null");
        } else {
            String separator = "{";
            for (Map.Entry<String, String> entry : data.entrySet()) {
                json.append(separator).append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
                separator = ",";
            }
            json.append('}');
        }
        byte[] body = json.append('}').toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static double amount(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
