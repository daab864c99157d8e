package com.jaltanex.api.issue.almapi.model.vo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Issues read from an ALM server; one issue may come several times, once for each issue it was
 * reached from (its fromKey).
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AlmIssueVOCollection {
    private final List<AlmIssueVO> almIssueVOS;

    public static AlmIssueVOCollection of(List<AlmIssueVO> almIssueVOS) {
        return new AlmIssueVOCollection(almIssueVOS);
    }

    /**
     * One VO per issue key, in first-seen order: the first VO of a key takes every occurrence of
     * that key as a linked issue (addLinkedIssue), so it lists all issues it was reached from.
     */
    public List<AlmIssueVO> listWithLinkedIssue() {
        Map<String, AlmIssueVO> byKey = new LinkedHashMap<>();
        almIssueVOS.forEach(almIssueVO -> byKey.computeIfAbsent(almIssueVO.getKey(), key -> almIssueVO.clone())
                .addLinkedIssue(almIssueVO));
        return List.copyOf(byKey.values());
    }
}
