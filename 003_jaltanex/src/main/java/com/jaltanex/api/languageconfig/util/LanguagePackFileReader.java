package com.jaltanex.api.languageconfig.util;

import com.jaltanex.api.util.GiteaFileUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads language pack files (nested JSON objects of texts) through Gitea's contents API, and turns
 * packs into flat "a.b.c" keys and back.
 */
public final class LanguagePackFileReader {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private LanguagePackFileReader() {
    }

    /**
     * The file's entry (name, path, sha, size, ...) at its contents-API address, or null when Gitea
     * does not answer 200.
     */
    public static Map<String, Object> getFileInfoFromGitea(String fileUrl, String username, String password) throws Exception {
        HttpURLConnection connection = GiteaFileUtil.openWithBasicAuth(fileUrl, username, password);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return objectMapper.readValue(in, new TypeReference<LinkedHashMap<String, Object>>() {});
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The pack held by the file at its contents-API address (its base64 content, decoded); any
     * answer but 200 throws.
     */
    public static Map<String, Object> readLanguagePackFile(String fileUrl, String username, String password) throws Exception {
        HttpURLConnection connection = GiteaFileUtil.openWithBasicAuth(fileUrl, username, password);
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("Language pack file " + fileUrl + " answered " + responseCode);
            }
            JsonNode entry;
            try (InputStream in = connection.getInputStream()) {
                entry = objectMapper.readTree(in);
            }
            byte[] content = Base64.getMimeDecoder().decode(entry.path("content").asText(""));
            return objectMapper.readValue(new String(content, StandardCharsets.UTF_8), new TypeReference<LinkedHashMap<String, Object>>() {});
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Nested objects become dotted keys: {"menu": {"save": "Save"}} gives {"menu.save": "Save"};
     * other values become their text. A null pack gives an empty map.
     */
    public static Map<String, String> flattenLanguagePack(Map<String, Object> languagePack) {
        Map<String, String> flat = new LinkedHashMap<>();
        if (languagePack != null) {
            flatten("", languagePack, flat);
        }
        return flat;
    }

    /**
     * The reverse of flattenLanguagePack: {"menu.save": "Save"} gives {"menu": {"save": "Save"}}. A
     * key that is both a text and the prefix of other keys ("menu" and "menu.save") throws.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> unflattenLanguagePack(Map<String, String> flatPack) {
        Map<String, Object> nested = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : flatPack.entrySet()) {
            String[] parts = entry.getKey().split("\\.");
            Map<String, Object> node = nested;
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = node.computeIfAbsent(parts[i], k -> new LinkedHashMap<String, Object>());
                if (!(child instanceof Map)) {
                    throw new IllegalArgumentException("Key " + entry.getKey() + " is under the text key " + parts[i]);
                }
                node = (Map<String, Object>) child;
            }
            if (node.get(parts[parts.length - 1]) instanceof Map) {
                throw new IllegalArgumentException("Key " + entry.getKey() + " is also the prefix of other keys");
            }
            node.put(parts[parts.length - 1], entry.getValue());
        }
        return nested;
    }

    @SuppressWarnings("unchecked")
    private static void flatten(String prefix, Map<String, Object> node, Map<String, String> flat) {
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            String key = prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey();
            if (entry.getValue() instanceof Map) {
                flatten(key, (Map<String, Object>) entry.getValue(), flat);
            } else {
                flat.put(key, String.valueOf(entry.getValue()));
            }
        }
    }
}
