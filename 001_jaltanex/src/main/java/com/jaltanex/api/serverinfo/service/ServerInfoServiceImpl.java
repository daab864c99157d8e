package com.jaltanex.api.serverinfo.service;

import com.jaltanex.api.admin.backup.model.dto.BackupRequestDTO;
import com.jaltanex.api.admin.backup.service.IndexBackupService;
import com.jaltanex.api.serverinfo.model.dto.ServerInfoDTO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.util.communicate.external.response.jira.ServerInfoEntity;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * ALM server connections in the serverinfo index, one document per connectId.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ServerInfoServiceImpl implements ServerInfoService {

    private final EsCommonRepositoryWrapper<ServerInfoEntity> serverInfoEntityWrapper;
    private final IndexBackupService indexBackupService;

    /**
     * The password or token comes and is stored encoded (Base64 of its text); null stays null.
     */
    @Override
    public String getDecryptPasswordOrToken(String passwordOrToken) {
        return passwordOrToken == null ? null
                : new String(Base64.getDecoder().decode(passwordOrToken), StandardCharsets.UTF_8);
    }

    /**
     * Saves the connection as sent; an update keeps the first creation date.
     */
    @Override
    public ServerInfoEntity saveOrUpdateServerInfo(ServerInfoDTO serverInfoDTO) {
        ServerInfoEntity stored = serverInfoEntityWrapper.findDocById(serverInfoDTO.getConnectId());
        Date now = new Date();
        return serverInfoEntityWrapper.save(ServerInfoEntity.builder()
                .connectId(serverInfoDTO.getConnectId())
                .type(serverInfoDTO.getType())
                .userId(serverInfoDTO.getUserId())
                .passwordOrToken(serverInfoDTO.getPasswordOrToken())
                .uri(serverInfoDTO.getUri())
                .createdDate(stored == null || stored.getCreatedDate() == null ? now : stored.getCreatedDate())
                .updatedDate(now)
                .build());
    }

    /**
     * Backs the serverinfo index up to files through the index backup.
     */
    @Override
    public void serverInfoBackup() {
        BackupRequestDTO backupRequestDTO = new BackupRequestDTO();
        backupRequestDTO.setIndexPattern(serverInfoEntityWrapper.indexAliasName());
        log.info("[ServerInfoServiceImpl :: serverInfoBackup] :: {}", indexBackupService.startBackup(backupRequestDTO).getBackupPath());
    }

    @Override
    public void deleteServerInfo(String connectId) {
        serverInfoEntityWrapper.deleteAllById(List.of(connectId));
    }

    /**
     * The stored connection with its credentials, or null when the connectId is unknown.
     */
    @Override
    public ServerInfoVO verifyServerInfo(String connectId) {
        ServerInfoEntity serverInfoEntity = serverInfoEntityWrapper.findDocById(connectId);
        return serverInfoEntity == null ? null : ServerInfoVO.fromEntity(serverInfoEntity);
    }

    /**
     * The known connections among the given ids, without credentials.
     */
    @Override
    public List<ServerInfoVO> serverInfoListByConnectIds(List<String> connectIds) {
        return connectIds.stream()
                .map(serverInfoEntityWrapper::findDocById)
                .filter(Objects::nonNull)
                .map(ServerInfoVO::fromEntityPublic)
                .toList();
    }

    @Override
    public Map<String, String> getServerIdToTypeMap() {
        return serverInfoEntityWrapper.findAllHits().toDocs().stream()
                .collect(HashMap::new, (map, serverInfo) -> map.put(serverInfo.getConnectId(), serverInfo.getType()), Map::putAll);
    }
}
