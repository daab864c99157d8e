/*
 * Serializable, getter-only issue status of id, name and armsStateMappingId; AlmDataRequestDTO
 * carries a list of these. The no-argument constructor leaves every field null.
 */
package com.jaltanex.api.util.communicate.external.request.redis;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Getter
@NoArgsConstructor
public class IssueStatusDTO implements Serializable {
    private String id;
    private String name;
    private String armsStateMappingId;

    @Builder
    public IssueStatusDTO(final String id,
                          final String name,
                          final String armsStateMappingId)
    {
        this.id=id;
        this.name=name;
        this.armsStateMappingId=armsStateMappingId;
    }
}
