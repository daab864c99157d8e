/*
 * Reads issue statuses from a Jira Cloud server and turns them into VOs. Each public method first
 * builds a WebClient from the server's URI, user id and decrypted password or token. It then sends
 * one blocking GET through JiraUtil and maps the body with the static converters. The converters
 * drop null entries and turn a null body into an empty list. Any failure inside the try block, in
 * the call or the mapping, is logged through ErrorLogUtil. It is then rethrown as
 * IllegalArgumentException naming the server type, URI and method.
 */
package com.jaltanex.api.issue.status.strategy;

import com.jaltanex.api.issue.status.model.dto.CloudJiraByIssueTypeIssueStatusDTO;
import com.jaltanex.api.issue.status.model.dto.IssueStatusDTO;
import com.jaltanex.api.issue.status.model.vo.CloudJiraByIssueTypeIssueStatusVO;
import com.jaltanex.api.issue.status.model.vo.IssueStatusCategoryVO;
import com.jaltanex.api.issue.status.model.vo.IssueStatusVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.alm.JiraApi;
import com.jaltanex.api.util.alm.JiraUtil;
import com.jaltanex.api.util.errors.ErrorLogUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Jira Cloud: all statuses (GET status) and the statuses of a project per issue type
 * (GET project/{projectId}/statuses).
 */
@Component
@RequiredArgsConstructor
public class CloudJiraIssueStatusStrategy implements IssueStatusStrategy {

    private final JiraUtil jiraUtil;
    private final JiraApi jiraApi;
    /**
     * Used only to decrypt the stored password or token before each call.
     */
    private final ServerInfoService serverInfoService;

    @Override
    public List<IssueStatusVO> getIssueStatusList(ServerInfoVO serverInfo) {
        try {
            // block() makes the call synchronous; if the response yields no body, null reaches
            // toIssueStatusVOs and becomes an empty list.
            List<IssueStatusDTO> statuses = jiraUtil.get(communicator(serverInfo), jiraApi.getEndpoint().getStatus(),
                    new ParameterizedTypeReference<List<IssueStatusDTO>>() {}).block();
            return toIssueStatusVOs(statuses);
        } catch (Exception e) {
            // The IllegalArgumentException carries only the message returned by
            // exceptionLoggingAndReturn.
            throw new IllegalArgumentException(ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getIssueStatusList Error", serverInfo.getType(), serverInfo.getUri())));
        }
    }

    @Override
    public List<CloudJiraByIssueTypeIssueStatusVO> getIssueStatusListByProject(ServerInfoVO serverInfo, String projectId) {
        // The endpoint is built outside the try block, so a failure here is not wrapped. projectId
        // is concatenated as is: if getProject() returns P and projectId is 10000, the path is
        // P/10000/statuses.
        String endpoint = jiraApi.getEndpoint().getProject() + "/" + projectId + "/statuses";
        try {
            List<CloudJiraByIssueTypeIssueStatusDTO> issueTypes = jiraUtil.get(communicator(serverInfo), endpoint,
                    new ParameterizedTypeReference<List<CloudJiraByIssueTypeIssueStatusDTO>>() {}).block();
            // Each issue type's statuses go through the same converter as getIssueStatusList, so
            // both results share one status shape.
            return toByIssueTypeVOs(issueTypes);
        } catch (Exception e) {
            throw new IllegalArgumentException(ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getIssueStatusListByProject Error :: projectId[%s]", serverInfo.getType(), serverInfo.getUri(), projectId)));
        }
    }

    private WebClient communicator(ServerInfoVO serverInfo) {
        // Called once per public method call, so each request decrypts the credential again.
        return jiraUtil.createJiraCloudCommunicator(serverInfo.getUri(), serverInfo.getUserId(),
                serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
    }

    /**
     * Statuses grouped per issue type as VOs; a null list gives an empty one.
     */
    static List<CloudJiraByIssueTypeIssueStatusVO> toByIssueTypeVOs(List<CloudJiraByIssueTypeIssueStatusDTO> issueTypes) {
        // Example: [null, {name "Bug", statuses null}] yields one VO named Bug with an empty
        // statuses list.
        return Optional.ofNullable(issueTypes).orElse(Collections.emptyList()).stream()
                .filter(Objects::nonNull)
                .map(issueType -> CloudJiraByIssueTypeIssueStatusVO.builder()
                        .self(issueType.getSelf())
                        .id(issueType.getId())
                        .name(issueType.getName())
                        .subtask(issueType.isSubtask())
                        .statuses(toIssueStatusVOs(issueType.getStatuses()))
                        .build())
                .toList();
    }

    /**
     * Jira statuses (Cloud and on premise answer alike) as VOs; a null list gives an empty one.
     */
    static List<IssueStatusVO> toIssueStatusVOs(List<IssueStatusDTO> statuses) {
        // A status without a category keeps statusCategory null rather than an empty category VO.
        return Optional.ofNullable(statuses).orElse(Collections.emptyList()).stream()
                .filter(Objects::nonNull)
                .map(status -> IssueStatusVO.builder()
                        .self(status.getSelf())
                        .id(status.getId())
                        .name(status.getName())
                        .description(status.getDescription())
                        .issueTypeId(status.getIssueTypeId())
                        .statusCategory(Optional.ofNullable(status.getStatusCategory())
                                .map(category -> IssueStatusCategoryVO.builder()
                                        .self(category.getSelf())
                                        .id(category.getId())
                                        .name(category.getName())
                                        .key(category.getKey())
                                        .colorName(category.getColorName())
                                        .build())
                                .orElse(null))
                        .build())
                .toList();
    }
}
