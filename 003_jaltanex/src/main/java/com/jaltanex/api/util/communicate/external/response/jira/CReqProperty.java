/*
 * Mutable holder of three link-and-name pairs, for priority, difficulty and state, with getters
 * and setters. It is filled field by field after the no-argument constructor, from six explicit
 * values, or by copying the matching six fields of a ReqStatusEntity.
 */
package com.jaltanex.api.util.communicate.external.response.jira;

import com.jaltanex.api.requirement.reqstatus.model.ReqStatusEntity;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CReqProperty {
    private Long cReqPriorityLink;
    private String cReqPriorityName;
    private Long cReqDifficultyLink;
    private String cReqDifficultyName;
    private Long cReqStateLink;
    private String cReqStateName;

    /**
     * Arguments follow the constructor's order, each Long link right before its String name;
     * swapping two whole pairs still compiles, so order matters.
     */
    public static CReqProperty of(Long cReqPriorityLink, String cReqPriorityName,
                                  Long cReqDifficultyLink, String cReqDifficultyName,
                                  Long cReqStateLink, String cReqStateName)
    {
        return new CReqProperty(cReqPriorityLink, cReqPriorityName, cReqDifficultyLink, cReqDifficultyName, cReqStateLink, cReqStateName);
    }

    /**
     * Calls the entity's six getters in the pair order the constructor expects; a null entity
     * throws NullPointerException. Later changes to the entity's fields do not reach this object.
     */
    public static CReqProperty of(ReqStatusEntity reqStatusEntity)
    {
        return new CReqProperty(reqStatusEntity.getC_req_priority_link(), reqStatusEntity.getC_req_priority_name(),
                reqStatusEntity.getC_req_difficulty_link(), reqStatusEntity.getC_req_difficulty_name(),
                reqStatusEntity.getC_req_state_link(), reqStatusEntity.getC_req_state_name());
    }

    public CReqProperty(Long cReqPriorityLink, String cReqPriorityName,
                        Long cReqDifficultyLink, String cReqDifficultyName,
                        Long cReqStateLink, String cReqStateName) {
        this.cReqPriorityLink = cReqPriorityLink;
        this.cReqPriorityName = cReqPriorityName;
        this.cReqDifficultyLink = cReqDifficultyLink;
        this.cReqDifficultyName = cReqDifficultyName;
        this.cReqStateLink = cReqStateLink;
        this.cReqStateName = cReqStateName;
    }
}
