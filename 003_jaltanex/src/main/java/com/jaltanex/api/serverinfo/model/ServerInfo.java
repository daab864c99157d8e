/*
 * Mutable record of a server connection: its id, type, user, credential, URI and timestamps.
 */
package com.jaltanex.api.serverinfo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Unknown JSON properties are ignored, so extra input fields don't make Jackson deserialization
 * fail.
 */
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerInfo {
	private String connectId;
	private String type;
	private String userId;
	private String passwordOrToken;
	private String uri;

	private Date createdDate;
	private Date updatedDate;

}
