/*
 * Builder-made assignee tally whose display label is formed from the name and the username taken
 * from the email, and whose count addReqCount raises in place.
 */
package com.jaltanex.api.dashboard.model.vo;

import com.jaltanex.api.util.ParseUtil;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 기본 요구사항 담당자 집계 VO
 */

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class TopNReqAssigneeVO {
    private String accountId;
    private String name;
    private String emailAddress;
    private String nameWithEmailId;
    private Long reqCount;

    /**
     * A null email leaves the label as the bare name; otherwise, for name X and extracted username
     * y, the label becomes X(y).
     */
    public void setNameWithUserName(String name, String emailAddress) {
        if(emailAddress == null){
            this.nameWithEmailId = name;
        }else{
            this.nameWithEmailId = name + "(" + ParseUtil.extractUsernameFromEmail(emailAddress) + ")";
            ParseUtil.extractUsernameFromEmail(emailAddress);
        }
    }

    /**
     * The sum unboxes both values, so a null reqCount or argument throws a NullPointerException.
     */
    public void addReqCount(Long reqCount) {
        this.reqCount = this.reqCount + reqCount;
    }
}
