/*
 * Runs scheduled jobs by delegating to engine and backend communicators, and keeps schedule
 * definitions as YAML files in a Gitea repository. The merge-and-reindex jobs first require a
 * license from SystemInfo. getScheduleList lists the YAML files through the repository API and
 * parses each one. getCurrentScheduleList flattens the map held by ScheduleMapProvider.
 * saveScheduleList first fetches the directory listing to find the target file's sha, then PUTs
 * new YAML content with that sha. Both repository calls authenticate with the configured git
 * username and password.
 */
package com.jaltanex.api.schedule.service;

import com.jaltanex.api.schedule.model.dto.ScheduleInfoDTO;
import com.jaltanex.api.schedule.model.vo.ScheduleDetailVO;
import com.jaltanex.api.schedule.model.vo.ScheduleHistoryVO;
import com.jaltanex.api.schedule.model.vo.ScheduleInfoVO;
import com.jaltanex.api.schedule.model.vo.ScheduleMapVO;
import com.jaltanex.api.schedule.util.ScheduleFileReader;
import com.jaltanex.api.schedule.util.ScheduleMapProvider;
import com.jaltanex.api.schedule.util.ScheduleTaskDispatcher;
import com.jaltanex.api.systeminfo.model.SystemInfoVO;
import com.jaltanex.api.systeminfo.service.SystemInfo;
import com.jaltanex.api.util.GiteaFileUtil;
import com.jaltanex.api.util.external_communicate.BackendCoreCommunicator;
import com.jaltanex.api.util.external_communicate.EngineCommunicator;
import com.jaltanex.api.util.external_communicate.dto.SearchDTO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("scheduleService")
@RequiredArgsConstructor
public class ScheduleServiceImpl implements ScheduleService {

    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);
    /**
     * Holds the in-memory schedule map that getCurrentScheduleList reads.
     */
    private final ScheduleMapProvider mapProvider;
    private final ScheduleTaskDispatcher dispatcher;

    /**
     * These non-final fields are not constructor arguments; Spring injects them into the fields
     * after construction.
     */
    @Value(value = "${spring.cloud.config.server.git.username}")
    private String gitUsername;

    @Value(value = "${spring.cloud.config.server.git.password}")
    private String gitPassword;

    /**
     * Branch that is sent as the ref when listing files and when committing an update.
     */
    @Value(value = "${spring.cloud.config.server.git.default-label}")
    private String gitBranch;

    /**
     * Base directory URL of the repository API: listing uses it as is, and the file URL appends
     * the file name to it directly.
     */
    @Value(value = "${gitea.schedule-config}")
    private String scheduleDirectoryUrl;

    private final EngineCommunicator engineCommunicator;
    private final BackendCoreCommunicator backendCoreCommunicator;

    /**
     * Supplies the license record that gates the merge-and-reindex jobs.
     */
    private final SystemInfo systemInfo;

    /**
     * Runs the engine's ALM issue merge only when system record 0 exists and has a license number.
     */
    @Override
    public void almIssueMergeWithReindex() {
        try {
            SystemInfoVO systemInfoVO = systemInfo.getSystemInfo(0L);
            if (systemInfoVO == null || !systemInfoVO.isExistLicenseNumber()) {
                throw new IllegalStateException("라이센스 정보 가져오기 실패.");
            }
            engineCommunicator.almIssueMergeWithReindex();
        } catch (Exception e) {
            // Every exception, whether from the license lookup, the check or the engine call,
            // becomes this same IllegalStateException, and the cause is not attached.
            throw new IllegalStateException("라이센스 정보 가져오기 실패.");
        }
    }

    /**
     * Same license guard and exception handling as the ALM merge, for the Fluentd merge.
     */
    @Override
    public void fluentdMergeWithReindex() {
        try {
            SystemInfoVO systemInfoVO = systemInfo.getSystemInfo(0L);
            if (systemInfoVO == null || !systemInfoVO.isExistLicenseNumber()) {
                throw new IllegalStateException("라이센스 정보 가져오기 실패.");
            }
            engineCommunicator.fluentdMergeWithReindex();
        } catch (Exception e) {
            throw new IllegalStateException("라이센스 정보 가져오기 실패.");
        }
    }

    /**
     * Same guard as the no-argument version; day goes to the engine unchanged.
     */
    @Override
    public void almIssueMergeWithReindex(int day) {
        try {
            SystemInfoVO systemInfoVO = systemInfo.getSystemInfo(0L);
            if (systemInfoVO == null || !systemInfoVO.isExistLicenseNumber()) {
                throw new IllegalStateException("라이센스 정보 가져오기 실패.");
            }
            engineCommunicator.almIssueMergeWithReindex(day);
        } catch (Exception e) {
            throw new IllegalStateException("라이센스 정보 가져오기 실패.");
        }
    }

    @Override
    public void fluentdMergeWithReindex(int day) {
        try {
            SystemInfoVO systemInfoVO = systemInfo.getSystemInfo(0L);
            if (systemInfoVO == null || !systemInfoVO.isExistLicenseNumber()) {
                throw new IllegalStateException("라이센스 정보 가져오기 실패.");
            }
            engineCommunicator.fluentdMergeWithReindex(day);
        } catch (Exception e) {
            throw new IllegalStateException("라이센스 정보 가져오기 실패.");
        }
    }

    /**
     * Unlike the merge jobs, this and the other plain delegations below run without a license
     * check.
     */
    @Override
    public void serverInfoBackup() {
        engineCommunicator.serverInfoBackup();
    }

    /**
     * Both dates are forwarded as strings with no parsing or checking here.
     */
    @Override
    public void executeIncrementalIssueWithDateRangeSequentialSchedules(String startDate, String endDate) {
        backendCoreCommunicator.executeIncrementalIssueWithDateRangeSequentialSchedules(startDate, endDate);
    }

    @Override
    public void executeSequentialSchedules() {
        backendCoreCommunicator.executeSequentialSchedules();
    }

    @Override
    public void updateReqStatusFromElasticsearch() {
        backendCoreCommunicator.updateReqStatusFromElasticsearch();
    }

    /**
     * Builds a fresh map on each call by listing the YAML files in the configured directory and
     * parsing each one, keyed by file name without extension.
     */
    @Override
    public ScheduleMapVO getScheduleList() throws Exception {
        ScheduleMapVO scheduleMapVO = new ScheduleMapVO();

        List<String> ymlFileFullLinks = GiteaFileUtil.getYamlFilesFromDirectory(scheduleDirectoryUrl, gitBranch, gitUsername, gitPassword);

        // An empty directory returns an empty map instead of failing.
        if (ymlFileFullLinks.isEmpty()) {
            log.info("[ ScheduleServiceImpl :: getScheduleList ] :: ymlFileFullLinks is empty");
            return new ScheduleMapVO();
        }

        for (String ymlFileFullLink : ymlFileFullLinks) {
            log.info("[ ScheduleServiceImpl :: getScheduleList ] :: ymlFileFullLink => {}", ymlFileFullLink);

            // For example, a link ending in nightly.yml gives the key nightly.
            String ymlFileName = GiteaFileUtil.extractFileNameWithoutExtension(ymlFileFullLink);

            List<ScheduleInfoVO> scheduleInfoVOS = ScheduleFileReader.readScheduleYmlFileAndParseToVO(ymlFileFullLink, gitUsername, gitPassword);

            // put replaces an earlier entry, so two links with the same base name leave only the
            // last one parsed.
            scheduleMapVO.getScheduleInfoMap().put(ymlFileName, scheduleInfoVOS);
        }

        return scheduleMapVO;
    }

    /**
     * Turns the in-memory map into one flat list, with one detail per entry, tagged with its file
     * name.
     */
    @Override
    public List<ScheduleDetailVO> getCurrentScheduleList() {
        List<ScheduleDetailVO> result = new ArrayList<>();
        ScheduleMapVO scheduleMapVO = mapProvider.getScheduleMapVO();

        // A missing provider map or inner map both yield an empty list, so callers never receive
        // null.
        if (scheduleMapVO == null) {
            log.warn("[ ScheduleService :: getCurrentScheduleList ] :: scheduleMapVO is null");
            return Collections.emptyList();
        }

        if (scheduleMapVO.getScheduleInfoMap() == null) {
            log.warn("[ ScheduleService :: getCurrentScheduleList ] :: scheduleMapVO.getScheduleMap() is null");
            return Collections.emptyList();
        }

        Map<String, List<ScheduleInfoVO>> scheduleMap = scheduleMapVO.getScheduleInfoMap();

        // Entries from one file stay together, but the order of files follows the map's iteration,
        // which a HashMap does not define.
        scheduleMap.forEach((fileName, list) -> {
            for (ScheduleInfoVO vo : list) {
                result.add(
                        ScheduleDetailVO.builder()
                                .fileName(fileName)
                                .name(vo.getName())
                                .cron(vo.getCron())
                                .notes(vo.getNotes())
                                .enabled(Boolean.TRUE.equals(vo.getEnabled()))
                                .build()
                );
            }
        });

        return result;
    }

    /**
     * Overwrites one existing YAML file in the repository, but never creates a new one. It looks
     * up the file's sha in the directory listing and then commits the converted content.
     */
    @Override
    public String saveScheduleList(String fileName, List<ScheduleInfoDTO> scheduleList) throws Exception {
        // For example, fileName daily is matched against the listing entry named daily.yml.
        String fileNameWithExt = fileName + ".yml";

        URL url = new URL(scheduleDirectoryUrl + "?ref=" + gitBranch);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        String auth = gitUsername + ":" + gitPassword;
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + encodedAuth);

        // getResponseCode sends the GET request and waits for the reply.
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for the JSON the
                    // listing returns.
                    response.append(inputLine);
                }

                ObjectMapper mapper = new ObjectMapper();
                JsonNode filesArray = mapper.readTree(response.toString());

                boolean fileExists = false;
                String fileSha = null;

                // The listing is read as an array of entries, and the first entry whose name
                // matches exactly is used.
                for (JsonNode file : filesArray) {
                    String name = file.get("name").asText();
                    if (fileNameWithExt.equals(name)) {
                        fileExists = true;
                        // The update is sent with this sha, which identifies the version it
                        // replaces.
                        fileSha = file.get("sha").asText();
                        break;
                    }
                }

                // The YAML is built before the existence check, so a conversion failure throws
                // even when the file is missing.
                String contents = ScheduleFileReader.convertScheduleListToYaml(scheduleList);

                if (fileExists) {
                    log.info("File exists. Updating {}", fileNameWithExt);
                    int resultOfUpdate = updateFileInRepository(scheduleDirectoryUrl, fileNameWithExt, fileSha, gitBranch, contents);
                    return String.valueOf(resultOfUpdate);
                } else {
                    // A missing file is reported through the returned text, not through an
                    // exception.
                    log.error("File {} does not exists.", fileNameWithExt);
                    return "File does not exists.";
                }
            }
        } else {
            // A failed listing returns its status code as text, for example 404 becomes "404".
            log.error("Failed to retrieve directory. ResponseCode: {}", responseCode);
            connection.disconnect();
            return String.valueOf(responseCode);
        }


    }

    /**
     * Sends a PUT to the file URL with a JSON body: Base64 content, commit message, sha and
     * branch. It returns 200 on success and otherwise the server's status code.
     */
    private int updateFileInRepository(String apiUrl, String fileNameWithExt, String fileSha, String branch, String contents) throws Exception {
        // Plain concatenation, so apiUrl must end with a slash for the file to resolve inside the
        // directory.
        URL url = new URL(apiUrl + fileNameWithExt);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);

        String auth = gitUsername + ":" + gitPassword;
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
        connection.setRequestProperty("Content-Type", "application/json");

        // The YAML is encoded as UTF-8 bytes and then Base64, as the file-content API expects.
        String content = Base64.getEncoder().encodeToString(contents.getBytes(StandardCharsets.UTF_8));
        String requestBody = String.format("{\"content\":\"%s\",\"message\":\"Update %s\",\"sha\":\"%s\",\"branch\":\"%s\"}",
                content, fileNameWithExt, fileSha, branch);

        try (OutputStream os = connection.getOutputStream()) {
            os.write(requestBody.getBytes());
            os.flush();
        }

        int responseCode = connection.getResponseCode();
        // Only 200 counts as success; any other code, 201 included, is logged as a failure and
        // returned.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            log.info("File {} updated successfully.", fileNameWithExt);
            return HttpURLConnection.HTTP_OK;
        } else {
            log.error("Failed to update file. Response code: {}", responseCode);
            return responseCode;
        }
    }

    /**
     * A null response body becomes an empty list, so callers always receive a list.
     */
    @Override
    public List<ScheduleHistoryVO> getScheduleHistory(SearchDTO searchDTO) {
        return Optional.ofNullable(engineCommunicator.getScheduleHistory(searchDTO).getBody())
                .orElse(Collections.emptyList());
    }

    @Override
    public void retryFailedReqStatusCreationToElasticsearch() {
        backendCoreCommunicator.retryFailedReqStatusCreationToElasticsearch();
    }

    @Override
    public void cacheStatusMappingData() {
        backendCoreCommunicator.cacheStatusMappingData();
    }

    @Override
    public void updateArmsStateCategory() {
        engineCommunicator.updateArmsStateCategory();
    }

    @Override
    public void cloudJiraTestApiRequest() {
        engineCommunicator.cloudJiraTestApiRequest();
    }
}
