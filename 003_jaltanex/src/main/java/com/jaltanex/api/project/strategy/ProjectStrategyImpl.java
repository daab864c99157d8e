/*
 * Holds one registered ProjectStrategy and forwards both project calls to it.
 * registerProjectStrategy must run first; otherwise each call dereferences a null field and throws
 * NullPointerException.
 */
package com.jaltanex.api.project.strategy;

import com.jaltanex.api.project.vo.ProjectVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;

import java.util.List;

public class ProjectStrategyImpl {
    private ProjectStrategy projectStrategy;

    public void registerProjectStrategy(ProjectStrategy projectStrategy) {
        this.projectStrategy = projectStrategy;
    }

    public ProjectVO getProject(ServerInfoVO serverInfo, String projectKeyOrId) {
        return this.projectStrategy.getProject(serverInfo, projectKeyOrId);
    }

    public List<ProjectVO> getProjectList(ServerInfoVO serverInfo) {
        return this.projectStrategy.getProjectList(serverInfo);
    }
}
