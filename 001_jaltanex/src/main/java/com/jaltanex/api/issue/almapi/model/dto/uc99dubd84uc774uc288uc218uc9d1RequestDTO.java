/*
 * Request listing server and project pairs with start and end dates; each ServerProjectInfo pairs
 * one server id with one project key.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class uc99dubd84uc774uc288uc218uc9d1RequestDTO {
	
    private List<ServerProjectInfo> serverProjectInfos;
    /**
     * Both dates are plain strings, unparsed and unchecked here.
     */
    private String startDate;
    private String endDate;

    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ServerProjectInfo {
        private String serverId;
        private String projectKey;
    }
}
