/*
 * Mutable holder pairing a template name with its template JSON body.
 */
package com.jaltanex.api.admin.restore.model.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RestoreTemplateParamDTO {
    private String templateName;
    private String templateJson;
}
