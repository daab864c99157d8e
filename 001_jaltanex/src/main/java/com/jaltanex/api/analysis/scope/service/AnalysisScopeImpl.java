/*
 * Computes requirement-scope analytics from issue documents fetched through the injected search
 * repository wrapper. The tree-bar and circular-packing charts fetch REQ and non-REQ issues for
 * the selected service and versions, sort them into right REQ, right subtask and linked groups,
 * then count issues per requirement link (cReqLink) and per assignee. The counting keeps a set of
 * already counted recentIds for each cReqLink, so its REQ, then SUBTASK, then LINKAGE order
 * decides which sort an issue is counted under. The issue-list endpoints merge requirement and
 * subtask hits with internally created issues reached by following links from the requirements and
 * then parentReqKey chains, keeping the first document for each recentId. The table and Excel
 * endpoints join requirement hits with a subtask-count aggregation keyed by a composed id. No
 * state is kept between calls: each call builds its own maps and passes them down through the
 * helpers.
 */
package com.jaltanex.api.analysis.scope.service;

import com.jaltanex.api.analysis.scope.model.dto.ScopeDTO;
import com.jaltanex.api.analysis.scope.model.IssueSort;
import com.jaltanex.api.analysis.scope.vo.AssigneeIssueCountVO;
import com.jaltanex.api.analysis.scope.model.vo.CircularPackingChartVO;
import com.jaltanex.api.analysis.scope.model.vo.IssueVO;
import com.jaltanex.api.analysis.scope.model.vo.NetworkChartExcelDataVO;
import com.jaltanex.api.analysis.scope.model.vo.PdServiceVersionsAndReqVO;
import com.jaltanex.api.analysis.scope.model.vo.ReqDataTableIssuesVO;
import com.jaltanex.api.analysis.scope.model.vo.TreeBarIssueVO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.util.ParseUtil;
import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * The only field is the final repository wrapper, so each method works only on maps it creates
 * itself and concurrent requests do not share counting state.
 */
@Service("analysisScope")
@RequiredArgsConstructor
@Slf4j
public class AnalysisScopeImpl implements AnalysisScope{

  /**
   * Every query in this class goes through this wrapper (findRecentHits,
   * findAllRecentDocsBySearchAfter, aggregateRecent); Lombok's RequiredArgsConstructor injects it
   * because it is final.
   */
  private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;


  /**
   * Builds tree-bar rows with the helper pipeline: fetch, classify, aggregate, convert. Each row
   * is one (cReqLink, assignee) pair carrying that assignee's total count, and groups are limited
   * by scopeDTO.getTopN().
   */
  @Override
  public List<TreeBarIssueVO> treeBarDataV2(ScopeDTO scopeDTO) {
    Long pdServiceId = scopeDTO.getPdServiceAndIsReq().getPdServiceId();

    // Retrieve REQ and non-REQ issues
    List<AlmIssueEntity> reqIssues = retrieveAssignedIssuesByIsReq(scopeDTO, true);
    // Both queries require an assignee field, so issues without one never reach incrementCount,
    // which reads assignee.getAccountId() without a null check. The service filter matches
    // linkedIssuePdServiceIds, so hits can belong to other services; the classification step below
    // separates them.
    List<AlmIssueEntity> notReqIssues = retrieveAssignedIssuesByIsReq(scopeDTO, false);

    // Phase 1: Classify issues by pdServiceId
    IssueClassification classification = classifyIssues(reqIssues, notReqIssues, pdServiceId);

    // Phase 2: Aggregate issue counts by assignee
    Map<Long, Map<String, AssigneeIssueCountVO>> reqLinkIssueCountMap = 
        aggregateIssueCounts(classification);

    // Phase 3: Convert to VO
    if (reqLinkIssueCountMap.isEmpty()) {
      // With nothing counted there are no groups to sort, so an immutable empty list is returned
      // at once.
      return Collections.emptyList();
    }
    // A null or non-positive topN keeps every group; see convertToTreeBarIssueVOList.
    return convertToTreeBarIssueVOList(reqLinkIssueCountMap, scopeDTO.getTopN());
  }

  /**
   * Classifies issues by pdServiceId - separates right issues from linked issues
   */
  private IssueClassification classifyIssues(
      List<AlmIssueEntity> reqIssues,
      List<AlmIssueEntity> notReqIssues,
      Long pdServiceId) {

    // All three maps are keyed by recentId, and put lets a later document with the same recentId
    // replace an earlier one. rightReqIssues holds REQs of the selected service,
    // rightSubTaskIssues holds non-REQs of that service that have a cReqLink, and linkedIssues
    // collects everything else.
    Map<String, AlmIssueEntity> rightReqIssues = new HashMap<>();
    Map<String, AlmIssueEntity> rightSubTaskIssues = new HashMap<>();
    Map<String, AlmIssueEntity> linkedIssues = new HashMap<>();

    // Classify REQ issues
    for (AlmIssueEntity issue : reqIssues) {
      // The selected id is the receiver, so an issue with a null pdServiceId compares unequal and
      // lands in linkedIssues instead of throwing; the selected pdServiceId itself must be
      // non-null.
      if (pdServiceId.equals(issue.getPdServiceId())) {
        rightReqIssues.put(issue.getRecentId(), issue);
      } else {
        linkedIssues.put(issue.getRecentId(), issue);
      }
    }

    // Classify non-REQ issues
    for (AlmIssueEntity issue : notReqIssues) {
      // A non-REQ is a subtask only when it has both a pdServiceId and a cReqLink. For example, an
      // issue of the selected service with a null cReqLink goes to linkedIssues, where
      // processCreatedLinkedIssues later treats it as a created link.
      if (issue.getPdServiceId() != null && issue.getCReqLink() != null) {
        if (pdServiceId.equals(issue.getPdServiceId())) {
          rightSubTaskIssues.put(issue.getRecentId(), issue);
        } else {
          linkedIssues.put(issue.getRecentId(), issue);
        }
      } else {
        linkedIssues.put(issue.getRecentId(), issue);
      }
    }

    return new IssueClassification(rightReqIssues, rightSubTaskIssues, linkedIssues);
  }

  /**
   * Aggregates issue counts per assignee per requirement
   * Processes issues in order: REQ -> SUBTASK -> LINKAGE
   */
  private Map<Long, Map<String, AssigneeIssueCountVO>> aggregateIssueCounts(
      IssueClassification classification) {

    // result maps cReqLink to accountId to counts. processedIssues records which recentIds have
    // been counted under each cReqLink, and it is shared by all three steps. Example: subtask S
    // with cReqLink 10 links to REQ R with cReqLink 20. S counts once as SUBTASK under 10 and once
    // as LINKEDISSUE under 20. A second link from S to something under 10 is refused by
    // tryAddIssue.
    Map<Long, Map<String, AssigneeIssueCountVO>> result = new HashMap<>();
    // Track processed recentIds per cReqLink using Set for O(1) lookup
    Map<Long, Set<String>> processedIssues = new HashMap<>();

    // Step 1: Process REQ issues
    for (AlmIssueEntity issue : classification.rightReqIssues.values()) {
      // REQ recentIds are unique keys here, so this add always succeeds; it seeds the per-cReqLink
      // set that the later steps consult.
      if (tryAddIssue(processedIssues, issue.getCReqLink(), issue.getRecentId())) {
        incrementCount(result, issue.getCReqLink(), issue.getAssignee(), IssueSort.REQISSUE);
      }
    }

    // Step 2: Process JIRA SUBTASK issues and their LINKAGE references
    for (AlmIssueEntity issue : classification.rightSubTaskIssues.values()) {
      Long cReqLink = issue.getCReqLink();
      String recentId = issue.getRecentId();
      
      // The subtask's links are followed only on the first successful add, so one subtask document
      // is never walked twice.
      if (tryAddIssue(processedIssues, cReqLink, recentId)) {
        incrementCount(result, cReqLink, issue.getAssignee(), IssueSort.SUBTASK);
        
        // SUBTASK의 LINKAGE 이슈 처리
        processLinkedIssuesForSubTask(issue, classification, result, processedIssues);
      }
    }

    // Step 3: Process created LINKAGE issues
    processCreatedLinkedIssues(classification, result, processedIssues);

    return result;
  }

  /**
   * Process LINKAGE issues referenced by JIRA SUBTASK
   */
  private void processLinkedIssuesForSubTask(
      AlmIssueEntity subTaskIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // ObjectUtils.isEmpty covers both a null and an empty linkedIssues list.
    if (ObjectUtils.isEmpty(subTaskIssue.getLinkedIssues())) {
      return;
    }

    // Each linked recentId is resolved to a requirement link only if it points at a right REQ or
    // right subtask. Ids of other services' issues, or ids that were not fetched, yield null and
    // are skipped.
    for (String linkedIssueId : subTaskIssue.getLinkedIssues()) {
      Long targetReqLink = findReqLinkForLinkedIssue(
          linkedIssueId, classification.rightReqIssues, classification.rightSubTaskIssues);
      
      // The subtask is counted under the target's cReqLink with its own recentId and assignee. If
      // the target shares the subtask's own cReqLink, the add fails because step 2 already
      // recorded it, so it is not counted twice.
      if (targetReqLink != null && tryAddIssue(processedIssues, targetReqLink, subTaskIssue.getRecentId())) {
        incrementCount(result, targetReqLink, subTaskIssue.getAssignee(), IssueSort.LINKEDISSUE);
      }
    }
  }

  /**
   * Process created LINKAGE issues (without cReqLink)
   */
  private void processCreatedLinkedIssues(
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // Only linked-group issues without a cReqLink count as created links. Other services' REQs and
    // subtasks, which carry a cReqLink, are skipped here entirely.
    for (AlmIssueEntity linkedIssue : classification.linkedIssues.values()) {
      boolean isCreatedLink = ObjectUtils.isEmpty(linkedIssue.getCReqLink());
      
      if (!isCreatedLink) {
        continue;
      }

      // An empty parentReqKey marks a top-level created ISSUE; anything else is a SUBISSUE whose
      // parent must be looked up.
      boolean isIssue = ObjectUtils.isEmpty(linkedIssue.getParentReqKey());
      
      if (isIssue) {
        // ISSUE 타입: 직접 링크된 이슈 처리
        processCreatedLinkIssue(linkedIssue, classification, result, processedIssues);
      } else {
        // SUBISSUE 타입: 2단계 링크 처리 (상위 ISSUE -> 직접 링크)
        processCreatedLinkSubIssue(linkedIssue, classification, result, processedIssues);
      }
    }
  }

  /**
   * Process created LINKAGE issues of type ISSUE (직접 링크)
   */
  private void processCreatedLinkIssue(
      AlmIssueEntity createdLinkIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // A created issue with no links contributes nothing, because its counts come only from the
    // requirements it links to.
    if (ObjectUtils.isEmpty(createdLinkIssue.getLinkedIssues())) {
      return;
    }

    // The same resolution as for subtasks: only links into right REQ or right subtask issues
    // produce a target cReqLink.
    for (String linkedIssueId : createdLinkIssue.getLinkedIssues()) {
      Long targetReqLink = findReqLinkForLinkedIssue(
          linkedIssueId, classification.rightReqIssues, classification.rightSubTaskIssues);
      
      // The created issue's recentId is recorded per target cReqLink, so two links to issues under
      // the same requirement add only one LINKEDISSUE.
      if (targetReqLink != null && tryAddIssue(processedIssues, targetReqLink, createdLinkIssue.getRecentId())) {
        incrementCount(result, targetReqLink, createdLinkIssue.getAssignee(), IssueSort.LINKEDISSUE);
      }
    }
  }

  /**
   * Process created LINKAGE issues of type SUBISSUE (2단계 링크)
   */
  private void processCreatedLinkSubIssue(
      AlmIssueEntity subIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // 상위 ISSUE를 찾음
    String topLevelIssueId = ParseUtil.getPrefixIncludingLastDelimiter(subIssue.getRecentId())
        + subIssue.getParentReqKey();
    // The parent is searched only among linked-group issues; its id is the sub-issue's recentId
    // prefix from ParseUtil.getPrefixIncludingLastDelimiter joined with parentReqKey.
    AlmIssueEntity topLevelIssue = classification.linkedIssues.get(topLevelIssueId);

    // When the parent is not found, only the sub-issue's own links are processed, as in
    // treeBarData.
    if (topLevelIssue != null) {
      // 상위 ISSUE의 링크 처리
      processIssueLinks(topLevelIssue, subIssue, classification, result, processedIssues);
    }

    // SUBISSUE 자체의 링크 처리
    processIssueLinks(subIssue, subIssue, classification, result, processedIssues);
  }

  /**
   * Process links for a specific issue
   * @param sourceIssue The issue whose linkedIssues we're processing
   * @param targetIssue The issue to add (could be same as sourceIssue or child)
   * @param classification Issue classification result
   * @param result Result map to update
   * @param processedIssues Set of already processed issues
   */
  private void processIssueLinks(
      AlmIssueEntity sourceIssue,
      AlmIssueEntity targetIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // sourceIssue supplies the links, while targetIssue supplies the recentId and assignee that
    // get counted. Passing the parent as the source lets a sub-issue inherit its parent's
    // requirements.
    if (ObjectUtils.isEmpty(sourceIssue.getLinkedIssues())) {
      return;
    }

    for (String linkedIssueId : sourceIssue.getLinkedIssues()) {
      Long targetReqLink = findReqLinkForLinkedIssue(
          linkedIssueId, classification.rightReqIssues, classification.rightSubTaskIssues);
      
      // Because the dedup key is the target's recentId, a sub-issue whose parent and self both
      // link the same requirement is counted under it once, not twice.
      if (targetReqLink != null && tryAddIssue(processedIssues, targetReqLink, targetIssue.getRecentId())) {
        incrementCount(result, targetReqLink, targetIssue.getAssignee(), IssueSort.LINKEDISSUE);
      }
    }
  }

  /**
   * Find the cReqLink for a linked issue from either REQ or SUBTASK maps
   */
  private Long findReqLinkForLinkedIssue(
      String linkedIssueId,
      Map<String, AlmIssueEntity> reqIssues,
      Map<String, AlmIssueEntity> subTaskIssues) {

    // The REQ map is checked first, so an id present in both maps resolves through the REQ. A
    // found issue with a null cReqLink also returns null, and the caller skips it.
    AlmIssueEntity issue = reqIssues.get(linkedIssueId);
    if (issue == null) {
      issue = subTaskIssues.get(linkedIssueId);
    }
    return issue != null ? issue.getCReqLink() : null;
  }

  /**
   * Try to add a recentId to the processed set.
   * @return true if the issue was added (not previously processed)
   */
  private boolean tryAddIssue(Map<Long, Set<String>> processedIssues, Long cReqLink, String recentId) {
    // computeIfAbsent stores the new set in the map, so later calls for the same cReqLink see
    // earlier adds. A null cReqLink is an ordinary key for HashMap.
    Set<String> issueSet = processedIssues.computeIfAbsent(cReqLink, k -> new HashSet<>());
    // Set.add returns false for a recentId already recorded under this cReqLink, which is what
    // blocks double counting.
    return issueSet.add(recentId);
  }

  /**
   * Increment the count for an assignee
   */
  private void incrementCount(
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Long cReqLink,
      AlmIssueEntity.Assignee assignee,
      IssueSort sort) {

    // The inner map is created on the first count for a cReqLink; compute then either creates the
    // assignee's VO or updates it in place and returns the same instance.
    result.computeIfAbsent(cReqLink, k -> new HashMap<>())
        .compute(assignee.getAccountId(), (accountId, vo) -> {
          if (vo == null) {
            return createNewAssigneeVO(assignee, sort);
          } else {
            updateAssigneeVO(vo, sort);
            return vo;
          }
        });
  }

  /**
   * Create a new AssigneeIssueCountVO
   */
  private AssigneeIssueCountVO createNewAssigneeVO(
      AlmIssueEntity.Assignee assignee,
      IssueSort sort) {

    // A new VO starts with totalCount 1 and exactly one of the three category counts at 1, chosen
    // by sort. A null email is stored as an empty string, which convertToTreeBarIssueVOList treats
    // as "no username".
    return AssigneeIssueCountVO.builder()
        .name(assignee.getDisplayName())
        .accountId(assignee.getAccountId())
        .emailAddress(assignee.getEmailAddress() != null ? assignee.getEmailAddress() : "")
        .totalCount(1L)
        .reqIssueCount(sort == IssueSort.REQISSUE ? 1L : 0L)
        .subTaskCount(sort == IssueSort.SUBTASK ? 1L : 0L)
        .linkedIssueCount(sort == IssueSort.LINKEDISSUE ? 1L : 0L)
        .build();
  }

  /**
   * Update existing AssigneeIssueCountVO
   */
  private void updateAssigneeVO(AssigneeIssueCountVO vo, IssueSort sort) {
    // Maps the sort to the matching add method on the VO; the default branch leaves the VO
    // unchanged, so a sort value not listed here would not be counted.
    switch (sort) {
      case REQISSUE:
        vo.addReqIssueCount(1L);
        break;
      case SUBTASK:
        vo.addSubTaskCount(1L);
        break;
      case LINKEDISSUE:
        vo.addLinkedIssueCount(1L);
        break;
      default:
        break;
    }
  }

  /**
   * Produces the same kind of tree-bar rows as treeBarDataV2, with the classification and counting
   * written out inline. Duplicate recentIds are resolved with computeIfAbsent, so the first
   * document seen wins.
   */
  @Override 
  public List<TreeBarIssueVO> treeBarData(ScopeDTO scopeDTO) {

    // cReqLink to accountId to counts; this is passed to processReqLinkAssigneeIssueCount and
    // finally converted.
    Map<Long, Map<String, AssigneeIssueCountVO>> reqLinkIssueCountVOList = new HashMap<>();

    // cReqLink to the recentIds already counted under it. Sets enter this map only when the first
    // id is added to them.
    Map<Long, Set<String>> reqLinkRecentIdSetMap = new HashMap<>();

    PdServiceAndIsReqDTO pdServiceAndIsReq = scopeDTO.getPdServiceAndIsReq();
    Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
    List<AlmIssueEntity> reqIssues = retrieveAssignedIssuesByIsReq(scopeDTO, true); // REQ 이슈
    List<AlmIssueEntity> notReqIssues = retrieveAssignedIssuesByIsReq(scopeDTO, false); // RD 이슈

    Map<String, AlmIssueEntity> rightReqIssueMap = new HashMap<>();
    Map<String, AlmIssueEntity> rightSubTaskIssueMap = new HashMap<>();
    Map<String, AlmIssueEntity> linkedIssueMap = new HashMap<>();

    for (var reqIssue : reqIssues) {
      
      if (!reqIssue.getPdServiceId().equals(pdServiceId)) {
        // computeIfAbsent keeps the first document for a recentId, unlike the put used in
        // classifyIssues.
        linkedIssueMap.computeIfAbsent(reqIssue.getRecentId(), k -> reqIssue);      
      } else {
        rightReqIssueMap.computeIfAbsent(reqIssue.getRecentId(), k -> reqIssue);
      }

    }

    // 타입 구분 1. Sub-Task 2. LINKAGE
    for (var notReqIssue : notReqIssues) {
      // Missing pdServiceId or cReqLink means the issue cannot belong to a requirement of this
      // service, so it is kept only as a possible created link.
      if (notReqIssue.getPdServiceId() == null || notReqIssue.getCReqLink() == null) { // LINKGE 타입 예외처리 
        linkedIssueMap.computeIfAbsent(notReqIssue.getRecentId(), k -> notReqIssue);
        continue;
      }

      if (!notReqIssue.getPdServiceId().equals(pdServiceId)) {
        linkedIssueMap.computeIfAbsent(notReqIssue.getRecentId(), k -> notReqIssue);      
      } else {
        rightSubTaskIssueMap.computeIfAbsent(notReqIssue.getRecentId(), k -> notReqIssue);
      }
    }

    // 유효한 REQ 이슈를 처리 (유효 = 현재 선택된 pdServiceId와 일치하는 이슈)
    for (AlmIssueEntity reqIssue : rightReqIssueMap.values()) {
      AlmIssueEntity.Assignee assignee = reqIssue.getAssignee();
      Long cReqLink = reqIssue.getCReqLink();
      String recentId = reqIssue.getRecentId();
      // getOrDefault hands back a fresh set that is not yet in the map when the cReqLink is new;
      // the empty check below attaches it exactly on that first use.
      Set<String> existingSet = reqLinkRecentIdSetMap.getOrDefault(cReqLink, new HashSet<>());

      if (existingSet.contains(recentId)) {
        continue;
      }

      // A set already stored in the map is non-empty, so an empty set here can only be the fresh
      // default and must be put before the add.
      if (existingSet.isEmpty()) {
        reqLinkRecentIdSetMap.put(cReqLink, existingSet);
      }

      existingSet.add(recentId);

      processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, cReqLink, assignee, IssueSort.REQISSUE);

    }

    // 유효한 SubTask 이슈를 처리
    for (AlmIssueEntity notReqIssue : rightSubTaskIssueMap.values()) {
      AlmIssueEntity.Assignee assignee = notReqIssue.getAssignee();
      Long cReqLink = notReqIssue.getCReqLink();
      String recentId = notReqIssue.getRecentId();
      
      // The same get, attach-on-first-use and add sequence as the REQ loop, applied to right
      // subtasks.
      Set<String> existingSet = reqLinkRecentIdSetMap.getOrDefault(cReqLink, new HashSet<>());

      if (existingSet.contains(recentId)) {
        continue;
      }

      if (existingSet.isEmpty()) {
        reqLinkRecentIdSetMap.put(cReqLink, existingSet);
      }

      existingSet.add(recentId);

      processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, cReqLink, assignee, IssueSort.SUBTASK);

      //////////////// 유효한 SUBTASK 에 엮인 LINKAGE 처리 ////////////////
      if (!ObjectUtils.isEmpty(notReqIssue.getLinkedIssues())) {
        // The subtask's own recentId and assignee are counted as LINKEDISSUE under each linked
        // right REQ or right subtask's cReqLink.
        notReqIssue.getLinkedIssues().forEach(linkedIssueRecentId -> {
          if (rightReqIssueMap.get(linkedIssueRecentId) != null) {
            var fetchedIssue = rightReqIssueMap.get(linkedIssueRecentId);
            var reqLinkOfIssue = fetchedIssue.getCReqLink();
            // This set is read, not created. Every right REQ's cReqLink was recorded in the REQ
            // loop, so links to right REQs always find a non-empty set here.
            var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());

            // For a right subtask target, the count happens only if its cReqLink already has
            // recorded ids at this point in the iteration; otherwise the link is not counted.
            if (!ObjectUtils.isEmpty(recentIdSet)) {              
              if (!recentIdSet.contains(recentId)) {
                processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                // The recentId is added to the stored set, so the same subtask is not counted
                // again under this cReqLink by a later link or step.
                recentIdSet.add(recentId);
              }
            }
          }

          // This check runs independently of the REQ check above; the contains guard prevents a
          // second count if the id were found in both maps.
          if (rightSubTaskIssueMap.get(linkedIssueRecentId) != null) {
            var fetchedIssue = rightSubTaskIssueMap.get(linkedIssueRecentId);
            var reqLinkOfIssue = fetchedIssue.getCReqLink();
            var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());

            if (!ObjectUtils.isEmpty(recentIdSet)) {              
              if (!recentIdSet.contains(recentId)) {
                processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                recentIdSet.add(recentId);
              }
            }
          }
        });
      }
    }
  
    // 생성 LINKAGE 처리
    for (AlmIssueEntity linkedIssue : linkedIssueMap.values()) {
      AlmIssueEntity.Assignee assignee = linkedIssue.getAssignee();
      // The dedup key in the created-link branches below is this issue's recentId, and the counted
      // assignee is this issue's assignee.
      String recentId = linkedIssue.getRecentId();

      // 생성된 LINKGE 타입 처리
      if (ObjectUtils.isEmpty(linkedIssue.getCReqLink()) && ObjectUtils.isEmpty(linkedIssue.getParentReqKey())) {

        // ISSUE 타입 처리
        if (!ObjectUtils.isEmpty(linkedIssue.getLinkedIssues())) {
          linkedIssue.getLinkedIssues().forEach(linkedIssueRecentId -> {
            // RIGHT REQ 이슈 처리
            if (rightReqIssueMap.get(linkedIssueRecentId) != null) {
              var fetchedIssue = rightReqIssueMap.get(linkedIssueRecentId); 
              var reqLinkOfIssue = fetchedIssue.getCReqLink();
              // By this stage every right REQ and right subtask cReqLink has a stored set, so the
              // add below persists and later links to the same requirement are refused.
              var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());

              if (!recentIdSet.contains(recentId)) {
                processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                recentIdSet.add(recentId);
              }
            }
            // RIGHT RD 이슈 처리
            if (rightSubTaskIssueMap.get(linkedIssueRecentId) != null) {
              var fetchedIssue = rightSubTaskIssueMap.get(linkedIssueRecentId); 
              var reqLinkOfIssue = fetchedIssue.getCReqLink();
              var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());

              if (!recentIdSet.contains(recentId)) {
                processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                recentIdSet.add(recentId);
              }
            }
          });
        }
      }

      // 생성 SUBISSUE 타입 처리
      if (ObjectUtils.isEmpty(linkedIssue.getCReqLink()) && !ObjectUtils.isEmpty(linkedIssue.getParentReqKey())) {
        // 해당 생성 SUBISSUE의 상위 이슈가 되는 생성 ISSUE 의 AlmLinkedIssueEntity를 가져와서 처리함
        
        var topLevelLinkedIssueRecentId = ParseUtil.getPrefixIncludingLastDelimiter(recentId) + linkedIssue.getParentReqKey();
        
        // The parent id is the sub-issue's recentId prefix from
        // ParseUtil.getPrefixIncludingLastDelimiter plus parentReqKey. It is looked up only among
        // linked issues, so a parent that was not fetched is skipped.
        if (linkedIssueMap.get(topLevelLinkedIssueRecentId) != null) {
          var topLevelLinkIssue = linkedIssueMap.get(topLevelLinkedIssueRecentId);
          
          // The parent's links are credited to the sub-issue: its recentId and assignee are
          // counted under the requirements the parent links to.
          if (!ObjectUtils.isEmpty(topLevelLinkIssue.getLinkedIssues())) {    
            topLevelLinkIssue.getLinkedIssues().forEach(linkedIssueRecentId -> {

              // RIGHT REQ 이슈 처리
              if (rightReqIssueMap.get(linkedIssueRecentId) != null) {
                var fetchedIssue = rightReqIssueMap.get(linkedIssueRecentId); 
                var reqLinkOfIssue = fetchedIssue.getCReqLink();
                var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());
                if (!recentIdSet.contains(recentId)) {
                  processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                  recentIdSet.add(recentId);
                }
              }
              // RIGHT RD 이슈 처리
              if (rightSubTaskIssueMap.get(linkedIssueRecentId) != null) {
                var fetchedIssue = rightSubTaskIssueMap.get(linkedIssueRecentId); 
                var reqLinkOfIssue = fetchedIssue.getCReqLink();
                var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());

                if (!recentIdSet.contains(recentId)) {
                  processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                  recentIdSet.add(recentId);
                }
              }
            });
          }
        }
        
        // SUBISSUE 자체 처리
        if (!ObjectUtils.isEmpty(linkedIssue.getLinkedIssues())) {          
          // The sub-issue's own links run even when no parent was found. The shared recentId dedup
          // means a requirement linked by both the parent and the sub-issue is counted once.
          linkedIssue.getLinkedIssues().forEach(linkedIssueRecentId -> {
            // RIGHT REQ 이슈 처리
            if (rightReqIssueMap.get(linkedIssueRecentId) != null) {
              var fetchedIssue = rightReqIssueMap.get(linkedIssueRecentId); 
              var reqLinkOfIssue = fetchedIssue.getCReqLink();
              var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());
              if (!recentIdSet.contains(recentId)) {
                processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                recentIdSet.add(recentId);
              }
            }
            // RIGHT RD 이슈 처리
            if (rightSubTaskIssueMap.get(linkedIssueRecentId) != null) {
              var fetchedIssue = rightSubTaskIssueMap.get(linkedIssueRecentId); 
              var reqLinkOfIssue = fetchedIssue.getCReqLink();
              var recentIdSet = reqLinkRecentIdSetMap.getOrDefault(reqLinkOfIssue, new HashSet<>());

              if (!recentIdSet.contains(recentId)) {
                processReqLinkAssigneeIssueCount(reqLinkIssueCountVOList, reqLinkOfIssue, assignee, IssueSort.LINKEDISSUE);
                recentIdSet.add(recentId);
              }
            }
          });
        }
      }
    }
    
    // An empty count map yields an immutable empty list instead of going through the conversion.
    if (reqLinkIssueCountVOList.isEmpty()) {
      return Collections.emptyList();
    }

    return convertToTreeBarIssueVOList(reqLinkIssueCountVOList, scopeDTO.getTopN());

  }

  private List<TreeBarIssueVO> convertToTreeBarIssueVOList(
      Map<Long, Map<String, AssigneeIssueCountVO>> reqLinkIssueCountVOList, 
      Integer topN) {
    
    // Rows are flat: one per (cReqLink, assignee). Rows of one requirement are adjacent and follow
    // the group order chosen below.
    List<TreeBarIssueVO> result = new ArrayList<>();
    
    // 1. Map의 엔트리들을 그룹 크기 기준으로 정렬 (많은 순)
    List<Map.Entry<Long, Map<String, AssigneeIssueCountVO>>> sortedEntries = 
        reqLinkIssueCountVOList.entrySet().stream()
            .sorted((e1, e2) -> Integer.compare(e2.getValue().size(), e1.getValue().size()))
            .collect(Collectors.toList());
    
    // 2. 그룹 개수 제한 (topN이 있는 경우)
    if (topN != null && topN > 0) {
      // Groups are sorted by how many distinct assignees they have, most first. Example: groups
      // with 3, 5 and 2 assignees and topN 2 keep the 5 and 3 groups. Ties keep the HashMap's
      // iteration order, which is unspecified.
      sortedEntries = sortedEntries.stream()
          .limit(topN)
          .collect(Collectors.toList());
    }
    
    // 3. 제한된 그룹들만 처리
    for (Map.Entry<Long, Map<String, AssigneeIssueCountVO>> entry : sortedEntries) {
      Long cReqLink = entry.getKey();
      Map<String, AssigneeIssueCountVO> assigneeMap = entry.getValue();
      
      // 해당 cReqLink에 속한 모든 assignee를 TreeBarIssueVO로 변환
      for (AssigneeIssueCountVO assigneeVO : assigneeMap.values()) {
        // 이메일에서 @ 앞의 문자열 추출
        String displayName = assigneeVO.getName();
        // Only a non-empty email adds the suffix, giving "name(username)". The empty-string
        // default set for a null email therefore leaves the plain display name.
        if (assigneeVO.getEmailAddress() != null && !assigneeVO.getEmailAddress().isEmpty()) {
          String username = ParseUtil.extractUsernameFromEmail(assigneeVO.getEmailAddress());
          displayName = displayName + "(" + username + ")";
        }
        
        // assigneeCount is the VO's totalCount, so the bar size is whatever total the counting
        // step accumulated for that assignee under this requirement.
        TreeBarIssueVO treeBarIssueVO = TreeBarIssueVO.builder()
            .cReqLink(cReqLink)
            .assigneeDisplayName(displayName)
            .assigneeCount(assigneeVO.getTotalCount())
            .build();
        
        result.add(treeBarIssueVO);
      }
    }
    
    return result;
  }

  /**
   * Inline counterpart of incrementCount: it creates the inner map and the VO on first use,
   * otherwise it bumps one category. The assignee must be non-null, which the assignee-exists
   * query filter supports.
   */
  private void processReqLinkAssigneeIssueCount(
    Map<Long, Map<String, AssigneeIssueCountVO>> reqLinkIssueCountVOList, 
    Long cReqLink, 
    AlmIssueEntity.Assignee assignee, 
    IssueSort sort) {

      String accountId = assignee.getAccountId();
      String name = assignee.getDisplayName();
      // A null email is normalised to an empty string here, so the VO never stores null from this
      // path.
      String emailAddress = assignee.getEmailAddress() == null ? "" : assignee.getEmailAddress();

      // compute on the outer map builds a one-entry inner map for a new cReqLink. For an existing
      // one it updates the inner map and returns it, keeping the entry in place.
      reqLinkIssueCountVOList.compute(cReqLink, (key, idAssigneeIssueCountVOMap) -> {

        // 새로운 reqLinkIssueCountVO 가 생성되는 경우
        if (idAssigneeIssueCountVOMap == null) {
          Map<String, AssigneeIssueCountVO> newMap = new HashMap<>();
          newMap.put(accountId, AssigneeIssueCountVO.builder()
            .name(name)
            .accountId(accountId)
            .emailAddress(emailAddress)
            .totalCount(1L)
            .reqIssueCount(sort.equals(IssueSort.REQISSUE) ? 1L : 0L) 
            .subTaskCount(sort.equals(IssueSort.SUBTASK) ? 1L : 0L)
            .linkedIssueCount(sort.equals(IssueSort.LINKEDISSUE) ? 1L : 0L)
            .build());
          return newMap;
        }

        idAssigneeIssueCountVOMap.compute(accountId, (id, assigneeVO) -> {
          if (assigneeVO == null) {
            return AssigneeIssueCountVO.builder()
              .name(name)
              .accountId(accountId)
              .emailAddress(emailAddress)
              .totalCount(1L)
              .reqIssueCount(sort.equals(IssueSort.REQISSUE) ? 1L : 0L) 
              .subTaskCount(sort.equals(IssueSort.SUBTASK) ? 1L : 0L)
              .linkedIssueCount(sort.equals(IssueSort.LINKEDISSUE) ? 1L : 0L)
              .build();
          } else {
            // Exactly one of these three conditions matches a given sort, so these separate ifs
            // behave like the switch in updateAssigneeVO.
            if (sort.equals(IssueSort.REQISSUE)) assigneeVO.addReqIssueCount(1L);
            if (sort.equals(IssueSort.SUBTASK)) assigneeVO.addSubTaskCount(1L);
            if (sort.equals(IssueSort.LINKEDISSUE)) assigneeVO.addLinkedIssueCount(1L);
            return assigneeVO;
          }
        });
        return idAssigneeIssueCountVOMap;
      });
  } 

  /**
   * PdServiceAndIsReqDTO를 가져와서 pdServiceId, pdServiceVersionId, isReq를 매개변수로하여 담당자가 있는 알마 이슈엔티티를 반환함.
   */
  private List<AlmIssueEntity> retrieveAssignedIssuesByIsReq(ScopeDTO scopeDTO, Boolean isReq) {
    // Filters: linkedIssuePdServiceIds contains the selected service, linkedIssuePdServiceVersions
    // matches any selected version, isReq equals the flag, updated falls within the start and end
    // dates, and an assignee field exists.
    PdServiceAndIsReqDTO pdServiceAndIsReq = scopeDTO.getPdServiceAndIsReq();
    Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
    List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

    return esCommonRepositoryWrapper
        .findRecentHits(
            SimpleQuery.termsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                .andTermsQueryFilter("linkedIssuePdServiceVersions", pdServiceVersions)
                .andTermQueryMust("isReq", isReq)
                .andRangeQueryFilter(
                    RangeQueryFilter.of("updated").betweenDate(scopeDTO.getStartDate(), scopeDTO.getEndDate())
                ).andExistsQueryFilter("assignee")
          ).toDocs();
  }

  /**
   * PdServiceAndIsReqDTO를 가져와서 pdServiceId, pdServiceVersionId, isReq를 매개변수로하여 알마 이슈엔티티를 반환함.
   */
  private List<AlmIssueEntity> retrieveIssuesByIsReq(ScopeDTO scopeDTO, Boolean isReq) {
    // Identical to retrieveAssignedIssuesByIsReq except that it has no assignee-exists filter. The
    // circular-packing path therefore sees unassigned issues, which incrementCountV2 buckets under
    // "UNASSIGNED".
    PdServiceAndIsReqDTO pdServiceAndIsReq = scopeDTO.getPdServiceAndIsReq();
    Long pdServiceId = pdServiceAndIsReq.getPdServiceId();
    List<Long> pdServiceVersions = pdServiceAndIsReq.getPdServiceVersions();

    return esCommonRepositoryWrapper
        .findRecentHits(
            SimpleQuery.termsQueryFilter("linkedIssuePdServiceIds", List.of(pdServiceId))
                .andTermsQueryFilter("linkedIssuePdServiceVersions", pdServiceVersions)
                .andTermQueryMust("isReq", isReq)
                .andRangeQueryFilter(
                    RangeQueryFilter.of("updated").betweenDate(scopeDTO.getStartDate(), scopeDTO.getEndDate())
                )
          ).toDocs();
  } 


  /**
   * Emits one REQ row per requirement per version. A requirement with an empty version list
   * produces no rows, and relatedIssueCount adds subtask and link counts. Example: 2 subtasks and
   * 3 linked ids give 5 on every version row.
   */
  @Override
  public List<PdServiceVersionsAndReqVO> getPdServiceVersionsAndReq(ScopeDTO scopeDto) {
        List<AlmIssueEntity> reqIssueList = getReqIssueList(scopeDto);
    
        // The count map is keyed by jira_server_id, projectKey and parentReqKey joined with "_",
        // but it is looked up with the REQ's recentId. A count is found only when the recentId
        // equals that joined string; otherwise 0 is used.
        Map<String, Integer> subTaskIssueCount = getSubTaskIssueCount(scopeDto);
        
        return reqIssueList.stream()
                .flatMap(reqIssue -> {
                    Long pdServiceId = reqIssue.getPdServiceId();
                    String recentId = reqIssue.getRecentId();
                    String key = reqIssue.getKey();
                    Long cReqLink = reqIssue.getCReqLink();

                    long subTaskCount = subTaskIssueCount.getOrDefault(recentId, 0);

                    // A null linkedIssues list counts as 0 links instead of failing.
                    int linkedIssueCount = Optional.ofNullable(reqIssue.getLinkedIssues())
                        .map(List::size)
                        .orElse(0);
                    
                    // 각 pdServiceVersion마다 별도의 VO 생성
                    return reqIssue.getPdServiceVersions().stream()
                            .map(version -> PdServiceVersionsAndReqVO.builder()
                                    .pdServiceId(pdServiceId)
                                    .pdServiceVersionId(version)
                                    .reqId(key)
                                    .recentId(recentId)
                                    .cReqLink(cReqLink)
                                    .relatedIssueCount(subTaskCount + linkedIssueCount)
                                    .issueType("REQ")
                                    .build());
                })
                .collect(Collectors.toList());
}

    /**
     * Collects every requirement and non-REQ issue of the service versions, with no date or
     * requirement filter, plus the internally created issues reachable from those requirements,
     * and returns them as one deduplicated list.
     */
    @Override
    public List<IssueVO> getVersionsAndIssuList(ScopeDTO scopeDTO) {
        List<AlmIssueEntity> requirements = getReqIssueList(scopeDTO);
        List<String> reqRecentIds = requirements.stream()
                .map(AlmIssueEntity::getRecentId)
                .toList();

        List<AlmIssueEntity> subtasks = getVersionsAndSubTaskIssue(scopeDTO);

        // This query has no service filter: it loads every non-REQ issue without a cReqLink, and
        // findAllRelatedAlmIssues then narrows that set by following links.
        List<AlmIssueEntity> allAlmIssuesCreatedInternally = getAllAlmIssuesCreatedInternally();
        List<AlmIssueEntity> relatedAlmIssue = findAllRelatedAlmIssues(allAlmIssuesCreatedInternally, reqRecentIds);

        // Merge order matters, because setIssueData keeps the first document per recentId: a
        // requirement wins over a subtask or related document with the same recentId.
        List<AlmIssueEntity> merged = new ArrayList<>();
        if (requirements != null) merged.addAll(requirements);
        if (subtasks != null)     merged.addAll(subtasks);
        if (relatedAlmIssue != null) merged.addAll(relatedAlmIssue);

        return setIssueData(merged);
    }

  /**
   * Same assembly as getVersionsAndIssuList, but the requirement and subtask queries are narrowed
   * to scopeDTO.getReqId() through the cReqLink term.
   */
  @Override
  public List<IssueVO> getIssueList(ScopeDTO scopeDTO) {
    List<AlmIssueEntity> reqIssueList = getReqIssue(scopeDTO);
    List<String> reqRecentIds = reqIssueList.stream()
        .map(AlmIssueEntity::getRecentId)
        .toList();

    List<AlmIssueEntity> subtasks = getSubTaskAndLinkedIssue(scopeDTO);

    List<AlmIssueEntity> allAlmIssuesCreatedInternally = getAllAlmIssuesCreatedInternally();
    List<AlmIssueEntity> relatedAlmIssue = findAllRelatedAlmIssues(allAlmIssuesCreatedInternally, reqRecentIds);

    List<AlmIssueEntity> merged = new ArrayList<>();
    if (reqIssueList != null) merged.addAll(reqIssueList);
    if (subtasks != null)     merged.addAll(subtasks);
    if (relatedAlmIssue != null) merged.addAll(relatedAlmIssue);

    return setIssueData(merged);
  }  
    private List<IssueVO> setIssueData(List<AlmIssueEntity> issueList) {
                // The LinkedHashMap keeps the merge order, and the (a, b) -> a merge function
                // keeps the first document per recentId. Issues with a null or empty recentId are
                // dropped.
                Map<String, AlmIssueEntity> byRecentId =
                issueList.stream()
                        .filter(Objects::nonNull)
                        .filter(i -> i.getRecentId() != null && !i.getRecentId().isEmpty())
                        .collect(Collectors.toMap(
                                AlmIssueEntity::getRecentId,
                                i -> i,
                                (a, b) -> a,
                                LinkedHashMap::new));

        List<IssueVO> out = new ArrayList<>(byRecentId.size());
        for (AlmIssueEntity e : byRecentId.values()) {
            // Each kept issue must carry a project, because its key is read without a null check.
            out.add(IssueVO.builder()
                    .recentId(e.getRecentId())
                    .issueKey(e.getKey())
                    .parentReqKey(e.getParentReqKey())
                    .upperKey(e.getUpperKey())
                    .isReq(e.getIsReq())
                    .issueType(classifyLinkType(e))
                    .serverId(e.getJira_server_id())
                    .cReqLink(e.getCReqLink())
                    .projectKey(e.getProject().getKey())
                    .versions(e.getPdServiceVersions())
                    .linkedIssueKeys(e.getLinkedIssues())
                    .build());
        }
        return out;
    }

    /**
     * Checks run in order: isReq true gives REQ, otherwise a cReqLink gives SUB, otherwise a
     * non-empty parentReqKey gives SUB, else ALM. Example: a created sub-issue with no cReqLink
     * but a parentReqKey is SUB, while its top-level created parent is ALM. Boolean.TRUE.equals
     * treats a null isReq as false.
     */
    private String classifyLinkType(AlmIssueEntity e) {
        if (Boolean.TRUE.equals(e.getIsReq())) {
            return "REQ";
        }
        if (e.getCReqLink() != null) {
            return "SUB";
        }
        if (e.getParentReqKey() != null && !e.getParentReqKey().isEmpty()) {
            return "SUB";
        }
        return "ALM";
    }

  /**
   * All requirements of the service and versions with no date range; duplicates by recentId are
   * not removed here, which getPdServiceVersionsAndReq relies on being acceptable.
   */
  private List<AlmIssueEntity> getReqIssueList(ScopeDTO scopeDTO) {
  Long serviceId = scopeDTO.getPdServiceAndIsReq().getPdServiceId();
  List<Long> versions = scopeDTO.getPdServiceAndIsReq().getPdServiceVersions();

  return esCommonRepositoryWrapper.findRecentHits(
        SimpleQuery.termQueryMust("pdServiceId", serviceId)
            .andTermsQueryFilter("pdServiceVersions", versions)
            .andTermQueryMust("isReq", true)
    ).toDocs();
}
  


  /**
   * The cReqLink term limits the hits to the selected requirement; the map-based dedup then keeps
   * the first hit per recentId but loses the hit order.
   */
  private List<AlmIssueEntity> getReqIssue(ScopeDTO scopeDTO) {
    Long serviceId = scopeDTO.getPdServiceAndIsReq().getPdServiceId();
    List<Long> versions = scopeDTO.getPdServiceAndIsReq().getPdServiceVersions();

    List<AlmIssueEntity> issues = esCommonRepositoryWrapper.findRecentHits(
            SimpleQuery.termQueryMust("pdServiceId", serviceId)
                    .andTermQueryMust("isReq", true)
                    .andTermQueryMust("cReqLink", scopeDTO.getReqId())
                    .andTermsQueryFilter("pdServiceVersions", versions)
    ).toDocs();

    // recentId 기준으로 중복 제거
    Map<String, AlmIssueEntity> uniqueIssuesMap = issues.stream()
        .collect(Collectors.toMap(
            AlmIssueEntity::getRecentId,
            issue -> issue,
            (existing, replacement) -> existing  // 충돌 시 기존 값 유지
        ));
    
    return new ArrayList<>(uniqueIssuesMap.values());
}

  private List<AlmIssueEntity> getAllAlmIssuesCreatedInternally() {
    return esCommonRepositoryWrapper.findAllRecentDocsBySearchAfter(
      SimpleQuery.termQueryMust("isReq", false)
        .andExistQueryMustNot("cReqLink")
        .orderBy(SortDTO.builder()
        .field("@timestamp") 
        .sortType("desc")
        .build()
      )
    );

  }


/**
 * 시작 REQ 들에서 LINKED 이슈를 따라가다가,
 * 'parentReqKey'로 계층 연결된 모든 하위 문서(ISSUE/SUBISSUE 등 모든 레벨)까지 포함해서 반환.
 *
 * - 출력 범위: linkedIssues로 확장된 문서 + 각 문서의 모든 하위 트리
 * - 중복 제거: recentId 기준 (recentId 없는 문서는 제외)
 * - 정렬: 탐색 순서대로
 *
 * - 깊이 제한 없음(전이 하위까지 포함). 링크 확장 횟수는 MAX_EXPANSIONS 로 제한.
 */
private List<AlmIssueEntity> findAllRelatedAlmIssues(
    List<AlmIssueEntity> allAlmIssues,
    List<String> reqRecentIds
) {
  // 0) 빠른 조회 인덱스
  Map<String, AlmIssueEntity> byRecentId =
      allAlmIssues.stream()
          .filter(Objects::nonNull)
          .filter(i -> i.getRecentId() != null && !i.getRecentId().isEmpty())
          .collect(Collectors.toMap(
              AlmIssueEntity::getRecentId, i -> i, (a,b)->a, LinkedHashMap::new));

  // parentReqKey -> children(직접 자식)
  Map<String, List<AlmIssueEntity>> childrenByParent = buildChildrenIndex(allAlmIssues);

  // 1) 시작 시드: linkedIssues 중 하나라도 REQ들에 속하는 이슈
  Set<String> reqRecentIdsSet = new HashSet<>(reqRecentIds);
  // The seed is every issue whose linkedIssues contains at least one of the requirement recentIds;
  // null entries inside a link list are ignored.
  List<AlmIssueEntity> seed = allAlmIssues.stream()
      .filter(Objects::nonNull)
      .filter(i -> {
        List<String> linked = i.getLinkedIssues();
        if (linked == null || linked.isEmpty()) return false;
        // any 매칭
        for (String rid : linked) {
          if (rid != null && reqRecentIdsSet.contains(rid)) return true;
        }
        return false;
      })
      .toList();

  // With no seed nothing links to the requirements, so the traversal is skipped.
  if (seed.isEmpty()) return Collections.emptyList();

  // 2) 확장 상태
  Set<String> outVisited   = new HashSet<>();   // recentId 기준 출력 중복 제거
  // linkExpanded marks issues whose links have been followed; outVisited marks issues already in
  // the output. Descendants enter only outVisited, so their own links are followed only if some
  // link also reaches them.
  Set<String> linkExpanded = new HashSet<>();   // linkedIssues 확장 처리된 루트(중복 작업 방지)
  List<AlmIssueEntity> out = new ArrayList<>();

  // Used as a FIFO queue (pollFirst, addLast), which makes the output breadth-first by link
  // distance from the requirements.
  Deque<AlmIssueEntity> wave = new ArrayDeque<>(seed);
  // 전체 확장 개수 제한 (과도한 폭발 방지)
  final int MAX_EXPANSIONS = Math.max(1, allAlmIssues.size());

  while (!wave.isEmpty() && linkExpanded.size() <= MAX_EXPANSIONS) {
    var cur = wave.pollFirst();
    if (cur == null) continue;

    String curRid = cur.getRecentId();
    if (curRid == null) continue;
    // The enqueue check below is made only when an issue is queued, so the same issue can sit in
    // the queue twice; this add makes the second copy a no-op.
    if (!linkExpanded.add(curRid)) continue; // 이미 링크확장 처리함

    // 2-a) 현재 문서 자신 추가
    if (outVisited.add(curRid)) out.add(cur);

    // 2-b) 현재의 하위 트리(parentReqKey 연쇄) 포함: 모든 레벨
    String curKey = cur.getKey();
    // Example: seed A with key K1, B with parentReqKey K1, and C whose parentReqKey is B's key
    // give the output order A, B, C before any link neighbours of A.
    if (curKey != null && !curKey.isEmpty()) {
      collectDescendants(curKey, childrenByParent, outVisited, out);
    }

    // 2-c) linkedIssues 파동 전파
    List<String> linked = cur.getLinkedIssues();
    if (linked == null || linked.isEmpty()) continue;

    for (String nextRid : linked) {
      if (nextRid == null || nextRid.isEmpty()) continue;
      // Links are followed only to issues present in the given list. Requirement recentIds, which
      // are not part of the created-issue list, are therefore not expanded.
      AlmIssueEntity next = byRecentId.get(nextRid);
      if (next == null) continue;

      // 다음 링크 루트도 1) 자신 포함, 2) 자신의 하위 트리까지 포함
      if (!linkExpanded.contains(nextRid)) {
        // 이번 반복에서 링크 확장 큐로 넣기
        wave.addLast(next);
      }
    }
  }

  return out;
}

/**
 * parentReqKey 기반 하위 문서 전개(모든 레벨).
 * - 시작 parentKey(= rootKey)의 모든 전이적 자식 문서를 수집
 * - 중복 제거: recentId 기준
 * - 사이클 방지: outVisited 에 이미 있는 문서는 더 내려가지 않음
 */
private void collectDescendants(
    String parentKey,
    Map<String, List<AlmIssueEntity>> childrenByParent,
    Set<String> outVisited,
    List<AlmIssueEntity> out
) {
  // An iterative depth-first walk over key to parentReqKey edges, so deep hierarchies do not grow
  // the call stack.
  Deque<String> stack = new ArrayDeque<>();
  stack.push(parentKey);

  while (!stack.isEmpty()) {
    String curKey = stack.pop();
    if (curKey == null || curKey.isEmpty()) continue;

    // Children are matched by key alone: any issue whose parentReqKey equals this key counts as a
    // child, regardless of server or project.
    List<AlmIssueEntity> children = childrenByParent.get(curKey);
    if (children == null || children.isEmpty()) continue;

    for (AlmIssueEntity ch : children) {
      if (ch == null) continue;
      String rid = ch.getRecentId();
      // A child already in the output is neither added nor descended into again, which also stops
      // parentReqKey cycles from looping.
      if (rid == null || !outVisited.add(rid)) continue;

      out.add(ch);

      // 하위로 더 내려가기 (중복 push 최소화)
      String nextKey = ch.getKey();
      if (nextKey != null && !nextKey.isEmpty()) {
        stack.push(nextKey);
      }
    }
  }
}

/** 자식 인덱스: parentReqKey -> (직접 자식들) */
private Map<String, List<AlmIssueEntity>> buildChildrenIndex(List<AlmIssueEntity> issues) {
  // Groups issues by parentReqKey; issues without a parent are left out, so only they can never
  // appear as someone's child.
  Map<String, List<AlmIssueEntity>> map = new HashMap<>();
  for (AlmIssueEntity i : issues) {
    if (i == null) continue;
    String parent = i.getParentReqKey();
    if (parent == null || parent.isEmpty()) continue; // 최상위(REQ/ISSUE) 등은 스킵
    map.computeIfAbsent(parent, k -> new ArrayList<>()).add(i);
  }
  for (Map.Entry<String, List<AlmIssueEntity>> e : map.entrySet()) {
    // Replacing values through entry.setValue is not a structural change, so it is allowed while
    // iterating; it makes each child list read-only for the callers.
    e.setValue(Collections.unmodifiableList(e.getValue()));
  }
  return map;
}

  /**
   * Every non-REQ issue of the service and versions, with no date range or requirement filter and
   * no dedup.
   */
  private List<AlmIssueEntity> getVersionsAndSubTaskIssue(ScopeDTO scopeDTO) {
    return esCommonRepositoryWrapper.findRecentHits(
            SimpleQuery.termQueryMust("pdServiceId", scopeDTO.getPdServiceAndIsReq().getPdServiceId())
                    .andTermQueryMust("isReq", false)
                    .andTermsQueryFilter("pdServiceVersions", scopeDTO.getPdServiceAndIsReq().getPdServiceVersions())
    ).toDocs();
  }
  /**
   * Non-REQ issues under the selected requirement link, deduplicated by recentId through a
   * HashMap, so the hit order is not kept.
   */
  private List<AlmIssueEntity> getSubTaskAndLinkedIssue(ScopeDTO scopeDTO) {
    List<AlmIssueEntity> issues = esCommonRepositoryWrapper.findRecentHits(
            SimpleQuery.termQueryMust("pdServiceId", scopeDTO.getPdServiceAndIsReq().getPdServiceId())
                    .andTermQueryMust("isReq", false)
                    .andTermQueryMust("cReqLink", scopeDTO.getReqId())
                    .andTermsQueryFilter("pdServiceVersions", scopeDTO.getPdServiceAndIsReq().getPdServiceVersions())
    ).toDocs();

    // recentId 기준으로 중복 제거
    Map<String, AlmIssueEntity> uniqueIssuesMap = issues.stream()
        .collect(Collectors.toMap(
            AlmIssueEntity::getRecentId,
            issue -> issue,
            (existing, replacement) -> existing  // 충돌 시 기존 값 유지
        ));
    
    return new ArrayList<>(uniqueIssuesMap.values());
  }

  /**
   * Unlike the tree-bar path, the fetch has no assignee filter, so unassigned issues are counted
   * too, under an "UNASSIGNED" bucket.
   */
  @Override
  public List<CircularPackingChartVO> getCircularPackingChartDataV2(ScopeDTO scopeDTO) {
    Long pdServiceId = scopeDTO.getPdServiceAndIsReq().getPdServiceId();

    // Retrieve REQ and non-REQ issues (all issues in date range)
    List<AlmIssueEntity> reqIssues = retrieveIssuesByIsReq(scopeDTO, true);
    List<AlmIssueEntity> notReqIssues = retrieveIssuesByIsReq(scopeDTO, false);

    // Phase 1: Classify issues by pdServiceId
    IssueClassification classification = classifyIssues(reqIssues, notReqIssues, pdServiceId);

    // Phase 2: Aggregate issue counts
    Map<Long, Map<String, AssigneeIssueCountVO>> reqLinkIssueCountMap =
        aggregateIssueCountsV2(classification);

    // Phase 3: Build VO list - iterate over right REQ issues only
    return buildCircularPackingChartVOList(classification.rightReqIssues, reqLinkIssueCountMap);
  }

  /**
   * Builds CircularPackingChartVO list by iterating over right REQ issues
   */
  private List<CircularPackingChartVO> buildCircularPackingChartVOList(
      Map<String, AlmIssueEntity> rightReqIssues,
      Map<Long, Map<String, AssigneeIssueCountVO>> reqLinkIssueCountMap) {

    // One chart entry per right REQ document. Two REQ documents sharing a cReqLink each get the
    // same aggregated counts.
    List<CircularPackingChartVO> result = new ArrayList<>(rightReqIssues.size());

    for (AlmIssueEntity reqIssue : rightReqIssues.values()) {
      Long cReqLink = reqIssue.getCReqLink();
      // A requirement with nothing counted falls back to an empty map, which calculateAggregation
      // turns into zero counts and no workers.
      Map<String, AssigneeIssueCountVO> assigneeMap =
          reqLinkIssueCountMap.getOrDefault(cReqLink, Collections.emptyMap());

      CircularPackingAggregation aggregation = calculateAggregation(assigneeMap);

      // A REQ without a status gets a null almState instead of failing.
      String almState = reqIssue.getStatus() != null ? reqIssue.getStatus().getName() : null;

      CircularPackingChartVO chartVO = CircularPackingChartVO.builder()
          .almState(almState)
          .linkedIssueCount(aggregation.totalLinkedIssueCount)
          .subTaskCount(aggregation.totalSubTaskCount)
          .numOfWorkers(aggregation.numOfWorkers)
          .workersList(aggregation.workersList)
          .recentId(reqIssue.getRecentId())
          .issueKey(reqIssue.getKey())
          .cReqLink(cReqLink)
          .versions(reqIssue.getPdServiceVersions())
          .serviceId(reqIssue.getPdServiceId())
          .type("ALM")
          .build();

      result.add(chartVO);
    }

    return result;
  }

  /**
   * Calculates aggregation from assignee count map
   */
  private CircularPackingAggregation calculateAggregation(
      Map<String, AssigneeIssueCountVO> assigneeMap) {

    // An empty map short-circuits to zeros with an immutable empty worker list.
    if (assigneeMap.isEmpty()) {
      return new CircularPackingAggregation(0, 0, Collections.emptyList());
    }

    int totalSubTaskCount = 0;
    int totalLinkedIssueCount = 0;
    List<String> workersList = new ArrayList<>();

    for (AssigneeIssueCountVO assigneeVO : assigneeMap.values()) {
      // Only subtask and linked counts are summed; REQ counts are left out. Example: assignee A (2
      // subtasks, 1 link) and assignee B (0, 3) give 2 and 4. The compound += narrows each long
      // count to int.
      totalSubTaskCount += assigneeVO.getSubTaskCount();
      totalLinkedIssueCount += assigneeVO.getLinkedIssueCount();

      String displayName = assigneeVO.getName();
      // Entries with a null or empty name are not listed as workers, so numOfWorkers counts only
      // named entries; the "Unassigned" bucket from incrementCountV2 does count as one worker.
      if (displayName != null && !displayName.isEmpty()) {
        workersList.add(displayName); // 중복 제거하지 않음
      }
    }

    return new CircularPackingAggregation(totalSubTaskCount, totalLinkedIssueCount, workersList);
  }

  @Override
  public List<NetworkChartExcelDataVO> getNetworkChartExcelData(ScopeDTO scopeDTO) {
    // Requirements created within the selected date range; each becomes one Excel row.
    List<AlmIssueEntity> reqIssueList = getReqIssueInDataRange(scopeDTO);

    // Uses the same composed-key count map as getPdServiceVersionsAndReq, looked up by recentId,
    // so unmatched requirements show 0 subtasks.
    Map<String, Integer> subTaskAndLinkedIssueCount = getSubTaskIssueCount(scopeDTO);

    
    // linkedIssueCount reads the link list size directly, so every requirement hit must carry a
    // non-null linkedIssues list.
    return reqIssueList.stream()
        .map(
            reqIssue -> NetworkChartExcelDataVO.builder()
              .createDate(reqIssue.stringValueOfCreatedDate())
              .pdServiceVersions(reqIssue.getPdServiceVersions())
              .key(reqIssue.getKey())
              .summary(reqIssue.getSummary())
              .issueType("requirement")
              .subTaskCount(
                subTaskAndLinkedIssueCount.getOrDefault(reqIssue.getRecentId(), 0)
              )
              .linkedIssueCount(reqIssue.getLinkedIssues().size())
              .build()
        ).collect(Collectors.toList());

  }
  
  private List<AlmIssueEntity> getReqIssueInDataRange(ScopeDTO scopeDTO) {
    // All conditions go into filter context, and the date range applies to created rather than
    // updated, unlike the tree-bar queries.
    return esCommonRepositoryWrapper.findRecentHits(
              SimpleQuery.termQueryFilter("isReq", true)
                .andTermQueryFilter("pdServiceId", scopeDTO.getPdServiceAndIsReq().getPdServiceId())
                .andTermsQueryFilter("pdServiceVersions", scopeDTO.getPdServiceAndIsReq().getPdServiceVersions())
                .andRangeQueryFilter(
                    RangeQueryFilter.of("created").betweenDate(scopeDTO.getStartDate(), scopeDTO.getEndDate())
          )
      ).toDocs();
  }

  private Map<String, Integer> getSubTaskIssueCount(ScopeDTO scopeDTO) {
    Long serviceId = scopeDTO.getPdServiceAndIsReq().getPdServiceId();
    List<Long> versions = scopeDTO.getPdServiceAndIsReq().getPdServiceVersions();

    // Buckets non-REQ issues of the service and versions by jira_server_id, then parentReqKey,
    // then project key; there is no date filter, so counts cover all time.
    DocumentAggregations aggregations = esCommonRepositoryWrapper.aggregateRecent(
        SimpleQuery.aggregation(
            AggregationRequestDTO.builder()
                .mainField("jira_server_id")
                .mainFieldAlias("jira_server_id")
                .subGroupFieldDTOS(List.of(
                    SubGroupFieldDTO.builder().subFieldAlias("parentReqKey").subField("parentReqKey").build(),
                    SubGroupFieldDTO.builder().subFieldAlias("projectKey").subField("project.project_key.keyword").build()
                ))
                .build()
        ).andTermQueryMust("pdServiceId", serviceId)
          .andTermQueryMust("isReq", false)
          .andTermsQueryFilter("pdServiceVersions", versions)
            );

    // deepList 가져오기
    List<DocumentBucket> documentBuckets = aggregations.deepestList();

    // key : id = jira_server_id + projectKey + parentReqKey
    // value : count 
    Map<String, Integer> subTaskCount = new HashMap<>();

    // Each deepest bucket is one (server, parentReqKey, project) combination. The count taken is
    // the one reported for the parentReqKey level.
    for (DocumentBucket documentBucket : documentBuckets) {

      String jira_server_id = documentBucket.valueByName("jira_server_id");
      String key = documentBucket.valueByName("parentReqKey");
      String projectKey = documentBucket.valueByName("projectKey");
      Long count = documentBucket.countByName("parentReqKey");

      // The id joins the values in server, project, parentReqKey order, not the grouping order.
      // Example: server s1, project P and parent P-1 give "s1_P_P-1". A repeated id overwrites the
      // earlier count.
      String id = jira_server_id + "_" + projectKey + "_" + key;

      subTaskCount.put(id, count.intValue());

    }

    return subTaskCount;
  }

  //  테이블에 띄울 이슈들 가져오는 메서드
  @Override
  public List<ReqDataTableIssuesVO> getDataTableIssues(ScopeDTO scopeDTO) {
    // Same inputs as getNetworkChartExcelData, but the rows are reduced to one per requirement
    // link.
    List<AlmIssueEntity> reqIssueList = getReqIssueInDataRange(scopeDTO);
    Map<String, Integer> subTaskAndLinkedIssueCount = getSubTaskIssueCount(scopeDTO);

    // cReqLink 단위로 중복 제거하기 위한 Set
    Set<Long> uniqueReqLinks = new HashSet<>();

    // 최종적으로 중복 없는 데이터만 담긴 List
    return reqIssueList.stream()
        .filter(reqIssue -> uniqueReqLinks.add(reqIssue.getCReqLink())) // Set에 이미 존재하면 false가 되어 필터링됨
        .map(reqIssue -> {
          // 생성일 문자열에서 앞 10자리(YYYY-MM-DD)만 사용
          String rawDate = reqIssue.stringValueOfCreatedDate();
          // Keeps the first 10 characters as the date when the string is long enough; shorter or
          // null values pass through unchanged.
          String formattedDate = (rawDate != null && rawDate.length() >= 10)
              ? rawDate.substring(0, 10)
              : rawDate;

          // Each requirement must carry a cReqProperty and a non-null linkedIssues list, because
          // both are read without null checks.
          return ReqDataTableIssuesVO.builder()
              .reqLink(reqIssue.getCReqLink())
              .pdServiceVersionLinks(reqIssue.getPdServiceVersions())
              .priorityName(reqIssue.getCReqProperty().getCReqPriorityName())
              .difficultyName(reqIssue.getCReqProperty().getCReqDifficultyName())
              .stateName(reqIssue.getCReqProperty().getCReqStateName())
              .summary(reqIssue.getSummary())
              .createDate(formattedDate) // 포맷 변경된 날짜
              .subTaskCount(
                  subTaskAndLinkedIssueCount.getOrDefault(reqIssue.getRecentId(), 0)
              )
              .linkedIssueCount(
                  reqIssue.getLinkedIssues().size()
              )
              .build();
        })
        .collect(Collectors.toList());
  }

  /**
   * Aggregates issue counts per assignee per requirement
   * Processes issues in order: REQ -> SUBTASK -> LINKAGE
   */
  private Map<Long, Map<String, AssigneeIssueCountVO>> aggregateIssueCountsV2(
      IssueClassification classification) {

    // Same REQ, SUBTASK, LINKAGE order and per-cReqLink dedup as aggregateIssueCounts, but every
    // count goes through incrementCountV2, so issues without an assignee are counted too.
    Map<Long, Map<String, AssigneeIssueCountVO>> result = new HashMap<>();
    // Track processed recentIds per cReqLink using Set for O(1) lookup
    Map<Long, Set<String>> processedIssues = new HashMap<>();

    // Step 1: Process REQ issues
    for (AlmIssueEntity issue : classification.rightReqIssues.values()) {
      // As in the first version, this add always succeeds and seeds the per-cReqLink set consulted
      // by the later steps.
      if (tryAddIssue(processedIssues, issue.getCReqLink(), issue.getRecentId())) {
        incrementCountV2(result, issue.getCReqLink(), issue.getAssignee(), IssueSort.REQISSUE);
      }
    }

    // Step 2: Process JIRA SUBTASK issues and their LINKAGE references
    for (AlmIssueEntity issue : classification.rightSubTaskIssues.values()) {
      Long cReqLink = issue.getCReqLink();
      String recentId = issue.getRecentId();

      // The subtask's links are followed only when its own add succeeds, so each subtask document
      // is walked once.
      if (tryAddIssue(processedIssues, cReqLink, recentId)) {
        incrementCountV2(result, cReqLink, issue.getAssignee(), IssueSort.SUBTASK);

        // Process LINKAGE issues referenced by this SUBTASK
        processLinkedIssuesForSubTaskV2(issue, classification, result, processedIssues);
      }
    }

    // Step 3: Process created LINKAGE issues
    processCreatedLinkedIssuesV2(classification, result, processedIssues);

    return result;
  }

  /**
   * Increment count for V2 - handles null assignee gracefully
   */
  private void incrementCountV2(
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Long cReqLink,
      AlmIssueEntity.Assignee assignee,
      IssueSort sort) {

    // All issues without an assignee under one cReqLink share the single "UNASSIGNED" entry, so
    // their counts add up in one VO.
    String accountId = assignee != null ? assignee.getAccountId() : "UNASSIGNED";
    String name = assignee != null ? assignee.getDisplayName() : "Unassigned";
    // A missing assignee or a missing email both give an empty string, so the VO never stores a
    // null email.
    String emailAddress = assignee != null && assignee.getEmailAddress() != null
        ? assignee.getEmailAddress() : "";

    result.computeIfAbsent(cReqLink, k -> new HashMap<>())
        .compute(accountId, (id, vo) -> {
          if (vo == null) {
            return AssigneeIssueCountVO.builder()
                .name(name)
                .accountId(accountId)
                .emailAddress(emailAddress)
                .totalCount(1L)
                .reqIssueCount(sort == IssueSort.REQISSUE ? 1L : 0L)
                .subTaskCount(sort == IssueSort.SUBTASK ? 1L : 0L)
                .linkedIssueCount(sort == IssueSort.LINKEDISSUE ? 1L : 0L)
                .build();
          } else {
            updateAssigneeVO(vo, sort);
            return vo;
          }
        });
  }

  /**
   * Process LINKAGE issues referenced by JIRA SUBTASK - V2
   */
  private void processLinkedIssuesForSubTaskV2(
      AlmIssueEntity subTaskIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // A null or empty link list ends the call with nothing counted.
    if (ObjectUtils.isEmpty(subTaskIssue.getLinkedIssues())) {
      return;
    }

    for (String linkedIssueId : subTaskIssue.getLinkedIssues()) {
      Long targetReqLink = findReqLinkForLinkedIssue(
          linkedIssueId, classification.rightReqIssues, classification.rightSubTaskIssues);

      // Dedup by the subtask's recentId per target cReqLink, exactly as in the first version, with
      // null-assignee handling added.
      if (targetReqLink != null && tryAddIssue(processedIssues, targetReqLink, subTaskIssue.getRecentId())) {
        incrementCountV2(result, targetReqLink, subTaskIssue.getAssignee(), IssueSort.LINKEDISSUE);
      }
    }
  }

  /**
   * Process created LINKAGE issues (without cReqLink) - V2
   */
  private void processCreatedLinkedIssuesV2(
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    for (AlmIssueEntity linkedIssue : classification.linkedIssues.values()) {
      // Linked issues that carry a cReqLink belong to other services' requirements and are not
      // created links, so they are skipped.
      boolean isCreatedLink = ObjectUtils.isEmpty(linkedIssue.getCReqLink());

      if (!isCreatedLink) {
        continue;
      }

      // An empty parentReqKey means a top-level created ISSUE; otherwise the issue is handled as a
      // SUBISSUE under its parent.
      boolean isIssue = ObjectUtils.isEmpty(linkedIssue.getParentReqKey());

      if (isIssue) {
        // ISSUE 타입: 직접 링크된 이슈 처리
        processCreatedLinkIssueV2(linkedIssue, classification, result, processedIssues);
      } else {
        // SUBISSUE 타입: 2단계 링크 처리 (상위 ISSUE -> 직접 링크)
        processCreatedLinkSubIssueV2(linkedIssue, classification, result, processedIssues);
      }
    }
  }

  /**
   * Process created LINKAGE issues of type ISSUE (직접 링크) - V2
   */
  private void processCreatedLinkIssueV2(
      AlmIssueEntity createdLinkIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // Issues without links add nothing to any requirement.
    if (ObjectUtils.isEmpty(createdLinkIssue.getLinkedIssues())) {
      return;
    }

    for (String linkedIssueId : createdLinkIssue.getLinkedIssues()) {
      Long targetReqLink = findReqLinkForLinkedIssue(
          linkedIssueId, classification.rightReqIssues, classification.rightSubTaskIssues);

      // The created issue's recentId is recorded per target cReqLink, so repeated links under one
      // requirement count once.
      if (targetReqLink != null &&
          tryAddIssue(processedIssues, targetReqLink, createdLinkIssue.getRecentId())) {
        incrementCountV2(result, targetReqLink, createdLinkIssue.getAssignee(), IssueSort.LINKEDISSUE);
      }
    }
  }

  /**
   * Process created LINKAGE issues of type SUBISSUE (2단계 링크) - V2
   */
  private void processCreatedLinkSubIssueV2(
      AlmIssueEntity subIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // 상위 ISSUE를 찾음
    String topLevelIssueId = ParseUtil.getPrefixIncludingLastDelimiter(subIssue.getRecentId())
        + subIssue.getParentReqKey();
    // Parent lookup as in processCreatedLinkSubIssue: the recentId prefix plus parentReqKey,
    // searched only among linked issues.
    AlmIssueEntity topLevelIssue = classification.linkedIssues.get(topLevelIssueId);

    // Here a missing parent ends processing, so the sub-issue's own links are not counted either.
    if (topLevelIssue == null) {
      return;
    }

    // 상위 ISSUE의 링크 처리
    processIssueLinksV2(topLevelIssue, subIssue, classification, result, processedIssues);

    // SUBISSUE 자체의 링크 처리
    processIssueLinksV2(subIssue, subIssue, classification, result, processedIssues);
  }

  /**
   * Process links for a specific issue - V2
   * @param sourceIssue The issue whose linkedIssues we're processing
   * @param targetIssue The issue to add (could be same as sourceIssue or child)
   */
  private void processIssueLinksV2(
      AlmIssueEntity sourceIssue,
      AlmIssueEntity targetIssue,
      IssueClassification classification,
      Map<Long, Map<String, AssigneeIssueCountVO>> result,
      Map<Long, Set<String>> processedIssues) {

    // sourceIssue gives the links; targetIssue gives the recentId and assignee that are counted
    // and deduplicated.
    if (ObjectUtils.isEmpty(sourceIssue.getLinkedIssues())) {
      return;
    }

    for (String linkedIssueId : sourceIssue.getLinkedIssues()) {
      Long targetReqLink = findReqLinkForLinkedIssue(
          linkedIssueId, classification.rightReqIssues, classification.rightSubTaskIssues);

      // Keying the dedup on the target's recentId means parent and sub-issue links to the same
      // requirement produce one LINKEDISSUE count.
      if (targetReqLink != null &&
          tryAddIssue(processedIssues, targetReqLink, targetIssue.getRecentId())) {
        incrementCountV2(result, targetReqLink, targetIssue.getAssignee(), IssueSort.LINKEDISSUE);
      }
    }
  }

  /**
   * Helper class to hold aggregation results for circular packing chart
   */
  private static class CircularPackingAggregation {
    /**
     * Sum of subtask counts over all assignees of one requirement.
     */
    final int totalSubTaskCount;
    /**
     * Sum of linked-issue counts over all assignees of one requirement.
     */
    final int totalLinkedIssueCount;
    /**
     * Derived from workersList in the constructor, so it always equals the list's size.
     */
    final int numOfWorkers;
    /**
     * Non-empty assignee names, one per counted assignee entry and not deduplicated by name.
     */
    final List<String> workersList;

    CircularPackingAggregation(int totalSubTaskCount, int totalLinkedIssueCount, List<String> workersList) {
      this.totalSubTaskCount = totalSubTaskCount;
      this.totalLinkedIssueCount = totalLinkedIssueCount;
      this.workersList = workersList;
      this.numOfWorkers = workersList.size();
    }
  }

  /**
   * Issue classification result holder
   */
  private static class IssueClassification {
    /**
     * Right REQs keyed by recentId: REQ documents of the selected service.
     */
    final Map<String, AlmIssueEntity> rightReqIssues;
    /**
     * Right subtasks keyed by recentId: non-REQs of the selected service with both a pdServiceId
     * and a cReqLink.
     */
    final Map<String, AlmIssueEntity> rightSubTaskIssues;
    /**
     * Everything else keyed by recentId: other services' issues and non-REQs missing a pdServiceId
     * or cReqLink. The created-link steps read from here, and so do the sub-issue parent lookups.
     */
    final Map<String, AlmIssueEntity> linkedIssues;

    IssueClassification(
        Map<String, AlmIssueEntity> rightReqIssues,
        Map<String, AlmIssueEntity> rightSubTaskIssues,
        Map<String, AlmIssueEntity> linkedIssues) {
      this.rightReqIssues = rightReqIssues;
      this.rightSubTaskIssues = rightSubTaskIssues;
      this.linkedIssues = linkedIssues;
    }
  }

}
