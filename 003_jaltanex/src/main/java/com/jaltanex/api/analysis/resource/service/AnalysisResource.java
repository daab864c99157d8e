package com.jaltanex.api.analysis.resource.service;

import com.jaltanex.api.analysis.resource.model.dto.ResourceRequestDTO;
import com.jaltanex.api.analysis.resource.model.dto.ResourceWithVersionIdNamesDTO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeIssueStatusVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.HorizontalBarChartYAxisAndSeriesVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.ReqAndNotReqHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.personal.PersonalIssueVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.ReqAndNotReqPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.TotalIssueAndPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.sankey.SankeyChartBaseVO;
import com.jaltanex.api.analysis.resource.model.vo.stackedHorizontalBar.StackedHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.treemap.TreeMapWorkerVO;
import com.jaltanex.api.analysis.resource.model.vo.wordcloud.WordCloudExcelVO;

import java.util.List;

/**
 * Contract for the resource analysis charts. Every query takes a ResourceRequestDTO except the two
 * tree map variants, which take ResourceWithVersionIdNamesDTO.
 */
public interface AnalysisResource {

    /* 1번 워드 클라우드 차트*/
    // 이슈별 담당자 상태 데이터 가져오기
    List<UniqueAssigneeIssueStatusVO> issueStatusDataByAssignee(ResourceRequestDTO resourceRequestDTO);
    /**
     * Rows for the word cloud export, built from the same request type as
     * issueStatusDataByAssignee.
     */
    List<WordCloudExcelVO> wordCloudData(ResourceRequestDTO resourceRequestDTO);

    /* 2번 이슈 상태 바 차트 */
    StackedHorizontalBarChartVO issueStatusStackedBarChartData(ResourceRequestDTO resourceRequestDTO);

    /* 3번 리소스 분석 */
    // 3-1번 리소스 분석 요구사항 대비 요구사항 외 도넛 차트
    ReqAndNotReqPieChartVO findPieChartData(ResourceRequestDTO resourceRequestDTO);

    // 3-1-1번 리소스 분석 요구사항 대비 요구사항 외 도넛 차트 확장
    TotalIssueAndPieChartVO findPieChartDataExpand(ResourceRequestDTO resourceRequestDTO);

    // 3-2번 리소스 분석 요구사항 대비 요구사항 외 데이터 차트
    List<HorizontalBarChartYAxisAndSeriesVO> findHorizontalBarChartData(ResourceRequestDTO resourceRequestDTO);

    // 3-2-1번 리소스 분석 요구사항 대비 요구사항 외 데이터 차트 확장
    ReqAndNotReqHorizontalBarChartVO findHorizontalBarChartDataBySameAccounts(ResourceRequestDTO resourceRequestDTO);

    /* 4번 Sankey Chart */
    List<SankeyChartBaseVO> sankeyChartBaseDataV3(ResourceRequestDTO resourceRequestDTO);

    /* 5번 Tree Map Chart */
    // 클라이언트가 검색한 라벨, 컴포넌트, 요구사항 ID에 해당하는 데이터 (이슈 모든 상태, 모든 우선순위) 그리고 전목록 담당자
    List<UniqueAssigneeVO> findAssigneesInfo(ResourceRequestDTO resourceRequestDTO);
    /**
     * V2 and V3 have the same signature and return type, so every implementation must supply both.
     * Callers choose a version by calling it by name.
     */
    List<TreeMapWorkerVO> findTreeMapChartDataV2(ResourceWithVersionIdNamesDTO resourceInfo);
    List<TreeMapWorkerVO> findTreeMapChartDataV3(ResourceWithVersionIdNamesDTO resourceInfo);

    PersonalIssueVO getPersonalIssueData(ResourceRequestDTO resourceRequestDTO);
}
