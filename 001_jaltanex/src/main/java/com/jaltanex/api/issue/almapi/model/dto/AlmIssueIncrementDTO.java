/*
 * Groups a server id, a project key and start and end dates held as strings. It is built through
 * its builder or all-args constructor and has no no-arg constructor.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Builder
@AllArgsConstructor
public class AlmIssueIncrementDTO {

    @Getter
    @Setter
    private String serverId;
    @Getter
    @Setter
    private String projectKey;
    @Getter
    @Setter
    private String startDate;
    @Getter
    @Setter
    private String endDate;

}
