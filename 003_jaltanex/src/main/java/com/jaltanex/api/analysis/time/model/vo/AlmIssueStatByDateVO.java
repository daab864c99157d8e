/*
 * Holds issue statistics keyed by a date string, with one AlmIssueStatVO for each key.
 */
package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AlmIssueStatByDateVO {
    /**
     * The builder starts from an empty mutable map unless one is supplied.
     */
    @Builder.Default
    private Map<String, AlmIssueStatVO> issueStatByDate = new HashMap<>();
}
