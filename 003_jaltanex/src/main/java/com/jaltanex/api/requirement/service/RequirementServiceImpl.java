/*
 * Serves the requirement screens from the issue index: every read goes through a recent-document
 * method of EsCommonRepositoryWrapper, and most queries are built by adding filters to a
 * SimpleQuery, usually through 제품_조건. Flat lists return documents as found, and aggregations turn
 * each deepest bucket into a value object. The tree methods hand their starting issues to 계층_구성,
 * which loads subtasks level by level, fetches all linked issues in one query and assembles nodes
 * recursively through 노드. 이슈_삭제철회 is the only method that writes, saving stored documents back
 * with the deletion mark cleared.
 */
package com.jaltanex.api.requirement.service;

import com.jaltanex.api.analysis.time.model.dto.TimeAggrDTO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.requirement.model.dto.RequirementAggrDTO;
import com.jaltanex.api.requirement.model.dto.RequirementDTO;
import com.jaltanex.api.requirement.model.dto.SubtaskAndLinkedIssuesRequestDTO;
import com.jaltanex.api.requirement.model.vo.HierarchicalAlmIssue;
import com.jaltanex.api.requirement.model.vo.ReqProgressVO;
import com.jaltanex.api.requirement.model.vo.RequirementVO;
import com.jaltanex.api.util.ParseUtil;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.MainGroupDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 요구사항 이슈 조회: 이슈 인덱스(최신 문서)에서 제품(pdServiceId)과 버전(pdServiceVersions)으로 찾는다.
 * 삭제된 이슈(deletedDate 있음)는 삭제 목록에만 나오고, 다른 목록에서는 빠진다.
 * 하위 이슈는 upperKey 로 바로 위 이슈에, 연결 이슈는 linkedIssues(recent_id 목록)로 이어진다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class RequirementServiceImpl implements RequirementService {

    /**
     * Deletion is marked by the presence of this field, not by its value: every filter tests only
     * exists or must-not-exist.
     */
    private static final String 삭제_일자 = "deletedDate";

    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

    /**
     * Each deepest bucket becomes one row, so a requirement issue with two assignees yields two
     * rows; isReq is true only when the bucket value is "true" ignoring case, and any other value
     * or null gives false.
     */
    @Override
    public List<RequirementVO> 제품_요구사항별_담당자_목록(RequirementAggrDTO requirementAggrDTO) {
        // The nesting runs issue key, isReq, assignee id, display name, cReqLink; the aliases are
        // the names the mapping below reads back from each bucket.
        SimpleQuery<MainGroupDTO> 집계 = SimpleQuery.aggregation(AggregationRequestDTO.builder()
                .mainField("key").mainFieldAlias("reqKey")
                .addGroup(묶음("isReq", "isReq"),
                        묶음("assignee.assignee_accountId.keyword", "assigneeKey"),
                        묶음("assignee.assignee_displayName.keyword", "displayNameKey"),
                        묶음("cReqLink", "reqLinkKey"))
                .build());

        return esCommonRepositoryWrapper.aggregateRecent(
                        제품_조건(집계, requirementAggrDTO.getPdServiceLink(), requirementAggrDTO.getPdServiceVersionLinks(),
                                requirementAggrDTO.getIsReq()))
                .deepestList().stream()
                // 담당자가 없는 이슈는 담당자 단계에서 끊긴다
                .filter(bucket -> bucket.valueByName("assigneeKey") != null)
                .map(bucket -> RequirementVO.builder()
                        .reqKey(bucket.valueByName("reqKey"))
                        .assigneeKey(bucket.valueByName("assigneeKey"))
                        .displayNameKey(bucket.valueByName("displayNameKey"))
                        .reqLinkKey(bucket.valueByName("reqLinkKey"))
                        .isReq(Boolean.valueOf(bucket.valueByName("isReq")))
                        .build())
                .toList();
    }

    /**
     * 한 요구사항(cReqLink)으로 함께 만들어진 요구사항 이슈들 (ALM 프로젝트마다 하나씩)
     */
    @Override
    public List<AlmIssueEntity> 함께_생성된_요구사항_이슈목록(Long pdServiceLink, List<Long> pdServiceVersionLinks, Long cReqLink) {
        // isReq is fixed to true, so only requirement issues of that link come back, still limited
        // to the product, the versions and issues not deleted.
        return esCommonRepositoryWrapper.findRecentHits(
                제품_조건(SimpleQuery.termQueryFilter("cReqLink", cReqLink), pdServiceLink, pdServiceVersionLinks, true)
        ).toDocs();
    }

    @Override
    public List<AlmIssueEntity> deletedIssueList(Long pdServiceLink, List<Long> pdServiceVersionLinks) {
        // 제품_조건 is left out because it excludes deleted issues; with no isReq filter, deleted
        // issues of both kinds are listed, the most recently updated first.
        return esCommonRepositoryWrapper.findRecentHits(
                SimpleQuery.termQueryFilter("pdServiceId", pdServiceLink)
                        .andTermsQueryFilter("pdServiceVersions", pdServiceVersionLinks)
                        .andExistsQueryFilter(삭제_일자)
                        .orderBy(최신순("updated"))
        ).toDocs();
    }

    /**
     * 저장된 최신 문서에서 삭제 일자를 지우고 다시 저장한다. 삭제되지 않았거나 없는 이슈는 건너뛴다.
     * 철회한 이슈 수를 돌려준다.
     */
    @Override
    public int 이슈_삭제철회(List<AlmIssueEntity> 삭제_철회대상_목록) {
        int 철회_수 = 0;
        for (AlmIssueEntity 대상 : 삭제_철회대상_목록) {
            // A recentId supplied by the caller wins; without one, the entity computes it through
            // recentId().
            String recentId = Optional.ofNullable(대상.getRecentId()).orElseGet(대상::recentId);
            // The stored document is reloaded, and it, not the caller's object, is saved, so only
            // the deletion mark changes.
            AlmIssueEntity 저장된_이슈 = esCommonRepositoryWrapper.findRecentDocByRecentId(recentId);
            // Missing documents, documents that izNotEmpty rejects and documents not marked
            // deleted are skipped and not counted.
            if (저장된_이슈 == null || !저장된_이슈.izNotEmpty() || 저장된_이슈.getDeletedDate() == null) {
                continue;
            }
            저장된_이슈.setDeletedDate(null);
            // Saves the whole reloaded document with deletedDate now null, which puts the issue
            // back into every list that filters deleted issues out.
            esCommonRepositoryWrapper.save(저장된_이슈);
            철회_수++;
        }
        log.info("[RequirementServiceImpl :: 이슈_삭제철회] 요청 {} 건, 철회 {} 건", 삭제_철회대상_목록.size(), 철회_수);
        // The count can be lower than the request size; e.g. five targets, two of them already
        // restored, return 3.
        return 철회_수;
    }

    /**
     * 요구사항(cReqLink)별 이슈 수. resolution 이 주어지면 해결된(resolutiondate 있는) 이슈만 센다.
     */
    @Override
    public List<ReqProgressVO> 일반_버전필터_해결책유무_검색(RequirementDTO requirementDTO, String resolution) {
        PdServiceAndIsReqDTO 제품 = requirementDTO.getPdServiceAndIsReq();
        SimpleQuery<MainGroupDTO> 집계 = 제품_조건(
                SimpleQuery.aggregation(AggregationRequestDTO.builder().mainField("cReqLink").mainFieldAlias("cReqLink").build()),
                제품.getPdServiceId(), 제품.getPdServiceVersions(), 제품.getIsReq());
        // Any non-blank resolution switches the filter on; its text is not otherwise used.
        if (StringUtils.hasText(resolution)) {
            집계.andExistsQueryFilter("resolutiondate");
        }

        // Gives one result per cReqLink bucket; e.g. bucket "42" holding 7 issues gives cReqLink
        // 42 and docCount 7, while a bucket value that is not a number makes Long.valueOf throw.
        return esCommonRepositoryWrapper.aggregateRecent(집계).deepestList().stream()
                .map(bucket -> ReqProgressVO.builder()
                        .cReqLink(Long.valueOf(bucket.valueByName("cReqLink")))
                        .docCount(bucket.countByName("cReqLink"))
                        .build())
                .toList();
    }

    /**
     * 요구사항 이슈(요청 쪽 페이지, 최근 수정순) 아래에 하위 이슈와 연결 이슈를 붙인다.
     */
    @Override
    public List<HierarchicalAlmIssue> issueListByAdvancedDiscovery(RequirementDTO requirementDTO) {
        PdServiceAndIsReqDTO 제품 = requirementDTO.getPdServiceAndIsReq();
        // isReq is forced to true whatever the request holds, so only requirement issues start the
        // tree.
        List<AlmIssueEntity> 요구사항_목록 = esCommonRepositoryWrapper.findRecentHits(
                제품_조건(SimpleQuery.search(requirementDTO), 제품.getPdServiceId(), 제품.getPdServiceVersions(), true)
                        .orderBy(최신순("updated"))
        ).toDocs();
        // Each top-level issue's own key becomes the requirement key that all its subtasks
        // inherit.
        return 계층_구성(요구사항_목록, AlmIssueEntity::getKey);
    }

    /** 제품의 이슈, 최근 수정(updated)순, 요청 쪽 페이지 */
    @Override
    public List<AlmIssueEntity> issueListByUpdatedDate(RequirementDTO requirementDTO) {
        // Shares 제품_이슈_페이지 with issueListByOverallUpdatedDate; only the sort field differs.
        return 제품_이슈_페이지(requirementDTO, "updated");
    }

    /**
     * 두 번째 탭: 연결로 제품에 닿는 이슈까지 (linkedIssuePdServiceIds/Versions), 최근 수정순, 요청 쪽 페이지
     */
    @Override
    public List<AlmIssueEntity> issueListByUpdated2ndTab(RequirementDTO requirementDTO) {
        PdServiceAndIsReqDTO 제품 = requirementDTO.getPdServiceAndIsReq();
        // Filters on the linked-product fields instead of pdServiceId, so 제품_조건 does not apply;
        // the request's isReq is used as given.
        return esCommonRepositoryWrapper.findRecentHits(
                SimpleQuery.search(requirementDTO)
                        .andTermQueryFilter("linkedIssuePdServiceIds", 제품.getPdServiceId())
                        .andTermsQueryFilter("linkedIssuePdServiceVersions", 제품.getPdServiceVersions())
                        .andTermQueryFilter("isReq", 제품.getIsReq())
                        .andExistQueryMustNot(삭제_일자)
                        .orderBy(최신순("updated"))
        ).toDocs();
    }

    /** 제품의 이슈, 연결 이슈까지 본 최종 수정(overallUpdatedDate)순, 요청 쪽 페이지 */
    @Override
    public List<AlmIssueEntity> issueListByOverallUpdatedDate(RequirementDTO requirementDTO) {
        return 제품_이슈_페이지(requirementDTO, "overallUpdatedDate");
    }

    /**
     * 한 이슈(key)의 하위 이슈(모든 단계)와 연결 이슈. 개수가 0 이나 없음이면 그쪽은 찾지 않는다.
     */
    @Override
    public List<HierarchicalAlmIssue> subtasksAndLinkedIssues(SubtaskAndLinkedIssuesRequestDTO requestDTO) {
        // Every returned node is labelled with this key: the parent requirement's key when one is
        // given, else the requested issue's own key.
        String 요구사항_키 = Optional.ofNullable(requestDTO.getParentReqKey()).orElse(requestDTO.getKey());

        // Only direct children (upperKey equal to the key) are fetched here; 계층_구성 then finds the
        // deeper levels below them.
        List<AlmIssueEntity> 하위_이슈 = 있음(requestDTO.getSubtaskCount())
                ? 최신_문서(SimpleQuery.termQueryFilter("upperKey", requestDTO.getKey())
                        .andTermQueryFilter("pdServiceId", requestDTO.getPdServiceId())
                        .andExistQueryMustNot(삭제_일자))
                : List.of();
        List<AlmIssueEntity> 연결_이슈 = 있음(requestDTO.getLinkedIssueCount())
                ? recentId로_찾기(requestDTO.getLinkedIssues())
                : List.of();

        // The key function ignores its argument, so subtasks at every depth share one requirement
        // key; linked issues are then appended after them as leaf nodes.
        List<HierarchicalAlmIssue> 결과 = new ArrayList<>(계층_구성(하위_이슈, 이슈 -> 요구사항_키));
        연결_이슈.forEach(이슈 -> 결과.add(연결_노드(이슈, 요구사항_키)));
        return 결과;
    }

    /** 요구사항 정의서: 제품의 이슈 전부 (모든 페이지) */
    @Override
    public List<AlmIssueEntity> getAllListByRequirementDTO(RequirementDTO requirementDTO) {
        PdServiceAndIsReqDTO 제품 = requirementDTO.getPdServiceAndIsReq();
        // Search-after needs a stable total order, so recent_id ascending breaks ties between
        // issues updated at the same moment.
        return esCommonRepositoryWrapper.findAllRecentDocsBySearchAfter(
                제품_조건(SimpleQuery.matchAllQueryMust(), 제품.getPdServiceId(), 제품.getPdServiceVersions(), 제품.getIsReq())
                        .orderBy(최신순("updated"), SortDTO.builder().field("recent_id").sortType("asc").build()));
    }

    @Override
    public List<AlmIssueEntity> getIssuesByRequirementDTO(SimpleQuery<SearchDocDTO> searchDocDTOSimpleQuery) {
        // Runs the caller's query unchanged; no product or deletion filter is added.
        return 최신_문서(searchDocDTOSimpleQuery);
    }

    /**
     * updated 가 두 시각(밀리초 문자열) 사이인 이슈; 버전 문자열("1,2")이 있으면 그 버전들로 좁힌다.
     */
    @Override
    public List<AlmIssueEntity> getIssuesByRequirementDTO(SimpleQuery<SearchDocDTO> simpleQuery, String startDateMillis,
                                                          String endDateMillis, String versionSearchString) {
        // The range filter is added to the caller's query object itself, as are the version terms
        // below.
        simpleQuery.andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(startDateMillis, endDateMillis));
        if (StringUtils.hasText(versionSearchString)) {
            // Splits on commas, trims and drops blank pieces: "1, 2,,3" filters on versions 1, 2
            // and 3, while a piece that is not a number throws NumberFormatException.
            simpleQuery.andTermsQueryFilter("pdServiceVersions", Arrays.stream(versionSearchString.split(","))
                    .map(String::trim).filter(StringUtils::hasText).map(Long::valueOf).toList());
        }
        return 최신_문서(simpleQuery);
    }

    /** 기간(updated) 안에 수정된, 제품·버전에 연결된 요구사항 아닌 이슈 */
    @Override
    public List<AlmIssueEntity> getRelationIssuesByRequirementDTO(TimeAggrDTO timeAggrDTO) {
        return 최신_문서(SimpleQuery.termQueryFilter("linkedIssuePdServiceIds", timeAggrDTO.getPdServiceLink())
                .andTermsQueryFilter("linkedIssuePdServiceVersions", timeAggrDTO.getPdServiceVersionLinks())
                .andTermQueryFilter("isReq", false)
                .andRangeQueryFilter(RangeQueryFilter.of("updated").betweenDate(timeAggrDTO.getStartDate(), timeAggrDTO.getEndDate()))
                .andExistQueryMustNot(삭제_일자));
    }

    /**
     * Shared by the two paged lists: the request's search with 제품_조건 applied, newest first by the
     * given date field.
     */
    private List<AlmIssueEntity> 제품_이슈_페이지(RequirementDTO requirementDTO, String 정렬_일자) {
        PdServiceAndIsReqDTO 제품 = requirementDTO.getPdServiceAndIsReq();
        return esCommonRepositoryWrapper.findRecentHits(
                제품_조건(SimpleQuery.search(requirementDTO), 제품.getPdServiceId(), 제품.getPdServiceVersions(), 제품.getIsReq())
                        .orderBy(최신순(정렬_일자))
        ).toDocs();
    }

    /** 제품, 버전(하나라도), 요구사항 여부(null 이면 모두), 삭제되지 않음 */
    private <T extends SearchDocDTO> SimpleQuery<T> 제품_조건(SimpleQuery<T> query, Long pdServiceId, List<Long> versions, Boolean isReq) {
        // Adds the four filters to the given query and returns that same query, so callers can go
        // on chaining orderBy.
        return query.andTermQueryFilter("pdServiceId", pdServiceId)
                .andTermsQueryFilter("pdServiceVersions", versions)
                .andTermQueryFilter("isReq", isReq)
                .andExistQueryMustNot(삭제_일자);
    }

    private List<AlmIssueEntity> 최신_문서(SimpleQuery<SearchDocDTO> query) {
        return esCommonRepositoryWrapper.findRecentHits(query).toDocs();
    }

    /** 빈 목록이면 찾지 않는다 (조건 없는 검색이 되지 않도록) */
    private List<AlmIssueEntity> recentId로_찾기(List<String> recentIds) {
        if (ObjectUtils.isEmpty(recentIds)) {
            return List.of();
        }
        // Deleted linked issues are dropped here, so the linked issues found for a node can be
        // fewer than its linkedIssues list.
        return 최신_문서(SimpleQuery.termsQueryFilter("recent_id", recentIds).andExistQueryMustNot(삭제_일자));
    }

    /**
     * 최상위 이슈들 아래로 하위 이슈를 단계마다 찾아 붙이고(upperKey, 같은 서버·프로젝트), 각 이슈의 연결 이슈를
     * 한 단계 붙인다. 하위 이슈는 최상위 이슈의 요구사항 키를 물려받는다. 여러 요구사항에 걸린 연결 이슈는
     * 요구사항 키들을 모두 isReqName 에 담아 각 자리에 복사본으로 놓인다.
     */
    private List<HierarchicalAlmIssue> 계층_구성(List<AlmIssueEntity> 최상위_목록, Function<AlmIssueEntity, String> 요구사항_키) {
        // All maps are keyed by recentId; insertion order runs top level first, then level by
        // level, which fixes the order in which linked names are gathered.
        Map<String, String> 요구사항_키_맵 = new LinkedHashMap<>();
        Map<String, AlmIssueEntity> 이슈_맵 = new LinkedHashMap<>();
        // Maps a parent recentId to its direct subtasks, in the order the level query returned
        // them.
        Map<String, List<AlmIssueEntity>> 하위_맵 = new HashMap<>();
        최상위_목록.forEach(이슈 -> {
            이슈_맵.put(이슈.getRecentId(), 이슈);
            요구사항_키_맵.put(이슈.getRecentId(), 요구사항_키.apply(이슈));
        });

        // Breadth-first: one query per level, carrying all the keys of the current level.
        List<AlmIssueEntity> 단계 = 최상위_목록;
        while (!단계.isEmpty()) {
            Set<String> 위_이슈 = new LinkedHashSet<>();
            단계.forEach(이슈 -> 위_이슈.add(이슈.getRecentId()));
            List<AlmIssueEntity> 다음_단계 = new ArrayList<>();
            for (AlmIssueEntity 하위 : 최신_문서(SimpleQuery.termsQueryFilter("upperKey", 단계.stream().map(AlmIssueEntity::getKey).toList())
                    .andExistQueryMustNot(삭제_일자))) {
                // upperKey holds only a key, so the parent's recentId is rebuilt from the child's
                // recentId prefix through its last delimiter, followed by upperKey.
                String 위_recentId = ParseUtil.getPrefixIncludingLastDelimiter(하위.getRecentId()) + 하위.getUpperKey();
                // A child whose rebuilt parent is not in the current level is ignored, and an
                // issue already placed is never added again; without that second check, a cycle of
                // upperKeys would keep the loop running forever.
                if (위_이슈.contains(위_recentId) && !이슈_맵.containsKey(하위.getRecentId())) {
                    이슈_맵.put(하위.getRecentId(), 하위);
                    요구사항_키_맵.put(하위.getRecentId(), 요구사항_키_맵.get(위_recentId));
                    하위_맵.computeIfAbsent(위_recentId, key -> new ArrayList<>()).add(하위);
                    다음_단계.add(하위);
                }
            }
            // The loop ends when a level finds no new subtasks.
            단계 = 다음_단계;
        }

        Map<String, AlmIssueEntity> 연결_이슈_맵 = new HashMap<>();
        // One query covers the linked ids of every collected issue, top level and subtasks alike;
        // distinct keeps the terms list short, and an empty list makes no query.
        recentId로_찾기(이슈_맵.values().stream()
                .flatMap(이슈 -> Optional.ofNullable(이슈.getLinkedIssues()).orElse(List.of()).stream())
                .distinct().toList())
                .forEach(이슈 -> 연결_이슈_맵.put(이슈.getRecentId(), 이슈));

        // 연결 이슈 하나에 그것을 연결한 요구사항 키를 모두 모은다
        Map<String, HierarchicalAlmIssue> 연결_노드_맵 = new HashMap<>();
        // For each issue and each of its found linked issues, the first sighting creates the
        // shared node with that issue's requirement key, and later sightings from other
        // requirements add their key.
        이슈_맵.values().forEach(이슈 -> 연결_recentId(이슈, 연결_이슈_맵).forEach(recentId -> {
            String 키 = 요구사항_키_맵.get(이슈.getRecentId());
            HierarchicalAlmIssue 노드 = 연결_노드_맵.get(recentId);
            if (노드 == null) {
                연결_노드_맵.put(recentId, 연결_노드(연결_이슈_맵.get(recentId), 키));
            } else if (!Arrays.asList(노드.getIsReqName().split(", \n")).contains(키)) {
                노드.addIsReqName(키);
            }
        }));

        // Only top-level issues are returned; subtasks and linked issues are reached through
        // children.
        return 최상위_목록.stream().map(이슈 -> 노드(이슈, 요구사항_키_맵, 하위_맵, 연결_이슈_맵, 연결_노드_맵)).toList();
    }

    private HierarchicalAlmIssue 노드(AlmIssueEntity 이슈, Map<String, String> 요구사항_키_맵, Map<String, List<AlmIssueEntity>> 하위_맵,
                                   Map<String, AlmIssueEntity> 연결_이슈_맵, Map<String, HierarchicalAlmIssue> 연결_노드_맵) {
        // Recurses down the subtask map; the depth is bounded because each issue was placed under
        // only one parent.
        List<HierarchicalAlmIssue> 하위_노드 = 하위_맵.getOrDefault(이슈.getRecentId(), List.of()).stream()
                .map(하위 -> 노드(하위, 요구사항_키_맵, 하위_맵, 연결_이슈_맵, 연결_노드_맵))
                .toList();
        // Each position receives HierarchicalAlmIssue.copyObject of the shared node, which was
        // built once with all its requirement keys.
        List<HierarchicalAlmIssue> 연결_노드 = 연결_recentId(이슈, 연결_이슈_맵).stream()
                .map(recentId -> HierarchicalAlmIssue.copyObject(연결_노드_맵.get(recentId)))
                .toList();

        // Children list subtasks first, then linked issues; subtaskCount counts direct subtasks
        // only, and linkedIssueCount counts only linked issues that were found.
        List<HierarchicalAlmIssue> 자식 = new ArrayList<>(하위_노드);
        자식.addAll(연결_노드);
        return HierarchicalAlmIssue.builder()
                .almIssue(이슈)
                .isReqName(요구사항_키_맵.get(이슈.getRecentId()))
                .subtaskCount((long) 하위_노드.size())
                .linkedIssueCount((long) 연결_노드.size())
                .children(자식)
                .build();
    }

    /** 연결 이슈는 더 펼치지 않는다: 개수만 싣고 자식은 없다 */
    private HierarchicalAlmIssue 연결_노드(AlmIssueEntity 이슈, String 요구사항_키) {
        // Here the count is the raw linkedIssues size, including ids that were not found or are
        // deleted, unlike the count a tree node gets.
        return HierarchicalAlmIssue.builder()
                .almIssue(이슈)
                .isReqName(요구사항_키)
                .linkedIssueCount((long) Optional.ofNullable(이슈.getLinkedIssues()).orElse(List.of()).size())
                .build();
    }

    /** 이슈의 연결 중 찾은(삭제되지 않은) 것만 */
    private List<String> 연결_recentId(AlmIssueEntity 이슈, Map<String, AlmIssueEntity> 연결_이슈_맵) {
        // distinct makes a repeated id yield one child; ids absent from the map, deleted or not
        // found, are left out.
        return Optional.ofNullable(이슈.getLinkedIssues()).orElse(List.of()).stream()
                .distinct()
                .filter(연결_이슈_맵::containsKey)
                .toList();
    }

    private static SubGroupFieldDTO 묶음(String field, String alias) {
        return SubGroupFieldDTO.builder().subField(field).subFieldAlias(alias).build();
    }

    /**
     * Descending, so the most recent date comes first.
     */
    private static SortDTO 최신순(String field) {
        return SortDTO.builder().field(field).sortType("desc").build();
    }

    private static boolean 있음(Long 개수) {
        return 개수 != null && 개수 > 0;
    }
}
