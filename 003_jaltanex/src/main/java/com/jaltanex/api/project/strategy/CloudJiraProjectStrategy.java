/*
 * Reads Jira cloud projects over REST and converts them into ProjectVO. Each call builds its own
 * WebClient from the connection's URI, user id and decrypted password or token, then blocks on the
 * response. Any exception raised while fetching or converting is logged through ErrorLogUtil and
 * rethrown as IllegalArgumentException carrying the server type and URI.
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
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

// Cloud Jira 전용 프로젝트 전략
@Component
@AllArgsConstructor
public class CloudJiraProjectStrategy implements ProjectStrategy {
    private final JiraUtil jiraUtil;
    private final JiraApi jiraApi;
    private final ServerInfoService serverInfoService;

    @Override
    public ProjectVO getProject(ServerInfoVO serverInfo, String projectKeyOrId) {

        // The key or id is appended after a slash to the configured project path: for path P and
        // key ABC the request goes to "P/ABC".
        String endPoint = jiraApi.getEndpoint().getProject() + "/" + projectKeyOrId;
        WebClient webClient = jiraUtil.createJiraCloudCommunicator(serverInfo.getUri(), serverInfo.getUserId(), serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
        try {
            // block() turns the reactive call into a synchronous one, so the request thread waits
            // for Jira's reply.
            ProjectDTO projectDTO = jiraUtil.get(webClient, endPoint, ProjectDTO.class).block();
            return convertProjectVO(projectDTO);
        } catch (Exception e) {
            // The logged message names the server type, its URI and the requested project, so a
            // failure can be traced to one connection.
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getProject Error 프로젝트[%s] ", serverInfo.getType(),
                            serverInfo.getUri(), projectKeyOrId));
            throw new IllegalArgumentException(errorMessage);
        }
    }

    @Override
    public List<ProjectVO> getProjectList(ServerInfoVO serverInfo) {

        String endPoint = jiraApi.getEndpoint().getProject();
        WebClient webClient = jiraUtil.createJiraCloudCommunicator(serverInfo.getUri(), serverInfo.getUserId(), serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
        try {
            // The ParameterizedTypeReference keeps the generic List element type, so the JSON
            // array is decoded into ProjectDTO objects rather than maps.
            List<ProjectDTO> projectList = jiraUtil.get(webClient, endPoint, new ParameterizedTypeReference<List<ProjectDTO>>(){}).block();
            // A null body becomes an empty list and null entries are dropped, so the result is
            // never null and convertProjectVO never gets a null element.
            List<ProjectVO> projectVOS = Optional.ofNullable(projectList).orElse(Collections.emptyList()).stream()
                    .filter(Objects::nonNull)
                    .map(this::convertProjectVO)
                    .collect(Collectors.toList());
            return projectVOS;
        } catch (Exception e) {
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getProjectList Error", serverInfo.getType(), serverInfo.getUri()));
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Copies id, key, name and self unchanged and does no null check of its own.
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
