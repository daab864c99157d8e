/*
 * Routes issue operations to an IssueStrategy chosen by server type, and maintains issue documents
 * stored in a search index. Each server-bound operation checks its DTO first. Then getALmIssueType
 * loads the server info, maps its type to a ServerType name and picks the strategy stored under
 * that name. deleteIfDoesNotExistDoc collects recent ids from a month-wide window, asks each one's
 * strategy whether the issue still exists, and deletes the documents of issues that are gone.
 * preSaveReqStatus either creates a requirement-flagged document for a recent id or rewrites the
 * requirement fields of an existing requirement document.
 */
package com.jaltanex.api.issue.almapi.service;

import com.jaltanex.api.issue.almapi.model.dto.AlmIssueDTO;
import com.jaltanex.api.issue.almapi.model.dto.AlmIssueIncrementDTO;
import com.jaltanex.api.issue.almapi.model.dto.AlmIssueWithRequirementDTO;
import com.jaltanex.api.util.communicate.external.response.jira.CReqProperty;
import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.issue.almapi.model.vo.AlmIssueVO;
import com.jaltanex.api.issue.almapi.strategy.IssueStrategy;
import com.jaltanex.api.serverinfo.model.enums.ServerType;
import com.jaltanex.api.serverinfo.model.vo.ServerInfoVO;
import com.jaltanex.api.serverinfo.service.ServerInfoService;
import com.jaltanex.api.util.errors.ErrorCode;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Slf4j
@Service
@RequiredArgsConstructor
public class IssueService {

    /**
     * Reads, saves, aggregates and deletes issue documents, most of them addressed by recent_id.
     */
    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

    /**
     * Turns a server id into server info, whose type selects the strategy.
     */
    private final ServerInfoService serverInfoService;

    /**
     * @ServerType 으로 작성된 Bean 주입.
     * @{@link  IssueStrategy} 상속한 구현체들.
     */
    private final Map<String, IssueStrategy> strategies;


    /********* 이슈 생성 *********/
    public AlmIssueVO createIssue(AlmIssueDTO almIssueDTO) {
        // No field checks run here. The server id goes straight to strategy lookup, which throws
        // IllegalArgumentException when the server type is empty or has no registered strategy.
        IssueStrategy issueStrategy = getALmIssueType(almIssueDTO.getServerId());
        return issueStrategy.createIssue(almIssueDTO);
    }

    /********* 이슈 수정 *********/
    public Map<String, Object> updateIssue(AlmIssueDTO almIssueDTO) {
        // Checks run in order and the first failure throws. An empty issue key or id counts the
        // same as null.
        if (almIssueDTO == null) {
            log.error("이슈 수정하기 Error 지라이슈생성_데이터가 없습니다.");
            throw new IllegalArgumentException("이슈 수정하기 Error 지라이슈생성_데이터가 없습니다.");
        } else if (almIssueDTO.getServerId() == null) {
            log.error("이슈 수정하기 Error: 연결_아이디 {}", ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
            throw new IllegalArgumentException("이슈 수정하기 Error: 연결_아이디 " + ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
        } else if (almIssueDTO.getIssueKeyOrId() == null || almIssueDTO.getIssueKeyOrId().isEmpty()) {
            log.error("이슈 수정하기 Error 이슈 키 또는 아이디가 없습니다.");
            throw new IllegalArgumentException(ErrorCode.PARAMETER_NULL_ERROR.getErrorMsg() + " :: 이슈 수정하기 Error 이슈 키 또는 아이디가 없습니다.");
        }

        IssueStrategy issueStrategy = getALmIssueType(almIssueDTO.getServerId());

        return issueStrategy.updateIssue(almIssueDTO);
    }

    /********* 상태 변경 *********/
    public Map<String, Object> updateIssueStatus(AlmIssueDTO almIssueDTO) {
        // A non-empty status id is required as well as the server id and issue key or id. Each
        // missing value throws before any server lookup happens.
        if (almIssueDTO.getServerId() == null) {
            log.error("이슈 상태 변경하기 Error: 연결_아이디 {}", ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
            throw new IllegalArgumentException("이슈 상태 변경하기 Error: 연결_아이디 " + ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
        } else if (almIssueDTO.getIssueKeyOrId() == null || almIssueDTO.getIssueKeyOrId().isEmpty()) {
            log.error("이슈 상태 변경하기 Error 이슈 키 또는 아이디가 없습니다.");
            throw new IllegalArgumentException(ErrorCode.PARAMETER_NULL_ERROR.getErrorMsg() + " :: 이슈 상태 변경하기 Error 이슈 키 또는 아이디가 없습니다.");
        } else if (almIssueDTO.getStatusId() == null || almIssueDTO.getStatusId().isEmpty()) {
            log.error("이슈 상태 변경하기 Error 상태 아이디가 없습니다.");
            throw new IllegalArgumentException("이슈 상태 변경하기 Error 상태 아이디가 없습니다.");
        }

        IssueStrategy issueStrategy = getALmIssueType(almIssueDTO.getServerId());

        return issueStrategy.updateIssueStatus(almIssueDTO);
    }

    /********* 삭제 라벨 *********/
    public Map<String, Object> deleteIssue(AlmIssueDTO almIssueDTO) {
        if (almIssueDTO.getServerId() == null) {
            log.error("이슈 삭제 라벨 처리하기 Error: 연결_아이디 {}", ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
            throw new IllegalArgumentException("이슈 삭제 라벨 처리하기 Error: 연결_아이디 " + ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
        } if (almIssueDTO.getIssueKeyOrId() == null || almIssueDTO.getIssueKeyOrId().isEmpty()) {
            log.error("이슈 삭제 라벨 처리하기 Error 이슈 키 또는 아이디 {}", ErrorCode.PARAMETER_NULL_ERROR.getErrorMsg());
            throw new IllegalArgumentException("이슈 삭제 라벨 처리하기 Error 이슈 키 또는 아이디 " + ErrorCode.PARAMETER_NULL_ERROR.getErrorMsg());
        }

        IssueStrategy issueStrategy = getALmIssueType(almIssueDTO.getServerId());

        return issueStrategy.deleteIssue(almIssueDTO);
    }


    /******** 이슈 상세 정보 ********/
    public AlmIssueVO getIssue(AlmIssueDTO almIssueDTO) {
        if (almIssueDTO.getServerId() == null) {
            log.error("이슈 상세정보 가져오기 Error: 연결_아이디 {}", ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
            throw new IllegalArgumentException("이슈 상세정보 가져오기 Error: 연결_아이디 " + ErrorCode.PARAMETER_SERVER_ID_MISSING.getErrorMsg());
        } else if (almIssueDTO.getIssueKeyOrId() == null || almIssueDTO.getIssueKeyOrId().isEmpty()) {
            log.error("이슈 상세정보 가져오기 Error 이슈 키 또는 아이디 {}", ErrorCode.PARAMETER_NULL_ERROR.getErrorMsg());
            throw new IllegalArgumentException("이슈 상세정보 가져오기 Error 이슈 키 또는 아이디 " + ErrorCode.PARAMETER_NULL_ERROR.getErrorMsg());
        }

        IssueStrategy issueStrategy = getALmIssueType(almIssueDTO.getServerId());
        // The strategy builds the returned VO from the issue key or id on the chosen server.
        return issueStrategy.getIssueVO(almIssueDTO);
    }


    /********* Cloud Jira Test *********/
    public void cloudJiraTestApiRequest() {
        // Skips the server lookup and calls the strategy stored under the CLOUD name directly. If
        // no bean has that name, get returns null and the call throws NullPointerException.
        strategies.get(String.valueOf(ServerType.CLOUD)).cloudJiraTestApiRequest();
    }


    /********** 증분 이슈 조회 ************/
    public List<AlmIssueEntity> discoveryIncrementALmIssueAndGetReqAlmIssueEntities(@Valid AlmIssueIncrementDTO almIssueIncrementDTO) {
        // The server id picks the strategy, which finds the issues and returns the requirement
        // entities.
        IssueStrategy almIssueType = getALmIssueType(almIssueIncrementDTO.getServerId());
        return almIssueType.discoveryIssueAndGetReqEntities(almIssueIncrementDTO);
    }

    /**
     * ALM Document Delete
     */
    public void deleteIfDoesNotExistDoc() {
        // Each bucket read below carries a recent_id value taken from documents inside the updated
        // window.
        DocumentAggregations documentAggregations = aggregateByRecentIdBefore30Days();
        List<DocumentBucket> documentBuckets = documentAggregations.deepestList();

        List<String> deleteList = documentBuckets.stream()
                .map(documentBucket -> {
                    // recent_id is split on "_" with part 0 as connect id; the issue key is read
                    // from the stored document, since project and issue keys may contain "_".
                    String recentId = documentBucket.valueByName("recent_id");
                    // For a recent_id such as 12_PRJ_ABC-1, index 0 yields 12. A value with no
                    // underscore yields the whole string as connect id.
                    String connectId = recentId.split("_")[0];
                    String key = esCommonRepositoryWrapper.findRecentDocByRecentId(recentId).getKey();

                    IssueStrategy issueStrategy = getALmIssueType(connectId);

                    AlmIssueDTO almIssueDTO = new AlmIssueDTO();
                    almIssueDTO.setServerId(connectId);
                    almIssueDTO.setIssueKeyOrId(key);

                    // Any failure in an existence check is rethrown wrapped and stops the stream.
                    // Because deleteEntities runs only after the full list is built, one failed
                    // check means nothing in the batch is deleted.
                    try {
                        boolean existIssue = issueStrategy.isExistIssue(almIssueDTO);

                        // Existing issues map to null and the filter drops them, so only recent
                        // ids of missing issues reach deletion.
                        if (existIssue) {
                            return null;
                        } else {
                            return recentId;
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                })
                .filter(Objects::nonNull)
                .toList();

        deleteEntities(deleteList);
    }

    /**
     * Each recent id is looked up again to get the document id, because deletion goes by document
     * id.
     */
    private void deleteEntities(final List<String> recentIds) {
        recentIds.forEach(recentId -> {
            AlmIssueEntity almIssueEntity = esCommonRepositoryWrapper.findRecentDocByRecentId(recentId);
            esCommonRepositoryWrapper.deleteRecentDocById(almIssueEntity.getId());
        });
    }

    private DocumentAggregations aggregateByRecentIdBefore30Days() {
        // With date rounding, gte rounds down to the month start and lt excludes from that month
        // start. If now falls in the fourth month of a year, gte now-2M/M starts at the first of
        // the second month and lt now-1M/M stops before the first of the third month. The window
        // is therefore the whole second month.
        return esCommonRepositoryWrapper.aggregateRecent(
                SimpleQuery
                        .aggregation(
                                AggregationRequestDTO.builder()
                                        .mainFieldAlias("recent_id")
                                        .mainField("recent_id")
                                        .build()
                        )
                        .andRangeQueryFilter(
                                RangeQueryFilter.of("updated").gte("now-2M/M").lt("now-1M/M")
                        )
        );
    }

    public void preSaveReqStatus(final AlmIssueWithRequirementDTO almIssueWithRequirementDTO) {
        // The returned entity must not be null, because its recent id is read at once. A null
        // recent id on it is taken to mean that no document is stored yet.
        AlmIssueEntity almIssueEntity = esCommonRepositoryWrapper.findRecentDocByRecentId(almIssueWithRequirementDTO.recentId());
        CReqProperty cReqProperty = almIssueWithRequirementDTO.getCReqProperty();

        // When no stored document exists, a new one is built entirely from the DTO and flagged as
        // a requirement with isReq true.
        if (almIssueEntity.getRecentId() == null) {
            // The prefix is added when the loaded entity has no created value. For example, title
            // Login becomes [미확인 이슈]Login; otherwise the title is used as is.
            String summary = ObjectUtils.isEmpty(almIssueEntity.getCreated()) ? "[미확인 이슈]" + almIssueWithRequirementDTO.getCTitle()
                    : almIssueWithRequirementDTO.getCTitle();

            addEntitiesByReqStatus(List.of(
                    AlmIssueEntity.builder()
                            .summary(summary)
                            .cReqStatusId(almIssueWithRequirementDTO.getCReqStatusId())
                            .recentId(almIssueWithRequirementDTO.recentId())
                            .key(almIssueWithRequirementDTO.getIssueKey())
                            .jira_server_id(almIssueWithRequirementDTO.getJiraServerId())
                            .pdServiceId(almIssueWithRequirementDTO.getServiceId())
                            .cReqLink(almIssueWithRequirementDTO.getCReqLink())
                            .pdServiceVersions(almIssueWithRequirementDTO.getVersions())
                            .project(
                                    AlmIssueEntity.Project.builder()
                                            .key(almIssueWithRequirementDTO.getProjectKeyOrId())
                                            .build()
                            )
                            .cReqProperty(
                                    AlmIssueEntity.CReqProperty.builder()
                                            .cReqPriorityLink(cReqProperty.getCReqPriorityLink())
                                            .cReqPriorityName(cReqProperty.getCReqPriorityName())
                                            .cReqDifficultyLink(cReqProperty.getCReqDifficultyLink())
                                            .cReqDifficultyName(cReqProperty.getCReqDifficultyName())
                                            .cReqStateLink(cReqProperty.getCReqStateLink())
                                            .cReqStateName(cReqProperty.getCReqStateName())
                                            .build()
                            )
                            .isReq(true)
                            .build()
            ));
        }

        // This branch and the one above exclude each other through the recent id check. A stored
        // document not flagged as a requirement matches neither, so the method leaves it
        // unchanged.
        if (almIssueEntity.getRecentId() != null && almIssueEntity.izReqTrue()) {
            // 요구 필드 업데이트
            String summary = ObjectUtils.isEmpty(almIssueEntity.getCreated()) ? "[미확인 이슈]" + almIssueWithRequirementDTO.getCTitle()
                    : almIssueWithRequirementDTO.getCTitle();

            // Only these fields are overwritten. Every other field and the document identity stay
            // as loaded, so saving updates the existing document.
            almIssueEntity.setSummary(summary);
            almIssueEntity.setCReqStatusId(almIssueWithRequirementDTO.getCReqStatusId());
            almIssueEntity.setKey(almIssueWithRequirementDTO.getIssueKey());
            almIssueEntity.setJira_server_id(almIssueWithRequirementDTO.getJiraServerId());
            almIssueEntity.setPdServiceId(almIssueWithRequirementDTO.getServiceId());
            almIssueEntity.setCReqLink(almIssueWithRequirementDTO.getCReqLink());
            almIssueEntity.setPdServiceVersions(almIssueWithRequirementDTO.getVersions());
            // The project object is replaced by one holding only the key, so any other project
            // fields on the stored document are dropped.
            almIssueEntity.setProject(
                    AlmIssueEntity.Project.builder()
                            .key(almIssueWithRequirementDTO.getProjectKeyOrId())
                            .build()
            );
            // The whole property block is rebuilt from the DTO's CReqProperty, so each of its six
            // values comes from the request.
            almIssueEntity.setCReqProperty(
                    AlmIssueEntity.CReqProperty.builder()
                            .cReqPriorityLink(cReqProperty.getCReqPriorityLink())
                            .cReqPriorityName(cReqProperty.getCReqPriorityName())
                            .cReqDifficultyLink(cReqProperty.getCReqDifficultyLink())
                            .cReqDifficultyName(cReqProperty.getCReqDifficultyName())
                            .cReqStateLink(cReqProperty.getCReqStateLink())
                            .cReqStateName(cReqProperty.getCReqStateName())
                            .build()
            );

            addEntitiesByReqStatus(List.of(almIssueEntity));
        }
    }

    /**
     * Saves the entities one at a time. A failure partway leaves the earlier ones saved.
     */
    private void addEntitiesByReqStatus(final List<AlmIssueEntity> almIssueList) {
        almIssueList.forEach(esCommonRepositoryWrapper::save);
    }

    public AlmIssueEntity findIssueByRecentId(String recentId) {
        return esCommonRepositoryWrapper.findRecentDocByRecentId(recentId);
    }


    /**
     * A null server info or an empty type throws IllegalArgumentException, and so does a type
     * whose ServerType name has no registered strategy.
     */
    private IssueStrategy getALmIssueType(String serverId) {
        ServerInfoVO serverInfoVO = serverInfoService.verifyServerInfo(serverId);

        if (serverInfoVO == null || ObjectUtils.isEmpty(serverInfoVO.getType())) {
            log.error("지라이슈 전략 등록 Error: serverInfo_유형 {}", ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
            throw new IllegalArgumentException("이슈 전략 등록 Error: serverInfo_유형 " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
        } else {
            // Spring fills the injected map with bean names as keys, so strategy beans must be
            // named after ServerType constants, such as the CLOUD name used in
            // cloudJiraTestApiRequest.
            String key = ServerType.typeValueOf(serverInfoVO.getType()).name();
            IssueStrategy strategy = strategies.get(key);

            if (strategy == null) {
                throw new IllegalArgumentException("이슈 전략 확인 Error: 허용하지 않는 serverInfo_유형입니다. :: " + serverInfoVO + " :: " + ErrorCode.SERVER_TYPE_INFO_ERROR.getErrorMsg());
            }

            return strategy;
        }
    }

}
