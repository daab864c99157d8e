package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.almproject.model.dto.ProjectDTO;
import com.jaltanex.api.issue.almapi.model.dto.ParentDTO;
import com.jaltanex.api.issue.almapi.model.dto.UserData;
import com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec.SubTask;
import com.jaltanex.api.issue.priority.model.IssuePriorityDTO;
import com.jaltanex.api.issue.resolution.model.IssueResolutionData;
import com.jaltanex.api.issue.status.model.dto.IssueStatusDTO;
import com.jaltanex.api.issue.type.model.dto.IssueTypeDTO;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@Setter
@ToString
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class IssueFieldData {
    /**
     * Under Jackson defaults, field names are the JSON property names, so renaming one changes the
     * mapped key. Null fields are left out on output.
     */
    private ProjectDTO project; //프로젝트
    private IssueTypeDTO issuetype; //issue 타입
    private ParentDTO parent; //부모 (에픽: epic, 하위작업: Parent)
    private UserData creator;  //생성자
    private UserData reporter; // 보고자(Reporter)
    private UserData assignee; //담당자
    private List<String> labels; //레이블
    private IssuePriorityDTO priority; // 우선순위
    private IssueStatusDTO status; //issue 상태
    private IssueResolutionData resolution; //해결 여부: null 이 아니면 해결로 간주
    private String resolutiondate; //해결됨(해결 여부가 null 이 아님)되었을때 해결된 일자
    private String created; // 생성된 일자
    private String updated; // 마지막 업데이드된 일자
    private List<IssueWorkLogData> worklogs; //작업 로그: array
    private Integer timespent; //작업시간: 초
    private String summary; //제목
    private List<IssueLink> issuelinks; //이슈 간 연결: null 이면 없음
    private List<SubTask> subtasks; //하위이슈: null 이면 없음

    /**
     * Jackson also treats this getter as an almProjectKey property, so serializing can log this
     * warning. Returns null when project or its key is absent.
     */
    public String getAlmProjectKey() {
        String projectKey = this.project != null ? this.project.getKey(): null;
        if(projectKey == null) {
            log.warn(" [ getAlmProjectKey ] :: 유효한 값이 없습니다 :: projectKey={}", projectKey);
            return null;
        }
        return projectKey;
    }

    /**
     * Returns null when issuetype or its id is absent. Jackson also reads this as almIssueTypeId.
     */
    public String getAlmIssueTypeId(){
        String issueTypeId = this.issuetype != null? this.issuetype.getId(): null;
        if(issueTypeId == null) {
            log.warn(" [ getAlmIssueTypeId ] :: 유효한 값이 없습니다 :: issueTypeId={}", issueTypeId);
            return null;
        }
        return issueTypeId;
    }

    /**
     * Returns null when status or its id is absent. Jackson also reads this as almStatusId.
     */
    public String getAlmStatusId(){
        String statusId = this.status != null ? this.status.getId(): null;
        if(statusId == null) {
            log.warn(" [ getAlmStatusId ] :: 유효한 값이 없습니다 :: statusId={}", statusId);
            return null;
        }
        return statusId;
    }
}
