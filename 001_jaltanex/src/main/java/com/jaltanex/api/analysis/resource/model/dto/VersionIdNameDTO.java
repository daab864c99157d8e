/*
 * Pairs c_id and c_title strings; Lombok derives accessors named getC_id, getC_title and matching
 * setters.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class VersionIdNameDTO {
/******************
 *  필드
 ******************/
    private String c_id;
    private String c_title;
}
