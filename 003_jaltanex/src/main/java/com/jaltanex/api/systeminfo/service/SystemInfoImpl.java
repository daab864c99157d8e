/*
 * Loads an organization's system information from YAML files in a Gitea directory and maps it into
 * a SystemInfoVO. getSystemInfo lists the directory's YAML files through GiteaFileUtil and indexes
 * them by name without extension. It then picks the file named by the prefix plus orgLink, or
 * falls back to the base file. parseYamlFileToVO downloads the chosen file with HTTP Basic
 * credentials and reads it with Jackson's YAML support. Each call fetches the listing and the file
 * again, with nothing cached.
 */
package com.jaltanex.api.systeminfo.service;

import com.jaltanex.api.systeminfo.model.SystemInfoFileName;
import com.jaltanex.api.systeminfo.model.SystemInfoVO;
import com.jaltanex.api.util.GiteaFileUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("systemInfo")
public class SystemInfoImpl implements SystemInfo {
	
	private static final Logger log = LoggerFactory.getLogger(SystemInfoImpl.class);
	
	/**
	 * The Git credentials and branch come from the Spring Cloud Config server settings and are
	 * reused for both the Gitea listing and the file downloads.
	 */
	@Value("${spring.cloud.config.server.git.username}")
	private String gitUsername;
	@Value("${spring.cloud.config.server.git.password}")
	private String gitPassword;
	@Value("${spring.cloud.config.server.git.default-label}")
	private String gitBranch;
	@Value("${gitea.system-info}")
	private String directoryUrl;
	@Value("${filename.system-info.base}")
	private String systemInfoBaseName;
	
	@Override
	public SystemInfoVO getSystemInfo(Long orgLink) throws Exception {
        List<String> yamlFiles = GiteaFileUtil.getYamlFilesFromDirectory(directoryUrl, gitBranch, gitUsername, gitPassword);
        // 1. 해당 조직명과 일치하는 orgLink 파일이 있는지 확인한다.
        Map<String, String> systemInfoFileNameUrlMap = new HashMap<>();
        // Entries whose names match once the extension is dropped share one key, so the later URL
        // in the list wins.
        for (String fileUrl : yamlFiles) {
        	String ymlFileName = GiteaFileUtil.extractFileNameWithoutExtension(fileUrl);
        	systemInfoFileNameUrlMap.put(ymlFileName, fileUrl);
        }
        // With orgLink 42 the key is the PREFIX name followed by 42; a null orgLink appends the
        // text null.
        String fileName = SystemInfoFileName.PREFIX.getNameType() + orgLink;
        // 2. 일치하는 파일이 존재할 경우 해당 파일을 리턴
        if (systemInfoFileNameUrlMap.containsKey(fileName)) {
        	return parseYamlFileToVO(systemInfoFileNameUrlMap.get(fileName), gitUsername, gitPassword);
        }
        // 3. 일치하는 파일이 없으면 basename으로 지정된 base 파일을 리턴
        else {
        	String baseFileName = SystemInfoFileName.BASE.getNameType();
        	// If the listing has no base entry either, get returns null and that null is passed on
        	// as the URL.
        	return parseYamlFileToVO(systemInfoFileNameUrlMap.get(baseFileName), gitUsername, gitPassword);
        }
	}
	
	

	private static SystemInfoVO parseYamlFileToVO(String fileUrl, String username, String password) throws Exception {
		log.info("[ SystemInfoImpl :: parseYamlFileToVO ] :: fileUrl => {}", fileUrl);
		HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        String auth = username + ":" + password;
        String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
        // Only status 200 is parsed; any other status throws a RuntimeException carrying the
        // server's response message.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        	try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
                return mapper.readValue(reader, SystemInfoVO.class);
            }
        } else {
            String responseMessage = connection.getResponseMessage();
            connection.disconnect();
            throw new RuntimeException("Failed to download file: " + responseMessage);
        }
	}

}
