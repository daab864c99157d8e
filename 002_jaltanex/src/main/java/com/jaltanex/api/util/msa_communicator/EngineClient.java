/*
 * Feign client for the service at arms.engine.url, implemented by Spring at runtime from these
 * annotations. Each method posts its request object as the body and maps the reply into the
 * declared return type. A call blocks until the remote service answers or the shared Feign
 * timeouts expire.
 */
package com.jaltanex.api.util.msa_communicator;

import com.jaltanex.api.chat.model.dto.ProjectAnalysisRequestDTO;
import com.jaltanex.api.chat.model.vo.ProjectAnalysisVO;
import com.jaltanex.api.performance.model.dto.PerformanceAggregationRequestDTO;
import com.jaltanex.api.performance.model.vo.PerformanceAggregationVO;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.KeywordSearchRequestDTO;
import com.jaltanex.egovframework.javaservice.aigenerate.lv_searchengine.model.SearchEngineDocumentVO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "engine-fire", url = "${arms.engine.url}")
public interface EngineClient {

    /**
     * The reply body is read as a list, one SearchEngineDocumentVO per element.
     */
    @PostMapping("/ai-search/keyword")
    List<SearchEngineDocumentVO> searchByKeyword(@RequestBody KeywordSearchRequestDTO request);

    /**
     * Uses the assignee sub-path of the same rolling3m report path that getProjectAnalysis calls,
     * but returns a different result type.
     */
    @PostMapping("/report/rolling3m/assignee")
    PerformanceAggregationVO getPerformanceAssigneeAggregation(@RequestBody PerformanceAggregationRequestDTO request);

    @PostMapping("/report/rolling3m")
    ProjectAnalysisVO getProjectAnalysis(@RequestBody ProjectAnalysisRequestDTO request);

}
