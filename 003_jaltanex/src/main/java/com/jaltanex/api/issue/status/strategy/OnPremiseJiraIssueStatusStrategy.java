/*
 * Fetches issue statuses from an on-premise Jira server, either for the whole server or grouped by
 * issue type for one project. Each call builds a new WebClient through communicator, runs a GET
 * through JiraUtil, and blocks until the body arrives. The DTO list then goes to
 * CloudJiraIssueStatusStrategy's static converters, so both variants share one mapping. A failure
 * inside the try is logged through ErrorLogUtil and rethrown as IllegalArgumentException naming
 * the server type and URI.
 */
package com.jaltanex.api.issue.status.strategy;

import com.jaltanex.api.issue.status.model.dto.CloudJiraByIssueTypeIssueStatusDTO;
import com.jaltanex.api.issue.status.model.dto.IssueStatusDTO;
import com.jaltanex.api.issue.status.model.vo.CloudJiraByIssueTypeIssueStatusVO;
import com.jaltanex.api.issue.status.model.vo.IssueStatusVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.alm.JiraApi;
import com.jaltanex.api.util.alm.JiraUtil;
import com.jaltanex.api.util.errors.ErrorLogUtil;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * On-premise Jira (Server/Data Center): the same REST calls as Jira Cloud, signed in with user and
 * password.
 */
@Component
@RequiredArgsConstructor
public class OnPremiseJiraIssueStatusStrategy implements IssueStatusStrategy {

    /**
     * Builds both the on-premise client and the GET requests.
     */
    private final JiraUtil jiraUtil;
    private final JiraApi jiraApi;
    /**
     * Supplies the decrypted password or token for each new client.
     */
    private final ServerInfoService serverInfoService;

    @Override
    public List<IssueStatusVO> getIssueStatusList(ServerInfoVO serverInfo) {
        try {
            // communicator runs inside the try, so a failure while decrypting or building the
            // client is wrapped like a failed request.
            return CloudJiraIssueStatusStrategy.toIssueStatusVOs(jiraUtil.get(communicator(serverInfo), jiraApi.getEndpoint().getStatus(),
                    new ParameterizedTypeReference<List<IssueStatusDTO>>() {}).block());
        } catch (Exception e) {
            // The string ErrorLogUtil returns becomes the exception message, for example
            // "<type>[<uri>] :: getIssueStatusList Error".
            throw new IllegalArgumentException(ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getIssueStatusList Error", serverInfo.getType(), serverInfo.getUri())));
        }
    }

    @Override
    public List<CloudJiraByIssueTypeIssueStatusVO> getIssueStatusListByProject(ServerInfoVO serverInfo, String projectId) {
        // Built before the try. For project "10000" this gives the project endpoint followed by
        // "/10000/statuses".
        String endpoint = jiraApi.getEndpoint().getProject() + "/" + projectId + "/statuses";
        try {
            return CloudJiraIssueStatusStrategy.toByIssueTypeVOs(jiraUtil.get(communicator(serverInfo), endpoint,
                    new ParameterizedTypeReference<List<CloudJiraByIssueTypeIssueStatusDTO>>() {}).block());
        } catch (Exception e) {
            // projectId is appended to the message so the failing project can be told apart from
            // others on the same server.
            throw new IllegalArgumentException(ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getIssueStatusListByProject Error :: projectId[%s]", serverInfo.getType(), serverInfo.getUri(), projectId)));
        }
    }

    /**
     * Opens a new client on every call and signs in with the user id and the decrypted secret, not
     * the stored value.
     */
    private WebClient communicator(ServerInfoVO serverInfo) {
        return jiraUtil.createJiraOnPremiseCommunicator(serverInfo.getUri(), serverInfo.getUserId(),
                serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
    }
}
