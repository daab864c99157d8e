/*
 * Declares the requirement-issue queries that the controller delegates to, and implementations
 * supply all the behaviour. Most methods take a request DTO or separate product and version ids
 * and return issue entities or view objects. The last three take a prebuilt SimpleQuery or
 * TimeAggrDTO criteria instead.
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

    List<RequirementVO> 제품_요구사항별_담당자_목록(RequirementAggrDTO requirementAggrDTO);
    /**
     * requirementId identifies the requirement whose issues created together are returned, within
     * the given product and versions.
     */
    List<AlmIssueEntity> 함께_생성된_요구사항_이슈목록(Long pdServiceLink, List<Long> pdServiceVersionLinks, Long requirementId);

    List<AlmIssueEntity> deletedIssueList (Long pdServiceLink, List<Long> pdServiceVersionLinks);
    /**
     * Returns an int, which the controller sends back unchanged, and may throw any checked
     * Exception, so every caller must declare or handle it.
     */
    int 이슈_삭제철회(List<AlmIssueEntity> issueList) throws Exception;

    List<ReqProgressVO> 일반_버전필터_해결책유무_검색(RequirementDTO requirementDTO, String resolution);

    List<HierarchicalAlmIssue> issueListByAdvancedDiscovery(RequirementDTO requirementDTO);
    List<AlmIssueEntity> issueListByUpdated2ndTab(RequirementDTO requirementDTO);
    List<AlmIssueEntity> issueListByOverallUpdatedDate(RequirementDTO requirementDTO);
    List<HierarchicalAlmIssue> subtasksAndLinkedIssues(SubtaskAndLinkedIssuesRequestDTO requestDTO);

    List<AlmIssueEntity> getAllListByRequirementDTO(RequirementDTO requirementDTO);

    /**
     * Runs a SimpleQuery over SearchDocDTO that the caller has already built, instead of building
     * one from a request DTO.
     */
    List<AlmIssueEntity> getIssuesByRequirementDTO(SimpleQuery<SearchDocDTO> searchDocDTOSimpleQuery);

    /**
     * This overload also narrows the query by start and end date strings and by a version search
     * string.
     */
    List<AlmIssueEntity> getIssuesByRequirementDTO(SimpleQuery<SearchDocDTO> simpleQuery, String startDateMillis, String endDateMillis, String versionSearchString);

    List<AlmIssueEntity> getRelationIssuesByRequirementDTO(TimeAggrDTO timeAggrDTO);
}
