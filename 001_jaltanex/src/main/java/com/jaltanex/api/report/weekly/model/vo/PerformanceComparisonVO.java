package com.jaltanex.api.report.weekly.model.vo;

import lombok.Builder;
import lombok.Getter;

/**
 * 개인 성과 비교 VO
 */
@Getter
@Builder
public class PerformanceComparisonVO {
    // 담당자 업무 비율
    private String personalResolvedPercentage;    // 담당자 요청 업무 완료 비율
    private String personalNotResolvedPercentage; // 담당자 일일 업무 완료 비율

    // 그룹 평균 업무 비율
    private String averageResolvedPercentage;     // 그룹 평균 요청 업무 완료 비율
    private String averageNotResolvedPercentage; // 그룹 평균 일일 업무 완료 비율

    // 일반업무 비교
    private String reqResolvedDifference; // 요청업무 완료 차이
    private String notReqResolvedDifference; // 일일업무 완료 차이

    // 업무별 담당자 개별 수량
    private Long reqResolved;            // 요청 업무 완료 건수
    private Long reqUnresolved;          // 요청 업무 미완료 건수
    private Long notReqResolved;          // 일일 업무 완료 건수
    private Long notReqUnresolved;        // 일일 업무 미완료 건수

    // 업무별 담당자 개별 차이
    private String reqDifference;        // 개별 요청 업무 차이
    private String notReqDifference;     // 개별 일일 업무 차이

    // 기존 그룹 수치들
    private Integer activeUsers;         // 그룹 전체 인원 수
    private Long activeUsersReqResolved;    // 그룹 요청 업무 완료 건수
    private Long activeUsersReqUnresolved;  // 그룹 요청 업무 미완료 건수
    private Long activeUsersNotReqResolved;  // 그룹 일일 업무 완료 건수
    private Long activeUsersNotReqUnresolved; // 그룹 일일 업무 미완료 건수

    // 담당자 1명당 평균 수량
    private Double avgReqResolved;       // 담당자 1명당 요청 업무 평균 완료 건수
    private Double avgReqUnResolved;     // 담당자 1명당 요청 업무 평균 미완료 건수
    private Double avgNotReqResolved;    // 담당자 1명당 일일 업무 평균 완료 건수
    private Double avgNotReqUnResolved;  // 담당자 1명당 일일 업무 평균 미완료 건수

    /**
     * Group averages are group totals divided by activeUsersCount and rounded to 3 decimals. A
     * count of zero or less gives 0 instead of dividing by zero.
     */
    public static PerformanceComparisonVO from(
            long reqResolved,
            long reqUnresolved,
            long notReqResolved,
            long notReqUnresolved,
            long activeUsersReqResolved,
            long activeUsersReqUnresolved,
            long activeUsersNotReqResolved,
            long activeUsersNotReqUnresolved,
            int activeUsersCount
    ) {
        // 평균값 계산 (소수점 3자리까지)
        double avgReqResolved = roundToThreeDecimals(activeUsersCount > 0 ?
                (double) activeUsersReqResolved / activeUsersCount : 0);
        double avgReqUnResolved = roundToThreeDecimals(activeUsersCount > 0 ?
                (double) activeUsersReqUnresolved / activeUsersCount : 0);
        double avgNotReqResolved = roundToThreeDecimals(activeUsersCount > 0 ?
                (double) activeUsersNotReqResolved / activeUsersCount : 0);
        double avgNotReqUnResolved = roundToThreeDecimals(activeUsersCount > 0 ?
                (double) activeUsersNotReqUnresolved / activeUsersCount : 0);

        // 개인 합계 및 평균 합계
        long personalReqTotal = reqResolved + reqUnresolved;
        long personalNotReqTotal = notReqResolved + notReqUnresolved;
        // The totals add the already rounded averages, so group percentages and differences use
        // the rounded values.
        double avgReqTotal = avgReqResolved + avgReqUnResolved;
        double avgNotReqTotal = avgNotReqResolved + avgNotReqUnResolved;

        return PerformanceComparisonVO.builder()
                // 개인 업무 비율
                .personalResolvedPercentage(formatPercentage((double) reqResolved, (double) personalReqTotal))
                .personalNotResolvedPercentage(formatPercentage((double) notReqResolved, (double) personalNotReqTotal))
                // 그룹 평균 업무 비율
                .averageResolvedPercentage(formatPercentage(avgReqResolved, avgReqTotal))
                .averageNotResolvedPercentage(formatPercentage(avgNotReqResolved, avgNotReqTotal))
                // 일반업무 비교
                .reqResolvedDifference(formatDifference((double) reqResolved, avgReqResolved))
                .notReqResolvedDifference(formatDifference((double) notReqResolved, avgNotReqResolved))
                // 업무별 담당자 개별 수량
                .reqResolved(reqResolved)
                .reqUnresolved(reqUnresolved)
                .notReqResolved(notReqResolved)
                .notReqUnresolved(notReqUnresolved)
                // 업무별 담당자 개별 차이
                .reqDifference(formatDifference((double) personalReqTotal, (double) avgReqTotal))
                .notReqDifference(formatDifference((double) personalNotReqTotal, (double) avgNotReqTotal))
                // 기존 그룹 수치들 (전체 인원)
                .activeUsers(activeUsersCount)
                .activeUsersReqResolved(activeUsersReqResolved)
                .activeUsersReqUnresolved(activeUsersReqUnresolved)
                .activeUsersNotReqResolved(activeUsersNotReqResolved)
                .activeUsersNotReqUnresolved(activeUsersNotReqUnresolved)
                // 담당자 1명당 평균 수량 (소수점 3자리까지)
                .avgReqResolved(avgReqResolved)
                .avgReqUnResolved(avgReqUnResolved)
                .avgNotReqResolved(avgNotReqResolved)
                .avgNotReqUnResolved(avgNotReqUnResolved)
                .build();
    }

    /**
     * Relative gap to the average as a signed percent, e.g. personal 6 and avg 4 give "+50.0%",
     * personal 0 gives "-100.0%". An average of 0 gives "0.0%" rather than Infinity or NaN.
     */
    private static String formatDifference(double personal, double avg) {
        if (avg == 0) {
            return "0.0%";
        }
        double diff = ((personal - avg) / avg) * 100;
        // An exact zero returns unsigned "0.0%", since the %+ pattern would print "+0.0%".
        if (diff == 0) {
            return "0.0%";
        }
        return String.format("%+.1f%%", diff);
    }

    /**
     * A zero total gives "0.0%" rather than "NaN%", e.g. 3 of 4 gives "75.0%". The format follows
     * the default locale's decimal separator.
     */
    private static String formatPercentage(double resolved, double total) {
        if (total == 0) {
            return "0.0%";
        }
        return String.format("%.1f%%", (resolved / total) * 100);
    }

    /**
     * Math.round rounds half up, e.g. 2/3 becomes 0.667.
     */
    private static double roundToThreeDecimals(double value) {
        return Math.round(value * 1000.0) / 1000.0;
    }
}
