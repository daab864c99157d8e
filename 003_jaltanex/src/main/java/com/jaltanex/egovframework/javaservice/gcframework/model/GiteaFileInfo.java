/*
 * Extends the inherited file info with the sha of the last commit, adding Lombok accessors and
 * constructors.
 */
package com.jaltanex.egovframework.javaservice.gcframework.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class GiteaFileInfo extends GitFileInfo {
	/**
	 * Jackson reads and writes this field under the snake_case key shown.
	 */
	@JsonProperty("last_commit_sha")
    private String lastCommitSha;
}
