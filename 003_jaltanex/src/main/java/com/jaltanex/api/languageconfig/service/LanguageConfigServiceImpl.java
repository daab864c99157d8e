package com.jaltanex.api.languageconfig.service;

import com.jaltanex.api.languageconfig.model.vo.LanguagePackFileVO;
import com.jaltanex.api.languageconfig.model.vo.SingleLanguagePackVO;
import com.jaltanex.api.languageconfig.util.LanguagePackFileReader;
import com.jaltanex.api.util.GiteaFileUtil;
import com.jaltanex.config.GiteaUserConfig;
import com.jaltanex.egovframework.javaservice.gcframework.model.FileContent;
import com.jaltanex.egovframework.javaservice.gcframework.model.GitFileInfo;
import com.jaltanex.egovframework.javaservice.gcframework.model.RepoType;
import com.jaltanex.egovframework.javaservice.gcframework.service.GitFileService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LanguageConfigServiceImpl implements LanguageConfigService {

    private static final Logger log = LoggerFactory.getLogger(com.jaltanex.api.languageconfig.service.LanguageConfigServiceImpl.class);

    private final GiteaUserConfig giteaUserConfig;
    private final GitFileService gitFileService;

    /**
     * This is the base URL of the repository directory, and file names are appended to it
     * directly.
     */
    @Value("${gitea.language-config}")
    private String languageRepositoryUrl;

    @Value("${gitea.lang-pack.repo-name}")
    private String repoName;

    /**
     * Packs are cached by language code in their nested form and are flattened on each read.
     * fetchLanguagePacks refills the whole map, while refresh, update and delete remove single
     * entries.
     */
    private Map<String, Map<String, Object>> languagePacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * An empty list means the packs are not loaded, and ensureLanguagePacksAvailable fetches them
     * in that case.
     */
    private volatile List<String> availableLanguages = new CopyOnWriteArrayList<>();

    /**
     * This stays null until the first complete fetchLanguagePacks call.
     */
    private LocalDateTime lastRefreshTime;

    /**
     * Get all language pack files information with metadata
     *
     * @return List of LanguagePackFileVO containing detailed information about each language pack file
     */
    @Override
    public List<LanguagePackFileVO> getLanguagePackFiles(RepoType repoType) {
        List<LanguagePackFileVO> fileList = new ArrayList<>();

        // Every entry in the repository root becomes a result, with no filtering by type or
        // extension. totalKeys and lastModified are not set here.
        List<GitFileInfo> gitFileInfos = gitFileService.listFilesAndDirectories(repoType,repoName, "/");

        for (GitFileInfo gitFileInfo : gitFileInfos) {
            String fileName = gitFileInfo.getName();
            // String.replace removes every ".json" in the name. "en.json" gives "en", and a name
            // without ".json" is kept unchanged as the code.
            String languageCode = fileName.replace(".json", "");

            LanguagePackFileVO fileVO = LanguagePackFileVO.builder()
                    .fileName(fileName)
                    .languageCode(languageCode)
                    .filePath(gitFileInfo.getPath())
                    .sha(gitFileInfo.getSha() != null ? gitFileInfo.getSha() : "")
                    .size(gitFileInfo.getSize())
                    .build();

            fileList.add(fileVO);
        }
        return fileList;
    }

    /**
     * Get all language pack files information with metadata
     *
     * @return List of LanguagePackFileVO containing detailed information about each language pack file
     */
    @Override
    public List<LanguagePackFileVO> getLanguagePackFiles_old() {
        List<LanguagePackFileVO> fileList = new ArrayList<>();

        try {
            // Get file URLs from Gitea
            List<String> languagePackFileUrls = GiteaFileUtil.getJsonFileUrlsInDirectory(
                    languageRepositoryUrl,
                    giteaUserConfig.getGitBranch(),
                    giteaUserConfig.getGitUsername(),
                    giteaUserConfig.getGitPassword()
            );

            for (String fileUrl : languagePackFileUrls) {
                String fileName = GiteaFileUtil.extractFileNameWithoutExtension(fileUrl);
                String languageCode = fileName.replace(".json", "");

                // Get file info from Gitea
                Map<String, Object> fileInfo = LanguagePackFileReader.getFileInfoFromGitea(
                        fileUrl,
                        giteaUserConfig.getGitUsername(),
                        giteaUserConfig.getGitPassword()
                );

                // A file whose info could not be read is left out of the list instead of failing
                // the whole call.
                if (fileInfo != null) {
                    // Get total keys count from cached language pack if available
                    Map<String, Object> languagePack = languagePacks.get(languageCode);
                    // This stays 0 when the pack is not cached yet, because this method does not
                    // load packs. When the pack is cached, the count is its number of flattened
                    // keys.
                    int totalKeys = 0;
                    if (languagePack != null) {
                        // Flatten and count keys for accurate count
                        Map<String, String> flattenedPack = LanguagePackFileReader.flattenLanguagePack(languagePack);
                        totalKeys = flattenedPack.size();
                    }

                    LanguagePackFileVO fileVO = LanguagePackFileVO.builder()
                            .fileName(fileName)
                            .languageCode(languageCode)
                            .filePath((String) fileInfo.get("path"))
                            .sha((String) fileInfo.get("sha"))
                            .size((Integer) fileInfo.get("size"))
                            .lastModified((String) fileInfo.get("updated_at"))
                            .totalKeys(totalKeys)
                            .build();

                    fileList.add(fileVO);
                }
            }

        } catch (Exception e) {
            // Any failure while listing or reading ends the whole call, so no partial list is
            // returned.
            log.error("[LanguageConfigServiceImpl::getLanguagePackFiles] :: Error getting language pack files: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to get language pack files", e);
        }

        return fileList;
    }

    /**
     * Get a single language pack with metadata
     *
     * @param language The language code (e.g., "en", "de", "fr")
     * @return SingleLanguagePackVO containing the language pack and metadata
     */
    @Override
    public SingleLanguagePackVO getSingleLanguagePack(String language) {
        log.info("[LanguageConfigServiceImpl :: getSingleLanguagePack] :: language pack for: {}", language);

        try {
            // Ensure language packs are available
            ensureLanguagePacksAvailable();

            // Check if language exists
            if (!availableLanguages.contains(language)) {
                // Codes not in the list of repository files are rejected before any fetch, so a
                // cache miss only goes to Gitea for a listed language.
                throw new RuntimeException("Language not found: " + language);
            }

            // Get language pack from cache
            Map<String, Object> languagePack = languagePacks.get(language);
            // A cached empty pack is treated like a miss and read again.
            if (languagePack == null || languagePack.isEmpty()) {
                // Try to fetch it directly from Gitea
                String fileUrl = languageRepositoryUrl + language + ".json?ref=" + giteaUserConfig.getGitBranch();
                try {
                    languagePack = LanguagePackFileReader.readLanguagePackFile(
                            fileUrl,
                            giteaUserConfig.getGitUsername(),
                            giteaUserConfig.getGitPassword()
                    );
                    // Add to cache
                    languagePacks.put(language, languagePack);
                } catch (Exception e) {
                    log.error("[LanguageConfigServiceImpl :: getSingleLanguagePack] :: Error getting language pack: {}", e.getMessage(), e);
                    // The outer catch wraps this again, so callers see "Failed to get single
                    // language pack" with this exception as its cause.
                    throw new RuntimeException("Failed to get language pack", e);
                }
            }

            // Flatten the language pack for easier consumption
            Map<String, String> flattenedPack = LanguagePackFileReader.flattenLanguagePack(languagePack);

            // Build and return the SingleLanguagePackVO
            return SingleLanguagePackVO.builder()
                    .language(language)
                    .languagePack(flattenedPack)
                    .totalKeys(flattenedPack.size())
                    .lastModified(lastRefreshTime != null ? lastRefreshTime.toString() : LocalDateTime.now().toString())
                    .build();

        } catch (Exception e) {
            log.error("Error getting single language pack: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to get single language pack", e);
        }
    }

    /**
     * Only the cached pack is dropped, not the language list. The language must still be listed or
     * the reload throws "Language not found".
     */
    @Override
    public SingleLanguagePackVO refreshSingleLanguagePack(String language) {
        // Clear cache for this language
        languagePacks.remove(language);

        // Get fresh data
        return getSingleLanguagePack(language);
    }

    @Override
    public String deleteSingleLanguagePack(String language)  {
        log.info("[LanguageConfigServiceImpl :: deleteSingleLanguagePack] :: language pack for: {}", language);


        // This runs before the try block, so an invalid code reaches the caller as
        // IllegalArgumentException rather than being wrapped in a RuntimeException.
        String fileName = toLanguageFileName(language);

        // The file name is appended to languageRepositoryUrl with no separator, so that URL has to
        // end in the directory's trailing slash. For "de" the request goes to
        // languageRepositoryUrl + "de.json?ref=" followed by the configured branch.
        String fileUrl = languageRepositoryUrl + fileName  + "?ref=" + giteaUserConfig.getGitBranch();

        log.info("[LanguageConfigServiceImpl :: deleteSingleLanguagePack] :: fileUrl: {}", fileUrl);

        try {
            // Make request to Gitea API
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The GET comes first because the delete request has to carry the file's current SHA,
            // which only this response provides.
            connection.setRequestMethod("GET");

            // Add authentication
            String auth = giteaUserConfig.getGitUsername() + ":" + giteaUserConfig.getGitPassword();
            String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
            connection.setRequestProperty("Authorization", "Basic " + encodedAuth);

            int responseCode = connection.getResponseCode();

            // Any status other than 200 or 404 is returned as a string, without reading the body.
            if (responseCode == 200) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    // Read response
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }

                    // Parse response
                    ObjectMapper mapper = new ObjectMapper();
                    // Log the full response for debugging
                    log.debug("API Response: {}", response.toString());

                    JsonNode fileNode = mapper.readTree(response.toString());
                    // Parse the response
                    boolean fileExists = false;
                    String fileSha = null;

                    // The Gitea API returns the file info directly, not as a list
                    if (fileNode.has("name")) {
                        String name = fileNode.get("name").asText();
                        log.debug("File name from response: {}", name);

                        // A name that differs from the requested file leaves fileExists false,
                        // which results in "Error: File not found".
                        if (fileName.equals(name)) {
                            fileExists = true;
                            if (fileNode.has("sha")) {
                                fileSha = fileNode.get("sha").asText();
                                log.debug("File SHA: {}", fileSha);
                            } else {
                                log.warn("SHA not found in response for file: {}", fileName);
                                return "Error: SHA not found";
                            }
                        }
                    } else {
                        log.warn("Response does not contain 'name' field: {}", fileNode.toString());
                        return "Error: File name not found in response";
                    }

                    // Push changes to Gitea
                    if (fileExists) {
                        log.info("File exists. Deleting " + fileName);
                        // The cache entry is dropped whatever the delete returns, so the next read
                        // of a still listed language fetches it again.
                        int resultOfDelete = deleteFileInRepository(languageRepositoryUrl, fileName, fileSha,  giteaUserConfig.getGitBranch());
                        // Remove from cache
                        languagePacks.remove(language);
                        if(resultOfDelete == 200){
                            availableLanguages.remove(language);
                            // Return the deleted language pack filename if deletion was successful
                            return fileName;
                        }else {
                            return String.valueOf(resultOfDelete);
                        }
                    } else {
                        log.warn("File does not exist: {}", fileName);
                        return "Error: File not found";
                    }
                } catch (Exception e) {
                    log.error("Error deleting language pack: {}", e.getMessage(), e);
                    throw new RuntimeException("Failed to delete language pack", e);
                } finally {
                    // This finally also runs after the early returns inside the try, so the GET
                    // connection is closed on every path through the 200 branch.
                    connection.disconnect();
                }
            } else if (responseCode == 404) {
                // File does not exist
                log.warn("File does not exist (404): {}", fileName);
                connection.disconnect();
                return "Error: File not found (404)";
            } else {
                log.error("Failed to retrieve file. Response code: " + responseCode);
                connection.disconnect();
                return String.valueOf(responseCode); // Return status code as string for any other HTTP error
            }

        } catch (Exception e) {
            log.error("Error deleting language pack: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to delete language pack", e);
        }
    }

    /**
     * This returns the file name on success and otherwise the HTTP status as a string.
     * IOExceptions from building or sending the GET happen outside the try and reach the caller as
     * they are, while failures after a 200 response are wrapped in RuntimeException.
     */
    @Override
    public String updateSingleLanguagePack(String language, Map<String, String> languagePack) throws IOException {
        log.info("[LanguageConfigServiceImpl :: updateSingleLanguagePack] :: language pack for: {}", language);

        String fileName = toLanguageFileName(language);

        String fileUrl = languageRepositoryUrl + fileName + "?ref=" + giteaUserConfig.getGitBranch();

        log.info("[LanguageConfigServiceImpl :: updateSingleLanguagePack] :: fileUrl: {}", fileUrl);

        // Make request to Gitea API
        URL url = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        // Add authentication
        String auth = giteaUserConfig.getGitUsername() + ":" + giteaUserConfig.getGitPassword();
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + encodedAuth);

        int responseCode = connection.getResponseCode();

        if (responseCode == 200) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Read response
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                // Parse response
                ObjectMapper mapper = new ObjectMapper();
                // Log the full response for debugging
                log.debug("API Response: {}", response.toString());

                JsonNode fileNode = mapper.readTree(response.toString());
                // Parse the response
                boolean fileExists = false;
                String fileSha = null;

                // The Gitea API returns the file info directly, not as a list
                if (fileNode.has("name")) {
                    String name = fileNode.get("name").asText();
                    log.debug("File name from response: {}", name);

                    // Only an exact name match counts as an existing file and leads to a PUT. Any
                    // other 200 response falls through to creating the file with a POST.
                    if (fileName.equals(name)) {
                        fileExists = true;
                        if (fileNode.has("sha")) {
                            fileSha = fileNode.get("sha").asText();
                            log.debug("File SHA: {}", fileSha);
                        } else {
                            log.warn("SHA not found in response for file: {}", fileName);
                        }
                    }
                } else {
                    log.warn("Response does not contain 'name' field: {}", fileNode.toString());
                }

                // The caller sends flat keys, and they are rebuilt into the nested structure
                // before being written back as the file's JSON.
                Map<String, Object> stringObjectMap = LanguagePackFileReader.unflattenLanguagePack(languagePack);

                // Write the map to a JSON file
                ObjectMapper objectMapper = new ObjectMapper();

                // The file is stored pretty-printed, so it stays readable in the repository.
                String contents = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(stringObjectMap);

                // Push changes to Gitea
                if (fileExists) {
                    log.info("File exists. Updating " + fileName);
                    int resultOfUpdate = updateFileInRepository(languageRepositoryUrl, fileName, fileSha, giteaUserConfig.getGitBranch(), contents);
                    if(resultOfUpdate == 200){
                        // Return the updated language pack filename if update was successful
                        return fileName;
                    }else {
                        return String.valueOf(resultOfUpdate);
                    }
                } else {
                    log.info("File does not exist. Creating " + fileName);
                    int resultOfCreation = createNewFileInRepository(languageRepositoryUrl, fileName, giteaUserConfig.getGitBranch(), contents);
                    // Creation counts as successful only on 201, while update and delete count
                    // only on 200, matching the checks in the helper methods.
                    if(resultOfCreation == 201){
                        // Return the new language pack filename if creation was successful
                        return fileName;
                    }else {
                        return String.valueOf(resultOfCreation);
                    }
                }
            } catch (Exception e) {
                log.error("Error updating language pack: {}", e.getMessage(), e);
                throw new RuntimeException("Failed to update language pack", e);
            } finally {
                // Remove from cache
                languagePacks.remove(language);
                connection.disconnect();
            }
        } else if (responseCode == 404) {
            // File does not exist, create a new one
            log.info("File does not exist (404). Creating new file: " + fileName);
            connection.disconnect();

            Map<String, Object> stringObjectMap = LanguagePackFileReader.unflattenLanguagePack(languagePack);

            // Write the map to a JSON file
            ObjectMapper objectMapper = new ObjectMapper();
            String contents = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(stringObjectMap);

            int resultOfCreation = createNewFileInRepository(languageRepositoryUrl, fileName, giteaUserConfig.getGitBranch(), contents);
            if (resultOfCreation == 201) {
                if (!availableLanguages.isEmpty() && !availableLanguages.contains(language)) {
                    availableLanguages.add(language);
                }
                // Return the new language pack filename if creation was successful
                return fileName;
            } else {
                return String.valueOf(resultOfCreation);
            }
        } else {
            // Handle other HTTP response codes
            log.error("Failed to retrieve directory. Response code: " + responseCode);
            connection.disconnect();
            // The status is handed back as the result string, the same way success returns the
            // file name.
            return String.valueOf(responseCode); // Return the status code as string
        }
    }

    /**
     * Builds the language pack file name, keeping it a single path segment of the repository directory.
     */
    private static String toLanguageFileName(String language) {
        // The language code is placed straight into a request URL, so this check keeps it to one
        // path segment. It rejects null, empty, "." and "..", and any '/', '\\', '?', '#', '%' or
        // control character, which could otherwise change the path or add a query or fragment. For
        // example, "de" becomes "de.json", while "de/x" or "de?ref=x" throws
        // IllegalArgumentException.
        if (language == null || language.isEmpty() || ".".equals(language) || "..".equals(language)
                || language.chars().anyMatch(c -> c == '/' || c == '\\' || c == '?' || c == '#' || c == '%'
                        || Character.isISOControl(c))) {
            throw new IllegalArgumentException("Invalid language code: " + language);
        }
        return language + ".json";
    }

    /**
     * Method to update an existing file in the Gitea repository.
     *
     * @param apiUrl   The base URL of the Gitea API.
     * @param fileName The name of the file to update.
     * @param fileSha  The SHA of the existing file.
     * @param branch   The branch to update.
     * @return The HTTP response code from the API call.
     * @throws IOException If an I/O error occurs.
     */
    private int updateFileInRepository(String apiUrl, String fileName, String fileSha, String branch, String contents) throws IOException {
        URL url = new URL(apiUrl + fileName);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);

        // Add basic authentication
        String auth =  giteaUserConfig.getGitUsername() + ":" + giteaUserConfig.getGitPassword();
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
        connection.setRequestProperty("Content-Type", "application/json");

        // The file body is sent Base64-encoded from UTF-8 bytes. The target branch goes in the
        // JSON body, not in the URL.
        String content = Base64.getEncoder().encodeToString(contents.getBytes(StandardCharsets.UTF_8));
        // Build the body through Jackson so the values are escaped properly
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode();
        body.put("content", content);
        body.put("message", "Update " + fileName);
        // The SHA tells Gitea which version of the file this PUT replaces.
        body.put("sha", String.valueOf(fileSha));
        body.put("branch", String.valueOf(branch));
        String requestBody = mapper.writeValueAsString(body);

        try (OutputStream os = connection.getOutputStream()) {
            os.write(requestBody.getBytes());
            os.flush();
        }

        int responseCode = connection.getResponseCode();
        connection.disconnect();
        if (responseCode == 200) {
            log.info("File " + fileName + " updated successfully.");
            return 200;
        } else {
            log.error("Failed to update file. Response code: " + responseCode);
            return responseCode;
        }
    }


    /**
     * Method to create a new file in the Gitea repository.
     *
     * @param apiUrl   The base URL of the Gitea API.
     * @param fileName The name of the file to create.
     * @param branch   The branch to create the file in.
     * @return The HTTP response code from the API call.
     * @throws IOException If an I/O error occurs.
     */
    private int createNewFileInRepository(String apiUrl, String fileName, String branch, String contents) throws IOException {
        URL url = new URL(apiUrl + fileName);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);

        // Add basic authentication
        String auth = giteaUserConfig.getGitUsername() + ":" + giteaUserConfig.getGitPassword();
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
        connection.setRequestProperty("Content-Type", "application/json");

        // Prepare request body
        String content = Base64.getEncoder().encodeToString(contents.getBytes(StandardCharsets.UTF_8));
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode();
        body.put("content", content);
        body.put("message", "Create " + fileName);
        body.put("branch", String.valueOf(branch));
        String requestBody = mapper.writeValueAsString(body);

        try (OutputStream os = connection.getOutputStream()) {
            os.write(requestBody.getBytes());
            os.flush();
        }

        int responseCode = connection.getResponseCode();
        connection.disconnect();
        if (responseCode == 201) {
            log.info("File " + fileName + " created successfully.");
            return 201;
        } else {
            log.error("Failed to create file. Response code: " + responseCode);
            return responseCode;
        }
    }

    /**
     * This sends DELETE with a JSON body naming the file's SHA and branch, which is why
     * setDoOutput is set. It returns 200 on success and otherwise the status code the server sent.
     */
    private int deleteFileInRepository(String apiUrl, String fileName, String fileSha, String branch) throws IOException {
        URL url = new URL(apiUrl + fileName);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("DELETE");
        // This is needed so that getOutputStream can write a body on a DELETE request.
        connection.setDoOutput(true);

        // Add basic authentication
        String auth = giteaUserConfig.getGitUsername() + ":" + giteaUserConfig.getGitPassword();
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
        connection.setRequestProperty("Content-Type", "application/json");

        // Prepare request body
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode();
        body.put("message", "Delete " + fileName);
        body.put("sha", String.valueOf(fileSha));
        body.put("branch", String.valueOf(branch));
        String requestBody = mapper.writeValueAsString(body);

        try (OutputStream os = connection.getOutputStream()) {
            os.write(requestBody.getBytes());
            os.flush();
        }

        int responseCode = connection.getResponseCode();
        connection.disconnect();
        if (responseCode == 200) {
            log.info("File " + fileName + " deleted successfully.");
            return 200;
        } else {
            log.error("Failed to delete file. Response code: " + responseCode);
            return responseCode;
        }
    }

    private SingleLanguagePackVO getSingleLanguagePack_new(String language,RepoType repoType) {
        log.info("[LanguageConfigServiceImpl :: getSingleLanguagePack] :: language pack for: {}", language);

        Map<String, Object> languagePack = languagePacks.get(language);

        // Fetch file content from repository
        FileContent fileContent = gitFileService.getFileContent(repoType, repoName, "/");

        // Parse and map the file content to SingleLanguagePackVO
        SingleLanguagePackVO singleLanguagePackVO = gitFileService.parseFileContent(fileContent, "/", SingleLanguagePackVO.class);
        return SingleLanguagePackVO.builder()
                .build();
    }

    /**
     * Failures for single languages are logged and skipped, so the result can hold fewer entries
     * than availableLanguages. Only a failure to load the language list throws.
     */
    @Override
    public List<SingleLanguagePackVO> getAllLanguagePackContents() {
        log.info("[LanguageConfigServiceImpl :: getAllLanguagePackContents] :: language packs: {}", languagePacks);

        List<SingleLanguagePackVO> languagePackVOList = new ArrayList<>();

        try {
            // Ensure language packs are available
            ensureLanguagePacksAvailable();

            // Process each language
            for (String language : availableLanguages) {
                try {
                    // Each call repeats the availability check, which does no fetch once the list
                    // is filled.
                    SingleLanguagePackVO languagePackVO = getSingleLanguagePack(language);
                    languagePackVOList.add(languagePackVO);
                } catch (Exception e) {
                    log.error("Error getting language pack for {}: {}", language, e.getMessage());
                    // Continue with next language
                }
            }

            return languagePackVOList;
        } catch (Exception e) {
            log.error("Error getting all language pack contents: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to get all language pack contents", e);
        }
    }

    /**
     * Clearing the list makes the next ensureLanguagePacksAvailable call run fetchLanguagePacks,
     * which also clears and rebuilds languagePacks.
     */
    @Override
    public List<SingleLanguagePackVO> refreshAllLanguagePackContents() {
        // Clear the available languages to force a refresh
        availableLanguages.clear();

        // Get fresh data (will trigger ensureLanguagePacksAvailable() to fetch fresh data)
        return getAllLanguagePackContents();
    }

    /**
     * Null or empty keys are rejected. The result is the subset of the requested keys that exist
     * in the flattened pack, kept in input order with duplicates kept. A pack with no keys throws
     * instead of returning an empty list.
     */
    @Override
    public List<String> checkLanguageKeyExists(String language, List<String> keys) {
        if(keys==null || keys.isEmpty()) {
            log.error("The provided keys are null or empty. Please provide keys to check existence of keys.");
            throw new RuntimeException("The provided keys are null or empty. Please provide keys to check existence of keys.");
        }

        Set<String> keySet = new HashSet<>();

        // Ensure language packs are available
        ensureLanguagePacksAvailable();
        if(!availableLanguages.contains(language)) {
            SingleLanguagePackVO singleLanguagePack = getSingleLanguagePack(language);
            keySet = singleLanguagePack.getLanguagePack().keySet();
        }else{
            keySet = getSingleLanguagePack(language).getLanguagePack().keySet();
        }

        if(keySet.isEmpty()){
            log.error("The provided language pack does not contain any keys.");
            throw new RuntimeException("The provided language pack does not contain any keys.");
        }

        // Collecting a parallel stream with toList keeps the order of the input list.
        return keys.parallelStream()
                .filter(keySet::contains)
                .collect(Collectors.toList());
    }

    /**
     * Fetch all language packs from Gitea
     *
     * @return Map of language packs with language code as key and language pack content as value
     */
    public Map<String, Map<String, Object>> fetchLanguagePacks() {
        // This replaces availableLanguages with a new list and clears languagePacks before reading
        // every file again. Any failed read ends the call with a RuntimeException.
        log.info("Fetching all language packs from Gitea");

        try {
            // Get the list of language pack file URLs from the repository
            List<String> languagePackFileUrls = GiteaFileUtil.getJsonFileUrlsInDirectory(
                    languageRepositoryUrl,
                    giteaUserConfig.getGitBranch(),
                    giteaUserConfig.getGitUsername(),
                    giteaUserConfig.getGitPassword()
            );

            // Update available languages list
            availableLanguages = languagePackFileUrls.stream()
                    .map(url -> GiteaFileUtil.extractFileNameWithoutExtension(url).replace(".json", ""))
                    .collect(Collectors.toCollection(CopyOnWriteArrayList::new));

            languagePacks.clear();

            // Process each language pack file
            for (String fileUrl : languagePackFileUrls) {
                String fileName = GiteaFileUtil.extractFileNameWithoutExtension(fileUrl);
                String languageCode = fileName.replace(".json?ref=main", "");

                Map<String, Object> languagePack = LanguagePackFileReader.readLanguagePackFile(
                        fileUrl,
                        giteaUserConfig.getGitUsername(),
                        giteaUserConfig.getGitPassword()
                );

                languagePacks.put(languageCode, languagePack);
            }

            // This is set only after every file has been read.
            lastRefreshTime = LocalDateTime.now();

            log.info("Successfully loaded {} language packs: {}", availableLanguages.size(), availableLanguages);
            // Callers receive the cache map itself, not a copy.
            return languagePacks;

        } catch (Exception e) {
            log.error("Error fetching language packs: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to fetch language packs", e);
        }
    }

    /**
     * Ensure language packs are available
     * If not, attempts to refresh them
     */
    private void ensureLanguagePacksAvailable() {
        // The list is fetched only while it is empty. Once it is filled it is reused until
        // refreshAllLanguagePackContents clears it, so it never expires on its own.
        if (availableLanguages.isEmpty()) {
            log.info("Available languages is empty, attempting to refresh language packs");
            fetchLanguagePacks();

            // An empty repository throws here, so callers never go on to work with an empty
            // language list.
            if (availableLanguages.isEmpty()) {
                log.warn("No language packs found after refresh");
                throw new RuntimeException("No language packs found after refresh");
            }
        }
    }

    public LanguageConfigServiceImpl(final GiteaUserConfig giteaUserConfig, final GitFileService gitFileService) {
        this.giteaUserConfig = giteaUserConfig;
        this.gitFileService = gitFileService;
    }

}
