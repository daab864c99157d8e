/*
 * Issue payload in cloud Jira shape, with deserialized id, key, fields and changelog plus raw text
 * attached afterwards. Equality and hashing use only id and key.
 */
package com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec;

import com.jaltanex.api.issue.almapi.model.vo.IssueFieldData;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode(of = {"id", "key"})
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CloudJiraIssueRawDataVO {
    private String id;
    private String key;
    private String self;
    private IssueFieldData fields;
    private ChangeLogVO changelog;

    //    Jackson 처리 이후 applyRawData 로 채워지는 원본 데이터 필드
    private String rawData;

    public void applyRawData(String rawData) {
        this.rawData = rawData;
    }

    // Expects fields to be non-null; returns the parent's key, or null when no parent is set.
    public String getParentKey() {
        if (fields.getParent() != null)
            return fields.getParent().getKey();
        return null;
    }
}
