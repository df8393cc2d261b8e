/*
 * Stand-in for the HTTP part of the app's IoT server, for local runs and tests only: it listens on port 8080 of
 * the server host over TLS, with the key of its StandInServer, where ProvisioningApi asks
 * GET /{token}/isHardwareConnected, and answers true or false from the device state of that server; and ResetPasswordTask posts /resetPassword (form fields email, appName),
 * answered 200 for an e-mail of one of that server's accounts, else 400 with a plain error text.
 */
package com.zenbefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class StandInHttpApi {

    public static final int DEFAULT_PORT = 8080;

    private final StandInServer server;
    private final HttpsServer http;

    public StandInHttpApi(StandInServer server, String host, int port) throws IOException {
        this.server = server;
        this.http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(server.sslContext));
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
        } else if (path.length == 2 && "resetPassword".equals(path[1]) && "POST".equals(exchange.getRequestMethod())) {
            boolean known = server.hasAccount(formField(exchange, "email"));
            reply(exchange, known ? 200 : 400, known ? "" : "User does not exist.", "text/plain; charset=utf-8");
        } else {
            reply(exchange, 404, "\"not found\"");
        }
    }

    /** A field of a form-encoded request body; null when absent. */
    private static String formField(HttpExchange exchange, String name) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && name.equals(URLDecoder.decode(parts[0], "UTF-8"))) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return null;
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, json, "application/json");
    }

    static void reply(HttpExchange exchange, int code, String text, String contentType) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
