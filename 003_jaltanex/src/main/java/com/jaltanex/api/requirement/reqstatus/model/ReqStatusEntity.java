package com.jaltanex.api.requirement.reqstatus.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Requirement status row: the priority, difficulty and state a requirement carries, each as a
 * link (node id) and its name.
 */
@Getter
@Setter
@NoArgsConstructor
public class ReqStatusEntity {
    private Long c_req_priority_link;
    private String c_req_priority_name;
    private Long c_req_difficulty_link;
    private String c_req_difficulty_name;
    private Long c_req_state_link;
    private String c_req_state_name;
}
