/*
 * Reads Redmine projects through RedmineManager and converts them into ProjectVO. The list call
 * fetches every project once, indexes them by id, and gives each one a display name that walks up
 * its parent chain. The single-project call skips that walk and uses the project's own name.
 * RedmineException is logged and rethrown as IllegalArgumentException.
 */
package com.jaltanex.api.project.strategy;

import com.jaltanex.api.project.vo.ProjectVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.alm.RedmineApi;
import com.jaltanex.api.util.alm.RedmineUtil;
import com.jaltanex.api.util.errors.ErrorLogUtil;
import com.taskadapter.redmineapi.RedmineException;
import com.taskadapter.redmineapi.RedmineManager;
import com.taskadapter.redmineapi.bean.Project;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

// Onpremise Redmine 전용 프로젝트 전략
@Component
@AllArgsConstructor
public class OnpremiseRedmineProjectStrategy implements ProjectStrategy {
    private final RedmineUtil redmineUtil;
    private final RedmineApi redmineApi;
    private final ServerInfoService serverInfoService;

    @Override
    public ProjectVO getProject(ServerInfoVO serverInfo, String projectKeyOrId) {

        // Only the URI and the decrypted password or token are passed in; no user id is used for
        // Redmine.
        RedmineManager redmineManager = redmineUtil.createRedmineOnPremiseCommunicator(serverInfo.getUri(), serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
        try {
            // Redmine ids are integers, so a non-numeric key throws NumberFormatException, which
            // is not a RedmineException and is not caught by this block.
            Project project = redmineManager.getProjectManager().getProjectById(Integer.parseInt(projectKeyOrId));
            // Passing null as the name makes convertProjectVO fall back to the project's own name,
            // so no parent prefix appears here.
            return convertProjectVO(project, null, serverInfo.getUri());
        } catch (RedmineException e) {
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getProject Error 프로젝트[%s] ", serverInfo.getType(),
                            serverInfo.getUri(), projectKeyOrId));
            throw new IllegalArgumentException(errorMessage);
        }
    }

    @Override
    public List<ProjectVO> getProjectList(ServerInfoVO serverInfo) {

        RedmineManager redmineManager = redmineUtil.createRedmineOnPremiseCommunicator(serverInfo.getUri(), serverInfoService.getDecryptPasswordOrToken(serverInfo.getPasswordOrToken()));
        List<Project> redmineProjectList;
        try {
            // One call loads all projects; the parent lookups below use this list only and make no
            // further requests.
            redmineProjectList = redmineManager.getProjectManager().getProjects();
        } catch (RedmineException e) {
            String errorMessage = ErrorLogUtil.exceptionLoggingAndReturn(e, getClass().getName(),
                    String.format("%s[%s] :: getProjectList Error", serverInfo.getType(), serverInfo.getUri()));
            throw new IllegalArgumentException(errorMessage);
        }

        // 상위 프로젝트 명 추출을 위해 Map 형태로 변환
        Map<Integer, Project> projectMap = redmineProjectList.stream()
                .collect(Collectors.toMap(Project::getId, Function.identity()));

        // The id map built above uses Collectors.toMap, which throws IllegalStateException if two
        // projects share an id.
        List<ProjectVO> projectVOS = redmineProjectList.stream()
                .filter(Objects::nonNull)
                .map(프로젝트 -> {
                    // VO 변환 (상위 프로젝트명을 포함한 전체 이름 설정)
                    String 전체_프로젝트명 = 상위_프로젝트명_설정(프로젝트, projectMap);
                    // The full chained name replaces the project's plain name in the resulting VO.
                    return convertProjectVO(프로젝트, 전체_프로젝트명, serverInfo.getUri());
                })
                .collect(Collectors.toList());

        return projectVOS;
    }

    /**
     * Recurses up the parent chain. For parent A, child B and grandchild C this gives
     * "A&nbsp;-&nbsp;B&nbsp;-&nbsp;C". A project without a parent yields just its name.
     */
    public String 상위_프로젝트명_설정(Project project, Map<Integer, Project> projectMap) {

        // A parent id absent from the map yields an empty Optional, so the chain stops there and
        // the project shows only its own name. The separator is made of HTML entities and reads as
        // " - " only where the name is rendered as HTML.
        return Optional.ofNullable(project.getParentId())
                .map(projectMap::get)
                .map(parent -> 상위_프로젝트명_설정(parent, projectMap)  + "&nbsp;-&nbsp;" + project.getName())
                .orElse(project.getName());
    }

    /**
     * Redmine has only numeric ids, so the id string fills both id and key; self joins
     * checkServerInfoPath of the server URL with replaceID applied to the project endpoint and
     * that id.
     */
    private ProjectVO convertProjectVO(Project project, String projectName, String serverUrl) {

        // A null project yields a null VO rather than an exception, for example when the
        // single-project fetch returns null.
        if (project == null) return null;

        return ProjectVO.builder()
                .id(String.valueOf(project.getId()))
                .key(String.valueOf(project.getId()))
                .name(Optional.ofNullable(projectName).orElse(project.getName()))
                .self(redmineUtil.checkServerInfoPath(serverUrl) +
                        redmineApi.replaceID(redmineApi.getEndpoint().getProject(), String.valueOf(project.getId())))
                .build();
    }
}
