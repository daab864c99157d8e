/*
 * Wraps a list of cloud Jira issue VOs, built either from ready VOs or from raw Jira issue data.
 * It derives the issue keys, or a new list in which each issue has its linked-issue data applied
 * from its requirement VOs.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec.CloudJiraIssueRawDataVO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
public class CloudJiraIssueVOCollection {
    private final List<CloudJiraIssueVO> cloudJiraIssueVOS;
    private CloudJiraIssueVOCollection(List<CloudJiraIssueVO> cloudJiraIssueVOS){
        this.cloudJiraIssueVOS = cloudJiraIssueVOS;
    }

    public static CloudJiraIssueVOCollection of(List<CloudJiraIssueVO> cloudJiraIssueVOS ){
        return new CloudJiraIssueVOCollection(cloudJiraIssueVOS);
    }

    public static CloudJiraIssueVOCollection fromCloudJiraIssueRawDataVO(List<CloudJiraIssueRawDataVO> cloudJiraIssueRawDataVOS){
        // Each raw record becomes one VO holding only that raw data. Stream.toList returns an
        // unmodifiable list, so the collection cannot be changed in place.
        return new CloudJiraIssueVOCollection(cloudJiraIssueRawDataVOS.stream()
                .map(rawDataVO -> CloudJiraIssueVO.builder().cloudJiraIssueRawDataVO(rawDataVO).build())
                .toList());
    }


    public List<String> keys(){
        return this.cloudJiraIssueVOS.stream().map(vo -> vo.getCloudJiraIssueRawDataVO().getKey()).toList();
    }

    public List<CloudJiraIssueVO> appliedLinkedIssuePdServiceVO(){

        // Elements that are equal under CloudJiraIssueVO's equals share one key, and their
        // requirement VOs collect into that key's list. Distinct elements each get a one-item
        // list.
        Map<CloudJiraIssueVO, List<AlmIssueWithRequirementVO>> cloudJiraIssueVOListMap = this.cloudJiraIssueVOS.stream()
                .collect(Collectors.groupingBy(vo -> vo,
                        Collectors.mapping(CloudJiraIssueVO::getAlmIssueWithRequirementVO, Collectors.toList())
                ));


        // The result follows the map's iteration order, which is not guaranteed to match input
        // order.
        return cloudJiraIssueVOListMap.entrySet().stream()
                .map(entry ->
                        entry.getKey().appliedLinkedIssuePdServiceElement(entry.getValue())
                ).toList();
    }
}
