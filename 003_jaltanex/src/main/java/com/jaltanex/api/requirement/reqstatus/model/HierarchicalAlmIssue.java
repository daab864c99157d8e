/*
 * Tree node that wraps one ALM issue entity with display fields and holds a list of child nodes of
 * the same type. Only the version names have a setter, and the requirement name changes through
 * updateReqName.
 */
package com.jaltanex.api.requirement.reqstatus.model;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class HierarchicalAlmIssue{
    AlmIssueEntity almIssue;
    // 버전 이름
    @Setter
    private String pdServiceVersionNames;
    // 사업 요구사항
    private String isReqName;
    // 연결 이슈 개수
    private Long linkedIssueCount;
    // 하위 이슈 개수
    private Long subtaskCount;
    // 자식 배열
    List<HierarchicalAlmIssue> children;
    public void updateReqName(String isReqName) {
        this.isReqName = isReqName;
    }
    /**
     * The copy shares the source's issue entity but gets its own children list, so adding or
     * removing children leaves the source unchanged. The two counts are not copied and stay null,
     * and the source's children must not be null or the ArrayList constructor throws.
     */
    public HierarchicalAlmIssue(HierarchicalAlmIssue almIssue) {
        this.almIssue = almIssue.almIssue;
        this.isReqName = almIssue.isReqName;
        this.pdServiceVersionNames = almIssue.pdServiceVersionNames;
        this.children = new ArrayList<HierarchicalAlmIssue>(almIssue.children);
    }
}
