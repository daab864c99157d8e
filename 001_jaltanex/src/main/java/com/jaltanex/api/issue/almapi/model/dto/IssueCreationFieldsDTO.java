package com.jaltanex.api.issue.almapi.model.dto;

import com.jaltanex.api.almproject.model.dto.ProjectDTO;
import com.jaltanex.api.issue.priority.model.IssuePriorityDTO;
import com.jaltanex.api.issue.resolution.model.IssueResolutionData;
import com.jaltanex.api.issue.status.model.dto.IssueStatusDTO;
import com.jaltanex.api.issue.type.model.dto.IssueTypeDTO;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 이슈 생성 필드 DTO
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IssueCreationFieldsDTO {

    /**
     * 프로젝트 정보
     */
    private ProjectDTO project;

    /**
     * 이슈 타입 정보
     */
    private IssueTypeDTO issuetype;

    /**
     * 이슈 제목
     */
    private String summary;

    /**
     * 이슈 설명
     */
    private String description;

    /**
     * 보고자 정보
     */
    private UserData reporter;

    /**
     * 담당자 정보
     */
    private UserData assignee;

    /**
     * 레이블 (문자열 배열)
     */
    private List<String> labels;

    /**
     * 우선순위 정보
     */
    private IssuePriorityDTO priority;

    /**
     * 이슈 상태 정보
     */
    private IssueStatusDTO status;

    /**
     * 해결 정보
     */
    private IssueResolutionData resolution;

    /**
     * 시작 날짜
     */
    private Date startDate;

    /**
     * 만료 날짜
     */
    private Date dueDate;

}
