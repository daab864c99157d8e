// Stand-in for Slack's Web API, for local runs and tests; not part of the program. Routes:
//   POST /api/chat.postMessage  body {channel, text} with "Authorization: Bearer TOKEN": records the message and
//        answers {ok: true, channel, ts, message: {text}}; without a bearer token {ok: false, error: "not_authed"},
//        without channel or text {ok: false, error: "channel_not_found" | "no_text"} (Slack answers 200 to all)
//   GET  /messages  the recorded messages in the order received: [{channel, text, ts}]
// Usage: java [-Dhosts.port=18093] -cp "target/classes:target/lib/*" com.jaltanex.hosts.SlackStandIn
package com.jaltanex.hosts;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SlackStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final List<Map<String, String>> MESSAGES = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("hosts.port", 18093);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/chat.postMessage", SlackStandIn::postMessage);
        server.createContext("/messages", exchange -> {
            try (exchange) {
                send(exchange, 200, MESSAGES);
            }
        });
        server.start();
        System.out.println("Slack stand-in listening on 127.0.0.1:" + port);
    }

    static void postMessage(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, Map.of("ok", false, "error", "method_not_allowed"));
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            JsonNode body = JSON.readTree(exchange.getRequestBody());
            String channel = body.path("channel").asText("");
            String text = body.path("text").asText("");
            String error = authorization == null || !authorization.startsWith("Bearer ") ? "not_authed"
                    : channel.isEmpty() ? "channel_not_found" : text.isEmpty() ? "no_text" : null;
            if (error != null) {
                send(exchange, 200, Map.of("ok", false, "error", error));
                return;
            }
            Map<String, String> message;
            synchronized (MESSAGES) {
                message = Map.of("channel", channel, "text", text, "ts", System.currentTimeMillis() / 1000 + "." + MESSAGES.size());
                MESSAGES.add(message);
            }
            System.out.println(message);
            send(exchange, 200, Map.of("ok", true, "channel", channel, "ts", message.get("ts"), "message", Map.of("text", text)));
        }
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
