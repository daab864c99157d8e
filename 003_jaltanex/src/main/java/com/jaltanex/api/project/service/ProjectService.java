/*
 * Serves single-project and project-list lookups for a stored server connection by picking the
 * strategy that matches the connection's server type. Each public method fetches the connection's
 * server info by connectId, wraps the matching strategy in a new ProjectStrategyImpl, and hands
 * that same server info to the strategy for the actual remote call.
 */
package com.jaltanex.api.project.service;

import com.jaltanex.api.project.strategy.CloudJiraProjectStrategy;
import com.jaltanex.api.project.strategy.OnpremiseJiraProjectStrategy;
import com.jaltanex.api.project.strategy.OnpremiseRedmineProjectStrategy;
import com.jaltanex.api.project.strategy.ProjectStrategy;
import com.jaltanex.api.project.strategy.ProjectStrategyImpl;
import com.jaltanex.api.project.vo.ProjectVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.model.enums.ServerType;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.errors.ErrorCode;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service("backendProjectService")
@AllArgsConstructor
public class ProjectService {
    private final ServerInfoService serverInfoService;
    private final CloudJiraProjectStrategy cloudJiraProjectStrategy;
    private final OnpremiseJiraProjectStrategy onpremiseJiraProjectStrategy;
    private final OnpremiseRedmineProjectStrategy onpremiseRedmineProjectStrategy;

    /**
     * Maps the type string to one of the three injected strategies: CLOUD to Jira cloud,
     * ON_PREMISS to on-premise Jira, and REDMINE_ON_PREMISS to on-premise Redmine. A null
     * serverInfo, an empty type or any other type ends in IllegalArgumentException, but only the
     * null-or-empty case is logged here.
     */
    private ProjectStrategyImpl settingProjectStrategy(ServerInfoVO serverInfo) {
        ProjectStrategy projectStrategy;
        if ((serverInfo != null) && !StringUtils.isEmpty(serverInfo.getType())) {
            ServerType serverType = ServerType.typeValueOf(serverInfo.getType());
            if (serverType == ServerType.CLOUD) projectStrategy = cloudJiraProjectStrategy;
            else if (serverType == ServerType.ON_PREMISS) projectStrategy = onpremiseJiraProjectStrategy;
            else if (serverType == ServerType.REDMINE_ON_PREMISS) projectStrategy = onpremiseRedmineProjectStrategy;
            else
                throw new IllegalArgumentException("프로젝트 전략 확인 Error: 허용하지 않는 serverInfo_유형입니다. :: " + serverType + " :: " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
        } else {
            String errorMessage = "프로젝트 전략 등록 Error: serverInfo_유형 Null " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg();
            log.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        // A fresh wrapper is built on every call, so no chosen strategy is kept between requests.
        ProjectStrategyImpl projectStrategyImpl = new ProjectStrategyImpl();
        projectStrategyImpl.registerProjectStrategy(projectStrategy);
        return projectStrategyImpl;
    }

    public ProjectVO getProject(String connectId, String projectKeyOrId) {
        // The same serverInfo object drives both the strategy choice and the remote call, so the
        // type and the credentials always come from one record.
        ServerInfoVO serverInfo = serverInfoService.verifyServerInfo(connectId);
        ProjectStrategyImpl projectStrategy = settingProjectStrategy(serverInfo);
        return projectStrategy.getProject(serverInfo, projectKeyOrId);
    }

    public List<ProjectVO> getProjectList(String connectId) {
        ServerInfoVO serverInfo = serverInfoService.verifyServerInfo(connectId);
        ProjectStrategyImpl projectStrategy = settingProjectStrategy(serverInfo);
        return projectStrategy.getProjectList(serverInfo);
    }
}
