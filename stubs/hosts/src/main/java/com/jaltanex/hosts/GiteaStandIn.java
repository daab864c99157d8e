// Stand-in for Gitea (the git server of the configuration repositories), for local runs and tests; not part of the
// program. It serves the folder -Dgitea.repos, laid out <owner>/<repo>/<path>, copied afresh into its data folder
// (-Dhosts.dir) at start, through the parts of Gitea's API the program calls (one branch; the ref is not checked):
//   GET    /api/v1/repos/{owner}/{repo}/contents/{path}  a folder: JSON list of its entries {name, path, sha, type,
//          size, url, download_url}; a file: its entry with encoding "base64" and content
//   POST   same, body {content (base64), message, branch}: creates the file (201; 422 if it exists)
//   PUT    same, body {content, sha, message, branch}: updates the file (200; 404 if missing, 422 if sha is not its sha)
//   DELETE same, body {sha, message, branch}: deletes the file (200; 404, 422 as PUT)
//   GET    /{owner}/{repo}/raw/branch/{branch}/{path}  the file's bytes
// Every request needs an Authorization header (HTTP Basic), else 401. Shas are git blob ids of the content.
// Usage: java -Dgitea.repos=DIR [-Dhosts.port=18092] [-Dhosts.dir=DATA] -cp "target/classes:target/lib/*" com.jaltanex.hosts.GiteaStandIn
package com.jaltanex.hosts;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GiteaStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final Pattern CONTENTS = Pattern.compile("/api/v1/repos/([^/]+)/([^/]+)/contents(/.*)?");
    static final Pattern RAW = Pattern.compile("/([^/]+)/([^/]+)/raw/branch/[^/]+(/.*)");
    static Path root;

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("hosts.port", 18092);
        root = Path.of(System.getProperty("hosts.dir", "target/data/gitea"), "repos").toAbsolutePath();
        copyFresh(Path.of(System.getProperty("gitea.repos")), root);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", GiteaStandIn::handle);
        server.start();
        System.out.println("Gitea stand-in listening on 127.0.0.1:" + port + ", serving " + root);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // This stub only checks that an Authorization header is present and accepts any value
            // in it. Gitea checks the credentials, so a wrong password or token still passes here.
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                send(exchange, 401, Map.of("message", "authorization required"));
                return;
            }
            String uriPath = exchange.getRequestURI().getPath();
            Matcher contents = CONTENTS.matcher(uriPath);
            Matcher raw = RAW.matcher(uriPath);
            if (contents.matches()) {
                contents(exchange, contents.group(1), contents.group(2), contents.group(3));
            } else if (raw.matches() && "GET".equals(exchange.getRequestMethod())) {
                Path file = resolve(raw.group(1), raw.group(2), raw.group(3));
                if (file == null || !Files.isRegularFile(file)) {
                    send(exchange, 404, Map.of("message", "not found"));
                    return;
                }
                byte[] bytes = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            } else {
                send(exchange, 404, Map.of("message", "not found"));
            }
        }
    }

    static synchronized void contents(HttpExchange exchange, String owner, String repo, String rawPath) throws IOException {
        String path = rawPath == null ? "" : rawPath.replaceAll("^/+|/+$", "");
        Path target = resolve(owner, repo, path);
        if (target == null) {
            send(exchange, 400, Map.of("message", "invalid path"));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            if (Files.isDirectory(target)) {
                List<Map<String, Object>> entries = new ArrayList<>();
                try (Stream<Path> children = Files.list(target)) {
                    for (Path child : children.sorted().toList()) {
                        entries.add(entry(base, owner, repo, (path.isEmpty() ? "" : path + "/") + child.getFileName(), child));
                    }
                }
                send(exchange, 200, entries);
            } else if (Files.isRegularFile(target)) {
                Map<String, Object> entry = entry(base, owner, repo, path, target);
                entry.put("encoding", "base64");
                entry.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(target)));
                send(exchange, 200, entry);
            } else {
                send(exchange, 404, Map.of("message", "object does not exist [path: " + path + "]"));
            }
            return;
        }
        JsonNode body = JSON.readTree(exchange.getRequestBody());
        boolean exists = Files.isRegularFile(target);
        if ("POST".equals(method) && exists) {
            send(exchange, 422, Map.of("message", "repository file already exists [path: " + path + "]"));
            return;
        }
        if (!"POST".equals(method) && !exists) {
            send(exchange, 404, Map.of("message", "object does not exist [path: " + path + "]"));
            return;
        }
        if (!"POST".equals(method) && !body.path("sha").asText().equals(blobSha(Files.readAllBytes(target)))) {
            send(exchange, 422, Map.of("message", "sha does not match [given: " + body.path("sha").asText() + "]"));
            return;
        }
        // The commit in the answer holds only the message. Gitea returns the full commit, with its
        // sha, author and parents.
        Map<String, Object> commit = Map.of("message", body.path("message").asText(""));
        switch (method) {
            case "POST", "PUT" -> {
                Files.createDirectories(target.getParent());
                Files.write(target, Base64.getDecoder().decode(body.path("content").asText("")));
                send(exchange, "POST".equals(method) ? 201 : 200, Map.of("content", entry(base, owner, repo, path, target), "commit", commit));
            }
            case "DELETE" -> {
                Files.delete(target);
                send(exchange, 200, Map.of("commit", commit));
            }
            default -> send(exchange, 405, Map.of("message", "method not allowed"));
        }
    }

    static Map<String, Object> entry(String base, String owner, String repo, String path, Path file) throws IOException {
        boolean isFile = Files.isRegularFile(file);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("name", file.getFileName().toString());
        entry.put("path", path);
        // Folders get a null sha here. Gitea gives a folder its git tree id.
        entry.put("sha", isFile ? blobSha(Files.readAllBytes(file)) : null);
        entry.put("type", isFile ? "file" : "dir");
        entry.put("size", isFile ? Files.size(file) : 0);
        // The links always name main, whatever ref the request gave. Gitea builds them from the
        // requested ref.
        entry.put("url", base + "/api/v1/repos/" + owner + "/" + repo + "/contents/" + path + "?ref=main");
        entry.put("download_url", isFile ? base + "/" + owner + "/" + repo + "/raw/branch/main/" + path : null);
        return entry;
    }

    /** The file of owner/repo/path, or null when the path leaves the repository. */
    static Path resolve(String owner, String repo, String path) {
        Path repoRoot = root.resolve(owner).resolve(repo).normalize();
        Path target = repoRoot.resolve(path.replaceAll("^/+", "")).normalize();
        return repoRoot.startsWith(root) && target.startsWith(repoRoot) ? target : null;
    }

    static String blobSha(byte[] content) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(("blob " + content.length + "\0").getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(sha1.digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    static void copyFresh(Path source, Path target) throws IOException {
        if (Files.exists(target)) {
            try (Stream<Path> old = Files.walk(target)) {
                for (Path p : old.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
        Files.createDirectories(target.getParent());
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : files.toList()) {
                Files.copy(p, target.resolve(source.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
