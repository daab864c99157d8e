/*
 * Carries one client case's fields on top of TreeBaseDTO, with creation and update times held as
 * LocalDateTime and accessors, builder and string form generated by Lombok.
 */
package com.jaltanex.api.clientcase.model;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

/**
 * As in other Lombok builders on subclasses, the builder and all-args constructor take only the
 * fields declared here, not those of TreeBaseDTO.
 */
@ToString(callSuper = true)
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientCaseDTO extends TreeBaseDTO {
    private String c_clientcase_category;
    private String c_clientcase_title;
    private String c_clientcase_subtitle;
    private String c_clientcase_author_id;
    private String c_clientcase_author_name;
    private LocalDateTime c_clientcase_created;
    private LocalDateTime c_clientcase_updated;
    private String c_clientcase_visibility;
    private String c_clientcase_slug;
    private String c_clientcase_thumbnail_image;
    private String c_clientcase_etc;
    private String c_clientcase_desc;
    private String c_clientcase_contents;
}
