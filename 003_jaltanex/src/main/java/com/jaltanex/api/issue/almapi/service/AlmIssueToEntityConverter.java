/*
 * Turns fetched ALM issue value objects into storable AlmIssueEntity objects, in one of two modes
 * chosen by a static factory. In requirement mode, an issue is kept only when a stored document
 * already marks it as a requirement with the same key; in linked mode, only non-requirement linked
 * issues are kept. Each factory builds a converter around the input collection, fills its private
 * entity collection once, and returns the converter, so callers read the result through
 * almIssueEntities(). createEntity does the field mapping, and lookups of the most recent stored
 * document, by the issue's own recent id or its parent's, decide requirement status, upper key and
 * which requirement-side values are inherited. The repository is fetched from the application
 * context on every lookup rather than injected.
 */
package com.jaltanex.api.issue.almapi.service;

import com.jaltanex.api.issue.almapi.model.dto.AlmIssueWithRequirementDTO;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.issue.almapi.model.vo.AlmIssueVO;
import com.jaltanex.api.issue.almapi.model.vo.AlmIssueVOCollection;
import com.jaltanex.api.issue.almapi.repository.AlmIssueToEntityConverterRepository;
import com.jaltanex.api.util.ApplicationContextProvider;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AlmIssueToEntityConverter {

    /**
     * Output buffer, filled only once by whichever factory created this instance and read through
     * almIssueEntities().
     */
    private final AlmIssueEntityCollection almIssueEntityCollection;

    /**
     * Input issues; both modes read them only through listWithLinkedIssue().
     */
    private final AlmIssueVOCollection almIssueVOCollection;

    /**
     * Private so that instances come only from the two factories, which run the conversion
     * straight away; an instance built here alone would hold an empty entity collection.
     */
    private AlmIssueToEntityConverter(AlmIssueVOCollection almIssueVOCollection) {
        almIssueEntityCollection = new AlmIssueEntityCollection();
        this.almIssueVOCollection = almIssueVOCollection;
    }

    /**
     * Requirement mode: the returned converter already holds an entity for every input issue that
     * passes the stored-requirement check in createRequirementEntity.
     */
    public static AlmIssueToEntityConverter discoveryRequirementIssue(AlmIssueVOCollection almIssueCollection){
        AlmIssueToEntityConverter almIssueToEntityConverter = new AlmIssueToEntityConverter(almIssueCollection);
        almIssueToEntityConverter.createRequirementEntity();
        return almIssueToEntityConverter;
    }

    /**
     * Linked-issue mode: the returned converter holds only the entities kept by
     * createNoneRequirementEntities, none of which resolved as a requirement.
     */
    public static AlmIssueToEntityConverter discoveryNoneRequirementIssue(AlmIssueVOCollection almIssueCollections){
        AlmIssueToEntityConverter almIssueToEntityConverter = new AlmIssueToEntityConverter(almIssueCollections);
        almIssueToEntityConverter.createNoneRequirementEntities();
        return almIssueToEntityConverter;
    }

    private void createRequirementEntity(){
        // 최상위 이슈 키는 요구사항 이슈
        List<AlmIssueVO> almIssueVOS = almIssueVOCollection.listWithLinkedIssue();
        // Each issue costs one repository lookup here by its recent id, and createEntity repeats
        // several lookups for each issue that passes.
        almIssueVOS.stream()
                .filter(vo -> {
                    // An issue is converted only if a stored document exists for it, is flagged as
                    // a requirement and carries the same key as the discovered requirement issue.
                    // A requirement with no stored document yet therefore produces no entity in
                    // this mode.
                    AlmIssueEntity reqAlmIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class).findRecentDocByRecentId(vo.recentId());
                    return reqAlmIssueEntity != null && reqAlmIssueEntity.izReqTrue() &&
                            // 요구사항 이슈 키와 discover된 요구사항 이슈 키가 같을 때만 허용
                            vo.getAlmIssueWithRequirementDTO().getIssueKey().equals(reqAlmIssueEntity.getKey());
                })
                .forEach(vo -> almIssueEntityCollection.addEntity(createEntity(vo))
                );
    }

    private void createNoneRequirementEntities(){
        // 최상위 이슈가 아닌 연결된 이슈들
        List<AlmIssueVO> relationList = almIssueVOCollection.listWithLinkedIssue();

        // Issues not marked for saving are dropped first. Duplicates are removed before mapping,
        // so equal issues are not looked up twice. The key-pairing and requirement filters must
        // run on the built entity, because upperKey, parentReqKey and isReq are only resolved
        // inside createEntity.
        List<AlmIssueEntity> almIssueEntities = relationList.stream()
                                                            .filter(AlmIssueVO::isIncludeFromSave)
                                                            .distinct().map(this::createEntity)
                                                            .filter(this::isPossibleTraceParentKeyOrIsSelfGeneratedIssue)
                                                            .filter(AlmIssueEntity::izReqFalse)
                                                            .toList();
        almIssueEntityCollection.addEntities(almIssueEntities);
    }

    /**
     * Keeps an entity when its upper key and parent requirement key are both missing or both
     * present. A mixed case, such as an upper key with no parent key, is left out of the
     * linked-issue result.
     */
    private boolean isPossibleTraceParentKeyOrIsSelfGeneratedIssue(AlmIssueEntity almIssueEntity){
        return (almIssueEntity.getUpperKey() == null && almIssueEntity.getParentReqKey() == null) || (almIssueEntity.getUpperKey() != null && almIssueEntity.getParentReqKey() != null);
    }

    /**
     * Builds one entity from an issue. Each missing nested block becomes null and a missing
     * worklog list becomes empty. Requirement-side values come from the discovery DTO when the
     * issue is a requirement, and from the parent's stored document otherwise.
     */
    private AlmIssueEntity createEntity(AlmIssueVO reqAlmIssueVO){

        AlmIssueWithRequirementDTO almIssueWithRequirementDTO = reqAlmIssueVO.getAlmIssueWithRequirementDTO();

        // Resolved here only to decide whether a parent key is attached; getUpperKey runs again on
        // the chosen VO when the builder sets upperKey.
        String upperKey = getUpperKey(reqAlmIssueVO);

        // When an upper key exists, the issue gets the discovered requirement issue's key as its
        // parent key through parentKey. With no upper key the input VO is used as is, so
        // parentReqKey stays whatever it already carried.
        AlmIssueVO almIssueVO = Optional.ofNullable(upperKey).map( key -> reqAlmIssueVO.parentKey(almIssueWithRequirementDTO.getIssueKey())).orElse(reqAlmIssueVO);

        Long cReqStatusId = almIssueWithRequirementDTO.getCReqStatusId();
        Long serviceId = almIssueWithRequirementDTO.getServiceId();
        List<Long> versions = almIssueWithRequirementDTO.getVersions();
        Long cReqLink = almIssueWithRequirementDTO.getCReqLink();

        // Requirement status comes from the stored document, not from the input, so an issue never
        // saved, or saved with a null flag, counts as non-requirement.
        boolean isReq = isRequirement(almIssueVO);

        // The created string picks the parser for both created and updated. An offset written
        // without a colon, like +0900, selects the pattern that requires exactly three fraction
        // digits; anything else, like +09:00, uses ISO_OFFSET_DATE_TIME. If updated is written in
        // the other style, parsing throws DateTimeParseException, and a null created fails at
        // matches.
        DateTimeFormatter formatter = almIssueVO.getFields().getCreated().matches(".*[+-]\\d{4}$")
                ? DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                : DateTimeFormatter.ISO_OFFSET_DATE_TIME;

        // 요구사항 이슈로 판별된 경우에는 Discovery 한 이슈 값 사용
        Long pdServiceId = isReq ? serviceId : getPdServiceId(almIssueVO);
        // Non-requirement issues inherit the product service id and versions from their parent's
        // stored document, and get null when the parent has none.
        List<Long> pdServiceVersions = isReq ? versions : getPdServiceVersions(almIssueVO);

        // cReqProperty below is null whenever the discovery DTO has none, even for a
        // non-requirement issue whose parent has one. When the DTO has one, a requirement copies
        // its six values and any other issue takes its parent's stored property.
        // overallUpdatedDate is parsed from the same updated value as updated. The linked pd
        // service id and version lists are deduplicated, with null becoming an empty list.
        AlmIssueEntity almIssueEntity = AlmIssueEntity.builder()
                .jira_server_id(almIssueWithRequirementDTO.getJiraServerId())
                .isReq(isReq)
                .upperKey(getUpperKey(almIssueVO))
                .parentReqKey(almIssueVO.getParentKey())
                .issueID(almIssueVO.getId())
                .key(almIssueVO.getKey())
                .self(almIssueVO.getSelf())
                .project(Optional.ofNullable(almIssueVO.getFields().getProject())
                        .map(project -> AlmIssueEntity.Project.builder()
                                .id(project.getId())
                                .key(project.getKey())
                                .name(project.getName())
                                .self(project.getSelf())
                                .build())
                        .orElse(null))
                .issuetype(Optional.ofNullable(almIssueVO.getFields().getIssuetype())
                        .map(issuetype -> AlmIssueEntity.IssueType.builder()
                                .self(issuetype.getSelf())
                                .id(issuetype.getId())
                                .description(issuetype.getDescription())
                                .name(issuetype.getName())
                                .subtask(issuetype.getSubtask())
                                .untranslatedName(issuetype.getUntranslatedName())
                                .hierarchyLevel(issuetype.getHierarchyLevel())
                                .build())
                        .orElse(null))
                .creator(Optional.ofNullable(almIssueVO.getFields().getCreator())
                        .map(creator -> AlmIssueEntity.Creator.builder()
                                .accountId(creator.getAccountId())
                                .emailAddress(creator.getEmailAddress())
                                .displayName(creator.getDisplayName())
                                .build())
                        .orElse(null))
                .reporter(Optional.ofNullable(almIssueVO.getFields().getReporter())
                        .map(reporter -> AlmIssueEntity.Reporter.builder()
                                .accountId(reporter.getAccountId())
                                .emailAddress(reporter.getEmailAddress())
                                .displayName(reporter.getDisplayName())
                                .build())
                        .orElse(null))
                .assignee(Optional.ofNullable(almIssueVO.getFields().getAssignee())
                        .map(assignee -> AlmIssueEntity.Assignee.builder()
                                .accountId(assignee.getAccountId())
                                .emailAddress(assignee.getEmailAddress())
                                .displayName(assignee.getDisplayName())
                                .build())
                        .orElse(null))
                .labels(almIssueVO.getFields().getLabels())
                .priority(Optional.ofNullable(almIssueVO.getFields().getPriority())
                        .map(priority -> AlmIssueEntity.Priority.builder()
                                .self(priority.getSelf())
                                .id(priority.getId())
                                .name(priority.getName())
                                .description(priority.getDescription())
                                .isDefault(Optional.of(priority.isDefault())
                                        .orElse(false))
                                .build())
                        .orElse(null))
                .status(Optional.ofNullable(almIssueVO.getFields().getStatus())
                        .map(status -> AlmIssueEntity.상태.builder()
                                .self(status.getSelf())
                                .id(status.getId())
                                .name(status.getName())
                                .description(status.getDescription())
                                .build())
                        .orElse(null))
                .resolution(Optional.ofNullable(almIssueVO.getFields().getResolution())
                        .map(resolution -> AlmIssueEntity.Resolution.builder()
                                .self(resolution.getSelf())
                                .id(resolution.getId())
                                .name(resolution.getName())
                                .description(resolution.getDescription())
                                .isDefault(Optional.of(resolution.isDefault())
                                        .orElse(false))
                                .build())
                        .orElse(null))
                .resolutiondate(almIssueVO.getFields().getResolutiondate())
                .created(Date.from(OffsetDateTime.parse(almIssueVO.getFields().getCreated(), formatter).toInstant()))
                .updated(Date.from(OffsetDateTime.parse(almIssueVO.getFields().getUpdated(), formatter).toInstant()))
                .overallUpdatedDate(Date.from(OffsetDateTime.parse(almIssueVO.getFields().getUpdated(), formatter).toInstant()))
                .worklogs(Optional.ofNullable(almIssueVO.getFields()
                                            .getWorklogs()).orElse(Collections.emptyList())
                                                      .stream()
                                                      .map(worklogItem -> new AlmIssueEntity.Worklogs(worklogItem.getSelf(),
                                                                                                      Optional.ofNullable(worklogItem.getAuthor())
                                                                                                              .map(author -> new AlmIssueEntity.Author(author.getAccountId(),
                                                                                                                                                       author.getEmailAddress()))
                                                                                                              .orElse(null),
                                                                                                      Optional.ofNullable(worklogItem.getUpdateAuthor())
                                                                                                              .map(author -> new AlmIssueEntity.UpdateAuthor(author.getAccountId(),
                                                                                                                                                             author.getEmailAddress()))
                                                                                                              .orElse(null),
                                                                                                      worklogItem.getCreated(),
                                                                                                      worklogItem.getUpdated(),
                                                                                                      worklogItem.getStarted(),
                                                                                                      worklogItem.getTimeSpent(),
                                                                                                      worklogItem.getTimeSpentSeconds(),
                                                                                                      worklogItem.getId(),
                                                                                                      worklogItem.getIssueId()))
                                                      .collect(Collectors.toList()))

                .timespent(almIssueVO.getFields().getTimespent())
                .summary(almIssueVO.getFields().getSummary())
                .cReqStatusId(isReq ? cReqStatusId : getCReqStatusId(almIssueVO))
                .pdServiceId(pdServiceId)
                .pdServiceVersions(pdServiceVersions)
                .cReqLink(isReq ? cReqLink : getCReqLink(almIssueVO))
                .linkedIssues(almIssueVO.getLinkedIssues())
                .linkedIssuePdServiceIds(Optional.ofNullable(almIssueVO.getLinkedIssuePdServiceIds()).map(ids -> ids.stream().distinct().toList()).orElse(List.of()))
                .linkedIssuePdServiceVersions(Optional.ofNullable(almIssueVO.getLinkedIssuePdServiceVersions()).map(versionIds -> versionIds.stream().distinct().toList()).orElse(List.of()))
                .cReqProperty(Optional.ofNullable(almIssueWithRequirementDTO.getCReqProperty()).map(cReqProperty -> isReq ? AlmIssueEntity.CReqProperty.builder()
                        .cReqPriorityLink(cReqProperty.getCReqPriorityLink())
                        .cReqPriorityName(cReqProperty.getCReqPriorityName())
                        .cReqDifficultyLink(cReqProperty.getCReqDifficultyLink())
                        .cReqDifficultyName(cReqProperty.getCReqDifficultyName())
                        .cReqStateLink(cReqProperty.getCReqStateLink())
                        .cReqStateName(cReqProperty.getCReqStateName())
                        .build()
                        : getAlmCReqProperty(almIssueVO)
                ).orElse(null))
                .armsStateCategory(Optional.ofNullable(almIssueVO.getArmsStateCategory()).map(armsStateCategory -> almIssueVO.getArmsStateCategory()).orElse(null))
                .rawData(almIssueVO.getRawData())
                .build();

        // Runs on the finished entity, after every field above has been set, and before the entity
        // is returned for adding to the collection.
        almIssueEntity.generateId();
        return almIssueEntity;
    }

    /**
     * Prefers the upper key already stored for this issue over the one on the incoming VO, so a
     * stored upper key wins even when a fresh fetch reports none or a different one.
     */
    private String getUpperKey(AlmIssueVO almIssueVO){
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentId());

        if (almIssueEntity!= null && almIssueEntity.getUpperKey() != null){
            return almIssueEntity.getUpperKey();
        }
        return almIssueVO.getUpperKey();
    }

    /**
     * Returns the stored flag only when both the document and the flag exist, and false in every
     * other case.
     */
    private Boolean isRequirement(AlmIssueVO almIssueVO){
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentId());

        // 요구사항 여부는 null 허용
        if (almIssueEntity!= null && almIssueEntity.getIsReq() != null){
            return almIssueEntity.getIsReq();
        }
        return false;
    }

    /**
     * Like the four getters after it, this looks up the parent's stored document by
     * recentParentId. It returns the field, or null when the document or the field is missing, so
     * the value reflects whatever the parent was last saved with.
     */
    private AlmIssueEntity.CReqProperty getAlmCReqProperty(AlmIssueVO almIssueVO){
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());

        if (almIssueEntity!= null && almIssueEntity.getCReqProperty() != null){
            return almIssueEntity.getCReqProperty();
        }
        return null;
    }

    /**
     * Used only when isReq is false; requirements take cReqStatusId from the discovery DTO
     * instead.
     */
    private Long getCReqStatusId(AlmIssueVO almIssueVO){
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());

        if (almIssueEntity!= null && almIssueEntity.getCReqStatusId() != null){
            return almIssueEntity.getCReqStatusId();
        }
        return null;
    }

    /**
     * Used only for non-requirement issues; requirements take cReqLink from the DTO.
     */
    private Long getCReqLink(AlmIssueVO almIssueVO){
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());

        if (almIssueEntity!= null && almIssueEntity.getCReqLink() != null){
            return almIssueEntity.getCReqLink();
        }
        return null;
    }

    /**
     * Used only for non-requirement issues; requirements take serviceId from the DTO.
     */
    private Long getPdServiceId(AlmIssueVO almIssueVO){
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());

        if (almIssueEntity!= null && almIssueEntity.getPdServiceId() != null){
            return almIssueEntity.getPdServiceId();
        }
        return null;
    }

    /**
     * A null result here leaves pdServiceVersions null on the entity rather than an empty list.
     */
    private List<Long> getPdServiceVersions(AlmIssueVO almIssueVO){
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());

        if (almIssueEntity!= null && almIssueEntity.getPdServiceVersions() != null){
            return almIssueEntity.getPdServiceVersions();
        }
        return null;
    }

    /**
     * Reflects only the conversion done by the factory; nothing adds entities afterwards.
     */
    public List<AlmIssueEntity> almIssueEntities(){
        return almIssueEntityCollection.almIssueEntities();
    }
}
