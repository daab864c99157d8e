/*
 * Looks up the name of the state category mapped to an ALM status, by asking a middle proxy with a
 * connect id, an optional project key and issue type id, and a status id. Both public overloads
 * end in the same proxy lookup. Bad input and a missing mapping both return null rather than
 * throwing, so callers must handle null.
 */
package com.jaltanex.api.issue.almapi.service;

import com.jaltanex.api.issue.almapi.model.dto.ArmsStateCategoryDTO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.msa_communicate.MiddleProxyArmsStateCategory;
import com.jaltanex.api.util.response.CommonResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class CategoryMappingService {

    private final MiddleProxyArmsStateCategory middleProxyArmsStateCategory;

    public String getMappingCategory(ServerInfoVO serverInfoVO,
                                     String statusId) {
        // The project key and issue type id are passed as null, so only the connect id and status
        // id narrow the lookup.
        return getMappingCategory(serverInfoVO, null, null, statusId);
    }

    public String getMappingCategory(ServerInfoVO serverInfoVO,
                                     String projectKey,
                                     String issueTypeId,
                                     String statusId) {

        if (serverInfoVO == null || serverInfoVO.getConnectId() == null) {
            log.error(" [ getMappingCategory ] :: 유효한 값이 없습니다 :: ServerInfoVO");
            return null;
        } else if (StringUtils.isEmpty(statusId)) {
            log.error(" [ getMappingCategory ] :: 유효한 값이 없습니다 :: statusId");
            return null;
        }

        // String.valueOf gives the text form the proxy call takes. The null check above keeps this
        // from becoming the text "null".
        String connectId = String.valueOf(serverInfoVO.getConnectId());

        return getCategoryName(connectId, projectKey, issueTypeId, statusId);
    }

    private String getCategoryName(final String connectId,
                                   final String project,
                                   final String issueTypeId,
                                   final String statusId) {

        CommonResponse.ApiResult<ArmsStateCategoryDTO> armsStateCategory = middleProxyArmsStateCategory.getArmsStateCategory(
                connectId,
                project,
                issueTypeId,
                statusId
        );

        ArmsStateCategoryDTO armsStateCategoryDTO = armsStateCategory.getResponse();

        // A response with an empty id counts as no mapping even if it carries a name. The name is
        // returned only when an id is present.
        if (armsStateCategoryDTO == null || StringUtils.isEmpty(armsStateCategoryDTO.getId())) {
            log.warn("[getCategoryName] :: 카테고리 매핑 없음 - connectId={}, projectKey={}, issueTypeId={}, statusId={}", connectId, project, issueTypeId, statusId);
            return null;
        }

        return armsStateCategoryDTO.getName();
    }

}
