/*
 * Same grouping settings as MainGroupDTO, but with a single SubGroupFieldDTO in place of a list,
 * on top of the shared search settings.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SingleValueGroupDTO extends SearchDocDTO {
	
	private SubGroupFieldDTO subGroupFieldDTO;
	
	private String mainField;
	
	private String mainFieldAlias;
	
	private boolean isContentView;
	
	private boolean isAscending;
}
