package com.jaltanex.api.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Reads a folder of a Gitea repository through Gitea's contents API, with HTTP Basic auth.
 */
public final class GiteaFileUtil {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private GiteaFileUtil() {
    }

    /**
     * The download (raw) URLs of the .yml and .yaml files in a folder, e.g. for
     * ".../contents/schedule/" on "main" the URL ".../raw/branch/main/schedule/a.yml" of each file.
     */
    public static List<String> getYamlFilesFromDirectory(String directoryUrl, String branch, String username, String password) throws Exception {
        return getFileUrlsInDirectory(directoryUrl, branch, username, password, "download_url", ".yml", ".yaml");
    }

    /**
     * The contents-API addresses (each entry's url, e.g. ".../contents/de.json?ref=main") of the
     * .json files in a folder; reading one answers the file's entry with its base64 content.
     */
    public static List<String> getJsonFileUrlsInDirectory(String directoryUrl, String branch, String username, String password) throws Exception {
        return getFileUrlsInDirectory(directoryUrl, branch, username, password, "url", ".json");
    }

    /**
     * The last path segment without its extension: ".../schedule/engine.yml" gives "engine".
     */
    public static String extractFileNameWithoutExtension(String fileUrl) {
        String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * A GET connection to url carrying "Basic base64(username:password)".
     */
    public static HttpURLConnection openWithBasicAuth(String url, String username, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String auth = username + ":" + password;
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    /**
     * Lists the folder at branch and keeps the urlField address of the file entries whose name ends
     * in one of the extensions. Any answer but 200 throws.
     */
    private static List<String> getFileUrlsInDirectory(String directoryUrl, String branch, String username, String password, String urlField, String... extensions) throws Exception {
        HttpURLConnection connection = openWithBasicAuth(directoryUrl + "?ref=" + branch, username, password);
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IllegalStateException("Gitea directory listing failed: " + directoryUrl + " answered " + responseCode);
        }
        JsonNode entries;
        try (InputStream in = connection.getInputStream()) {
            entries = objectMapper.readTree(in);
        }
        List<String> fileUrls = new ArrayList<>();
        for (JsonNode entry : entries) {
            String name = entry.path("name").asText();
            if ("file".equals(entry.path("type").asText()) && Arrays.stream(extensions).anyMatch(name::endsWith)) {
                fileUrls.add(entry.path(urlField).asText());
            }
        }
        return fileUrls;
    }
}
