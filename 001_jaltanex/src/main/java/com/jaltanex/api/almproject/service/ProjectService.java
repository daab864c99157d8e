/*
 * Looks up projects on the server registered under a connect id, choosing the Jira cloud, Jira
 * on-premise or Redmine on-premise strategy from the server's type. Both public methods first
 * resolve the server info through ServerInfoService, then wrap the matching injected strategy in a
 * fresh ProjectStrategyImpl and delegate to it with that same server info. An unsupported or
 * missing type ends in IllegalArgumentException.
 */
package com.jaltanex.api.almproject.service;

import com.jaltanex.api.project.strategy.CloudJiraProjectStrategy;
import com.jaltanex.api.project.strategy.OnpremiseJiraProjectStrategy;
import com.jaltanex.api.project.strategy.OnpremiseRedmineProjectStrategy;
import com.jaltanex.api.project.strategy.ProjectStrategy;
import com.jaltanex.api.project.strategy.ProjectStrategyImpl;
import com.jaltanex.api.project.vo.ProjectVO;
import com.jaltanex.api.serverinfo.model.enums.ServerType;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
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
public class ProjectService {

    private final ServerInfoService serverInfoService;
    /**
     * The three strategies are injected once and reused; settingProjectStrategy picks one of them
     * for every call.
     */
    private final CloudJiraProjectStrategy cloudJiraProjectStrategy;
    private final OnpremiseJiraProjectStrategy onpremiseJiraProjectStrategy;
    private final OnpremiseRedmineProjectStrategy onpremiseRedmineProjectStrategy;

    /**
     * serverInfo의 type값에 따라 ProjectStrategy 등록 및 연결
     */
    private ProjectStrategyImpl settingProjectStrategy(ServerInfoVO serverInfoVO) {
        ServerType serverType;
        ProjectStrategy projectStrategy;

        // A null server info or empty type fails before the enum lookup, with the
        // SERVER_TYPE_INFO_ERROR message appended to the exception.
        if (serverInfoVO == null || StringUtils.isEmpty(serverInfoVO.getType())) {
            String errorMessage = "프로젝트 전략 등록 Error: serverInfo_유형 Null " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg();
            log.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        serverType = ServerType.typeValueOf(serverInfoVO.getType());

        // Only these three types are supported; any other value from typeValueOf falls to the else
        // branch and is rejected.
        if (serverType == ServerType.CLOUD) {
            projectStrategy = this.cloudJiraProjectStrategy;
        } else if (serverType == ServerType.ON_PREMISS) {
            projectStrategy = this.onpremiseJiraProjectStrategy;
        } else if (serverType == ServerType.REDMINE_ON_PREMISS) {
            projectStrategy = this.onpremiseRedmineProjectStrategy;
        } else {
            throw new IllegalArgumentException("프로젝트 전략 확인 Error: " + "허용하지 않는 serverInfo_유형입니다. :: "
                    + serverType + " :: " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
        }

        // A new wrapper is built on every call, so the selected strategy is never stored on this
        // service.
        ProjectStrategyImpl projectStrategyImpl = new ProjectStrategyImpl();
        projectStrategyImpl.registerProjectStrategy(projectStrategy);

        return projectStrategyImpl;
    }

    /**
     * 단일 프로젝트 정보 조회
     */
    public ProjectVO getProject(String connectId, String projectKeyOrId) {
        // verifyServerInfo supplies the server whose type selects the strategy, and the same
        // object is then passed into the strategy call.
        ServerInfoVO serverInfoVO = serverInfoService.verifyServerInfo(connectId);
        ProjectStrategyImpl projectStrategy = settingProjectStrategy(serverInfoVO);
        return projectStrategy.getProject(serverInfoVO, projectKeyOrId);
    }

    /**
     * 전체 프로젝트 리스트 조회
     */
    public List<ProjectVO> getProjectList(String connectId) {
        // Follows the same resolve, select and delegate order as getProject, returning whatever
        // list the chosen strategy produces.
        ServerInfoVO serverInfoVO = serverInfoService.verifyServerInfo(connectId);
        ProjectStrategyImpl projectStrategy = settingProjectStrategy(serverInfoVO);
        return projectStrategy.getProjectList(serverInfoVO);
    }

}
