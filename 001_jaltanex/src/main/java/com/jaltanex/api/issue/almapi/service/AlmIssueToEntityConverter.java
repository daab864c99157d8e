/*
 * Turns a collection of issue VOs, each paired with its requirement data, into AlmIssueEntity
 * objects and gathers them in an AlmIssueEntityCollection. Each of the two static factories builds
 * an instance and runs one conversion pass at once, so the caller receives a filled converter and
 * reads the result through almIssueEntities(). Both passes feed VOs into createEntity. It copies
 * the issue fields and settles requirement status and requirement-derived values from stored
 * documents fetched through AlmIssueToEntityConverterRepository. The requirement pass keeps issues
 * whose latest stored document is a requirement with the same key; the other keeps non-requirement
 * issues with a consistent upper/parent key pair.
 */
package com.jaltanex.api.issue.almapi.service;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.issue.almapi.model.vo.AlmIssueVO;
import com.jaltanex.api.issue.almapi.model.vo.AlmIssueVOCollection;
import com.jaltanex.api.issue.almapi.model.vo.AlmIssueWithRequirementVO;
import com.jaltanex.api.issue.almapi.repository.AlmIssueToEntityConverterRepository;
import com.jaltanex.api.util.ApplicationContextProvider;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * AlmIssueVOCollection 을 AlmIssueEntity 목록으로 변환하는 클래스
 * 저장된 이력 조회는 ApplicationContextProvider 로 얻은 Repository 를 통해 수행한다.
 */
@Slf4j
public class AlmIssueToEntityConverter {
    /**
     * Output buffer for the single pass a factory runs; it starts empty and is filled once, so
     * almIssueEntities() reflects only that pass.
     */
    private final AlmIssueEntityCollection almIssueEntityCollection = new AlmIssueEntityCollection();
    /**
     * Input set, never reassigned after construction; both passes draw their candidates from
     * listWithLinkedIssue().
     */
    private final AlmIssueVOCollection almIssueVOCollection;

    /**
     * Private so instances come only from the factories, which guarantees the conversion has
     * already run before almIssueEntities() can be called.
     */
    private AlmIssueToEntityConverter(AlmIssueVOCollection almIssueVOCollection) {
        this.almIssueVOCollection = almIssueVOCollection;
    }


    /**
     * linkedIssues 가 있는 경우 linkedIssues 의 parentKey 를 요구사항 issueKey 로 대체하고
     * 요구사항 속성(cReqPriorityLink, cReqDifficultyLink, cReqStateLink) 을 추가
     */
    public static AlmIssueToEntityConverter discoveryRequirementIssue(AlmIssueVOCollection almIssueCollection) {
        // Conversion runs eagerly here; the returned converter already holds its entities.
        AlmIssueToEntityConverter almIssueToEntityConverter = new AlmIssueToEntityConverter(almIssueCollection);
        almIssueToEntityConverter.createRequirementEntity();
        return almIssueToEntityConverter;
    }

    /**
     * Same eager pattern as discoveryRequirementIssue, running the non-requirement pass instead.
     */
    public static AlmIssueToEntityConverter discoveryNoneRequirementIssue(AlmIssueVOCollection almIssueCollections) {
        AlmIssueToEntityConverter almIssueToEntityConverter = new AlmIssueToEntityConverter(almIssueCollections);
        almIssueToEntityConverter.createNoneRequirementEntities();
        return almIssueToEntityConverter;
    }


    /**
     * 최신 이력이 요구사항이고 키가 일치하는 이슈만 엔티티로 만들어 수집한다.
     */
    private void createRequirementEntity() {
        // Each candidate costs one repository lookup in the filter, and createEntity looks up the
        // same recentId again through isRequirement.
        List<AlmIssueVO> almIssueVOS = almIssueVOCollection.listWithLinkedIssue();

        almIssueVOS.stream()
                .filter(vo -> {
                    // A VO with no stored document for its recentId is dropped, because the null
                    // check short-circuits before izReqTrue() is reached.
                    final AlmIssueEntity recentDocByRecentId =
                            ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class).findRecentDocByRecentId(vo.recentId());
                    // The key check rejects a VO when the stored requirement document belongs to a
                    // different issue key. The requirement's issueKey must be non-null, since
                    // equals is called on it.
                    return recentDocByRecentId != null
                            && recentDocByRecentId.izReqTrue()
                            && vo.getAlmIssueWithRequirementVO().getIssueKey().equals(recentDocByRecentId.getKey());
                })
                .forEach(vo -> almIssueEntityCollection.addEntity(createEntity(vo)));

    }

    /**
     * 연계 이슈 목록에서 저장 대상인 none 요구사항 엔티티를 만들어 수집한다.
     */
    private void createNoneRequirementEntities() {
        // 1. linkedIssue 들 처리
        List<AlmIssueVO> relationList = almIssueVOCollection.listWithLinkedIssue();
        // Order matters. isIncludeFromSave and distinct, which uses AlmIssueVO equality, trim the
        // VOs before createEntity runs its lookups. The two entity filters then judge the built
        // entity, whose isReq comes from the stored recent document. Results enter through
        // addEntities, so the izNotEmpty check that addEntity applies is not used here.
        List<AlmIssueEntity> almIssueEntities = relationList.stream()
                .filter(AlmIssueVO::isIncludeFromSave) // 연계 이슈가 들어가는 건 이곳에서 처리
                .distinct() // 중복 제거
                .map(this::createEntity) // linkedIssues 정리 진행
                .filter(this::isPossibleTraceParentKeyOrIsSelfGeneratedIssue)
                .filter(AlmIssueEntity::izReqFalse) // none 요구 사항
                .toList();

        almIssueEntityCollection.addEntities(almIssueEntities);
    }

    /**
     * Accepts an entity only when upperKey and parentReqKey are both null or both set. For
     * example, both null passes; upperKey set with parentReqKey null fails, and so does the
     * reverse.
     */
    private boolean isPossibleTraceParentKeyOrIsSelfGeneratedIssue(AlmIssueEntity almIssueEntity) {
        return ((almIssueEntity.getUpperKey() == null && almIssueEntity.getParentReqKey() == null) // 상위 이슈 키와 부모 요구사항 키가 모두 없는 경우
                || (almIssueEntity.getUpperKey() != null && almIssueEntity.getParentReqKey() != null)); // 상위 이슈 키와 부모 요구사항 키가 모두 있는 경우
    }

    /**
     * Builds one entity from a VO. It settles the parent-key substitution, decides isReq, and
     * fills the requirement-linked values either from the VO's requirement data or from the stored
     * parent document. It then copies the issue fields null-safely and assigns the id. A date
     * parse failure throws out of here and aborts the whole factory call.
     */
    private AlmIssueEntity createEntity(AlmIssueVO reqAlmIssueVO) {
        AlmIssueWithRequirementVO almIssueWithRequirementVO = reqAlmIssueVO.getAlmIssueWithRequirementVO();
        // This upperKey is read from the incoming VO before any substitution; every later field is
        // read from almIssueVO, whichever object that resolves to.
        String upperKey = reqAlmIssueVO.getUpperKey();

        // upperKey 가 있는 경우 parentKey 를 요구사항의 issueKey 로 강제로 바꾸어 준다.
        AlmIssueVO almIssueVO = Optional.ofNullable(upperKey)
                .map(key -> reqAlmIssueVO.parentKey(almIssueWithRequirementVO.getIssueKey()))
                .orElse(reqAlmIssueVO);

        // These four values are used only when the issue is a requirement; otherwise each is
        // replaced by a lookup of the stored parent document.
        Long cReqStatusId = almIssueWithRequirementVO.getCReqStatusId();
        Long serviceId = almIssueWithRequirementVO.getServiceId();
        List<Long> versions = almIssueWithRequirementVO.getVersions();
        Long cReqLink = almIssueWithRequirementVO.getCReqLink();

        // isReq is judged by the stored recent document, not by the VO, and no document or a null
        // isReq counts as false.
        boolean isReq = isRequirement(almIssueVO);

        // For a non-requirement, both values come from the document found by recentParentId. Each
        // parent getter does its own lookup, so one non-requirement issue costs up to five parent
        // lookups on top of the isRequirement lookup.
        Long pdServiceId = isReq ? serviceId : getPdServiceId(almIssueVO);
        List<Long> pdServiceVersions = isReq ? versions : getPdServiceVersions(almIssueVO);


        // Only the JVM system property is read; when it is unset this is null, and rawData is then
        // left out of the entity.
        final String profile = System.getProperty("spring.profiles.active");

        // Nested objects such as project, issue type, people, priority, status and resolution are
        // built only from non-null source fields, else left null. Missing worklogs become an empty
        // list. Both linkedIssuePdServiceIds and linkedIssuePdServiceVersions are de-duplicated,
        // with null becoming an empty list. The single updated value fills both updated and
        // overallUpdatedDate. cReqProperty is null whenever the requirement data lacks one;
        // otherwise a requirement copies its six fields and a non-requirement takes the parent
        // document's. rawData is kept only when the profile property is set and is not "live".
        AlmIssueEntity almIssueEntity = AlmIssueEntity.builder()
                .jira_server_id(almIssueWithRequirementVO.getJiraServerId())
                .isReq(isReq)
                .upperKey(almIssueVO.getUpperKey())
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
                                .isDefault(Optional.of(priority.isDefault()).orElse(false))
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
                                .isDefault(Optional.of(resolution.isDefault()).orElse(false))
                                .build())
                        .orElse(null))
                .resolutiondate(parseDate(almIssueVO.getFields().getResolutiondate()))
                .created(parseDate(almIssueVO.getFields().getCreated()))
                .updated(parseDate(almIssueVO.getFields().getUpdated()))
                .overallUpdatedDate(parseDate(almIssueVO.getFields().getUpdated()))
                .worklogs(Optional.ofNullable(almIssueVO.getFields().getWorklogs())
                        .orElse(Collections.emptyList())
                        .stream()
                        .map(worklogItem -> new AlmIssueEntity.Worklogs(
                                worklogItem.getSelf(),
                                Optional.ofNullable(worklogItem.getAuthor())
                                        .map(author -> new AlmIssueEntity.Author(
                                                author.getAccountId(),
                                                author.getEmailAddress()
                                        ))
                                        .orElse(null),
                                Optional.ofNullable(worklogItem.getUpdateAuthor())
                                        .map(updateAuthor -> new AlmIssueEntity.UpdateAuthor(
                                                updateAuthor.getAccountId(),
                                                updateAuthor.getEmailAddress()
                                        ))
                                        .orElse(null),
                                worklogItem.getCreated(),
                                worklogItem.getUpdated(),
                                worklogItem.getStarted(),
                                worklogItem.getTimeSpent(),
                                worklogItem.getTimeSpentSeconds(),
                                worklogItem.getId(),
                                worklogItem.getIssueId()
                        ))
                        .collect(Collectors.toList()))
                .timespent(almIssueVO.getFields().getTimespent())
                .summary(almIssueVO.getFields().getSummary())
                .cReqStatusId(isReq ? cReqStatusId : getCReqStatusId(almIssueVO))
                .pdServiceId(pdServiceId)
                .pdServiceVersions(pdServiceVersions)
                .cReqLink(isReq ? cReqLink : getCReqLink(almIssueVO))
                .linkedIssues(almIssueVO.getLinkedIssues())
                .linkedIssuePdServiceIds(Optional.ofNullable(almIssueVO.getLinkedIssuePdServiceIds())
                        .map(ids -> ids.stream().distinct().toList())
                        .orElse(List.of()))
                .linkedIssuePdServiceVersions(Optional.ofNullable(almIssueVO.getLinkedIssuePdServiceVersions())
                        .map(versionIds -> versionIds.stream().distinct().toList())
                        .orElse(List.of()))
                .cReqProperty(Optional.ofNullable(almIssueWithRequirementVO.getCReqProperty())
                        .map(cReqProperty -> isReq
                                ? AlmIssueEntity.CReqProperty.builder()
                                .cReqPriorityLink(cReqProperty.getCReqPriorityLink())
                                .cReqPriorityName(cReqProperty.getCReqPriorityName())
                                .cReqDifficultyLink(cReqProperty.getCReqDifficultyLink())
                                .cReqDifficultyName(cReqProperty.getCReqDifficultyName())
                                .cReqStateLink(cReqProperty.getCReqStateLink())
                                .cReqStateName(cReqProperty.getCReqStateName())
                                .build()
                                : getAlmCReqProperty(almIssueVO))
                        .orElse(null))
                .armsStateCategory(Optional.ofNullable(almIssueVO.getArmsStateCategory())
                        .map(armsStateCategory -> almIssueVO.getArmsStateCategory())
                        .orElse(null))
                .rawData(Optional.ofNullable(profile)
                        .filter(activeProfile -> !activeProfile.equals("live"))
                        .map(activeProfile -> almIssueVO.getRawData())
                        .orElse(null))
                .build();

        // Runs after build so the id is assigned once every field has been set.
        almIssueEntity.generateId();

        return almIssueEntity;
    }

    // 최신 이력 문서를 기준으로 요구사항 여부를 판단한다.
    private Boolean isRequirement(AlmIssueVO almIssueVO) {
        // Looks up by recentId, while the parent getters below use recentParentId.
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentId());
        if (almIssueEntity != null && almIssueEntity.getIsReq() != null)
            return almIssueEntity.getIsReq();
        return false;
    }

    private AlmIssueEntity.CReqProperty getAlmCReqProperty(AlmIssueVO almIssueVO) {
        // Returns the parent document's property, or null when the document or its property is
        // missing. A null here leaves a non-requirement entity without cReqProperty.
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());
        if (almIssueEntity != null && almIssueEntity.getCReqProperty() != null)
            return almIssueEntity.getCReqProperty();
        return null;
    }

    /**
     * Like the other parent getters, this gives null when the parent document is absent or lacks
     * the value, and the entity field then stays null.
     */
    private Long getCReqStatusId(AlmIssueVO almIssueVO) {
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());
        if (almIssueEntity != null && almIssueEntity.getCReqStatusId() != null)
            return almIssueEntity.getCReqStatusId();
        return null;
    }

    private Long getCReqLink(AlmIssueVO almIssueVO) {
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());
        if (almIssueEntity != null && almIssueEntity.getCReqLink() != null)
            return almIssueEntity.getCReqLink();
        return null;
    }

    /**
     * A null here leaves pdServiceId null on a non-requirement entity.
     */
    private Long getPdServiceId(AlmIssueVO almIssueVO) {
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());
        if (almIssueEntity != null && almIssueEntity.getPdServiceId() != null)
            return almIssueEntity.getPdServiceId();
        return null;
    }

    /**
     * Returns the parent document's version list as stored, or null when absent. Unlike the
     * linked-issue version list, it is not de-duplicated.
     */
    private List<Long> getPdServiceVersions(AlmIssueVO almIssueVO) {
        AlmIssueEntity almIssueEntity = ApplicationContextProvider.getBean(AlmIssueToEntityConverterRepository.class)
                .findRecentDocByRecentId(almIssueVO.recentParentId());
        if (almIssueEntity != null && almIssueEntity.getPdServiceVersions() != null)
            return almIssueEntity.getPdServiceVersions();
        return null;
    }

    /**
     * Null or empty input gives null. A trailing Z is parsed as an ISO instant. A colon-less
     * numeric offset such as +0900 uses the explicit millisecond pattern. Anything else must be an
     * ISO offset date-time, such as one ending in +09:00. Input matching none throws
     * DateTimeParseException, which is not caught here.
     */
    private Date parseDate(String dateString) {
        if (dateString == null || dateString.isEmpty())
            return null;

        // 'Z' 형식 처리
        if (dateString.endsWith("Z"))
            return Date.from(Instant.parse(dateString));

        Instant instant = OffsetDateTime
                .parse(dateString, getDateTimeFormatter(dateString))
                .toInstant();

        return Date.from(instant);
    }

    private DateTimeFormatter getDateTimeFormatter(String dateString) {
        // The regex matches a sign and exactly four digits at the end, so +0900 selects the custom
        // pattern, which also demands three fraction digits; +09:00 falls through to
        // ISO_OFFSET_DATE_TIME.
        return dateString.matches(".*[+-]\\d{4}$")
                ? DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                : DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    }

    /**
     * Returns the collection's live list rather than a copy, so changes made by the caller show up
     * in this converter's result.
     */
    public List<AlmIssueEntity> almIssueEntities() {
        return almIssueEntityCollection.almIssueEntities();
    }
}
