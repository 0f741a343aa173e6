// Stand-in for the SDK's API server (not rebuilt here): checks each request's sign and answers
// the config JSON read from a file.
package com.zenletia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves POST /api on 127.0.0.1. A request whose sign is not the MD5 (lower-case hex) of package +
 * time + the app key gets status 403; otherwise the config file's text.
 */
public class ApiServer {

    private final HttpServer server;
    private final String appKey;
    private final Path configFile;

    public ApiServer(int port, String appKey, Path configFile) throws IOException {
        this.appKey = appKey;
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String expected;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(
                    (form.get("package") + form.get("time") + appKey).getBytes(StandardCharsets.UTF_8));
            expected = String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        int status = expected.equals(form.get("sign")) ? 200 : 403;
        byte[] answer = status == 200 ? Files.readAllBytes(configFile)
                : "{\"error\":\"invalid sign\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
