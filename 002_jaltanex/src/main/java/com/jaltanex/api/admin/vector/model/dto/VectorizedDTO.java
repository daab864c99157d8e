/*
 * Request body naming a file to vectorise: a name, a path that the services resolve against the
 * base directory, and a FieldRole for each field key.
 */
package com.jaltanex.api.admin.vector.model.dto;

import com.jaltanex.api.admin.document.classifier.enums.FieldRole;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VectorizedDTO {
	private String name;
	private String path;
	private Map<String, FieldRole> fieldRoles;
}
