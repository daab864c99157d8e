/*
 * The contract between the resource analysis API and its implementation. Each method takes the
 * request filter and returns the data for one chart or one export. Most take a ResourceDTO. The
 * two treemap methods take ResourceWithVersionIdNamesDTO instead. Several methods declare throws
 * Exception, so callers must handle or rethrow a checked exception there. The others declare none.
 */
package com.jaltanex.api.analysis.resource.service;

import com.jaltanex.api.analysis.resource.model.dto.ResourceDTO;
import com.jaltanex.api.analysis.resource.model.dto.ResourceWithVersionIdNamesDTO;
import com.jaltanex.api.analysis.resource.model.dto.treemap.TreemapExcelDTO;
import com.jaltanex.api.analysis.resource.model.vo.StackedHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeIssueStatusVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeVO;
import com.jaltanex.api.analysis.resource.model.vo.WordCloudVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.HorizontalBarChartYAxisAndSeriesVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.ReqAndNotReqHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.ReqAndNotReqPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.TotalIssueAndPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.treemap.TreeMapWorkerVO;
import com.jaltanex.api.dashboard.model.SankeyData;

import java.util.List;

/**
 * The resource analysis charts of the back end, computed by the engine (AggregationService).
 */
public interface ResourceService {

    List<UniqueAssigneeIssueStatusVO> issueStatusDataByAssignee(ResourceDTO resourceDTO);

    /**
     * topN is passed through as given; how it limits the chart is left to the implementation.
     */
    SankeyData sankeyChartAPIWithTopN(ResourceDTO resourceDTO, Integer topN) throws Exception;

    List<TreeMapWorkerVO> findTreeMapChartDataV3(ResourceWithVersionIdNamesDTO resourceWithVersionIdNamesDTO) throws Exception;

    /**
     * Takes the same input type as findTreeMapChartDataV3 but returns flat TreemapExcelDTO rows
     * rather than TreeMapWorkerVO nodes.
     */
    List<TreemapExcelDTO> assigneeRequirementInvolvementDetailData(ResourceWithVersionIdNamesDTO resourceWithVersionIdNamesDTO) throws Exception;

    List<UniqueAssigneeVO> findAssigneesInfoData(ResourceDTO resourceDTO) throws Exception;

    List<WordCloudVO> findWordCloudData(ResourceDTO resourceDTO);

    StackedHorizontalBarChartVO issueStatusStackedBarChartData(ResourceDTO resourceDTO);

    /**
     * Returns TotalIssueAndPieChartVO, a different type from findPieChartData's
     * ReqAndNotReqPieChartVO, so the two are not interchangeable.
     */
    TotalIssueAndPieChartVO findPieChartDataExpand(ResourceDTO resourceDTO);

    ReqAndNotReqPieChartVO findPieChartData(ResourceDTO resourceDTO);

    List<HorizontalBarChartYAxisAndSeriesVO> findHorizontalBarChartData(ResourceDTO resourceDTO);

    /**
     * Returns a single ReqAndNotReqHorizontalBarChartVO, whereas findHorizontalBarChartData
     * returns a list of axis-and-series entries.
     */
    ReqAndNotReqHorizontalBarChartVO findHorizontalBarChartDataBySameAccounts(ResourceDTO resourceDTO);
}
