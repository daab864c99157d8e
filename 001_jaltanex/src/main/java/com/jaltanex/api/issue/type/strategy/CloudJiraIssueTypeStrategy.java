/*
 * Fetches issue types from a Jira Cloud server, either all of them or only those of one project,
 * and converts each returned DTO into an IssueTypeVO. Both methods build a WebClient from the
 * server record's URI, user id and decrypted password or token. They then block on the GET call,
 * drop null entries and map the rest field by field. A failure during the request or conversion is
 * logged and rethrown as an IllegalArgumentException that carries the logged message.
 */
package com.jaltanex.api.issue.type.strategy;

import com.jaltanex.api.issue.type.model.dto.IssueTypeDTO;
import com.jaltanex.api.issue.type.model.vo.IssueTypeVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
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
    public List<IssueTypeVO> getIssueTypeList(ServerInfoVO serverInfoVO) {

        final String endpoint = jiraApi.getEndpoint().getIssue().getIssuetype();

        // This call sits outside the try, so an exception from decrypting the secret or creating
        // the client is not caught below and reaches the caller unchanged.
        WebClient webClient = jiraUtil.createJiraCloudCommunicator(
            serverInfoVO.getUri(),
            serverInfoVO.getUserId(),
            serverInfoService.getDecryptPasswordOrToken(serverInfoVO.getPasswordOrToken())
        );

        try {

            // block() turns the reactive call into a synchronous result and can return null for an
            // empty response, which the Optional below maps to an empty list.
            List<IssueTypeDTO> issueTypeList = jiraUtil.get(webClient, endpoint, new ParameterizedTypeReference<List<IssueTypeDTO>>() {}).block();

            return Optional.ofNullable(issueTypeList)
                   .orElse(Collections.emptyList())
                   .stream()
                   .filter(Objects::nonNull)
                   .map(this::convertIssueTypeVO)
                   .collect(Collectors.toList());

        } catch (Exception e) {
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(), String.format("%s[%s] :: getIssueTypeList Error", serverInfoVO.getType(), serverInfoVO.getUri()));
            // Callers see only IllegalArgumentException, and the original exception is reduced to
            // the message returned by the logging helper.
            throw new IllegalArgumentException(errorMessage);
        }
    }

    @Override
    public List<IssueTypeVO> getIssueTypeListByProject(ServerInfoVO serverInfoVO, String projectId) {
        // projectId is appended as given, so projectId 10000 yields the issue-type endpoint
        // followed by /project?projectId=10000.
        final String endpoint = jiraApi.getEndpoint().getIssue().getIssuetype() + "/project?projectId=" + projectId;

        WebClient webClient = jiraUtil.createJiraCloudCommunicator(
            serverInfoVO.getUri(),
            serverInfoVO.getUserId(),
            serverInfoService.getDecryptPasswordOrToken(serverInfoVO.getPasswordOrToken())
        );

        try {

            List<IssueTypeDTO> issueTypeList = jiraUtil.get(webClient, endpoint, new ParameterizedTypeReference<List<IssueTypeDTO>>() {}).block();

            return Optional.ofNullable(issueTypeList)
                   .orElse(Collections.emptyList())
                   .stream()
                   .filter(Objects::nonNull)
                   .map(this::convertIssueTypeVO)
                   .collect(Collectors.toList());

        } catch (Exception e) {
            // The projectId is added to the logged message so that a failure can be traced to the
            // project that was requested.
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(), String.format("%s[%s] :: getIssueTypeListByProject Error :: projectId[%s]", serverInfoVO.getType(), serverInfoVO.getUri(), projectId));
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Copies each field one to one, so a null field in the DTO stays null in the VO.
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
