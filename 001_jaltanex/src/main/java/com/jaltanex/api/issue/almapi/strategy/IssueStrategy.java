package com.jaltanex.api.issue.almapi.strategy;

import com.jaltanex.api.issue.almapi.model.dto.AlmIssueDTO;
import com.jaltanex.api.issue.almapi.model.dto.AlmIssueIncrementDTO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.issue.almapi.model.vo.AlmIssueVO;

import java.util.List;
import java.util.Map;

/**
 * Issue operations against one kind of ALM server. IssueService picks the implementation whose
 * bean name is the server's ServerType constant name.
 */
public interface IssueStrategy {

    AlmIssueVO createIssue(AlmIssueDTO almIssueDTO);

    Map<String, Object> updateIssue(AlmIssueDTO almIssueDTO);

    Map<String, Object> updateIssueStatus(AlmIssueDTO almIssueDTO);

    Map<String, Object> deleteIssue(AlmIssueDTO almIssueDTO);

    AlmIssueVO getIssueVO(AlmIssueDTO almIssueDTO);

    List<AlmIssueEntity> discoveryIssueAndGetReqEntities(AlmIssueIncrementDTO almIssueIncrementDTO);

    boolean isExistIssue(AlmIssueDTO almIssueDTO);

    void cloudJiraTestApiRequest();
}
