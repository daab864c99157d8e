/*
 * Declares the operations on server connection records: saving or updating, backing up, deleting,
 * verifying and listing them by connectId, decrypting a stored credential, and mapping server ids
 * to types.
 */
package com.jaltanex.api.serverinfo.service;

import com.jaltanex.api.serverinfo.model.dto.ServerInfoDTO;
import com.jaltanex.api.util.communicate.external.response.jira.ServerInfoEntity;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;

import java.util.List;
import java.util.Map;

public interface ServerInfoService {

    String getDecryptPasswordOrToken(String connectId);

    /**
     * Returns the stored entity, not a ServerInfoVO.
     */
    ServerInfoEntity saveOrUpdateServerInfo(ServerInfoDTO serverInfoDTO);

    void serverInfoBackup();

    void deleteServerInfo(String connectId);

    ServerInfoVO verifyServerInfo(String activeProfile);

    List<ServerInfoVO> serverInfoListByConnectIds(List<String> connectIds);

    Map<String, String> getServerIdToTypeMap();
}
