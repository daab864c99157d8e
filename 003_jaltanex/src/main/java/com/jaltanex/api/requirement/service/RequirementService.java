/*
 * Declares the requirement queries as three groups: requirement lookups, discovery searches and
 * queries for the requirement definition document. Results come back as flat ALM issue entity
 * lists, HierarchicalAlmIssue trees, RequirementVO rows or ReqProgressVO counts.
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
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SearchDocDTO;

import java.util.List;

public interface RequirementService {
    /* ---------------------------요구사항------------------------------------------ */

    public List<RequirementVO> 제품_요구사항별_담당자_목록(RequirementAggrDTO dto);
    /**
     * Takes a single project id and status id, along with a list of requirement link ids.
     */
    public List<AlmIssueEntity> 함께_생성된_요구사항_이슈목록(Long projectId, List<Long> reqLinkIds, Long statusId);
    List<AlmIssueEntity> deletedIssueList(Long projectId, List<Long> reqLinkIds);
    /**
     * Returns an int and declares throws Exception, so every caller must catch or rethrow
     * Exception.
     */
    int 이슈_삭제철회(List<AlmIssueEntity> deletedIssueList) throws Exception;
    /**
     * Besides the requirement DTO, takes the ALM type as a plain string.
     */
    List<ReqProgressVO> 일반_버전필터_해결책유무_검색(RequirementDTO requirementDTO, String almType);

    /* ----------------------탐색------------------------------------------------------------ */
    List<HierarchicalAlmIssue> issueListByAdvancedDiscovery(RequirementDTO dto);
    List<AlmIssueEntity> issueListByUpdatedDate(RequirementDTO dto);
    List<AlmIssueEntity> issueListByUpdated2ndTab(RequirementDTO dto);
    List<AlmIssueEntity> issueListByOverallUpdatedDate(RequirementDTO dto);
    /**
     * Returns HierarchicalAlmIssue nodes rather than flat entities, so each result can carry
     * children.
     */
    List<HierarchicalAlmIssue> subtasksAndLinkedIssues(SubtaskAndLinkedIssuesRequestDTO param);

    /* 요구사항 정의서 전용 */
    List<AlmIssueEntity> getAllListByRequirementDTO(RequirementDTO requirementDTO);
    List<AlmIssueEntity> getIssuesByRequirementDTO(SimpleQuery<SearchDocDTO> query);
    /**
     * Overload of the query form that adds start date, end date and search text, all as strings.
     */
    List<AlmIssueEntity> getIssuesByRequirementDTO(SimpleQuery<SearchDocDTO> query, String startDate, String endDate, String searchString);
    List<AlmIssueEntity> getRelationIssuesByRequirementDTO(TimeAggrDTO dto);
}
