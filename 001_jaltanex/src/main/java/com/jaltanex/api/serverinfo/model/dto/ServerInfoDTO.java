/*
 * Carries one server connection record as JSON input and ignores unknown properties; the
 * controller requires connectId, type, userId, passwordOrToken and uri.
 */
package com.jaltanex.api.serverinfo.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerInfoDTO {
    private String connectId;
    private String type;
    private String userId;
    private String passwordOrToken;
    private String uri;
    private Date createdDate;
    private Date updatedDate;
}
