/*
 * Builds the rolling three-month report for a product or for one assignee. Each method asks
 * IssueStateService for state counts three times (all issues, requirements, other issues) and gets
 * the priority and difficulty distributions. It then derives statuses through rateStatus, ratio
 * and worst, and wraps a single builder result in the response VO. The assignee path also fetches
 * product-wide totals and the number of assignees in the period, which give the team averages its
 * load ratios are measured against.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.chat.model.vo.ProjectAnalysisVO;
import com.jaltanex.api.performance.model.vo.PerformanceAggregationVO;
import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.assignee.model.vo.AssigneeVO;
import com.jaltanex.api.report.rolling3m.assignee.service.AssigneeService;
import com.jaltanex.api.report.rolling3m.model.vo.IssueArmsStateCountVO;
import com.jaltanex.api.report.rolling3m.model.vo.IssueAverageByTeamVO;
import com.jaltanex.api.report.rolling3m.model.vo.IssueByTeamVO;
import com.jaltanex.api.report.rolling3m.model.vo.PdServiceVO;
import com.jaltanex.api.report.rolling3m.model.vo.ReqIssueDifficultyDistributionVO;
import com.jaltanex.api.report.rolling3m.model.vo.ReqIssuePriorityDistributionVO;
import com.jaltanex.api.report.rolling3m.model.vo.Rolling3mAssigneeReportVO;
import com.jaltanex.api.report.rolling3m.model.vo.Rolling3mReportVO;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Joins the three-month figures of a product, or of one assignee in it: counts by state for all issues,
 * requirements (isReq true) and other issues (isReq false), the requirements' priority and difficulty
 * distributions, and for an assignee the team's per-person averages over the assignees of the period.
 * Statuses: scope from the requirements' completion rate, time from the overall completion rate (70% and over
 * 양호, 40% and over 주의, else 위험); resource from the assignee's load against the team average (up to 1.2
 * 양호, up to 1.5 주의, else 위험) or, for a product, from the share of issues still open (up to 30% 양호, up to
 * 50% 주의, else 위험); overall is the worst of the three.
 */
@Service
@RequiredArgsConstructor
public class Rolling3mReportServiceImpl implements Rolling3mReportService {

  /**
   * worst checks labels with equals against these constants, so any other string passed to it
   * counts as 양호.
   */
  static final String GOOD = "양호";
  static final String CAUTION = "주의";
  static final String RISK = "위험";

  /**
   * Its Boolean argument picks the issue set: null for all issues, true for requirements, false
   * for the other issues.
   */
  private final IssueStateService issueStateService;
  private final PdServiceAndVersionService pdServiceAndVersionService;
  private final RequirementDistributionService requirementDistributionService;
  private final AssigneeService assigneeService;

  /**
   * Six state-count queries run per call: three limited to the assignee and three product-wide
   * that feed the team averages.
   */
  @Override
  public Rolling3mAssigneeReportVO rolling3mReportByAssignee(Rolling3mDTO rolling3mRequest) {
    AssigneeVO assignee = assigneeService.selectAssigneeDisplayName(rolling3mRequest);
    IssueArmsStateCountVO all = issueStateService.selectStateCountVOByAssignee(rolling3mRequest, null);
    IssueArmsStateCountVO req = issueStateService.selectStateCountVOByAssignee(rolling3mRequest, true);
    IssueArmsStateCountVO issue = issueStateService.selectStateCountVOByAssignee(rolling3mRequest, false);

    // The team averages are per person over this count of assignees in the period.
    int assigneeCount = assigneeService.selectRolling3mAssigneeList(rolling3mRequest).size();
    IssueAverageByTeamVO team = IssueAverageByTeamVO.of(
        new IssueByTeamVO(issueStateService.selectStateCountVO(rolling3mRequest, null).getTotal(), assigneeCount),
        new IssueByTeamVO(issueStateService.selectStateCountVO(rolling3mRequest, true).getTotal(), assigneeCount),
        new IssueByTeamVO(issueStateService.selectStateCountVO(rolling3mRequest, false).getTotal(), assigneeCount));
    // For example, 30 issues against a team average of 20 gives 1.5, which is 주의 below; a zero
    // average gives 0, and so 양호.
    double loadRatio = ratio(all.getTotal(), team.getTeamAverage());

    // Scope looks only at requirements and time looks at all issues, so one assignee can be 양호 on
    // one and 위험 on the other.
    String scopeStatus = rateStatus(req.getCompletionRate());
    String timeStatus = rateStatus(all.getCompletionRate());
    String resourceStatus = loadRatio <= 1.2 ? GOOD : loadRatio <= 1.5 ? CAUTION : RISK;

    return new Rolling3mAssigneeReportVO(PerformanceAggregationVO.builder()
        .assigneeId(rolling3mRequest.getAssigneeId())
        .assigneeName(assignee.getDisplayName())
        .total(all.getTotal()).completed(all.getCompleted()).inProgress(all.getInProgress()).open(all.getOpen())
        .completionRate(all.getCompletionRate())
        .reqTotal(req.getTotal()).reqCompleted(req.getCompleted()).reqInProgress(req.getInProgress()).reqOpen(req.getOpen())
        .issueTotal(issue.getTotal()).issueCompleted(issue.getCompleted()).issueInProgress(issue.getInProgress())
        .issueOpen(issue.getOpen())
        .priorityDistribution(priorityMap(requirementDistributionService.selectReqIssuePriorityDistributionByAssignee(rolling3mRequest)))
        .difficultyDistribution(difficultyMap(requirementDistributionService.selectReqIssueDifficultyDistributionByAssignee(rolling3mRequest)))
        .teamAverage(team.getTeamAverage()).loadRatio(loadRatio)
        .reqTeamAverage(team.getReqTeamAverage()).reqLoadRatio(ratio(req.getTotal(), team.getReqTeamAverage()))
        .issueTeamAverage(team.getIssueTeamAverage()).issueLoadRatio(ratio(issue.getTotal(), team.getIssueTeamAverage()))
        .scopeStatus(scopeStatus).timeStatus(timeStatus).resourceStatus(resourceStatus)
        .overallStatus(worst(scopeStatus, timeStatus, resourceStatus))
        .build());
  }

  /**
   * With no team to compare against, resource status here comes from the share of issues still
   * open.
   */
  @Override
  public Rolling3mReportVO rolling3mReport(Rolling3mDTO rolling3mDTO) {
    PdServiceVO pdService = pdServiceAndVersionService.selectPdServiceAndVersion(rolling3mDTO);
    IssueArmsStateCountVO all = issueStateService.selectStateCountVO(rolling3mDTO, null);
    IssueArmsStateCountVO req = issueStateService.selectStateCountVO(rolling3mDTO, true);
    IssueArmsStateCountVO issue = issueStateService.selectStateCountVO(rolling3mDTO, false);

    String scopeStatus = rateStatus(req.getCompletionRate());
    String timeStatus = rateStatus(all.getCompletionRate());
    // The zero check keeps an empty product at 0% open, which is 양호. For example, 12 open of 40 is
    // 30.0, still 양호 because the bound is inclusive.
    double openShare = all.getTotal() == 0 ? 0 : all.getOpen() * 100.0 / all.getTotal();
    String resourceStatus = openShare <= 30 ? GOOD : openShare <= 50 ? CAUTION : RISK;

    return new Rolling3mReportVO(ProjectAnalysisVO.builder()
        .pdServiceName(pdService.getPdServiceName())
        .versionNames(pdService.getPdServiceVersionNameList())
        .total(all.getTotal()).completed(all.getCompleted()).inProgress(all.getInProgress()).open(all.getOpen())
        .completionRate(all.getCompletionRate())
        .reqTotal(req.getTotal()).reqCompleted(req.getCompleted()).reqInProgress(req.getInProgress()).reqOpen(req.getOpen())
        .issueTotal(issue.getTotal()).issueCompleted(issue.getCompleted()).issueInProgress(issue.getInProgress())
        .issueOpen(issue.getOpen())
        .priorityDistribution(priorityMap(requirementDistributionService.selectReqIssuePriorityDistribution(rolling3mDTO)))
        .difficultyDistribution(difficultyMap(requirementDistributionService.selectReqIssueDifficultyDistribution(rolling3mDTO)))
        .scopeStatus(scopeStatus).timeStatus(timeStatus).resourceStatus(resourceStatus)
        .overallStatus(worst(scopeStatus, timeStatus, resourceStatus))
        .build());
  }

  /**
   * The rate is read as a percentage, and the lower bounds are inclusive: 70.0 is 양호, 69.9 is 주의,
   * 39.9 is 위험.
   */
  static String rateStatus(double completionRate) {
    return completionRate >= 70 ? GOOD : completionRate >= 40 ? CAUTION : RISK;
  }

  /**
   * 위험 is tried before 주의, so one 위험 among the arguments decides the result; when neither is
   * present, including when no arguments are given, the result is 양호.
   */
  static String worst(String... statuses) {
    return Stream.of(RISK, CAUTION).filter(level -> Stream.of(statuses).anyMatch(level::equals)).findFirst().orElse(GOOD);
  }

  /** count over average, to two places; 0 when the average is 0 */
  static double ratio(long count, double average) {
    // For example, count 7 and average 3 give 2.333…; times 100 is 233.33, which rounds to 233, so
    // the result is 2.33.
    return average == 0 ? 0.0 : Math.round(count / average * 100) / 100.0;
  }

  /**
   * LinkedHashMap keeps insertion order, so the response lists priorities from Highest down to
   * Lowest.
   */
  private static Map<String, Long> priorityMap(ReqIssuePriorityDistributionVO priority) {
    Map<String, Long> map = new LinkedHashMap<>();
    map.put("Highest", priority.getHighest());
    map.put("High", priority.getHigh());
    map.put("Medium", priority.getMedium());
    map.put("Low", priority.getLow());
    map.put("Lowest", priority.getLowest());
    return map;
  }

  /**
   * Same ordering as priorityMap, from hardest to easiest.
   */
  private static Map<String, Long> difficultyMap(ReqIssueDifficultyDistributionVO difficulty) {
    Map<String, Long> map = new LinkedHashMap<>();
    map.put("매우 어려움", difficulty.getVeryHard());
    map.put("어려움", difficulty.getHard());
    map.put("보통", difficulty.getNormal());
    map.put("쉬움", difficulty.getEasy());
    map.put("매우 쉬움", difficulty.getVeryEasy());
    return map;
  }
}
