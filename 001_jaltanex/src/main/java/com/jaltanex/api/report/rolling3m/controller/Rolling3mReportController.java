/*
 * Exposes two POST endpoints under /report/rolling3m that check the JSON body and pass it to
 * Rolling3mReportService, returning the service's result as 200 OK. Both answer 400 with an empty
 * body, after logging a warning, when the product/service id is null or the version collection is
 * empty. The assignee endpoint also requires a non-empty assigneeId. The only state is the
 * injected service.
 */
package com.jaltanex.api.report.rolling3m.controller;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.Rolling3mAssigneeReportVO;
import com.jaltanex.api.report.rolling3m.model.vo.Rolling3mReportVO;
import com.jaltanex.api.report.rolling3m.service.Rolling3mReportService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/report/rolling3m")
@RequiredArgsConstructor
public class Rolling3mReportController {

    /**
     * Set through the Lombok-generated constructor for final fields; both endpoints delegate to
     * it.
     */
    private final Rolling3mReportService rolling3mReportService;

    @PostMapping("/assignee")
    public ResponseEntity<Rolling3mAssigneeReportVO> rolling3mReportByAssignee(@RequestBody Rolling3mDTO rolling3mDTO) {

        // ObjectUtils.isEmpty treats null and an empty collection alike, so a missing or empty
        // version list both return 400 before the service is called.
        if (rolling3mDTO.getPdServiceId() == null || ObjectUtils.isEmpty((rolling3mDTO.getPdServiceVersions()))) {
            log.warn("Rolling3mReportController :: rolling3mReportByAssignee | 제품/서비스 아이디 또는 버전 정보가 없습니다.");
            return ResponseEntity.badRequest().build();
        }

        // StringUtils.isEmpty is true only for null and ""; an id made of spaces passes this
        // check.
        if (StringUtils.isEmpty(rolling3mDTO.getAssigneeId())) {
            log.warn("Rolling3mReportController :: rolling3mReportByAssignee | 담당자의 accountId가 없습니다.");
            return ResponseEntity.badRequest().build();
        }

        return ResponseEntity.ok(rolling3mReportService.rolling3mReportByAssignee(rolling3mDTO));
    }

    @PostMapping
    public ResponseEntity<Rolling3mReportVO> rolling3mReport(@RequestBody Rolling3mDTO rolling3mDTO) {

        // Same check as the assignee endpoint; no assigneeId is required here.
        if (rolling3mDTO.getPdServiceId() == null || ObjectUtils.isEmpty((rolling3mDTO.getPdServiceVersions()))) {
            log.warn("Rolling3mReportController :: rolling3mReportByAssignee | 제품/서비스 아이디 또는 버전 정보가 없습니다.");
            return ResponseEntity.badRequest().build();
        }

        return ResponseEntity.ok(rolling3mReportService.rolling3mReport(rolling3mDTO));
    }
}
