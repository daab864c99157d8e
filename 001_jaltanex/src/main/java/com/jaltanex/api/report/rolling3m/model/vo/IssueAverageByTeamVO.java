package com.jaltanex.api.report.rolling3m.model.vo;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;

/**
 * The builder is private, so the three averages always come from of() and match the stats they sit
 * beside.
 */
@Builder(access = AccessLevel.PRIVATE)
@Getter
public class IssueAverageByTeamVO {
    private final IssueByTeamVO overall;
    private final IssueByTeamVO requirement;
    private final IssueByTeamVO issue;
    private final double teamAverage;         // 팀 전체 인당 평균
    private final double reqTeamAverage;      // 팀 요구사항 인당 평균
    private final double issueTeamAverage;    // 팀 이슈 인당 평균

    /**
     * 팀 전체/요구사항/이슈 집계(IssueByTeamVO 3종)로부터 인당 평균(건)을 계산해 응답 VO를 생성합니다.
     * 담당자 수가 0이면 평균은 0. 평균은 totalHits / assigneeCount를 소수점 1자리로 반올림합니다.
     */
    public static IssueAverageByTeamVO of(IssueByTeamVO overall, IssueByTeamVO requirement, IssueByTeamVO issue) {
        return IssueAverageByTeamVO.builder()
                .overall(overall)
                .requirement(requirement)
                .issue(issue)
                .teamAverage(computeAverage(overall))
                .reqTeamAverage(computeAverage(requirement))
                .issueTeamAverage(computeAverage(issue))
                .build();
    }

    private static double computeAverage(IssueByTeamVO stats) {
        // This guard keeps a team with no assignees from producing Infinity or NaN. Example: 25
        // hits over 4 assignees is 6.25, which becomes 6.3.
        if (stats.getAssigneeCount() == 0) return 0.0;
        return Math.round((double) stats.getTotalHits() / stats.getAssigneeCount() * 10) / 10.0;
    }
}
