package com.jaltanex.api.mapping.dto;

import com.jaltanex.api.mapping.domain.AlmIssueStatus;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An item of AlmServerRequestDTO.issueStatusDTOs. The controller replaces the id with the
 * composite key before toEntity.
 */
@Getter
@Setter
@NoArgsConstructor
public class AlmIssueStatusDTO {
    private String id;
    private String name;
    private String armsStateMappingId;

    public AlmIssueStatus toEntity() {
        return AlmIssueStatus.builder().id(id).name(name).armsStateMappingId(armsStateMappingId).build();
    }
}
