/*
 * An id and title pair, the element type of ResourceWithVersionIdNamesDTO's list.
 */
package com.jaltanex.api.dashboard.model.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class VersionIdNameDTO {
    private String c_id;
    private String c_title;
}
