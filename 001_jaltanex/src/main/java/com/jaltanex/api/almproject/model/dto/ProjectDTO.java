/*
 * Mutable project record with fields self, id, key and name; Jackson leaves null fields out when
 * it writes this object as JSON.
 */
package com.jaltanex.api.almproject.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProjectDTO {
    private String self;
    private String id;
    private String key;
    private String name;
}
