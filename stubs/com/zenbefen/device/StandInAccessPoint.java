/*
 * Stand-in for a device in access point mode, for local runs and tests only: the HTTP API that the app reaches
 * at the gateway of the device's Wi-Fi network, on port 80 as ProvisioningClient dials it. GET /config takes the
 * home network (ssid, pass), the device's auth token and the server host; with a network and a token it answers
 * {"status":"ok"} and the device then logs in to the stand-in server with the token, as it does once it has
 * joined the home network; otherwise it answers {"status":"error"}.
 */
package com.zenbefen.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenbefen.server.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInAccessPoint {

    public static final int PORT = 80;

    private final StandInServer server;
    private final String address;
    private final HttpServer http;
    private volatile Map<String, String> config;

    /** A device at the gateway address of its access point, which logs in to the server from that address. */
    public StandInAccessPoint(StandInServer server, String address) throws IOException {
        this.server = server;
        this.address = address;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), PORT), 0);
        http.createContext("/config", this::config);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last configuration the device was sent (ssid, pass, token, host), or null. */
    public Map<String, String> getConfig() {
        return config;
    }

    private void config(HttpExchange exchange) throws IOException {
        Map<String, String> received = query(exchange.getRequestURI().getRawQuery());
        config = received;
        boolean complete = !isEmpty(received.get("ssid")) && !isEmpty(received.get("token"));
        byte[] body = ("{\"status\":\"" + (complete ? "ok" : "error") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        if (complete) {
            server.connectHardware(received.get("token"), address);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }
}
