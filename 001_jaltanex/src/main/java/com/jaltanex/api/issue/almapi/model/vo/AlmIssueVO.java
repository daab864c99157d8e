/*
 * Holds one issue read from an ALM server together with the requirement context it was fetched
 * for, and builds composite ids of the form serverId_projectKey_issueKey. addLinkedIssue turns
 * another issue's fromKey into such an id and adopts its upperKey, so almIssueWithRequirementVO
 * must be set on any issue passed in. parentKey(String) and clone produce copies that get their
 * own linkedIssue set but share fields, currentIssueDTO and the id lists with the source.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.dto.IssueDTO;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Null properties are left out of the JSON, and equality uses only the five key fields, so two
 * copies with different fields or links still compare equal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Slf4j
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode(of = {"id", "key", "upperKey", "parentKey", "fromKey"})
public class AlmIssueVO implements Cloneable {
    private AlmIssueWithRequirementVO almIssueWithRequirementVO;
    private String id;
    private String key;
    private String upperKey;
    private String parentKey;
    private String self;
    private IssueFieldData fields;
    private String armsStateCategory;
    private String rawData;
    private String fromKey;
    private boolean excludeFromSave;
    private IssueDTO currentIssueDTO;
    private List<Long> linkedIssuePdServiceIds;
    private List<Long> linkedIssuePdServiceVersions;
    // Without Builder.Default the builder would leave this null and addLinkedIssue would throw
    // NullPointerException.
    @Builder.Default
    private Set<String> linkedIssue = new HashSet<>();
    // Returns a modified copy rather than changing this instance, so an issue can be reused under
    // several parents.
    public AlmIssueVO parentKey(String parentKey) {
        final AlmIssueVO clone = clone();
        clone.parentKey = parentKey;
        return clone;
    }
    // excludeFromSave defaults to false, so an issue counts as included unless it was built with
    // the flag set.
    public boolean isIncludeFromSave() {
        return !this.excludeFromSave;
    }
    // Returns a fresh list so callers cannot change the set; the order follows HashSet iteration
    // and is not fixed.
    public List<String> getLinkedIssues() {
        return new ArrayList<>(linkedIssue);
    }
    public void addLinkedIssue(AlmIssueVO almIssueVO) {
        if (almIssueVO.fromKey != null) {
            // a fromKey of the form PROJECT-NUMBER carries its own project key
            Object[] strs = Arrays.stream(almIssueVO.fromKey.split("-")).toArray();
            if(strs.length == 2) {
                linkedIssue.add(almIssueVO.almIssueWithRequirementVO.getJiraServerId() + "_" + strs[0] + "_" + almIssueVO.fromKey);
            } else {
                linkedIssue.add(almIssueVO.almIssueWithRequirementVO.getJiraServerId() + "_" + almIssueVO.fields.getProject().getKey() + "_" + almIssueVO.fromKey);
            }
        }

        // A null upperKey on the linked issue leaves this issue's upperKey unchanged.
        if (almIssueVO.getUpperKey() != null) {
            this.upperKey = almIssueVO.getUpperKey();
        }
    }
    public String recentId() {
        return this.almIssueWithRequirementVO.getJiraServerId() + "_" + this.fields.getProject().getKey() + "_" + this.key;
    }
    // Uses this issue's project key for the parent; a null parentKey gives a string ending in
    // "_null".
    public String recentParentId() {
        return this.almIssueWithRequirementVO.getJiraServerId() + "_" + this.fields.getProject().getKey() + "_" + this.parentKey;
    }
    // Copies only id, key, self and fields; the fields object is shared.
    public AlmIssueVOResponse toAlmIssueResponseVO() {
        return AlmIssueVOResponse.builder()
                .id(this.id)
                .key(this.key)
                .self(this.self)
                .fields(this.fields)
                .build();
    }
    @Override
    public AlmIssueVO clone() {
        try {
            AlmIssueVO clone = (AlmIssueVO) super.clone();
            clone.linkedIssue = new HashSet<>(this.linkedIssue);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable.
            throw new AssertionError();
        }
    }
}
