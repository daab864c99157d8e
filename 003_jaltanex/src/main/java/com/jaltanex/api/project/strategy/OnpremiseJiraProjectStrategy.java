/*
 * Reads projects from an on-premise Jira server: a single project by key or id, or the whole list.
 * Each call first builds a WebClient from the URI, user id and decrypted password or token. It
 * then sends a GET to the project endpoint, with "/" plus the key appended for a single project,
 * and blocks for the body. Each ProjectDTO becomes a ProjectVO through convertProjectVO. Errors
 * inside the try are logged through ErrorLogUtil and rethrown as IllegalArgumentException with the
 * server type and URI.
 */
package com.jaltanex.api.project.strategy;

import com.jaltanex.api.almproject.model.dto.ProjectDTO;
import com.jaltanex.api.project.vo.ProjectVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.alm.JiraApi;
import com.jaltanex.api.util.alm.JiraUtil;
import com.jaltanex.api.util.errors.ErrorLogUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

// Onpremise Jira 전용 프로젝트 전략
@Component
@AllArgsConstructor
public class OnpremiseJiraProjectStrategy implements ProjectStrategy {
    private final JiraUtil jiraUtil;
    private final JiraApi jiraApi;
    private final ServerInfoService serverInfoService;

    @Override
    public ProjectVO getProject(ServerInfoVO serverInfo, String projectKeyOrId) {
        // Built before the try, so an error while decrypting or building the client is not
        // wrapped.
        WebClient webClient = communicator(serverInfo);
        try {
            // An empty body makes block() return null. convertProjectVO then throws
            // NullPointerException, which the catch below turns into IllegalArgumentException.
            return convertProjectVO(jiraUtil.get(webClient, jiraApi.getEndpoint().getProject() + "/" + projectKeyOrId, ProjectDTO.class).block());
        } catch (Exception e) {
            // The key or id the caller passed is put in the message.
            throw new IllegalArgumentException(ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getProject Error 프로젝트[%s] ", serverInfo.getType(), serverInfo.getUri(), projectKeyOrId)));
        }
    }

    @Override
    public List<ProjectVO> getProjectList(ServerInfoVO serverInfo) {
        WebClient webClient = communicator(serverInfo);
        try {
            // The whole list comes back in one response, and block() waits for all of it.
            List<ProjectDTO> projectList = jiraUtil.get(webClient, jiraApi.getEndpoint().getProject(), new ParameterizedTypeReference<List<ProjectDTO>>(){}).block();
            // A null body becomes an empty list and null entries are dropped: [A, null, B] gives
            // two VOs. toList() returns an unmodifiable list.
            return Optional.ofNullable(projectList).orElse(Collections.emptyList()).stream()
                    .filter(Objects::nonNull)
                    .map(this::convertProjectVO)
                    .toList();
        } catch (Exception e) {
            throw new IllegalArgumentException(ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getProjectList Error", serverInfo.getType(), serverInfo.getUri())));
        }
    }

    private WebClient communicator(ServerInfoVO serverInfo) {
        return jiraUtil.createJiraOnPremiseCommunicator(serverInfo.getUri(), serverInfo.getUserId(), serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
    }

    /**
     * Copies id, key, name and self only. Other DTO fields are dropped.
     */
    private ProjectVO convertProjectVO(ProjectDTO projectDTO) {
        return ProjectVO.builder()
                .id(projectDTO.getId())
                .key(projectDTO.getKey())
                .name(projectDTO.getName())
                .self(projectDTO.getSelf())
                .build();
    }
}
