/*
 * Feign client for the middle proxy at the configured arms.middle-proxy.url. Each method is one
 * HTTP call, and its answer comes wrapped in CommonResponse.ApiResult.
 */
package com.jaltanex.api.serverinfo.msa_communicate;

import com.jaltanex.api.issue.almapi.model.dto.ArmsStateCategoryDTO;
import com.jaltanex.api.report.weekly.model.vo.StateMappingInfo;
import com.jaltanex.api.util.response.CommonResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The middle proxy's ARMS state mapping (/mapping): which ARMS state category an ALM issue status is mapped to.
 */
@FeignClient(name = "middleProxyArmsStateCategory", url = "${arms.middle-proxy.url}")
public interface MiddleProxyArmsStateCategory {

    /**
     * The connectId goes out as the serverId parameter. projectKey and issueTypeId may be null, in
     * which case Feign leaves them out of the query.
     */
    @GetMapping("/mapping/category")
    CommonResponse.ApiResult<ArmsStateCategoryDTO> getArmsStateCategory(@RequestParam("serverId") String connectId,
                                                                        @RequestParam(value = "projectKey", required = false) String projectKey,
                                                                        @RequestParam(value = "issueTypeId", required = false) String issueTypeId,
                                                                        @RequestParam("issueStatusId") String statusId);

    /**
     * Sent as a POST with no body. The whole mapping comes back in one answer, and
     * StateMappingCacheService unwraps it on every call.
     */
    @PostMapping("/mapping/state-mapping-info")
    CommonResponse.ApiResult<StateMappingInfo> getStateMappingInfo();
}
