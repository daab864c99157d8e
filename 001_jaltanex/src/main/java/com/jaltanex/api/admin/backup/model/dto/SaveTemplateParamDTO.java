/*
 * Pairs a prefix with an index name for saving a template.
 */
package com.jaltanex.api.admin.backup.model.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SaveTemplateParamDTO {
    private String prefix;
    private String indexName;
}
