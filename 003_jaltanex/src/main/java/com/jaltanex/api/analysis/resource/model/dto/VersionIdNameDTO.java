/*
 * Mutable version id and title pair, both held as strings.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class VersionIdNameDTO {
    private String c_id;
    private String c_title;

    /**
     * Explicit two-argument constructor taking the id first, then the title.
     */
    public VersionIdNameDTO(String c_id, String c_title) {
        this.c_id = c_id;
        this.c_title = c_title;
    }
}
