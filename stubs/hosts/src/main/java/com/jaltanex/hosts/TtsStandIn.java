// Stand-in for the TTS engine, for local runs and tests; not part of the program.
// POST /synthesize {reportText, speed, format} -> audio/wav: 8 kHz 16-bit mono PCM in which each letter of the text
// sounds as a tone whose pitch comes from the letter (spaces and punctuation are silence), 40 ms long divided by
// speed (0 counts as 1). A format other than wav, or a blank text, answers 400.
// Usage: java [-Dhosts.port=18091] -cp "target/classes:target/lib/*" com.jaltanex.hosts.TtsStandIn
package com.jaltanex.hosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TtsStandIn {

    static final int RATE = 8000;

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("hosts.port", 18091);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/synthesize", TtsStandIn::synthesize);
        server.start();
        System.out.println("TTS stand-in listening on 127.0.0.1:" + port);
    }

    static void synthesize(HttpExchange exchange) throws IOException {
        try (exchange) {
            JsonNode request = new ObjectMapper().readTree(exchange.getRequestBody());
            String text = request.path("reportText").asText("");
            String format = request.path("format").asText("wav");
            if (!"POST".equals(exchange.getRequestMethod()) || text.isBlank() || !"wav".equalsIgnoreCase(format)) {
                byte[] error = ("cannot synthesize: format " + format + (text.isBlank() ? ", blank text" : "")).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, error.length);
                exchange.getResponseBody().write(error);
                return;
            }
            double speed = request.path("speed").asDouble(1) > 0 ? request.path("speed").asDouble(1) : 1;
            byte[] wav = wav(text, speed);
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.length);
            exchange.getResponseBody().write(wav);
        }
    }

    static byte[] wav(String text, double speed) {
        int perLetter = (int) (RATE * 0.04 / speed);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        text.codePoints().forEach(letter -> {
            double pitch = Character.isLetterOrDigit(letter) ? 200 + letter % 600 : 0;
            for (int i = 0; i < perLetter; i++) {
                short sample = (short) (pitch == 0 ? 0 : 8000 * Math.sin(2 * Math.PI * pitch * i / RATE));
                pcm.write(sample & 255);
                pcm.write(sample >> 8 & 255);
            }
        });
        byte[] data = pcm.toByteArray();
        ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data);
        return wav.array();
    }
}
