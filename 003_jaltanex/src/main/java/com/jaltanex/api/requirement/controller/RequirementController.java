/*
 * Exposes the requirement and issue lookup endpoints under /engine as a thin REST layer. Each
 * handler binds its query parameters or JSON body, hands them straight to the injected
 * RequirementService and wraps whatever that returns in a 200 response. No state is kept beyond
 * the service reference, and no handler catches exceptions, so failures from the service or from
 * the logging lines reach Spring's error handling. Several POST handlers log fields of the request
 * body before delegating, which makes those fields required in practice.
 */
package com.jaltanex.api.requirement.controller;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.requirement.model.dto.RequirementAggrDTO;
import com.jaltanex.api.requirement.model.dto.RequirementDTO;
import com.jaltanex.api.requirement.model.dto.SubtaskAndLinkedIssuesRequestDTO;
import com.jaltanex.api.requirement.model.vo.HierarchicalAlmIssue;
import com.jaltanex.api.requirement.model.vo.ReqProgressVO;
import com.jaltanex.api.requirement.model.vo.RequirementVO;
import com.jaltanex.api.requirement.service.RequirementService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping(value = "/engine")
public class RequirementController {

    /**
     * Field-injected by Spring; it is the only collaborator, and every handler below calls exactly
     * one of its methods.
     */
    @Autowired
    private RequirementService requirementService;

    @PostMapping("/jira/dashboard/req-assignees")
    public ResponseEntity<List<RequirementVO>> 제품_요구사항별_담당자_목록(@RequestBody RequirementAggrDTO requirementAggrDTO) {
        return ResponseEntity.ok(requirementService.제품_요구사항별_담당자_목록(requirementAggrDTO));
    }

    /**
     * Clients must send the query names pdServiceId, pdServiceVersions and cReqLink, since Spring
     * binds by those annotation names and not by the Java parameter names. The version list
     * accepts repeated parameters or a comma-separated value, so pdServiceVersions=3,5 becomes [3,
     * 5].
     */
    @GetMapping("/reqStatus/reqIssues-created-together")
    public ResponseEntity<List<AlmIssueEntity>> 요구사항_묶음_조회(
            @RequestParam("pdServiceId") Long pdServiceLink,
            @RequestParam("pdServiceVersions") List<Long> pdServiceVersionLinks,
            @RequestParam("cReqLink") Long 요구사항_아이디
    ) {
        return ResponseEntity.ok(requirementService.함께_생성된_요구사항_이슈목록(pdServiceLink, pdServiceVersionLinks, 요구사항_아이디));
    }

    /**
     * Unlike the handler above, this one binds the product under pdServiceLink and the versions
     * under pdServiceVersionLinks, so the same query string does not work for both endpoints.
     */
    @GetMapping("/reqStatus/deletedIssueList")
    public ResponseEntity<List<AlmIssueEntity>> deletedIssueList(
            @RequestParam("pdServiceLink") Long pdServiceLink,
            @RequestParam("pdServiceVersionLinks") List<Long> pdServiceVersionLinks) {

        return ResponseEntity.ok(requirementService.deletedIssueList(pdServiceLink, pdServiceVersionLinks));
    }

    /**
     * The wildcard body type passes through whatever the service returns, and a checked exception
     * from the service is declared here rather than handled.
     */
    @PutMapping("/reqStatus/deleteWithdrawal")
    public ResponseEntity<?> 이슈_삭제철회(@RequestBody List<AlmIssueEntity> 삭제_철회대상_목록) throws Exception {
        return ResponseEntity.ok(requirementService.이슈_삭제철회(삭제_철회대상_목록));
    }

    @PostMapping(value = "/req-gantt/resolution")
    public ResponseEntity<List<ReqProgressVO>> 일반_버전필터_해결책유무_검색(@RequestBody RequirementDTO requirementDTO,
                                                                @RequestParam(required = false) String resolution) {
        log.info("[RequirementController :: 일반_버전필터_해결책유무_검색]");
        return ResponseEntity.ok(requirementService.일반_버전필터_해결책유무_검색(requirementDTO, resolution));
    }

    @PostMapping(value = "/reqStatus/issueListByUpdatedDate")
    public ResponseEntity<List<AlmIssueEntity>> issueListByUpdatedDate(@RequestBody RequirementDTO requirementDTO) {
        // Building this log message dereferences pdServiceAndIsReq and its version list, so a body
        // lacking either throws a NullPointerException before the service is reached. The first
        // placeholder receives getIsReq(), not a product id.
        log.info("[RequirementController :: issueListByUpdatedDate] :: pdServiceId => {}, pdServiceVersions => {}", requirementDTO.getPdServiceAndIsReq().getIsReq(), requirementDTO.getPdServiceAndIsReq().getPdServiceVersions().toString());
        return ResponseEntity.ok(requirementService.issueListByUpdatedDate(requirementDTO));
    }

    @PostMapping(value = "/reqStatus/issue-list-by-updated-2nd")
    public ResponseEntity<List<AlmIssueEntity>> issueListByUpdated2ndTab(@RequestBody RequirementDTO requirementDTO) {
        log.info("[RequirementController :: issueListByUpdated2ndTab] :: pdServiceId => {}, pdServiceVersions => {}", requirementDTO.getPdServiceAndIsReq().getIsReq(), requirementDTO.getPdServiceAndIsReq().getPdServiceVersions().toString());
        return ResponseEntity.ok(requirementService.issueListByUpdated2ndTab(requirementDTO));
    }

    @PostMapping(value = "/reqStatus/issue-list-by-updated")
    public ResponseEntity<List<HierarchicalAlmIssue>> issueListByUpdated(@RequestBody RequirementDTO requirementDTO) {
        log.info("[RequirementController :: issueListByUpdated] :: pdServiceId => {}, pdServiceVersions => {}", requirementDTO.getPdServiceAndIsReq().getIsReq(), requirementDTO.getPdServiceAndIsReq().getPdServiceVersions().toString());
        // The path says updated, but the call goes to issueListByAdvancedDiscovery, which returns
        // hierarchical issues instead of the flat lists of the neighbouring endpoints.
        return ResponseEntity.ok(requirementService.issueListByAdvancedDiscovery(requirementDTO));
    }

    @PostMapping(value = "/reqStatus/subtasks-and-linked-issues")
    public ResponseEntity<List<HierarchicalAlmIssue>> issueListBySubtasksAndLinkedIssues(@RequestBody SubtaskAndLinkedIssuesRequestDTO requestDTO) {
        // Both counts are boxed Longs, so values absent from the body print as null here rather
        // than failing.
        log.info("[RequirementController :: issueListBySubtasksAndLinkedIssues] :: subtaskCount : {}, LinkedIssueCount : {}", requestDTO.getSubtaskCount(), requestDTO.getLinkedIssueCount());
        return ResponseEntity.ok(requirementService.subtasksAndLinkedIssues(requestDTO));
    }

    @PostMapping(value = "/reqStatus/issueListByOverallUpdatedDate")
    public ResponseEntity<List<AlmIssueEntity>> issueListByOverallUpdatedDate(@RequestBody RequirementDTO requirementDTO) {
        log.info("[RequirementController :: issueListByOverallUpdatedDate] :: pdServiceId => {}, pdServiceVersions => {}", requirementDTO.getPdServiceAndIsReq().getIsReq(), requirementDTO.getPdServiceAndIsReq().getPdServiceVersions().toString());
        return ResponseEntity.ok(requirementService.issueListByOverallUpdatedDate(requirementDTO));
    }

    @PostMapping(value = "/reqStatus/issue-list-by-pd")
    public ResponseEntity<List<AlmIssueEntity>> issueListByPd(@RequestBody RequirementDTO requirementDTO) {
        List<AlmIssueEntity> allListByRequirementDTO = requirementService.getAllListByRequirementDTO(requirementDTO);
        // Only the size is logged, not the issues themselves.
        log.info("allListByRequirementDTO returnList size => {}", allListByRequirementDTO.size());

        return ResponseEntity.ok(allListByRequirementDTO);
    }
}
