// Stand-in for the other back-end services of the system that this program calls, for local runs and tests; not part
// of the program. Routes (one handler each):
//   POST /arms/alarm/send-message?message=TEXT  the alarm (progress message) sink: writes the message to this
//                                              stand-in's log and answers 200 with no body.
//   POST /arms/scheduler/{job}.do               the back-end core's scheduled jobs (executeSequentialSchedules,
//                                              cacheStatusMappingData, ...): writes the job and its query to the log
//                                              and answers 200 with no body; the date-range job
//                                              (executeIncrementalIssueWithDateRangeSequentialSchedules) needs
//                                              startDate and endDate, else 400; any other path 404.
//   POST|PUT /engine/newsletter, GET|DELETE /engine/newsletter/{id}
//                                              the engine's newsletter contents, held in memory by id: POST and
//                                              PUT take {id, contents} and keep it; GET answers it, DELETE drops
//                                              it (404 for an unknown id); answers are {success, response}.
//   PUT  /arms/report/{table}                  what the back end holds for a requirement table (this stand-in's own
//                                              route, for tests and local runs): {"pdServiceName": NAME,
//                                              "versions": {VERSION_ID: NAME...}, "priorities": {C_ID: VALUE...}}
//   POST /arms/report/{table}/getNodesWhereInIds.do  [C_ID...] -> [{"cId", "priorityValue"}] of the held
//                                              requirements among the ids, once each (as WHERE c_id IN)
//   POST /arms/report/{table}/pdService-name-info    {"pdServiceVersions": [ID...]} -> {"pdServiceName",
//                                              "pdServiceVersionNameList": names of the held versions asked, in order}
// A table never put answers as an empty one.
// Usage: java [-Dhosts.port=18090] -cp "target/classes:target/lib/*" com.jaltanex.hosts.BackendStandIn
package com.jaltanex.hosts;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final Map<String, String> NEWSLETTERS = new ConcurrentHashMap<>();
    /** table name -> what was put for it */
    static final Map<String, JsonNode> HELD = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("hosts.port", 18090);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/arms/alarm/send-message", BackendStandIn::alarm);
        server.createContext("/arms/scheduler/", BackendStandIn::scheduledJob);
        server.createContext("/engine/newsletter", BackendStandIn::newsletter);
        server.createContext("/arms/report/", BackendStandIn::report);
        server.start();
        System.out.println("Back-end stand-in listening on 127.0.0.1:" + port);
    }

    static void alarm(HttpExchange exchange) throws IOException {
        try (exchange) {
            String message = parameter(exchange.getRequestURI().getRawQuery(), "message");
            if (!"POST".equals(exchange.getRequestMethod()) || message == null) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            System.out.println(Instant.now() + " alarm: " + message);
            exchange.sendResponseHeaders(200, -1);
        }
    }

    static void scheduledJob(HttpExchange exchange) throws IOException {
        try (exchange) {
            String job = exchange.getRequestURI().getPath().replaceFirst("^/arms/scheduler/([A-Za-z]+)\\.do$", "$1");
            String query = exchange.getRequestURI().getRawQuery();
            if (job.startsWith("/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            boolean dateRange = job.equals("executeIncrementalIssueWithDateRangeSequentialSchedules");
            if (!"POST".equals(exchange.getRequestMethod())
                    || dateRange && (parameter(query, "startDate") == null || parameter(query, "endDate") == null)) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            System.out.println(Instant.now() + " scheduled job: " + job + (query == null ? "" : " " + URLDecoder.decode(query, StandardCharsets.UTF_8)));
            exchange.sendResponseHeaders(200, -1);
        }
    }

    static void newsletter(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String id = exchange.getRequestURI().getPath().replaceFirst("^/engine/newsletter/?", "");
            if (id.isEmpty() && ("POST".equals(method) || "PUT".equals(method))) {
                JsonNode body = JSON.readTree(exchange.getRequestBody());
                String bodyId = body.path("id").asText("");
                if (bodyId.isEmpty()) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
                NEWSLETTERS.put(bodyId, body.path("contents").asText(""));
                answer(exchange, 200, bodyId, NEWSLETTERS.get(bodyId));
            } else if (!id.isEmpty() && ("GET".equals(method) || "DELETE".equals(method))) {
                String contents = "GET".equals(method) ? NEWSLETTERS.get(id) : NEWSLETTERS.remove(id);
                answer(exchange, contents == null ? 404 : 200, id, contents);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        }
    }

    static void answer(HttpExchange exchange, int status, String id, String contents) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("id", id);
        response.put("contents", contents);
        byte[] bytes = JSON.writeValueAsBytes(Map.of("success", status == 200, "response", response));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    static void report(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getPath().substring("/arms/report/".length()).split("/");
            String method = exchange.getRequestMethod();
            if (path.length == 1 && "PUT".equals(method)) {
                HELD.put(path[0], JSON.readTree(exchange.getRequestBody()));
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            JsonNode table = HELD.getOrDefault(path[0], JSON.createObjectNode());
            JsonNode request = JSON.readTree(exchange.getRequestBody());
            if (path.length == 2 && "POST".equals(method) && path[1].equals("getNodesWhereInIds.do")) {
                ArrayNode rows = JSON.createArrayNode();
                table.path("priorities").fields().forEachRemaining(row -> {
                    for (JsonNode id : request) {
                        if (id.asText().equals(row.getKey())) {
                            rows.addObject().put("cId", id.asLong()).set("priorityValue", row.getValue());
                            break;
                        }
                    }
                });
                json(exchange, rows);
            } else if (path.length == 2 && "POST".equals(method) && path[1].equals("pdService-name-info")) {
                ObjectNode info = JSON.createObjectNode().put("pdServiceName", table.path("pdServiceName").textValue());
                ArrayNode names = info.putArray("pdServiceVersionNameList");
                request.path("pdServiceVersions").forEach(id -> {
                    if (table.path("versions").has(id.asText())) {
                        names.add(table.path("versions").get(id.asText()));
                    }
                });
                json(exchange, info);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    static void json(HttpExchange exchange, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
