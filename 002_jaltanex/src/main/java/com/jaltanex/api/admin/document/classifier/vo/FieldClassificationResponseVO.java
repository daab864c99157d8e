/*
 * Response shape that pairs a name and path with the role map and key lists of a classification.
 */
package com.jaltanex.api.admin.document.classifier.vo;

import com.jaltanex.api.admin.document.classifier.enums.FieldRole;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FieldClassificationResponseVO {
    private String name;
    private String path;
    /**
     * Unlike FieldClassificationVO there are no builder defaults here, so any map or list left
     * unset is null.
     */
    private Map<String, FieldRole> fieldRoles;
    private List<String> contentKeys;
    private List<String> contentComponentKeys;
    private List<String> metadataKeys;
    private List<String> jsonKeysToUse;
}
