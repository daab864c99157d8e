/*
 * Serves resource (assignee) analysis charts for a product and its selected versions, mostly by
 * passing the request to AggregationService and turning null or empty replies into empty results.
 * The Sankey method joins the product's stored version entities from PdService with per-version
 * assignee summaries into a product → version → worker graph, optionally limited to the top-N
 * assignees by total issue count. The tree-map and involvement methods first look up version
 * titles through PdServiceVersion and write them onto the request before calling aggregation. The
 * pie-chart method sorts each assignee list by issue count and can cut it to a requested size.
 */
package com.jaltanex.api.analysis.resource.service;

import com.jaltanex.api.analysis.resource.model.dto.ResourceDTO;
import com.jaltanex.api.analysis.resource.model.dto.ResourceWithVersionIdNamesDTO;
import com.jaltanex.api.analysis.resource.model.dto.VersionIdNameDTO;
import com.jaltanex.api.analysis.resource.model.vo.StackedHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeIssueStatusVO;
import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeVO;
import com.jaltanex.api.analysis.resource.model.vo.WordCloudVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.HorizontalBarChartYAxisAndSeriesVO;
import com.jaltanex.api.analysis.resource.model.vo.horizontalbar.ReqAndNotReqHorizontalBarChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.PieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.ReqAndNotReqPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.pie.TotalIssueAndPieChartVO;
import com.jaltanex.api.analysis.resource.model.vo.sankey.SankeyChartBaseVO;
import com.jaltanex.api.analysis.resource.model.vo.sankey.VersionAssigneeSummaryVO;
import com.jaltanex.api.analysis.resource.model.vo.treemap.TreeMapWorkerVO;
import com.jaltanex.api.analysis.resource.model.dto.treemap.TreemapExcelDTO;
import com.jaltanex.api.analysis.resource.model.vo.wordcloud.WordCloudExcelVO;
import com.jaltanex.api.dashboard.model.SankeyData;
import com.jaltanex.api.product_service.pdservice.model.PdServiceEntity;
import com.jaltanex.api.product_service.pdservice.service.PdService;
import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.api.product_service.pdserviceversion.service.PdServiceVersion;
import com.jaltanex.api.util.communicate.external.AggregationService;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class ResourceServiceImpl implements ResourceService {

    private static final Logger log = LoggerFactory.getLogger(ResourceServiceImpl.class);
    /**
     * Remote aggregation client that supplies nearly every dataset here; the service adds only
     * null handling, sorting, limiting and graph assembly.
     */
    private final AggregationService aggregationService;
    private final PdService pdService;
    private final PdServiceVersion pdServiceVersion;

    @Override
    public List<UniqueAssigneeIssueStatusVO> issueStatusDataByAssignee(ResourceDTO resourceDTO) {
        // A null reply becomes an immutable empty list, so callers never receive null.
        return Optional.ofNullable(aggregationService.issueStatusDataByAssignee(resourceDTO)).orElse(Collections.emptyList());
    }

    @Override
    public SankeyData sankeyChartAPIWithTopN(ResourceDTO resourceDTO, Integer topN) throws Exception {

        Long pdServiceLink = resourceDTO.pdServiceLink();
        List<Long> pdServiceVersionLinks = resourceDTO.pdServiceVersionLinks();

        PdServiceEntity pdServiceEntity = new PdServiceEntity();
        pdServiceEntity.setC_id(pdServiceLink);
        final PdServiceEntity savedPdService = pdService.getNode(pdServiceEntity);

        // No versions selected gives an empty graph, but this check runs only after the product
        // has already been loaded.
        if(pdServiceVersionLinks.isEmpty()) {
            return new SankeyData(Collections.emptyList(), Collections.emptyList());
        }

        final List<SankeyData.SankeyNode> nodeList = new ArrayList<>();
        final List<SankeyData.SankeyLink> linkList = new ArrayList<>();

        // 제품 노드와 선택된 버전 노드를 추가
        final String pdServiceId = savedPdService.getC_id() + "-product";
        nodeList.add(new SankeyData.SankeyNode(pdServiceId, savedPdService.getC_title(), "제품", ""));

        // The sorted stream adds version nodes and product→version links as a side effect in
        // ascending id order. The collected set is the list of selected versions still waiting for
        // workers.
        final Set<Long> versionIds = savedPdService.getPdServiceVersionEntities().stream()
                .filter(version -> pdServiceVersionLinks.contains(version.getC_id()))
                .sorted(Comparator.comparing(PdServiceVersionEntity::getC_id)) // versionId 순으로 정렬
                .map(version -> {
                    final String versionId = version.getC_id() + "-version";
                    nodeList.add(new SankeyData.SankeyNode(versionId, version.getC_title(), "버전", ""));
                    linkList.add(new SankeyData.SankeyLink(pdServiceId, versionId));
                    return version.getC_id();
                })
                .collect(Collectors.toSet());

        final Map<String, SankeyData.SankeyNode> workerNodeMap = new HashMap<>();

        // Each entry pairs a version id with its assignee summaries; entries for versions that
        // were not selected are skipped below.
        List<SankeyChartBaseVO> sankeyChartBaseVOList = aggregationService.findVersionAssigneeSummaryData(resourceDTO);

        if (ObjectUtils.isEmpty(sankeyChartBaseVOList)) {
            log.info("[ ResourceServiceImpl :: sankeyChartAPI ] :: result of aggregationService.findVersionAssigneeSummaryData(resourceDTO) is null");
            return new SankeyData(Collections.emptyList(), Collections.emptyList());
        }

        // An empty set means no top-N filtering, so every assignee is drawn.
        Set<String> topNAccountIdSet = new HashSet<>();
        if (!ObjectUtils.isEmpty(topN)) {
            // Ranking uses every entry returned, including versions that were not selected, with
            // issue counts summed per account.
            List<VersionAssigneeSummaryVO> aggregationData = aggregateAndSortByAccountId(sankeyChartBaseVOList);
            // The filter is built only when there are more distinct accounts than topN. Example:
            // topN=3 with 5 accounts keeps the 3 with the highest totals; topN=3 with 3 accounts
            // leaves the set empty and keeps all of them.
            if (aggregationData.size() > topN) {
                int limit = Math.min(topN, aggregationData.size());
                List<VersionAssigneeSummaryVO> topNList = new ArrayList<>(aggregationData.subList(0, limit));
                topNAccountIdSet = topNList.stream()
                        .map(VersionAssigneeSummaryVO::getAccountId)
                        .collect(Collectors.toSet());
            }
        }

        // 각 버전에 대한 작업자 추가
        for (SankeyChartBaseVO chartBaseVO : sankeyChartBaseVOList) {

            // * 선택되지 않았거나 이미 처리된 버전은 건너뜀
            if (!versionIds.contains(chartBaseVO.getVersionId())) continue;

            // Plain numeric id is used as the worker's parent value; the "-version" suffix is
            // added again only when building the link.
            final String versionId = String.valueOf(chartBaseVO.getVersionId());
            List<VersionAssigneeSummaryVO> versionAssigneeSummaryVOList = chartBaseVO.getVersionAssigneeSummaryVOList();

            for (VersionAssigneeSummaryVO summaryVO : versionAssigneeSummaryVOList) {
                String accountId = summaryVO.getAccountId();
                String assigneeName = summaryVO.getName();
                // Skips assignees outside the top-N set, which is checked only when that set is
                // non-empty.
                if (!topNAccountIdSet.isEmpty() && !topNAccountIdSet.contains(accountId)) {
                    continue;
                }

                // One node per account across all versions. A repeat account appends the version
                // to its comma-separated parent, e.g. "10" becomes "10,12", and still gets its own
                // link.
                if (workerNodeMap.containsKey(accountId)) {
                    // 기존 작업자 노드에 버전을 부모로 추가
                    SankeyData.SankeyNode workerNode = workerNodeMap.get(accountId);
                    String parent = workerNode.getParent();
                    workerNode.setParent(parent + "," + versionId);
                }
                else {
                    // 새 작업자 노드 추가
                    SankeyData.SankeyNode workerNode = new SankeyData.SankeyNode(accountId, assigneeName, "작업자", versionId);
                    nodeList.add(workerNode);
                    workerNodeMap.put(accountId, workerNode);
                }

                // Links go from the suffixed version node id to the worker's account id, matching
                // the ids assigned above.
                linkList.add(new SankeyData.SankeyLink(versionId + "-version", accountId));
                // Once a version has produced at least one worker link it is removed, so a later
                // entry with the same version id is skipped by the contains check above.
                versionIds.remove(chartBaseVO.getVersionId()); // 컨트롤이 완료되면 Remove
            }
        }

        // * 작업자가 없는 버전을 없는 채로 추가해줌.
        boolean isWorkerNodeExist = false;
        // Type labels are compared as literal strings, so they must match the labels used when the
        // nodes were created.
        List<SankeyData.SankeyNode> versionNodes = nodeList.stream().filter(node -> node.getType().equals("버전")).collect(Collectors.toList());
        for (SankeyData.SankeyNode versionNode : versionNodes) {
            // A version counts as worker-less when no node's comma-split parent list contains its
            // numeric id. For example, "10-version" yields "10". Product and version nodes have an
            // empty parent, which splits to [""] and never matches.
            if (nodeList.stream().noneMatch(workerNode -> Arrays.asList(workerNode.getParent().split(",")).contains(versionNode.getId().split("-")[0]))) {
                isWorkerNodeExist = true;
                linkList.add(new SankeyData.SankeyLink(versionNode.getId(), "No-Worker"));
            }
        }

        // The shared No-Worker node is added once, after the loop, and only if some link to it was
        // created.
        if (isWorkerNodeExist) {
            nodeList.add(new SankeyData.SankeyNode("No-Worker", "No-Worker", "No-Worker", ""));
        }

        return new SankeyData(nodeList, linkList);
    }

    @Override
    public List<TreeMapWorkerVO> findTreeMapChartDataV3(ResourceWithVersionIdNamesDTO resourceWithVersionIdNamesDTO) throws Exception {
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceWithVersionIdNamesDTO.getPdServiceAndIsReq();
        // Resolves the selected version ids to entities and keeps only a string id and title for
        // each.
        List<VersionIdNameDTO> versionIdNames = pdServiceVersion.getVersionListByCids(pdServiceAndIsReq.getPdServiceVersionLinks())
                .stream()
                .map(entity -> {
                    VersionIdNameDTO dto = new VersionIdNameDTO();
                    dto.setC_id(String.valueOf(entity.getC_id()));
                    dto.setC_title(entity.getC_title());
                    return dto;
                })
                .collect(Collectors.toList());
        // Mutates the caller's DTO so the aggregation request carries the version names together
        // with the filter.
        resourceWithVersionIdNamesDTO.setVersionIdNames(versionIdNames);

        List<TreeMapWorkerVO> body = aggregationService.findTreeMapChartDataV3(resourceWithVersionIdNamesDTO).getBody();
        // A null response body becomes an immutable empty list.
        return Optional.ofNullable(body).orElse(Collections.emptyList());
    }


    @Override
    public List<TreemapExcelDTO> assigneeRequirementInvolvementDetailData(ResourceWithVersionIdNamesDTO resourceWithVersionIdNamesDTO) throws Exception {
        PdServiceAndIsReqDTO pdServiceAndIsReq = resourceWithVersionIdNamesDTO.getPdServiceAndIsReq();
        // Same version-name enrichment as the tree-map method, sent to the requirement-involvement
        // endpoint.
        List<VersionIdNameDTO> versionIdNames = pdServiceVersion.getVersionListByCids(pdServiceAndIsReq.getPdServiceVersionLinks())
                .stream()
                .map(entity -> {
                    VersionIdNameDTO dto = new VersionIdNameDTO();
                    dto.setC_id(String.valueOf(entity.getC_id()));
                    dto.setC_title(entity.getC_title());
                    return dto;
                })
                .collect(Collectors.toList());
        resourceWithVersionIdNamesDTO.setVersionIdNames(versionIdNames);

        List<TreemapExcelDTO> body = aggregationService.findAssigneeRequirementInvolvementData(resourceWithVersionIdNamesDTO).getBody();
        return Optional.ofNullable(body).orElse(Collections.emptyList());
    }

    @Override
    public List<UniqueAssigneeVO> findAssigneesInfoData(ResourceDTO resourceDTO) throws Exception {
        // Unlike the other methods, the fallback here is a new mutable ArrayList.
        return Optional.ofNullable(aggregationService.findAssigneesInfo(resourceDTO).getBody()).orElse(new ArrayList<>());
    }


    @Override
    public List<WordCloudVO> findWordCloudData(ResourceDTO resourceDTO) {
        List<WordCloudExcelVO> wordCloudExcelVOS = aggregationService.wordCloudData(resourceDTO);
        // ObjectUtils.isEmpty treats both null and an empty list as no data.
        if (!ObjectUtils.isEmpty(wordCloudExcelVOS)) {
            return convertWordCloudExcelVOtoWordCloudVO(wordCloudExcelVOS);
        }
        return Collections.emptyList();
    }

    private List<WordCloudVO> convertWordCloudExcelVOtoWordCloudVO(List<WordCloudExcelVO> wordCloudExcelVOs) {
        // Assignee name becomes the word text and the total issue count becomes its weight.
        return wordCloudExcelVOs.stream().map(excelVO -> WordCloudVO.builder().text(excelVO.getName()).weight(excelVO.getIssueTotal()).build()).collect(Collectors.toList());
    }

    @Override
    public StackedHorizontalBarChartVO issueStatusStackedBarChartData(ResourceDTO resourceDTO) {
        // Passed through unchanged; no null handling is applied here.
        return aggregationService.issueStatusStackedBarChartData(resourceDTO);
    }

    @Override
    public TotalIssueAndPieChartVO findPieChartDataExpand(ResourceDTO resourceDTO) {
        return aggregationService.findPieChartDataExpand(resourceDTO);
    }

    @Override
    public ReqAndNotReqPieChartVO findPieChartData(ResourceDTO resourceDTO) {
        /**
         * * 1. 필요한 데이터 미리 정렬 처리.
         */
        ReqAndNotReqPieChartVO pieChartData = aggregationService.findPieChartData(resourceDTO);
        // Non-positive values mean no limit; a positive value caps how many assignees each pie
        // keeps.
        int numSize = resourceDTO.getNumSize();

        TotalIssueAndPieChartVO reqPieChartVO = pieChartData.getReqPieChartVO();
        List<PieChartVO> reqAssigneeAndIssueCounts = reqPieChartVO.getAssigneeAndIssueCounts();
        // Sorts in place, descending by value, on the lists held by the aggregation result, so
        // even the unlimited return is ordered from the largest share down.
        reqAssigneeAndIssueCounts.sort((vo1, vo2) -> vo2.getValue().compareTo(vo1.getValue()));

        TotalIssueAndPieChartVO notReqPieChartVO = pieChartData.getNotReqPieChartVO();
        List<PieChartVO> notReqAssigneeAndIssueCounts = notReqPieChartVO.getAssigneeAndIssueCounts();
        notReqAssigneeAndIssueCounts.sort((vo1, vo2) -> vo2.getValue().compareTo(vo1.getValue()));

        /**
         * * 2. numSize에 따른 조건 처리.
         */
        if (numSize == 0 || numSize <= 0) {
            // Returns the original object with its lists already sorted.
            return pieChartData;
        }

        // Example: numSize=5 with 8 requirement assignees keeps the top 5 in that pie, and the
        // non-requirement pie is cut the same way.
        return ReqAndNotReqPieChartVO.builder()
                .reqPieChartVO(filteredPieChartDataByNumSize(reqPieChartVO, numSize))
                .notReqPieChartVO(filteredPieChartDataByNumSize(notReqPieChartVO, numSize))
                .build();
    }

    @Override
    public List<HorizontalBarChartYAxisAndSeriesVO> findHorizontalBarChartData(ResourceDTO resourceDTO) {
        return aggregationService.findHorizontalBarChartData(resourceDTO);
    }

    /**
     * Keeps the original total issue count while truncating the list, so the slices shown may add
     * up to less than the total.
     */
    private TotalIssueAndPieChartVO filteredPieChartDataByNumSize(TotalIssueAndPieChartVO pieChartVO, int numSize) {
        return TotalIssueAndPieChartVO.builder()
                .totalIssueCount(pieChartVO.getTotalIssueCount())
                .assigneeAndIssueCounts(pieChartVO.getAssigneeAndIssueCounts().stream().limit(numSize).collect(Collectors.toList()))
                .build();
    }

    @Override
    public ReqAndNotReqHorizontalBarChartVO findHorizontalBarChartDataBySameAccounts(ResourceDTO resourceDTO) {
        return aggregationService.findHorizontalBarChartDataBySameAccounts(resourceDTO);
    }

    /**
     * Merges summaries from every version into one per account id and returns them sorted by total
     * issue count, descending.
     */
    private List<VersionAssigneeSummaryVO> aggregateAndSortByAccountId(List<SankeyChartBaseVO> baseList) {
        // AccountId 기준으로 집계하는 Map
        Map<String, VersionAssigneeSummaryVO> aggregatedMap = new HashMap<>();

        // 모든 SankeyChartBaseVO의 리스트를 순회하며 집계
        baseList.forEach(sankeyChart -> sankeyChart.getVersionAssigneeSummaryVOList().forEach(summaryVO -> {
            // The first summary for an account is stored as is. Each later one is merged into a
            // new object that keeps the first name and email and sums the three counts. Example:
            // totals 4 and 3 give 7. Ties keep no guaranteed order because values come from a
            // HashMap.
            String accountId = summaryVO.getAccountId();

            // 기존 값이 없다면 새로 추가, 있다면 집계
            aggregatedMap.merge(accountId, summaryVO, (existing, newValue) ->
                    VersionAssigneeSummaryVO.builder()
                            .accountId(accountId)
                            .name(existing.getName()) // accountId 기준으로 name은 동일하다고 가정
                            .emailAddress(existing.getEmailAddress()) // accountId 기준으로 emailAddress는 동일하다고 가정
                            .totalIssue(existing.getTotalIssue() + newValue.getTotalIssue())
                            .reqIssueCount(existing.getReqIssueCount() + newValue.getReqIssueCount())
                            .notReqIssueCount(existing.getNotReqIssueCount() + newValue.getNotReqIssueCount())
                            .build()
            );
        }));

        // Map의 값을 정렬하여 List로 반환
        return aggregatedMap.values().stream()
                .sorted(Comparator.comparing(VersionAssigneeSummaryVO::getTotalIssue).reversed()) // 내림차순 정렬
                .collect(Collectors.toList());
    }

    /**
     * Constructor injection of the three collaborators held in the final fields.
     */
    public ResourceServiceImpl(final AggregationService aggregationService,
                               final PdService pdService,
                               final PdServiceVersion pdServiceVersion) {

        this.aggregationService = aggregationService;
        this.pdService = pdService;
        this.pdServiceVersion = pdServiceVersion;
    }
}
