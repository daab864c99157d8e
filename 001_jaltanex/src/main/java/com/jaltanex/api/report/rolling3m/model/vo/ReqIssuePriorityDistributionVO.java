/*
 * Counts per priority level, highest to lowest; as boxed Longs, a level left unset stays null.
 */
package com.jaltanex.api.report.rolling3m.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class ReqIssuePriorityDistributionVO {
    private Long highest;
    private Long high;
    private Long medium;
    private Long low;
    private Long lowest;
}
