/*
 * Builder-made assignee tally that also keeps a list of link strings, with a count that
 * addReqCount raises in place.
 */
package com.jaltanex.api.dashboard.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 참조할 링크들 리스트도 같이 반환합니다.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class TopNReqAssigneeReqLinkVO {
    private String accountId;
    private String name;
    private String emailAddress;
    private String nameWithEmailId;
    private Long reqCount;
    private List<String> reqLinks;

    /**
     * Unboxes both values, so a null current count or argument throws a NullPointerException; a
     * count of 3 plus 2 becomes 5.
     */
    public void addReqCount(Long reqCount){
        this.reqCount = this.reqCount + reqCount;
    }
}
