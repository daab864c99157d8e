/*
 * Per-assignee record of time differences and estimated costs. It is created through the Lombok
 * builder or public constructor, then partly updated through hand-written setters for the account,
 * linked reqs and the four differences.
 */
package com.jaltanex.api.analysis.cost.model.vo;

import com.jaltanex.api.analysis.resource.model.vo.UniqueAssigneeVO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor()
public class AssigneeTimeDiffDataVO {
    private String accountId; // assignee 의 accountId
    private String assigneeName;
    private String emailAddress;
    /**
     * Salary and both cost estimates are strings with no setters, so only the builder or the
     * constructor can fill them.
     */
    private String salary;
    private String estimatedCostForDaysPeriod;
    private String estimatedCostForMillisPeriod;
    /**
     * The setter stores the given list reference itself, so later changes to that list show
     * through this field.
     */
    private List<String> reqLinkList;
    /**
     * Differences come in days and milliseconds, split into req and notReq pairs.
     */
    private Long reqDaysDiff;
    private Long reqMillisDiff;
    private Long notReqDaysDiff;
    private Long notReqMillisDiff;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setReqLinkList(List<String> reqLinkList) {
        this.reqLinkList = reqLinkList;
    }

    public void setReqMillisDiff(Long reqMillisDiff) {
        this.reqMillisDiff = reqMillisDiff;
    }

    public void setNotReqDaysDiff(Long notReqDaysDiff) {
        this.notReqDaysDiff = notReqDaysDiff;
    }

    public void setNotReqMillisDiff(Long notReqMillisDiff) {
        this.notReqMillisDiff = notReqMillisDiff;
    }

    public void setReqDaysDiff(Long reqDaysDiff) {
        this.reqDaysDiff = reqDaysDiff;
    }

    /**
     * Copies only name and email from the given UniqueAssigneeVO, leaving accountId untouched; a
     * null argument throws NullPointerException.
     */
    public void setAssigneeInfo(UniqueAssigneeVO assigneeInfo) {
        this.assigneeName = assigneeInfo.getName();
        this.emailAddress = assigneeInfo.getEmailAddress();
    }
}
