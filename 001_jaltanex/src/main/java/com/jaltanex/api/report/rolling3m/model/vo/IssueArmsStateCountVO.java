package com.jaltanex.api.report.rolling3m.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@ToString
public class IssueArmsStateCountVO {
    private long total;
    private long open;
    private long inProgress;
    private long completed;
    private double completionRate;

    /**
     * 전체 / Open / 진행 / 조치 완료 건수로부터 조치완료율을 계산해 IssueArmsStateCountVO 를 생성합니다.
     * completionRate 는 completed × 100 / total 을 소수점 1자리로 반올림한 값이며, total 이 0이면 0입니다.
     */
    public static IssueArmsStateCountVO from(long total, long open, long inProgress, long completed) {
        // A zero total gives 0.0 rather than NaN. Example: 2 of 3 completed gives 66.666..., times
        // 10 rounds to 667, and dividing by 10 gives 66.7.
        double completionRate = total == 0 ? 0.0 : Math.round(completed * 100.0 / total * 10) / 10.0;
        return IssueArmsStateCountVO.builder()
                .total(total).open(open).inProgress(inProgress)
                .completed(completed).completionRate(completionRate)
                .build();
    }
}
