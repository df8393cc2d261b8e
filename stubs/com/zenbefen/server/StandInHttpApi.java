/*
 * Stand-in for the HTTP part of the app's IoT server, for local runs and tests only: it listens on port 8080 of
 * the server host, where ProvisioningApi asks GET /{token}/isHardwareConnected, and answers true or false from
 * the device state of a StandInServer.
 */
package com.zenbefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInHttpApi {

    public static final int DEFAULT_PORT = 8080;

    private final StandInServer server;
    private final HttpServer http;

    public StandInHttpApi(StandInServer server, String host, int port) throws IOException {
        this.server = server;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 3 && "isHardwareConnected".equals(path[2]) && "GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 200, String.valueOf(server.isHardwareConnected(path[1])));
        } else {
            reply(exchange, 404, "\"not found\"");
        }
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
