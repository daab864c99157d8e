/*
 * Two String-keyed Integer count maps, split into requirement and other issues; builder-made
 * instances start with empty HashMaps, which the getters return for in-place updates.
 */
package com.jaltanex.api.analysis.time.model.vo;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DateIssueCountVO {
    @Builder.Default private Map<String, Integer> reqIssuesDateCountMap = new HashMap<>();
    @Builder.Default private Map<String, Integer> notReqIssuesCountMap = new HashMap<>();
}
