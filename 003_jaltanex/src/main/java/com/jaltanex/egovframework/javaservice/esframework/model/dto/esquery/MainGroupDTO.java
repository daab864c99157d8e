/*
 * Carries the main grouping field, its optional bucket name, sort direction and a list of
 * sub-group fields, on top of the shared search settings.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class MainGroupDTO extends SearchDocDTO {
    private List<SubGroupFieldDTO> subGroupFieldDTOS = new ArrayList<>();

    private String mainField;
    private String mainFieldAlias;
    private boolean isContentView;
    private boolean isAscending;
}
