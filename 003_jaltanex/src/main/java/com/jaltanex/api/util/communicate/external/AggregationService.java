/*
 * Declares POST calls to the engine at arms.engine.url through Spring Cloud OpenFeign, which
 * builds the implementation. Feign sends each request DTO as the JSON body and maps the JSON
 * answer to the declared return type. Methods that return a ResponseEntity also give the caller
 * the status and headers; the others give only the body. Under Feign's default error decoder, a
 * non-2xx answer throws a FeignException with either return style.
 */
package com.jaltanex.api.util.communicate.external;

import com.jaltanex.api.analysis.resource.model.dto.ResourceDTO;
import com.jaltanex.api.analysis.resource.model.dto.ResourceWithVersionIdNamesDTO;
import com.jaltanex.api.analysis.resource.model.dto.treemap.TreemapExcelDTO;
import com.jaltanex.api.analysis.resource.model.vo.StackedHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeIssueStatusVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.HorizontalBarChartYAxisAndSeriesVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.ReqAndNotReqHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.ReqAndNotReqPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.TotalIssueAndPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.sankey.SankeyChartBaseVO;
import com.jaltanex.api.analysis.resource.model.vo.treemap.TreeMapWorkerVO;
import com.jaltanex.api.analysis.resource.model.vo.wordcloud.WordCloudExcelVO;
import com.jaltanex.api.analysis.topmenu.model.dto.TopMenuAnalysisDTO;
import com.jaltanex.api.analysis.topmenu.model.vo.ReqAndIssueTotalCountVO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The engine's analysis aggregations over the issue index (arms.engine.url: this program serves the top-menu
 * route; no controller serves the analysis-resource routes).
 */
@FeignClient(name = "aggregationService", url = "${arms.engine.url}")
public interface AggregationService {

    /**
     * The answer is a list of UniqueAssigneeIssueStatusVO for the ResourceDTO sent, and it is read
     * as the body alone.
     */
    @PostMapping("/engine/analysis-resource/issueStatusDataByAssignee")
    List<UniqueAssigneeIssueStatusVO> issueStatusDataByAssignee(@RequestBody ResourceDTO resourceDTO);

    /**
     * The same request type as above, but the answer is read as a list of SankeyChartBaseVO.
     */
    @PostMapping("/engine/analysis-resource/findVersionAssigneeSummaryData")
    List<SankeyChartBaseVO> findVersionAssigneeSummaryData(@RequestBody ResourceDTO resourceDTO);

    /**
     * Takes ResourceWithVersionIdNamesDTO instead of ResourceDTO and wraps the list in a
     * ResponseEntity. The V3 is part of the engine route and must match it exactly.
     */
    @PostMapping("/engine/analysis-resource/findTreeMapChartDataV3")
    ResponseEntity<List<TreeMapWorkerVO>> findTreeMapChartDataV3(@RequestBody ResourceWithVersionIdNamesDTO resourceWithVersionIdNamesDTO);

    /**
     * Uses the same request type as the treemap call, and the rows come back as TreemapExcelDTO, a
     * DTO class used here as a response.
     */
    @PostMapping("/engine/analysis-resource/findAssigneeRequirementInvolvementData")
    ResponseEntity<List<TreemapExcelDTO>> findAssigneeRequirementInvolvementData(@RequestBody ResourceWithVersionIdNamesDTO resourceWithVersionIdNamesDTO);

    /**
     * Wrapped in a ResponseEntity like the two calls above, with a ResourceDTO body and a list of
     * UniqueAssigneeVO as the answer.
     */
    @PostMapping("/engine/analysis-resource/findAssigneesInfo")
    ResponseEntity<List<UniqueAssigneeVO>> findAssigneesInfo(@RequestBody ResourceDTO resourceDTO);

    /**
     * Answers the body alone, as a list of WordCloudExcelVO.
     */
    @PostMapping("/engine/analysis-resource/wordCloudData")
    List<WordCloudExcelVO> wordCloudData(@RequestBody ResourceDTO resourceDTO);

    /**
     * Answers a single StackedHorizontalBarChartVO object instead of a list.
     */
    @PostMapping("/engine/analysis-resource/issueStatusStackedBarChartData")
    StackedHorizontalBarChartVO issueStatusStackedBarChartData(@RequestBody ResourceDTO resourceDTO);

    /**
     * This pie route and the next differ in path and in answer type: here the answer is
     * TotalIssueAndPieChartVO, and there it is ReqAndNotReqPieChartVO.
     */
    @PostMapping("/engine/analysis-resource/findPieChartDataExpand")
    TotalIssueAndPieChartVO findPieChartDataExpand(@RequestBody ResourceDTO resourceDTO);

    @PostMapping("/engine/analysis-resource/findPieChartData")
    ReqAndNotReqPieChartVO findPieChartData(@RequestBody ResourceDTO resourceDTO);

    /**
     * This bar route answers a list, while the BySameAccounts route below answers one
     * ReqAndNotReqHorizontalBarChartVO.
     */
    @PostMapping("/engine/analysis-resource/findHorizontalBarChartData")
    List<HorizontalBarChartYAxisAndSeriesVO> findHorizontalBarChartData(@RequestBody ResourceDTO resourceDTO);

    @PostMapping("/engine/analysis-resource/findHorizontalBarChartDataBySameAccounts")
    ReqAndNotReqHorizontalBarChartVO findHorizontalBarChartDataBySameAccounts(@RequestBody ResourceDTO resourceDTO);

    /**
     * Served by this program's AnalysisTopMenuController.
     */
    @PostMapping("/engine/analysis-top-menu/totalCountWithReqAndSubtask")
    ResponseEntity<ReqAndIssueTotalCountVO> topMenuTotalCountWithReqAndSubtask(@RequestBody TopMenuAnalysisDTO topMenuAnalysisDTO);
}
