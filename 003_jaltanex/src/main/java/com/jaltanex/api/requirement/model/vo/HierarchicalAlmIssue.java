/*
 * Wraps one ALM issue as a node in a tree, holding its child nodes, a requirement-name label,
 * counts of linked issues and subtasks, and product service version names. Lombok generates the
 * builder, getters and both constructors; isReqName is the only field with a setter.
 */
package com.jaltanex.api.requirement.model.vo;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class HierarchicalAlmIssue {
    AlmIssueEntity almIssue; // 현재 이슈
    @Setter
    private String isReqName;
    private Long linkedIssueCount;
    private Long subtaskCount;
    List<HierarchicalAlmIssue> children;
    private String pdServiceVersionNames;

    /**
     * Adds the key on a new line after a comma, so a label of "A" followed by addIsReqName("B")
     * becomes "A, \nB".
     */
    public void addIsReqName(String key) {
        this.isReqName = isReqName + ", \n" + key;
    }

    /**
     * The copy holds the same almIssue and children references as the source.
     * pdServiceVersionNames is not passed to the builder, so it is null in the copy.
     */
    public static HierarchicalAlmIssue copyObject(HierarchicalAlmIssue hierarchicalAlmIssue) {
        return HierarchicalAlmIssue.builder()
                .almIssue(hierarchicalAlmIssue.getAlmIssue())
                .isReqName(hierarchicalAlmIssue.getIsReqName())
                .linkedIssueCount(hierarchicalAlmIssue.getLinkedIssueCount())
                .subtaskCount(hierarchicalAlmIssue.getSubtaskCount())
                .children(hierarchicalAlmIssue.getChildren())
                .build();
    }
}
