/*
 * Mutable holder pairing an index name with its mapping and settings JSON.
 */
package com.jaltanex.api.admin.restore.model.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IndexCreateParamDTO {
    private String indexName;
    private String mappingSettingsJson;
}
