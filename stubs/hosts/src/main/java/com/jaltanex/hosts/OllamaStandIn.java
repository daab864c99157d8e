// Stand-in for the Ollama model server, for local runs and tests; not part of the program.
// It answers the calls Spring AI's Ollama client makes, computed from the input and deterministic:
//   POST /api/embed  {model, input: [texts]} -> {embeddings}: each text's words and their letter pairs hashed into
//                    DIMENSIONS signed buckets and normalised, so texts sharing words lie near each other.
//   POST /api/chat   {model, messages, stream, tools} -> one reply, or newline-delimited chunks when stream is true:
//                    a tool call when tools are offered and no tool has answered yet; a description of each image a
//                    message carries; "yes"/"no" when asked whether a claim or response is supported by a document or
//                    context; N words when asked for N words; otherwise the distinct lines of the conversation nearest to the
//                    question.
// Usage: java [-Dhosts.port=11434] -cp "target/classes:target/lib/*" com.jaltanex.hosts.OllamaStandIn
package com.jaltanex.hosts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers Ollama's POST /api/embed and /api/chat from the request text alone, with no model
 * loaded. The model name is echoed back but never checked, so any name works here, while Ollama
 * returns an error for a model it has not pulled. Only these two paths have handlers.
 */
public final class OllamaStandIn {

    /**
     * Every vector has 384 entries whatever model is named, whereas in Ollama each model fixes its
     * own embedding length.
     */
    static final int DIMENSIONS = 384;
    /** pause between streamed chunks, so a stream runs long enough to be stopped */
    static final long CHUNK_DELAY_MS = Long.getLong("hosts.ollama.chunk-delay-ms", 50);
    static final ObjectMapper JSON = new ObjectMapper();
    static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
    static final Pattern WORD_COUNT = Pattern.compile("단어\\s*(\\d+)\\s*개|(\\d+)\\s*개의?\\s*단어|정확히\\s*(\\d+)\\s*개");
    static final Pattern SECTION = Pattern.compile("(?m)^\\s*\\[([^\\]\\n]+)]\\s*$");
    static final Pattern LABEL = Pattern.compile("(?i)\\b(query|response|context|document|claim|answer)\\s*:");
    static final List<String> PARTICLES = List.of("이란", "에서", "으로", "란", "은", "는", "이", "가", "을", "를", "에", "의", "로", "와", "과", "도");

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("hosts.port", 11434);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/embed", exchange -> handle(exchange, OllamaStandIn::embed));
        server.createContext("/api/chat", exchange -> handle(exchange, OllamaStandIn::chat));
        server.start();
        System.out.println("Ollama stand-in listening on 127.0.0.1:" + port);
    }

    interface Handler {
        void answer(JsonNode request, HttpExchange exchange) throws IOException;
    }

    static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "application/json", "{\"error\":\"method not allowed\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            handler.answer(JSON.readTree(exchange.getRequestBody()), exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, "application/json", JSON.writeValueAsBytes(Map.of("error", String.valueOf(e.getMessage()))));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    // ---------------------------------------------------------------- embeddings

    static void embed(JsonNode request, HttpExchange exchange) throws IOException {
        long start = System.nanoTime();
        ObjectNode response = JSON.createObjectNode().put("model", request.path("model").asText());
        ArrayNode embeddings = response.putArray("embeddings");
        int tokens = 0;
        JsonNode input = request.path("input");
        for (JsonNode text : input.isArray() ? input : JSON.createArrayNode().add(input)) {
            ArrayNode vector = embeddings.addArray();
            for (float value : embedding(text.asText())) {
                vector.add(value);
            }
            tokens += words(text.asText()).size();
        }
        // load_duration is always 0, and prompt_eval_count counts the regex words of the inputs
        // rather than model tokens as Ollama does.
        response.put("total_duration", System.nanoTime() - start).put("load_duration", 0).put("prompt_eval_count", tokens);
        send(exchange, 200, "application/json", JSON.writeValueAsBytes(response));
    }

    static float[] embedding(String text) {
        double[] sums = new double[DIMENSIONS];
        Map<String, Integer> features = features(text);
        if (features.isEmpty()) {
            features = Map.of(text, 1);
        }
        features.forEach((feature, weight) -> {
            int hash = feature.hashCode() * 0x9E3779B1;
            sums[Math.floorMod(hash, DIMENSIONS)] += (hash >>> 31 == 0 ? weight : -weight);
        });
        double norm = Math.sqrt(java.util.Arrays.stream(sums).map(v -> v * v).sum());
        float[] vector = new float[DIMENSIONS];
        for (int i = 0; i < DIMENSIONS; i++) {
            vector[i] = (float) (norm == 0 ? (i == 0 ? 1 : 0) : sums[i] / norm);
        }
        return vector;
    }

    /** the text's words (weight 2) and the letter pairs inside each word (weight 1), so inflected words still meet */
    static Map<String, Integer> features(String text) {
        Map<String, Integer> features = new LinkedHashMap<>();
        for (String word : words(text)) {
            features.merge("w:" + word, 2, Integer::sum);
            for (String pair : pairs(word)) {
                features.merge("p:" + pair, 1, Integer::sum);
            }
        }
        return features;
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(text.toLowerCase());
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }

    static List<String> pairs(String word) {
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i + 2 <= word.length(); i++) {
            pairs.add(word.substring(i, i + 2));
        }
        return pairs;
    }

    static Set<String> pairSet(String text) {
        Set<String> set = new HashSet<>();
        for (String word : words(text)) {
            set.addAll(word.length() < 2 ? List.of(word) : pairs(word));
        }
        return set;
    }

    // ---------------------------------------------------------------- chat

    static void chat(JsonNode request, HttpExchange exchange) throws IOException {
        long start = System.nanoTime();
        List<JsonNode> messages = new ArrayList<>();
        request.path("messages").forEach(messages::add);
        ObjectNode message = reply(messages, request.path("tools"));
        String model = request.path("model").asText();
        // The prompt count is the number of words in the message contents, not the tokenizer count
        // Ollama reports.
        int promptTokens = messages.stream().mapToInt(m -> words(m.path("content").asText()).size()).sum();

        // A request that leaves out stream gets one reply here, unlike Ollama, which streams by
        // default. The request's options, format and keep_alive are never read, so a JSON format
        // or schema asked for is not enforced.
        if (!request.path("stream").asBoolean(false)) {
            ObjectNode response = chunk(model, message, true);
            counts(response, start, promptTokens, words(message.path("content").asText()).size());
            send(exchange, 200, "application/json", JSON.writeValueAsBytes(response));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        List<String> pieces = new ArrayList<>();
        if (message.has("tool_calls")) {
            write(out, counts(chunk(model, message, false), start, 0, 0));
        } else {
            // Streamed pieces are whitespace-separated words with their trailing spaces, spaced
            // CHUNK_DELAY_MS apart, rather than model tokens.
            Matcher matcher = Pattern.compile("\\S+\\s*").matcher(message.path("content").asText());
            while (matcher.find()) {
                pieces.add(matcher.group());
            }
        }
        for (String piece : pieces) {
            ObjectNode part = JSON.createObjectNode().put("role", "assistant").put("content", piece);
            write(out, counts(chunk(model, part, false), start, 0, 0));
            pause();
        }
        ObjectNode last = JSON.createObjectNode().put("role", "assistant").put("content", "");
        // The final eval_count is the number of word pieces sent, and it is 0 after a tool call.
        write(out, counts(chunk(model, last, true), start, promptTokens, pieces.size()));
    }

    static ObjectNode chunk(String model, ObjectNode message, boolean done) {
        ObjectNode chunk = JSON.createObjectNode().put("model", model).put("created_at", Instant.now().toString());
        chunk.set("message", message);
        chunk.put("done", done);
        if (done) {
            chunk.put("done_reason", "stop");
        }
        return chunk;
    }

    static ObjectNode counts(ObjectNode chunk, long start, int promptTokens, int evalTokens) {
        // load_duration and prompt_eval_duration are always 0, and eval_duration is simply the
        // time since the request began, so it is never smaller than the total_duration just read.
        return chunk.put("total_duration", System.nanoTime() - start).put("load_duration", 0)
                .put("prompt_eval_count", promptTokens).put("prompt_eval_duration", 0)
                .put("eval_count", evalTokens).put("eval_duration", System.nanoTime() - start);
    }

    static void write(OutputStream out, ObjectNode chunk) throws IOException {
        out.write(JSON.writeValueAsBytes(chunk));
        out.write('\n');
        out.flush();
    }

    static void pause() {
        try {
            Thread.sleep(CHUNK_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** the assistant message answering the conversation */
    static ObjectNode reply(List<JsonNode> messages, JsonNode tools) {
        ObjectNode message = JSON.createObjectNode().put("role", "assistant");
        int lastUser = -1;
        boolean toolAnswered = false;
        for (int i = 0; i < messages.size(); i++) {
            String role = messages.get(i).path("role").asText();
            if ("user".equals(role)) {
                lastUser = i;
                toolAnswered = false;
            } else if ("tool".equals(role)) {
                toolAnswered = true;
            }
        }
        JsonNode user = lastUser < 0 ? JSON.createObjectNode() : messages.get(lastUser);
        String userText = user.path("content").asText();

        // A tool is called whenever tools are offered and no tool message follows the last user
        // message, whereas an Ollama model decides for itself whether to call one. Once a tool has
        // answered, the next request goes on to the text branches below.
        if (tools.isArray() && !tools.isEmpty() && !toolAnswered) {
            message.put("content", "");
            message.putArray("tool_calls").add(toolCall(tools, userText));
            return message;
        }
        // Only the last user message's images are read, and they get measured pixel statistics
        // instead of a vision model's description.
        if (user.path("images").isArray() && !user.path("images").isEmpty()) {
            return message.put("content", describeImages(userText, user.path("images")));
        }
        String all = messages.stream().map(m -> m.path("content").asText()).collect(Collectors.joining("\n"));
        // Yes/no verdicts come from letter-pair overlap between the claim or response section and
        // the document or context section, with at least half the claim's pairs found meaning yes,
        // not from any model judgement.
        String verdict = verdict(all);
        if (verdict != null) {
            return message.put("content", verdict);
        }
        Matcher count = WORD_COUNT.matcher(userText);
        if (count.find()) {
            int n = Integer.parseInt(count.group(1) != null ? count.group(1) : count.group(2) != null ? count.group(2) : count.group(3));
            return message.put("content", String.join("\n", keywords(userText, n)));
        }
        return message.put("content", answer(messages, userText));
    }

    /** calls the offered tool nearest to the question, its arguments filled from the question */
    static ObjectNode toolCall(JsonNode tools, String question) {
        Set<String> asked = pairSet(question);
        JsonNode best = null;
        long bestScore = -1;
        for (JsonNode tool : tools) {
            JsonNode function = tool.path("function");
            Set<String> offered = pairSet(function.path("name").asText() + " " + function.path("description").asText());
            long score = offered.stream().filter(asked::contains).count();
            // The strict comparison keeps the first tool offered when scores tie, so with no
            // shared letter pairs the first tool is still called.
            if (score > bestScore) {
                best = function;
                bestScore = score;
            }
        }
        ObjectNode arguments = JSON.createObjectNode();
        Matcher number = Pattern.compile("-?\\d+").matcher(question);
        String firstNumber = number.find() ? number.group() : "0";
        best.path("parameters").path("properties").fields().forEachRemaining(property -> {
            switch (property.getValue().path("type").asText("string")) {
                // Every integer or number parameter gets the question's first integer, or 0 when
                // it has none. A parameter with no type counts as a string and gets the whole
                // question, as every other type does, apart from booleans, which are always false.
                case "integer", "number" -> arguments.put(property.getKey(), Long.parseLong(firstNumber));
                case "boolean" -> arguments.put(property.getKey(), false);
                default -> arguments.put(property.getKey(), question);
            }
        });
        ObjectNode call = JSON.createObjectNode();
        call.putObject("function").put("name", best.path("name").asText()).set("arguments", arguments);
        return call;
    }

    /** one line per image: its format, size and how much of it is dark (text, lines, pictures) */
    static String describeImages(String prompt, JsonNode images) {
        String first = prompt.strip().lines().findFirst().orElse("");
        StringBuilder description = new StringBuilder(first);
        int index = 0;
        for (JsonNode image : images) {
            index++;
            byte[] bytes = Base64.getDecoder().decode(image.asText());
            description.append(description.isEmpty() ? "" : "\n").append("이미지 ").append(index).append(": ");
            try {
                BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
                if (picture == null) {
                    description.append(bytes.length).append("바이트, 읽을 수 없는 형식");
                    continue;
                }
                long dark = 0;
                double brightness = 0;
                for (int y = 0; y < picture.getHeight(); y++) {
                    for (int x = 0; x < picture.getWidth(); x++) {
                        int rgb = picture.getRGB(x, y);
                        double luma = (0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255)) / 255;
                        brightness += luma;
                        dark += luma < 0.5 ? 1 : 0;
                    }
                }
                long pixels = (long) picture.getWidth() * picture.getHeight();
                description.append(String.format("%dx%d 픽셀, 평균 밝기 %.1f%%, 어두운 픽셀(글자·선·그림) %.2f%%",
                        picture.getWidth(), picture.getHeight(), 100 * brightness / pixels, 100.0 * dark / pixels));
            } catch (IOException e) {
                description.append(bytes.length).append("바이트, ").append(e.getMessage());
            }
        }
        return description.toString();
    }

    /** "yes"/"no" when the text asks whether a claim (response) is supported by a document (context) */
    static String verdict(String text) {
        if (!Pattern.compile("(?i)\\byes\\b").matcher(text).find() || !Pattern.compile("(?i)\\bno\\b").matcher(text).find()) {
            return null;
        }
        Map<String, String> sections = new LinkedHashMap<>();
        Matcher label = LABEL.matcher(text);
        String name = null;
        int from = 0;
        while (label.find()) {
            if (name != null) {
                sections.put(name, text.substring(from, label.start()).replace("\\n", " ").strip());
            }
            name = label.group(1).toLowerCase();
            from = label.end();
        }
        if (name != null) {
            sections.put(name, text.substring(from).replace("\\n", " ").strip());
        }
        String claim = sections.getOrDefault("claim", sections.get("response"));
        String evidence = sections.getOrDefault("document", sections.get("context"));
        if (claim == null || evidence == null) {
            return null;
        }
        Set<String> claimed = pairSet(claim);
        Set<String> supported = pairSet(evidence);
        long found = claimed.stream().filter(supported::contains).count();
        boolean yes = !claimed.isEmpty() && found * 2 >= claimed.size();
        boolean upper = text.contains("YES");
        return yes ? (upper ? "YES" : "yes") : (upper ? "NO" : "no");
    }

    /** n words from the bracketed data sections, most frequent first, leaving out those of an "exclude" section */
    static List<String> keywords(String text, int n) {
        Map<String, String> sections = sections(text);
        List<String> source = new ArrayList<>();
        Set<String> excluded = new HashSet<>();
        sections.forEach((name, body) -> {
            if (name.contains("제외")) {
                excluded.addAll(words(body).stream().map(OllamaStandIn::stem).toList());
            } else if (!name.contains("지시")) {
                source.addAll(words(body).stream().map(OllamaStandIn::stem).toList());
            }
        });
        if (sections.isEmpty()) {
            source.addAll(words(text).stream().map(OllamaStandIn::stem).toList());
        }
        Map<String, Long> counts = source.stream().filter(w -> w.length() > 1 && !excluded.contains(w))
                .collect(Collectors.groupingBy(w -> w, LinkedHashMap::new, Collectors.counting()));
        return counts.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(n).map(Map.Entry::getKey).toList();
    }

    static String stem(String word) {
        for (String particle : PARTICLES) {
            if (word.length() > particle.length() + 1 && word.endsWith(particle)) {
                return word.substring(0, word.length() - particle.length());
            }
        }
        return word;
    }

    /** "[name]" sections, each to its first blank line */
    static Map<String, String> sections(String text) {
        Map<String, String> sections = new LinkedHashMap<>();
        List<MatchResult> headers = SECTION.matcher(text).results().toList();
        for (int i = 0; i < headers.size(); i++) {
            int end = i + 1 < headers.size() ? headers.get(i + 1).start() : text.length();
            String body = text.substring(headers.get(i).end(), end).strip();
            int blank = body.indexOf("\n\n");
            sections.merge(headers.get(i).group(1).strip(), blank < 0 ? body : body.substring(0, blank), (a, b) -> a + "\n" + b);
        }
        return sections;
    }

    /** the question's nearest lines (of three words or more, each once) of the conversation, in their order, after the question */
    static String answer(List<JsonNode> messages, String userText) {
        String question = question(userText);
        Set<String> asked = pairSet(question);
        List<String> lines = new ArrayList<>();
        for (JsonNode message : messages) {
            text(message).lines().map(String::strip)
                    .filter(line -> words(line).size() >= 3 && !question.contains(line) && !SECTION.matcher(line).matches())
                    .filter(line -> !lines.contains(line))
                    .forEach(lines::add);
        }
        record Scored(int index, double score) { }
        List<Scored> scored = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Set<String> pairs = pairSet(lines.get(i));
            long shared = pairs.stream().filter(asked::contains).count();
            if (shared > 0) {
                scored.add(new Scored(i, shared / Math.sqrt(pairs.size())));
            }
        }
        Set<String> chosen = new LinkedHashSet<>();
        scored.stream().sorted(Comparator.comparingDouble(Scored::score).reversed()).limit(3)
                .sorted(Comparator.comparingInt(Scored::index)).forEach(s -> chosen.add(lines.get(s.index())));
        if (chosen.isEmpty()) {
            // With no line sharing a letter pair with the question, the reply is a fixed not-found
            // sentence around the question rather than generated text.
            return "'" + question + "'에 관련된 정보를 찾을 수 없습니다.";
        }
        return question + "\n\n" + String.join("\n", chosen);
    }

    /** a message's text; a tool's JSON answer as the text values it holds, one a line */
    static String text(JsonNode message) {
        String content = message.path("content").asText();
        if ("tool".equals(message.path("role").asText())) {
            try {
                List<String> values = new ArrayList<>();
                collectText(JSON.readTree(content), values);
                return String.join("\n", values);
            } catch (IOException e) {
                return content;
            }
        }
        return content;
    }

    static void collectText(JsonNode node, List<String> values) {
        if (node.isValueNode()) {
            values.add(node.asText());
        }
        node.forEach(child -> collectText(child, values));
    }

    /** the question inside a prompt: after "Query:", or the section naming a question or request, or the whole text */
    static String question(String text) {
        Matcher query = Pattern.compile("(?s)Query:\\s*(.*?)\\s*(\\n\\s*\\n|Answer:|$)").matcher(text);
        if (query.find() && !query.group(1).isBlank()) {
            return query.group(1).strip();
        }
        for (Map.Entry<String, String> section : sections(text).entrySet()) {
            if (section.getKey().contains("질의") || section.getKey().contains("요청")) {
                return section.getValue().strip();
            }
        }
        return text.strip();
    }
}
