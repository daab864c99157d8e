/*
 * Serializable, getter-only carrier of a server id, a project key or id, an issue type id and a
 * list of IssueStatusDTO, set once through the builder-backed constructor.
 */
package com.jaltanex.api.util.communicate.external.request.redis;

import lombok.Builder;
import lombok.Getter;

import java.io.Serializable;
import java.util.List;

@Getter
public class AlmDataRequestDTO implements Serializable {
    private String serverId;
    private String projectKeyOrId;
    private String issueTypeId;
    private List<IssueStatusDTO> issueStatusDTOs;

    /**
     * The constructor is package-private, so other packages create instances through the public
     * Lombok builder; the list reference is stored as passed, not copied.
     */
    @Builder
    AlmDataRequestDTO(final String serverId,
                      final String projectKeyOrId,
                      final String issueTypeId,
                      final List<IssueStatusDTO> issueStatusDTOs)
    {
        this.serverId=serverId;
        this.projectKeyOrId=projectKeyOrId;
        this.issueTypeId=issueTypeId;
        this.issueStatusDTOs=issueStatusDTOs;
    }
}
