/*
 * Elasticsearch document for a server connection, with type, user id, password or token, uri and
 * created and updated dates. Spring Data reads and writes it through the no-argument constructor,
 * getters and setters, and code builds it with the Lombok builder.
 */
package com.jaltanex.api.util.communicate.external.response.jira;

import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;

@Getter
@Setter
@NoArgsConstructor
@Document(indexName = "#{@serverinfo}")
public class ServerInfoEntity implements BaseEntity {
    /**
     * connectId becomes the document id, so saving another entity with the same connectId replaces
     * the stored one.
     */
    @Id
    private String connectId;
    private String type;
    private String userId;
    private String passwordOrToken;
    private String uri;
    private Date createdDate;
    private Date updatedDate;

    @Builder
    public ServerInfoEntity(String connectId, String type, String userId, String passwordOrToken,
                         String uri, Date createdDate, Date updatedDate) {
        this.connectId = connectId;
        this.type = type;
        this.userId = userId;
        this.passwordOrToken = passwordOrToken;
        this.uri = uri;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }
}
