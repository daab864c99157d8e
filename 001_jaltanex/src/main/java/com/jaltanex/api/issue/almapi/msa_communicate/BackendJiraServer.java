/*
 * Feign client for the backend-core service, with its base URL taken from the
 * arms.backend-core.url property. Its one GET call returns the Jira server entity list wrapped in
 * a ResponseEntity.
 */
package com.jaltanex.api.issue.almapi.msa_communicate;

import com.jaltanex.api.serverinfo.model.entity.JiraServerPureEntity;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;

@FeignClient(name = "backend-core", url = "${arms.backend-core.url}")
public interface BackendJiraServer {

    @GetMapping("/arms/jiraServerPure/getJiraServerMonitor.do")
    ResponseEntity<List<JiraServerPureEntity>> getJiraServerMonitor();

}
