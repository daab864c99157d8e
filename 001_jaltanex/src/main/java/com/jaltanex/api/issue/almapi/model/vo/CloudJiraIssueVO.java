package com.jaltanex.api.issue.almapi.model.vo;

import com.jaltanex.api.issue.almapi.model.vo.cloudjiraspec.CloudJiraIssueRawDataVO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A Jira Cloud issue with the requirement it was read for. Equality uses only the raw issue, so
 * VOs of one issue group together in CloudJiraIssueVOCollection.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "cloudJiraIssueRawDataVO")
@Builder
public class CloudJiraIssueVO {
    private CloudJiraIssueRawDataVO cloudJiraIssueRawDataVO;
    private AlmIssueWithRequirementVO almIssueWithRequirementVO;
    private List<Long> linkedIssuePdServiceIds;
    private List<Long> linkedIssuePdServiceVersions;

    /**
     * Same rule as OnPremissJiraIssueVO: the own requirement VO is replaced by the list entry with
     * the same issue key (or kept), ids keep duplicates and versions are flattened.
     */
    public CloudJiraIssueVO appliedLinkedIssuePdServiceElement(List<AlmIssueWithRequirementVO> almIssueWithRequirementVOS) {
        return CloudJiraIssueVO.builder()
                .cloudJiraIssueRawDataVO(cloudJiraIssueRawDataVO)
                .almIssueWithRequirementVO(almIssueWithRequirementVOS.stream()
                        .filter(almIssue -> almIssue.getIssueKey().equals(almIssueWithRequirementVO.getIssueKey()))
                        .findFirst()
                        .orElseGet(() -> almIssueWithRequirementVO))
                .linkedIssuePdServiceIds(almIssueWithRequirementVOS.stream()
                        .map(AlmIssueWithRequirementVO::getServiceId)
                        .toList())
                .linkedIssuePdServiceVersions(almIssueWithRequirementVOS.stream()
                        .flatMap(almIssue -> almIssue.getVersions().stream())
                        .toList())
                .build();
    }
}
