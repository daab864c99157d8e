/*
 * Carries a client case's id, contents and thumbnail on top of the inherited search request
 * fields, and turns those three values into a stored entity through the builder.
 */
package com.jaltanex.api.clientcase.model;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClientCaseContentsDTO extends SearchRequestDTO {
    private String c_id;
    private String c_clientcase_contents;
    private String c_clientcase_thumbnail_image;

    /**
     * Only the three own fields are copied, so inherited search fields never reach the entity.
     */
    public ClientCaseEntity createClientCaseEntity(){
        return ClientCaseEntity.builder()
                .c_id(c_id)
                .c_clientcase_contents(c_clientcase_contents)
                .c_clientcase_thumbnail_image(c_clientcase_thumbnail_image)
                .build();
    }
}
