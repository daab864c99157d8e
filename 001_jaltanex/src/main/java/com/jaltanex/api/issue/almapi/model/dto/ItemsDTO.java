/*
 * Mutable holder pairing a field name with its from and to strings.
 */
package com.jaltanex.api.issue.almapi.model.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class ItemsDTO {
	String field;
	String fromString;
	String toString;
}
