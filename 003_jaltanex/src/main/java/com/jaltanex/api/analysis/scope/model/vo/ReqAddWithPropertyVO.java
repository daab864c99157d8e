/*
 * Groups a requirement's id, title and version names with its priority, difficulty and state names
 * and two issue counts, read through Lombok getters.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ReqAddWithPropertyVO {
    Long pdServiceId;
    /**
     * Long here, while PdServiceVersionsAndReqVO keeps reqId as a String.
     */
    Long reqId;
    String versionNames;
    String reqTitle;

    String priorityName;
    String difficultyName;
    String stateName;


    //연관 이슈
    Long reqIssueCount;
    //비연관 이슈
    Long notReqIssueCount;
}
