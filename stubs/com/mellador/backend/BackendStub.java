/*
 * Stand-in for the SDK's backend, which can't be had here: an HTTP server on 127.0.0.1 that
 * serves the configs it holds by game id and passes a real-name check only for the identities it
 * holds. The JDK's server puts its clock in each answer's Date header.
 */
package com.mellador.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendStub {

    public final AtomicInteger requests = new AtomicInteger();
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final Set<String> identities = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange -> {
            String config = configs.get(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("gameId")));
            reply(exchange, config == null ? 404 : 200, config == null ? "unknown game" : config);
        });
        server.createContext("/realname", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean held = identities.contains(form.get("name") + "/" + form.get("idNumber"));
            reply(exchange, held ? 200 : 403, held ? "pass" : "refused");
        });
        server.start();
    }

    public void putConfig(String gameId, String json) {
        configs.put(gameId, json);
    }

    public void addIdentity(String name, String idNumber) {
        identities.add(name + "/" + idNumber);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : String.valueOf(encoded).split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], URLDecoder.decode(kv[kv.length - 1], StandardCharsets.UTF_8));
        }
        return values;
    }

    private void reply(HttpExchange exchange, int status, String body) throws IOException {
        requests.incrementAndGet();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
