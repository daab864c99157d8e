/*
 * Answers issue-status queries for one connection by verifying its server info, rejecting server
 * types that an operation does not serve, and handing the call to the strategy for that type. Both
 * public methods follow the same order: verify the connection id, check the type, build a factory
 * holding one strategy, then call the factory. The full list is refused for CLOUD, while the
 * per-project list is refused for ON_PREMISS and REDMINE_ON_PREMISS. The three strategies are
 * injected once and shared, while a new factory is made on each call.
 */
package com.jaltanex.api.issue.status.service;

import com.jaltanex.api.issue.status.strategy.CloudJiraIssueStatusStrategy;
import com.jaltanex.api.issue.status.strategy.IssueStatusStrategy;
import com.jaltanex.api.issue.status.strategy.IssueStatusStrategyFactory;
import com.jaltanex.api.issue.status.strategy.OnPremiseJiraIssueStatusStrategy;
import com.jaltanex.api.issue.status.strategy.OnPremiseRedmineIssueStatusStrategy;
import com.jaltanex.api.issue.status.model.vo.CloudJiraByIssueTypeIssueStatusVO;
import com.jaltanex.api.issue.status.model.vo.IssueStatusVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.model.enums.ServerType;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.errors.ErrorCode;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class IssueStatusService {
  private final ServerInfoService ServerInfoService;

  /**
   * Injected strategy beans; settingIssueStatusStrategy picks exactly one of them per request by
   * server type.
   */
  private final CloudJiraIssueStatusStrategy cloudJiraIssueStatusStrategy;
  private final OnPremiseJiraIssueStatusStrategy onPremiseJiraIssueStatusStrategy;
  private final OnPremiseRedmineIssueStatusStrategy onPremiseRedmineIssueStatusStrategy;

  /**
   * ServerInfo 검증 및 서버 유형에 맞는 IssueStatusStrategy 등록
   * @param serverInfo
   * @return 전략이 등록된 IssueStatusStrategyFactory
   */
  private IssueStatusStrategyFactory settingIssueStatusStrategy(ServerInfoVO serverInfo) {
    // Stops before type parsing when there is no server info or its type string is null or empty,
    // logging and throwing with the SERVER_TYPE_INFO_ERROR message.
    if (serverInfo == null || StringUtils.isEmpty(serverInfo.getType())) {
      log.error("지라이슈 상태 전략 등록 Error: serverInfo_유형 {}", ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
      throw new IllegalArgumentException("지라이슈 상태 전략 등록 Error: serverInfo_유형 " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
    }
    ServerType serverType = ServerType.typeValueOf(serverInfo.getType());
    IssueStatusStrategy issueStatusStrategy = null;
    // Only these three types get a strategy; any other value typeValueOf returns ends in an
    // IllegalArgumentException that names it.
    if (serverType == ServerType.CLOUD) {
      issueStatusStrategy = cloudJiraIssueStatusStrategy;
    } else if(serverType == ServerType.ON_PREMISS) {
      issueStatusStrategy = onPremiseJiraIssueStatusStrategy;
    } else if (serverType == ServerType.REDMINE_ON_PREMISS){
      issueStatusStrategy = onPremiseRedmineIssueStatusStrategy;
    } else {
      throw new IllegalArgumentException("이슈상태 전략 확인 Error: 허용하지 않는 serverInfo_유형입니다. :: "
          + serverType + " :: " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
    }

    // Each call gets its own factory holding just the chosen strategy, and the public methods make
    // their call through it.
    IssueStatusStrategyFactory issueStatusStrategyFactory = new IssueStatusStrategyFactory();
    issueStatusStrategyFactory.registerIssueStatusStrategy(issueStatusStrategy);

    return issueStatusStrategyFactory;
  }

  /**
   * 이슈 전체 상태 가져오기
   * @param connectId
   */
  public List<IssueStatusVO> getIssueStatusList(String connectId) {
    ServerInfoVO serverInfo = ServerInfoService.verifyServerInfo(connectId);
    ServerType serverType = ServerType.typeValueOf(serverInfo.getType());
    // Cloud connections are refused the full list here, the reverse of the guards in
    // getIssueStatusListByProject.
    if (serverType == ServerType.CLOUD) {
      log.error("지라 클라우드 타입[{}] 이슈상태_목록_가져오기를 사용할 수 없습니다.", connectId);
      throw new IllegalArgumentException("클라우드 타입은 이슈 상태 목록 가져오기를 사용할 수 없습니다.");
    }
    IssueStatusStrategyFactory issueStatusStrategy = settingIssueStatusStrategy(serverInfo);
    List<IssueStatusVO> issueStatusList =  issueStatusStrategy.getIssueStatusList(serverInfo);

    return issueStatusList;
  }

  /**
   * 프로젝트 아이디로 해당 프로젝트 내 이슈 상태 리스트 가져오기
   * @param connectId
   * @param projectId
   */
  public List<CloudJiraByIssueTypeIssueStatusVO> getIssueStatusListByProject(String connectId, String projectId) {
    ServerInfoVO serverInfo = ServerInfoService.verifyServerInfo(connectId);
    ServerType serverType = ServerType.typeValueOf(serverInfo.getType());
    // With both on-premise types refused, only CLOUD gets past to settingIssueStatusStrategy;
    // other types are rejected there.
    if (serverType == ServerType.ON_PREMISS) {
      log.error("지라 온프레미스 타입[{}] getIssueStatusListByProject 사용할 수 없습니다.", connectId);
      throw new IllegalArgumentException("온프레미스 타입은 getIssueStatusListByProject 사용할 수 없습니다.");
    }
    if (serverType == ServerType.REDMINE_ON_PREMISS) {
      log.error("레드마인_온프레미스_이슈상태_전략 {} getIssueStatusListByProject 사용하지 않습니다.", connectId);
      throw new IllegalArgumentException("레드마인 온프레미스 타입은 getIssueStatusListByProject 사용할 수 없습니다.");
    }

    IssueStatusStrategyFactory issueStatusStrategy = settingIssueStatusStrategy(serverInfo);
    // projectId is passed on unchecked, so a null or empty value is left to the strategy.
    List<CloudJiraByIssueTypeIssueStatusVO> issueStatusList = issueStatusStrategy.getIssueStatusListByProject(serverInfo, projectId);

    return issueStatusList;
  }
}
