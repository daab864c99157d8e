package com.jaltanex.egovframework.javaservice.gcframework.provider;

import com.jaltanex.config.GiteaUserConfig;
import com.jaltanex.egovframework.javaservice.gcframework.model.FileContent;
import com.jaltanex.egovframework.javaservice.gcframework.model.GitFileInfo;
import com.jaltanex.egovframework.javaservice.gcframework.model.RepoType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Gitea API를 사용하여 Gitea 저장소와 상호작용을 처리하는 GitRepositoryProvider 구현체입니다.
 * 공통된 예외 처리 및 파싱 로직을 사용합니다.
 */
@Service
public class GiteaRepositoryProvider implements GitRepositoryProvider {

        private static final Logger log = LoggerFactory.getLogger(GiteaRepositoryProvider.class);
        private final GiteaUserConfig giteaUserConfig;
        private final ObjectMapper objectMapper; // JSON 처리를 위한 ObjectMapper

        public GiteaRepositoryProvider(GiteaUserConfig giteaUserConfig, ObjectMapper objectMapper) {
                this.giteaUserConfig = giteaUserConfig;
                this.objectMapper = objectMapper;
        }

        @Override
        public RepoType getType() {
                return RepoType.GITEA;
        }

	/**
	 * 주어진 저장소의 기본 API URL을 생성합니다.
	 *
	 * @param owner    저장소 소유자 이름
	 * @param repoName 레포지토리 이름
	 * @return 기본 API URL 문자열
	 */
        private String getBaseApiUrl(String owner, String repoName) {
                // Example: base URL B, owner "o", repo "r" gives "B/api/v1/repos/o/r/contents". A
                // base URL ending in a slash yields a double slash.
                return String.format("%s/api/v1/repos/%s/%s/contents",
                                giteaUserConfig.getBaseUrl(), owner, repoName);
        }

        /**
         * 주어진 URL과 HTTP 메소드로 인증된 HttpURLConnection을 설정합니다.
         *
         * @param requestUrl HTTP 요청을 보낼 URL
         * @param method     HTTP 메소드 (GET, POST, PUT, DELETE 등)
         * @return 설정된 HttpURLConnection 인스턴스
         * @throws Exception 연결 설정 오류 발생 시
         */
        private HttpURLConnection createAuthenticatedConnection(String requestUrl, String method) throws Exception {
                URL url = new URL(requestUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Credentials go out as HTTP Basic on every request: username and password joined
                // by a colon, UTF-8 encoded, then Base64.
                String auth = giteaUserConfig.getGitUsername() + ":" + giteaUserConfig.getGitPassword();
                String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));

                connection.setRequestMethod(method);
                connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
                connection.setRequestProperty("Accept", "application/json"); // JSON 응답 기대
                // Left false for GET. Opening the output stream then fails instead of silently
                // turning the request into a POST.
                connection.setDoOutput(false); // 기본은 출력 없음, 필요한 메소드에서 설정

                // POST, PUT, DELETE 요청 시 Content-Type 설정 필요
                if ("POST".equals(method) || "PUT".equals(method)
                                || "DELETE".equals(method)) {
                        // DELETE is included because deleteFile sends the file SHA in a JSON body.
                        connection.setDoOutput(true); // 요청 바디를 보낼 거면 true
                        connection.setRequestProperty("Content-Type", "application/json");
                }

                return connection;
        }

	/**
	 * 지정한 디렉토리 경로의 파일 및 디렉토리 목록을 가져옵니다.
	 *
	 * @param owner         저장소 소유자 이름
	 * @param repoName      레포지토리 이름
	 * @param directoryPath 디렉토리 경로
	 * @param branch        브랜치 이름
	 * @return 파일 및 디렉토리 정보 리스트
	 */
        @Override
        public List<GitFileInfo> getListFilesAndDirectories(String owner, String repoName, String directoryPath,
                        String branch) {
                // Path and branch are inserted without URL encoding, so callers must pass values
                // already valid in a URL. Example: "conf" on "main" gives
                // ".../contents/conf?ref=main".
                String requestUrl = String.format("%s/%s?ref=%s", getBaseApiUrl(owner, repoName),
                                directoryPath, branch);
                if (log.isInfoEnabled()) {
                        log.info("[GiteaRepositoryProvider] Listing directory:: requestUrl => {}", requestUrl);
                }

                try {
                        HttpURLConnection connection = createAuthenticatedConnection(requestUrl, "GET");
                        // Non-2xx responses throw inside readJsonResponse. A 204 yields null,
                        // which is returned as is.
                        List<GitFileInfo> body = readJsonResponse(connection, new TypeReference<List<GitFileInfo>>() {});
                        if (body != null) {
                                body.forEach(e -> {
                                        if (e.getUrl() != null) {
                                        	// Entry URLs are rewritten to the internal address
                                        	// before callers see them; null URLs are kept.
                                        	e.setUrl(rewriteUrlToInternal(e.getUrl()));
                                        }
                                });
                        }

                        return body;
                } catch (Exception e) {
                        log.error("Failed to get File list of Gitea repository -> repoName => {}: {}", repoName, e.getMessage(), e);
                        // Every failure, including the RuntimeException from readJsonResponse,
                        // reaches callers wrapped in a new RuntimeException with the original as
                        // cause.
                        throw new RuntimeException("Gitea repository file listing is failed: " + e.getMessage(), e);                }
        }

	/**
	 * 지정한 파일의 내용을 가져옵니다.
	 *
	 * @param owner    저장소 소유자 이름
	 * @param repoName 레포지토리 이름
	 * @param branch   브랜치 이름
	 * @param filePath 파일 경로
	 * @return FileContent 객체 (파일 정보 및 내용)
	 */
        @Override
        public FileContent getFileContent(String owner, String repoName, String branch, String filePath) {
                String requestUrl = String.format("%s/%s?ref=%s", getBaseApiUrl(owner, repoName),
                                filePath, branch);
                log.info("[GiteaRepositoryProvider] Getting file content: {}", requestUrl);

                try {
                	HttpURLConnection connection = createAuthenticatedConnection(requestUrl, "GET");
                        Map<String, Object> response = readJsonResponse(connection, new TypeReference<Map<String, Object>>(){});

                        // A 2xx body without a content key gives null rather than an exception,
                        // and deleteFile treats that as a missing file. A 404 still throws.
                        if (response == null || !response.containsKey("content")) {
                                return null;
                        }

                        FileContent fileContent = new FileContent();
                        fileContent.setFileName((String) response.get("name"));
                        fileContent.setFilePath((String) response.get("path"));
                        fileContent.setContent((String) response.get("content")); // Gitea contents API는 Base64 인코딩된 내용을 반환
                        fileContent.setEncoding((String) response.get("encoding")); // 일반적으로 "base64"
                        fileContent.setSha((String) response.get("sha"));

                        // Jackson maps JSON integers to Integer or Long by magnitude, so Number
                        // covers both. A missing size leaves the field unset.
                        Object sizeObj = response.get("size");
                        if (sizeObj instanceof Number) {
                                fileContent.setSize(((Number) sizeObj).longValue());
                        }

                        return fileContent;
                } catch (Exception e) {
                        log.error("Failed to get Gitea file content {}: {}", filePath, e.getMessage(), e);
                        throw new RuntimeException("Gitea file content retrieval failed: " + e.getMessage(), e);
                }

        }

	/**
	 * Gitea 저장소 내 파일을 생성하거나 업데이트합니다.
	 *
	 * @param owner         저장소 소유자 이름
	 * @param repoName      레포지토리 이름
	 * @param branch        브랜치 이름
	 * @param filePath      파일 경로
	 * @param content       파일 내용
	 * @param commitMessage 커밋 메시지
	 * @return 성공 여부
	 */
        @Override
        public boolean upsertFile(String owner, String repoName, String branch, String filePath, String content,
                        String commitMessage) {
                // No ref query here: the branch travels in the request body.
                String requestUrl = String.format("%s/%s", getBaseApiUrl(owner, repoName), filePath);
                log.info("[GiteaRepositoryProvider] Upserting file: {}", requestUrl);

                try {
                        HttpURLConnection connection = createAuthenticatedConnection(requestUrl, "PUT");

                        // Map.of rejects null values, so a null message or branch throws before
                        // any request is sent. The sha of an existing file is added below.
                        Map<String, Object> requestBody = new HashMap<>(Map.of(
                                        "message", commitMessage,
                                        "content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)), // 내용 Base64 인코딩
                                        "branch", branch));

                        // 기존 파일이 있으면 업데이트를 위해 SHA를 포함합니다.
                        try {
                                FileContent existingFile = getFileContent(owner, repoName, branch, filePath);
                                if (existingFile != null && existingFile.getSha() != null) {
                                        requestBody.put("sha", existingFile.getSha());
                                }
                        } catch (RuntimeException notFound) {
                                // 파일이 없으면 SHA 없이 요청합니다.
                        }

                        // The body must be written before getResponseCode, which sends the request
                        // and closes the output side.
                        writeRequestBody(connection, requestBody);

                        int responseCode = connection.getResponseCode();
                        if (responseCode == 200 || responseCode == 201) {
                                log.info("Successfully upserted Gitea file: {}", filePath);
                                connection.disconnect();
                                return true;
                        } else {
                                String errorMessage = readErrorStream(connection);
                                log.error("Failed to upsert Gitea file {}. HTTP Error {}: {}", filePath, responseCode, errorMessage);
                                // This exception is caught below and wrapped again, so the method
                                // either returns true or throws; it never returns false.
                                throw new RuntimeException("Gitea file upsert failed: " + errorMessage + " (Code: " + responseCode + ")");
                        }
                } catch (Exception e) {
                	log.error("Failed to upsert Gitea file {}: {}", filePath, e.getMessage(), e);
                        throw new RuntimeException("Gitea file upsert failed: " + e.getMessage(), e);
                }
        }

	/**
	 * Gitea 저장소 내 파일을 삭제합니다.
	 *
	 * @param owner         저장소 소유자 이름
	 * @param repoName      레포지토리 이름
	 * @param branch        브랜치 이름
	 * @param filePath      파일 경로
	 * @param commitMessage 커밋 메시지
	 * @return 성공 여부
	 */
        @Override
        public boolean deleteFile(String owner, String repoName, String branch, String filePath,
                        String commitMessage) {
                String requestUrl = String.format("%s/%s", getBaseApiUrl(owner, repoName), filePath);
                log.info("[GiteaRepositoryProvider] Deleting file: {}", requestUrl);

                try {
                        // 먼저 삭제할 파일의 SHA를 가져와야 합니다.
                        FileContent existingFile = getFileContent(owner, repoName, branch, filePath);
                        if (existingFile == null || existingFile.getSha() == null) {
                                log.warn("File {} not found or SHA missing for deletion. Cannot proceed with delete.", filePath);
                                return false;
                        }
                        String fileSha = existingFile.getSha();

                        HttpURLConnection connection = createAuthenticatedConnection(requestUrl, "DELETE");

                        Map<String, Object> requestBody = Map.of(
                                        "message", commitMessage,
                                        "branch", branch,
                                        "sha", fileSha);

                        writeRequestBody(connection, requestBody);

                        int responseCode = connection.getResponseCode();
                        // 200 and 204 count as success here; any other status is
                        // treated as a failure.
                        if (responseCode == 200 || responseCode == 204) { // 204는 성공적인 삭제
                                log.info("Successfully deleted Gitea file: {}", filePath);
                                connection.disconnect();
                                return true;
                        } else {
                                String errorMessage = readErrorStream(connection);
                                log.error("Failed to delete Gitea file {}. HTTP Error {}: {}", filePath, responseCode, errorMessage);
                                throw new RuntimeException("Gitea file deletion failed: " + errorMessage + " (Code: " + responseCode + ")");
                        }
                } catch (Exception e) {
                        log.error("Failed to delete Gitea file {}: {}", filePath, e.getMessage(), e);
                        throw new RuntimeException("Gitea file deletion failed: " + e.getMessage(), e);
                }
        }

        // "/src/branch/" 경로를 원본 파일 경로인 "/raw/branch/"로 변환합니다.
        private String rewriteGiteaUrl(String downloadUrl) {
                if (downloadUrl != null && downloadUrl.contains("/src/branch/")) {
                        return downloadUrl.replace("/src/branch/", "/raw/branch/");
                }
                return downloadUrl;
        }

        private String rewriteUrlToInternal(String url) {
            String regex = "(https?://)([^/]+)(/gitea)";
            return url.replaceAll(regex, giteaUserConfig.getReplaceUrl());
        }

        // ========================================================================================
        // Helper to handle HTTP response reading and error checking
        // ========================================================================================
        /**
         * HttpURLConnection의 응답을 읽고 JSON으로 파싱하는 공통 헬퍼 메소드.
         * @param connection HttpURLConnection 객체
         * @param typeRef 역직렬화할 대상 타입을 지정하는 TypeReference
         * @return 역직렬화된 객체
         * @throws Exception 응답 코드 오류 또는 파싱 오류 발생 시
         */
        private <T> T readJsonResponse(HttpURLConnection connection, TypeReference<T> typeRef) throws Exception {
                int responseCode = connection.getResponseCode();
                // 204 passes this check and then returns null without reading a body.
                if (responseCode != 200
                                && responseCode != 201
                                && responseCode != 204) {
                        // 실패한 경우 에러 스트림에서 메시지를 읽어 예외를 던집니다.
                        String errorMessage = readErrorStream(connection);
                        log.error("HTTP Error {}: {}", responseCode, errorMessage);
                        throw new RuntimeException("Failed to process Gitea request. Response Code: " + responseCode + ", Message: " + errorMessage);
                }

                if (responseCode == 204) {
                        return null; // 204 No Content는 본문이 없음
                }

                // getInputStream is only reached for success codes; failures were read from the
                // error stream above.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        return objectMapper.readValue(reader, typeRef);
                }
        }

        /**
         * HttpURLConnection의 에러 스트림을 읽어 메시지를 반환하는 공통 헬퍼 메소드.
         * @param connection HttpURLConnection 객체
         * @return 에러 메시지 문자열
         */
        private String readErrorStream(HttpURLConnection connection) {
                // Never throws. Any failure while reading, including an absent error stream,
                // yields a fallback text so the HTTP error itself can still be reported.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8))) {
                        return reader != null ? reader.lines().collect(Collectors.joining("\n")) : "No error message available from stream.";
                } catch (Exception e) {
                        log.error("Failed to read error stream", e);
                        return "Unknown error while reading error stream: " + e.getMessage();
                }
        }

        /**
         * 요청 본문을 작성하는 공통 헬퍼 메소드.
         * @param connection 요청 본문을 작성할 HttpURLConnection
         * @param body 작성할 요청 본문 (Map 형태 등)
         * @throws Exception 쓰기 오류 발생 시
         */
        private void writeRequestBody(HttpURLConnection connection, Map<String, Object> body) throws Exception {
                try (OutputStream os = connection.getOutputStream()) {
                        // The shared ObjectMapper writes the Map as a JSON object, matching the
                        // Content-Type set for write methods.
                        os.write(objectMapper.writeValueAsBytes(body));
                        os.flush();
                }
        }
}
