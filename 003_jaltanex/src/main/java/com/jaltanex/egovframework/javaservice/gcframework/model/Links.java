/*
 * Holds three link strings as a plain Lombok bean.
 */
package com.jaltanex.egovframework.javaservice.gcframework.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Links {

	/**
	 * The all-args constructor takes these in declaration order: self, git, html.
	 */
	private String self;
	private String git;
	private String html;
}
