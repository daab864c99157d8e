/*
 * Exposes requirement-status HTTP endpoints under /engine. Each handler binds a JSON body or query
 * parameters, passes them to one RequirementService method and wraps the result in a 200 response.
 * The controller keeps no state besides the injected service, so results and failures come
 * straight from the service. Handlers that log before delegating read nested fields of the request
 * body, so those fields must be present.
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
@RequestMapping("/engine")
public class RequirementController {
    /**
     * Spring injects this field, and every handler delegates to this one instance; the controller
     * adds only binding and logging.
     */
    @Autowired
    private RequirementService requirementService;

    /**
     * Takes the aggregation criteria as a JSON body and returns the service's RequirementVO list
     * unchanged.
     */
    @PostMapping(value = "/jira/dashboard/req-assignees")
    public ResponseEntity<List<RequirementVO>> 제품_요구사항별_담당자_목록(
        @RequestBody RequirementAggrDTO requirementAggrDTO
    ) {
        return ResponseEntity.ok(requirementService.제품_요구사항별_담당자_목록(requirementAggrDTO));
    }

    /**
     * The query parameter names differ from the Java names: pdServiceId binds to pdServiceLink,
     * pdServiceVersions to pdServiceVersionLinks and cReqLink to the requirement id. All three are
     * required, so a missing one fails binding with a 400 before the service runs.
     */
    @GetMapping("/reqStatus/reqIssues-created-together")
    public ResponseEntity<List<AlmIssueEntity>> 요구사항_묶음_조회(
        @RequestParam(value = "pdServiceId") Long pdServiceLink,
        @RequestParam(value = "pdServiceVersions") List<Long> pdServiceVersionLinks,
        @RequestParam(value = "cReqLink") Long 요구사항_아이디
    ) {
        return ResponseEntity.ok(requirementService.함께_생성된_요구사항_이슈목록(pdServiceLink, pdServiceVersionLinks, 요구사항_아이디));
    }

    /**
     * Both parameters are required, and the version list binds from repeated or comma-separated
     * values.
     */
    @GetMapping("/reqStatus/deletedIssueList")
    public ResponseEntity<List<AlmIssueEntity>> deletedIssueList (
        @RequestParam(value = "pdServiceLink") Long pdServiceLink,
        @RequestParam(value = "pdServiceVersionLinks") List<Long> pdServiceVersionLinks
    ) {
        return ResponseEntity.ok(requirementService.deletedIssueList(pdServiceLink, pdServiceVersionLinks));
    }

    /**
     * Takes the issues to restore as a JSON array, and any exception from the service goes on to
     * Spring's error handling.
     */
    @PutMapping("/reqStatus/deleteWithdrawal")
    public ResponseEntity<?> 이슈_삭제철회(
        @RequestBody List<AlmIssueEntity> 삭제_철회대상_목록
    ) throws Exception {
        // The service returns an int, which is boxed and sent back as the response body.
        return ResponseEntity.ok(requirementService.이슈_삭제철회(삭제_철회대상_목록));
    }

    /**
     * 제품관리 - 일정 - 일반_검색일때, 버전 필터에서 해결책 유무 확인
     */
    @PostMapping("/req-gantt/resolution")
    public ResponseEntity<List<ReqProgressVO>> 일반_버전필터_해결책유무_검색(
        @RequestBody RequirementDTO requirementDTO,
        @RequestParam(required = false) String resolution
    ) {
        log.info("[RequirementController :: 일반_버전필터_해결책유무_검색]");
        // resolution is optional and reaches the service as null when the request leaves it out.
        return ResponseEntity.ok(requirementService.일반_버전필터_해결책유무_검색(requirementDTO, resolution));
    }

    /**
     * 요구사항 현황 - 현재 상태
     */

    @PostMapping("/reqStatus/issue-list-by-updated-2nd")
    public ResponseEntity<List<AlmIssueEntity>> issueListByUpdated2ndTab(@RequestBody RequirementDTO requirementDTO) {
        // Logging calls getPdServiceAndIsReq() and toString() on its version list, so a body
        // without them throws NullPointerException before the service runs.
        log.info("[RequirementController :: issueListByUpdated2ndTab] :: pdServiceId => {}, pdServiceVersions => {}", requirementDTO.getPdServiceAndIsReq().getIsReq(), requirementDTO.getPdServiceAndIsReq().getPdServiceVersions().toString());
        return ResponseEntity.ok(requirementService.issueListByUpdated2ndTab(requirementDTO));
    }


    /**
     * 요구사항 현황 - 현재상태(고급검색)
     */

    @PostMapping("/reqStatus/issue-list-by-updated")
    public ResponseEntity<List<HierarchicalAlmIssue>> issueListByUpdated(@RequestBody RequirementDTO requirementDTO) {
        // The route name says updated, but this calls the advanced-discovery query and returns
        // hierarchical issues rather than flat entities.
        log.info("[RequirementController :: issueListByUpdated] :: pdServiceId => {}, pdServiceVersions => {}", requirementDTO.getPdServiceAndIsReq().getIsReq(), requirementDTO.getPdServiceAndIsReq().getPdServiceVersions().toString());
        return ResponseEntity.ok(requirementService.issueListByAdvancedDiscovery(requirementDTO));
    }


    /**
     * 요구사항 현황 - 현재 상태(하위작업 수 , 링크 연결수 필터링)
     */
    @PostMapping("/reqStatus/subtasks-and-linked-issues")
    public ResponseEntity<List<HierarchicalAlmIssue>> issueListBySubtasksAndLinkedIssues(@RequestBody SubtaskAndLinkedIssuesRequestDTO requestDTO) {
        // Logs the subtask and linked-issue count filters from the request before delegating.
        log.info("[RequirementController :: issueListBySubtasksAndLinkedIssues] :: subtaskCount : {}, LinkedIssueCount : {}", requestDTO.getSubtaskCount(), requestDTO.getLinkedIssueCount());
        return ResponseEntity.ok(requirementService.subtasksAndLinkedIssues(requestDTO));
    }



    /**
     * 요구사항 현황 - 현재 상태(마지막 수정일)
     */
    @PostMapping("/reqStatus/issueListByOverallUpdatedDate")
    public ResponseEntity<List<AlmIssueEntity>> issueListByOverallUpdatedDate(@RequestBody RequirementDTO requirementDTO) {
        // Reads the same nested fields as the other logging handlers, so the body must carry
        // pdServiceAndIsReq with its versions.
        log.info("[RequirementController :: issueListByOverallUpdatedDate] :: pdServiceId => {}, pdServiceVersions => {}", requirementDTO.getPdServiceAndIsReq().getIsReq(), requirementDTO.getPdServiceAndIsReq().getPdServiceVersions().toString());
        return ResponseEntity.ok(requirementService.issueListByOverallUpdatedDate(requirementDTO));
    }

    /**
     * 요구사항 현황 - 현재 상태
     */
    @PostMapping("/reqStatus/issue-list-by-pd")
    public ResponseEntity<List<AlmIssueEntity>> issueListByPd(@RequestBody RequirementDTO requirementDTO) {
        // Keeps the result in a local so its size can be logged, and the size() call needs a
        // non-null list from the service.
        List<AlmIssueEntity> allListByRequirementDTO = requirementService.getAllListByRequirementDTO(requirementDTO);
        log.info("allListByRequirementDTO returnList size => {}", allListByRequirementDTO.size());
        return ResponseEntity.ok(allListByRequirementDTO);
    }

}
