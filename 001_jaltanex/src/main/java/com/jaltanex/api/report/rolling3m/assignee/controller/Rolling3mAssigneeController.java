/*
 * Exposes a POST endpoint at /assignees/rolling3m that takes a product/service id and a version
 * list in the JSON body and returns the assignees found for them. The request is checked first.
 * Only a non-null id with a non-empty version list is passed to AssigneeService. Otherwise a
 * warning is logged and an empty 400 response is sent back.
 */
package com.jaltanex.api.report.rolling3m.assignee.controller;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.assignee.model.vo.AssigneeInfo;
import com.jaltanex.api.report.rolling3m.assignee.service.AssigneeService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequiredArgsConstructor
@RequestMapping("/assignees/rolling3m")
public class Rolling3mAssigneeController {
    private final AssigneeService assigneeService;

    @PostMapping
    public ResponseEntity<List<AssigneeInfo>> rolling3mAssigneeList(@RequestBody Rolling3mDTO rolling3mDTO) {
        // The check runs before any search, so the service is only called with a request scoped to
        // a product and at least one version.
        if (isValidRequest(rolling3mDTO)) {
            List<AssigneeInfo> assigneeList = assigneeService.selectRolling3mAssigneeList(rolling3mDTO);

            return ResponseEntity.ok(assigneeList);
        }
        log.warn("Rolling3mReportController :: selectRolling3mAssigneeList | 제품/서비스 아이디 또는 버전 정보가 없습니다.");
        // No body is attached, so the client sees only the 400 status, while the detail stays in
        // the log.
        return ResponseEntity.badRequest().build();
    }

    // A product/service id and at least one version are required
    private boolean isValidRequest(Rolling3mDTO rolling3mDTO) {
        // The commons-lang3 ObjectUtils.isEmpty treats both a null version list and an empty one
        // as missing.
        return rolling3mDTO.getPdServiceId() != null && !ObjectUtils.isEmpty(rolling3mDTO.getPdServiceVersions());
    }
}
