/*
 * Lists the issue statuses of an on-premise Redmine server. getIssueStatusList builds a
 * RedmineManager from the URI and the decrypted password or token, with no user id. It asks the
 * manager's issue manager for every status and maps each one to an IssueStatusVO. A
 * RedmineException is logged and rethrown as IllegalArgumentException. The per-project lookup
 * always logs and throws without contacting the server.
 */
package com.jaltanex.api.issue.status.strategy;

import com.jaltanex.api.issue.status.model.vo.CloudJiraByIssueTypeIssueStatusVO;
import com.jaltanex.api.issue.status.model.vo.IssueStatusVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.alm.RedmineUtil;
import com.jaltanex.api.util.errors.ErrorLogUtil;
import com.taskadapter.redmineapi.RedmineException;
import com.taskadapter.redmineapi.RedmineManager;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * On-premise Redmine: its issue statuses. Redmine keeps statuses for the whole server, not per
 * project.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class OnPremiseRedmineIssueStatusStrategy implements IssueStatusStrategy {

    private final RedmineUtil redmineUtil;
    private final ServerInfoService serverInfoService;

    @Override
    public List<IssueStatusVO> getIssueStatusList(ServerInfoVO serverInfo) {
        // Created before the try, so an error while decrypting or creating the manager is not
        // wrapped by the catch below.
        RedmineManager redmineManager = redmineUtil.createRedmineOnPremiseCommunicator(serverInfo.getUri(),
                serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
        try {
            // The numeric id becomes text: status 3 gives id "3". The name is copied unchanged.
            return redmineManager.getIssueManager().getStatuses().stream()
                    .map(status -> IssueStatusVO.builder()
                            .id(String.valueOf(status.getId()))
                            .name(status.getName())
                            .build())
                    .toList();
        } catch (RedmineException e) {
            // Only RedmineException is caught here. Other runtime errors pass through unwrapped.
            throw new IllegalArgumentException(ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getIssueStatusList Error", serverInfo.getType(), serverInfo.getUri())));
        }
    }

    @Override
    public List<CloudJiraByIssueTypeIssueStatusVO> getIssueStatusListByProject(ServerInfoVO serverInfo, String projectId) {
        // Logs the server's connect id at error level before throwing, so the refused call can be
        // traced.
        log.error("레드마인_온프레미스_이슈상태_전략 {} getIssueStatusListByProject 사용하지 않습니다.", serverInfo.getConnectId());
        // Callers of this server type must use getIssueStatusList instead.
        throw new IllegalArgumentException("레드마인 온프레미스 타입은 getIssueStatusListByProject 사용할 수 없습니다.");
    }
}
