/*
 * Value object for a server connection record (connectId, type, user id, password or token, URI,
 * creation and update dates), built with the Lombok builder. Two static factories copy a
 * ServerInfoEntity into it, differing only in whether the credential fields are carried over.
 * Jackson skips unknown JSON properties when reading it.
 */
package com.jaltanex.api.serverinfo.model.vo;

import com.jaltanex.api.util.communicate.external.response.jira.ServerInfoEntity;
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
public class ServerInfoVO {
    private String connectId;
    private String type;
    private String userId;
    private String passwordOrToken;
    private String uri;

    private Date createdDate;

    private Date updatedDate;

    /**
     * Copies every field except userId and passwordOrToken, which stay null, so the result carries
     * no credentials; a null entity throws NullPointerException on the first getter.
     */
    public static ServerInfoVO fromEntityPublic(ServerInfoEntity serverInfoEntity) {
        return ServerInfoVO.builder()
                .connectId(serverInfoEntity.getConnectId())
                .type(serverInfoEntity.getType())
                .uri(serverInfoEntity.getUri())
                .createdDate(serverInfoEntity.getCreatedDate())
                .updatedDate(serverInfoEntity.getUpdatedDate())
                .build();
    }

    /**
     * Copies all seven fields, credentials included, exactly as the entity holds them.
     */
    public static ServerInfoVO fromEntity(ServerInfoEntity serverInfoEntity) {
        return ServerInfoVO.builder()
                .connectId(serverInfoEntity.getConnectId())
                .userId(serverInfoEntity.getUserId())
                .passwordOrToken(serverInfoEntity.getPasswordOrToken())
                .type(serverInfoEntity.getType())
                .uri(serverInfoEntity.getUri())
                .createdDate(serverInfoEntity.getCreatedDate())
                .updatedDate(serverInfoEntity.getUpdatedDate())
                .build();
    }

}
