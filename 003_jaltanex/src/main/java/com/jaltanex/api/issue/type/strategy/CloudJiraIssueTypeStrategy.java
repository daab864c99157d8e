/*
 * Fetches Jira Cloud issue types, either all of them or those of one project, and maps them to
 * IssueTypeVO objects. Both public methods follow the same path: resolve the issue-type endpoint
 * from JiraApi, build a WebClient from the server's URI, user id and decrypted password or token,
 * and block on JiraUtil.get for a list of IssueTypeDTO. They then drop null entries and convert
 * each through convertIssueTypeVO. Any exception during the request or the mapping is logged and
 * rethrown as IllegalArgumentException.
 */
package com.jaltanex.api.issue.type.strategy;

import com.jaltanex.api.issue.type.dto.IssueTypeDTO;
import com.jaltanex.api.issue.type.vo.IssueTypeVO;
import com.jaltanex.api.serverinfo.model.ServerInfo;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.alm.JiraApi;
import com.jaltanex.api.util.alm.JiraUtil;
import com.jaltanex.api.util.errors.ErrorLogUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

@Component
@RequiredArgsConstructor
public class CloudJiraIssueTypeStrategy implements IssueTypeStrategy {
    private final JiraUtil jiraUtil;
    private final JiraApi jiraApi;
    private final ServerInfoService serverInfoService;

    @Override
    public List<IssueTypeVO> getIssueTypeList(ServerInfo serverInfo) {
        String endpoint = jiraApi.getEndpoint().getIssue().getIssuetype();

        // Built before the try, so a failure while decrypting the credential or creating the
        // client propagates as is, without the logging and wrapping below.
        WebClient webClient = jiraUtil.createJiraCloudCommunicator(
                serverInfo.getUri()
                , serverInfo.getUserId()
                , serverInfoService.getDecryptPasswordOrToken(serverInfo)
        );

        try {
            // block() makes the call synchronous: the caller's thread waits until the response
            // list is available.
            List<IssueTypeDTO> issueTypeList = jiraUtil.get(
                    webClient
                    , endpoint
                    , new ParameterizedTypeReference<List<IssueTypeDTO>>() {}
            ).block();

            // A null body becomes an empty result list, and null elements are skipped, so
            // convertIssueTypeVO never receives null.
            return Optional.ofNullable(issueTypeList).orElse(Collections.emptyList()).stream()
                    .filter(Objects::nonNull)
                    .map(this::convertIssueTypeVO)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // The context names the server type and URI, and the logged message returned here
            // becomes the message of the thrown exception.
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(
                    e
                    , getClass().getName()
                    , String.format(
                        "%s[%s] :: getIssueTypeList Error"
                        , serverInfo.getType()
                        , serverInfo.getUri()
                    )
            );

            throw new IllegalArgumentException(errorMessage);
        }
    }

    @Override
    public List<IssueTypeVO> getIssueTypeListByProject(ServerInfo serverInfo, String projectId) {
        // The project id is appended as a query string, e.g. projectId "10000" gives the
        // issue-type endpoint followed by "/project?projectId=10000".
        String endpoint = jiraApi.getEndpoint().getIssue().getIssuetype() + "/project?projectId=" + projectId;

        WebClient webClient = jiraUtil.createJiraCloudCommunicator(
                serverInfo.getUri()
                , serverInfo.getUserId()
                , serverInfoService.getDecryptPasswordOrToken(serverInfo)
        );

        try {
            List<IssueTypeDTO> issueTypeList = jiraUtil.get(
                    webClient
                    , endpoint
                    , new ParameterizedTypeReference<List<IssueTypeDTO>>() {}
            ).block();

            return Optional.ofNullable(issueTypeList).orElse(Collections.emptyList()).stream()
                    .filter(Objects::nonNull)
                    .map(this::convertIssueTypeVO)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // Same handling as in getIssueTypeList, with the project id added to the logged
            // context.
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(
                    e
                    , getClass().getName()
                    , String.format(
                        "%s[%s] :: getIssueTypeListByProject Error :: projectId[%s]"
                        , serverInfo.getType()
                        , serverInfo.getUri()
                        , projectId
                    )
            );

            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Copies the DTO's fields one to one into the value object without transforming them.
     */
    private IssueTypeVO convertIssueTypeVO(IssueTypeDTO issueTypeDTO) {
        return IssueTypeVO.builder()
                .self(issueTypeDTO.getSelf())
                .id(issueTypeDTO.getId())
                .description(issueTypeDTO.getDescription())
                .name(issueTypeDTO.getName())
                .subtask(issueTypeDTO.getSubtask())
                .untranslatedName(issueTypeDTO.getUntranslatedName())
                .hierarchyLevel(issueTypeDTO.getHierarchyLevel())
                .build();
    }
}
