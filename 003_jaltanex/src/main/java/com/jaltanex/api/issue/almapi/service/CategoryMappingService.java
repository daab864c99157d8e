/*
 * Resolves the status category name mapped to an issue status for a server connection through a
 * proxy call. When inputs are unusable or no mapping exists, it logs and returns null instead of
 * throwing.
 */
package com.jaltanex.api.issue.almapi.service;

import com.jaltanex.api.issue.almapi.model.dto.ArmsStateCategoryDTO;
import com.jaltanex.api.serverinfo.model.ServerInfo;
import com.jaltanex.api.serverinfo.msa_communicate.MiddleProxyArmsStateCategory;
import com.jaltanex.api.util.response.CommonResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class CategoryMappingService {

    private final MiddleProxyArmsStateCategory middleProxyMiddleProxyArmsStateCategory;

    /**
     * Status-only lookup: project key and issue type id are passed as null to the full form.
     */
    public String getMappingCategory(ServerInfo serverInfo, String statusId) {
        return getMappingCategory(serverInfo, null, null, statusId);
    }

    public String getMappingCategory(ServerInfo serverInfo, String projectKey, String issueTypeId, String statusId) {
        // A null server info, a null connect id, or a null or empty status id ends the lookup
        // before any proxy call.
        if (serverInfo == null || serverInfo.getConnectId() == null) {
            log.error(" [ getMappingCategory ] :: 유효한 값이 없습니다 :: ServerInfo");
            return null;
        }
        if (StringUtils.isEmpty(statusId)) {
            log.error(" [ getMappingCategory ] :: 유효한 값이 없습니다 :: statusId");
            return null;
        }

        // The connect id is sent to the proxy in its string form.
        String connectId = String.valueOf(serverInfo.getConnectId());
        return getCategoryName(connectId, projectKey, issueTypeId, statusId);
    }

    private String getCategoryName(String connectId, String projectKey, String issueTypeId, String statusId) {
        CommonResponse.ApiResult<ArmsStateCategoryDTO> armsStateCategory =
                middleProxyMiddleProxyArmsStateCategory.getArmsStateCategory(connectId, projectKey, issueTypeId, statusId);

        ArmsStateCategoryDTO armsStateCategoryDTO = armsStateCategory.getResponse();
        // A response with no body, or a body with an empty id, counts as unmapped. Otherwise the
        // name is returned as is and may itself be null.
        if (armsStateCategoryDTO == null || StringUtils.isEmpty(armsStateCategoryDTO.getId())) {
            log.warn("[getCategoryName] :: 카테고리 매핑 없음 - connectId={}, projectKey={}, issueTypeId={}, statusId={}",
                    connectId, projectKey, issueTypeId, statusId);
            return null;
        }
        return armsStateCategoryDTO.getName();
    }

}
