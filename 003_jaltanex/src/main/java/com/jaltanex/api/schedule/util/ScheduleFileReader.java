package com.jaltanex.api.schedule.util;

import com.jaltanex.api.schedule.model.dto.ScheduleInfoDTO;
import com.jaltanex.api.schedule.model.vo.ScheduleInfoVO;
import com.jaltanex.api.util.GiteaFileUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * A schedule file is a YAML list of entries {name, cron, notes, enabled}.
 */
public final class ScheduleFileReader {

    private static final ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());

    private ScheduleFileReader() {
    }

    /**
     * Downloads one schedule file with HTTP Basic auth and reads its entries. Any answer but 200
     * throws.
     */
    public static List<ScheduleInfoVO> readScheduleYmlFileAndParseToVO(String fileUrl, String username, String password) throws Exception {
        HttpURLConnection connection = GiteaFileUtil.openWithBasicAuth(fileUrl, username, password);
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IllegalStateException("Schedule file download failed: " + fileUrl + " answered " + responseCode);
        }
        try (InputStream in = connection.getInputStream()) {
            return yamlMapper.readValue(in, new TypeReference<List<ScheduleInfoVO>>() {});
        }
    }

    /**
     * The schedule file text of the entries, in the form readScheduleYmlFileAndParseToVO reads.
     */
    public static String convertScheduleListToYaml(List<ScheduleInfoDTO> scheduleList) throws Exception {
        return yamlMapper.writeValueAsString(scheduleList);
    }
}
