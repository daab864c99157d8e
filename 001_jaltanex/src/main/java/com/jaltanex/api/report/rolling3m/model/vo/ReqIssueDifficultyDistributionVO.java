/*
 * Counts per difficulty level, from very hard to very easy; as boxed Longs, a level left unset is
 * null rather than zero.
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
public class ReqIssueDifficultyDistributionVO {
    private Long veryHard;   // 매우 어려움
    private Long hard;       // 어려움
    private Long normal;     // 보통
    private Long easy;       // 쉬움
    private Long veryEasy;   // 매우 쉬움
}
