/*
 * Declares the contract each server-type strategy fulfils: fetch one project by key or id, or list
 * all projects, for a given server connection.
 */
package com.jaltanex.api.project.strategy;

import com.jaltanex.api.project.vo.ProjectVO;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;

import java.util.List;

public interface ProjectStrategy {

    ProjectVO getProject(ServerInfoVO serverInfo, String projectKeyOrId);
    List<ProjectVO> getProjectList(ServerInfoVO serverInfo);
}
