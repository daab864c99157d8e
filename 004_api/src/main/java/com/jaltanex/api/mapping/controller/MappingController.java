/*
 * Serves /mapping endpoints that replace and query state, state-category and ALM issue-status
 * mappings held by three injected services. POST /state and POST /category delete all existing
 * entries and then save the received list. POST /alm/issuestatus deletes only the keys in one
 * server, project and issue-type scope, then saves entries whose ids it rewrites into scoped keys.
 * GET /category rebuilds the same key with generateKey, reads that issue status and turns its
 * armsStateMappingId into a state category. Handlers call the services synchronously and only wrap
 * the finished result in Mono.just.
 */
package com.jaltanex.api.mapping.controller;

import com.jaltanex.api.mapping.domain.AlmIssueStatus;
import com.jaltanex.api.mapping.domain.StateCategory;
import com.jaltanex.api.mapping.dto.AlmIssueStatusDTO;
import com.jaltanex.api.mapping.dto.AlmServerRequestDTO;
import com.jaltanex.api.mapping.dto.StateCategoryDTO;
import com.jaltanex.api.mapping.dto.StateDTO;
import com.jaltanex.api.mapping.service.AlmIssueStatusService;
import com.jaltanex.api.mapping.service.StateCategoryService;
import com.jaltanex.api.mapping.service.StateService;
import com.jaltanex.api.util.redisrepo.util.RedisUtil;
import com.jaltanex.api.util.response.CommonResponse;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/mapping")
public class MappingController {
    private static final Logger log = LoggerFactory.getLogger(MappingController.class);
    private final StateService stateService;
    private final StateCategoryService stateCategoryService;
    private final AlmIssueStatusService almIssueStatusService;

    /**
     * Replaces every issue status in one server/project/issue-type scope. Matching keys are
     * deleted first, then the sent list is saved; these are two separate calls. With serverId
     * "s1", project "P" and no issue type, the delete pattern is the hash prefix + ":s1-P-*".
     */
    @PostMapping("/alm/issuestatus")
    public Mono<CommonResponse.ApiResult<String>> almIssueStatusInit(@RequestBody AlmServerRequestDTO almServerRequestDTO) {
        if (almServerRequestDTO == null) {
            throw new RuntimeException("Alm Server Data가 없습니다.");
        }
        // An empty list passes both checks, so the request clears the scope and saves nothing.
        if (almServerRequestDTO.getIssueStatusDTOs() == null) {
            throw new RuntimeException("Alm Issue Status Data가 없습니다.");
        }
        // 삭제 패턴 생성
        String deletePattern = RedisUtil.getRedisHashPrefix(AlmIssueStatus.class) + ":" +
                escapeGlob(generateDeletePattern(almServerRequestDTO.getServerId(), almServerRequestDTO.getProjectKeyOrId(), almServerRequestDTO.getIssueTypeId())) + "-*";

        // 삭제 수행
        almIssueStatusService.deleteAlmIssueStatus(deletePattern);
        // Each DTO's id is overwritten in place with its scoped key before conversion. For
        // example, server s1, project P, type t1 and id 10 become s1-P-t1-10, which is the key GET
        // /category looks up.
        almIssueStatusService.initAlmIssueStatus(almServerRequestDTO.getIssueStatusDTOs().stream().map((dto) -> {
            String key = generateKey(
                    almServerRequestDTO.getServerId()
                    , almServerRequestDTO.getProjectKeyOrId()
                    , almServerRequestDTO.getIssueTypeId()
                    , dto.getId());
            dto.setId(key);
            return dto.toEntity();
        }).collect(Collectors.toList()));
        return Mono.just(CommonResponse.success("OK"));
    }

    @PostMapping("/state")
    public Mono<CommonResponse.ApiResult<String>> initState(@RequestBody List<StateDTO> stateList) {
        // Only null is rejected; an empty list deletes every state and saves none.
        if (stateList == null) {
            throw new RuntimeException("ARMS State Data가 없습니다.");
        }
        // Deleting before init means states left out of the new list do not remain.
        stateService.deleteState();
        stateService.init(stateList.stream().map(StateDTO::toEntity).collect(Collectors.toList()));
        return Mono.just(CommonResponse.success("OK"));
    }

    @PostMapping("/category")
    public Mono<CommonResponse.ApiResult<String>> initCategory(@RequestBody List<StateCategoryDTO> stateCategoryList) {
        if (stateCategoryList == null) {
            throw new RuntimeException("ARMS State Category Data가 없습니다.");
        }
        // Uses the same replace-all order as initState, applied to categories.
        stateCategoryService.deleteStateCategory();
        stateCategoryService.init(stateCategoryList.stream().map(StateCategoryDTO::toEntity).collect(Collectors.toList()));
        return Mono.just(CommonResponse.success("OK"));
    }

    @GetMapping("/category")
    public Mono<CommonResponse.ApiResult<StateCategory>> findStateCategory(@RequestParam("serverId") String serverId,
                                                                           @RequestParam(value = "projectKey", required = false) String projectKey,
                                                                           @RequestParam(value = "issueTypeId", required = false) String issueTypeId,
                                                                           @RequestParam("issueStatusId") String issueStatusId) {

        // The four request values must equal those sent to /alm/issuestatus, because generateKey
        // yields the same string only for the same inputs. An omitted optional parameter counts as
        // null, just like an absent DTO field.
        String key = generateKey(serverId, projectKey, issueTypeId, issueStatusId);
        AlmIssueStatus almIssueStatus = almIssueStatusService.getAlmIssueStatus(key);
        // The issue status's armsStateMappingId is handed to the category service, whose
        // StateCategory is returned to the caller.
        String armsStateMappingId = almIssueStatus.getArmsStateMappingId();
        return Mono.just(CommonResponse.success(stateCategoryService.getArmsStateCategoryByStateId(armsStateMappingId)));
    }

    /**
     * Null project and issue type give "s1-st". ("s1", null, "t1", "st") yields "s1--t1-st" and
     * ("s1", "t1", null, "st") yields "s1-t1--st", so a project and an issue type of the same
     * value keep apart.
     */
    private String generateKey(String serverId, String projectKeyOrId, String issueTypeId, String issueStatusId) {

        // Both values are required because every key starts with the server id and ends with the
        // status id.
        if (serverId == null || issueStatusId == null) {
            throw new IllegalArgumentException("serverId and issueStatusId cannot be null");
        }

        if (projectKeyOrId == null && issueTypeId == null) {
            return String.format("%s-%s", serverId, issueStatusId);
        }

        // Because issueStatusId is non-null and last, the trailing-dash removal changes the key
        // only when issueStatusId is empty; for example, s1-P-t1- becomes s1-P-t1.
        return String.format("%s-%s-%s-%s", serverId, projectKeyOrId != null ? projectKeyOrId : "", issueTypeId != null ? issueTypeId : "", issueStatusId)
                .replaceAll("-$", ""); // 끝에 구분자 처리
    }

    /**
     * Builds the scope part of the delete pattern with the key's layout minus the status id. For
     * example, (s1, P, null) gives s1-P-, which is trimmed to s1-P, and (s1, null, t1) gives
     * s1--t1; the caller then appends -*. With neither project nor type set it returns s1, so s1-*
     * also covers keys saved under any project or issue type of that server.
     */
    private String generateDeletePattern(String serverId, String projectKeyOrId, String issueTypeId) {

        if (serverId == null) {
            throw new IllegalArgumentException("serverId cannot be null");
        }

        // 조합을 위한 기본 패턴
        if (projectKeyOrId == null && issueTypeId == null) {
            return String.format("%s", serverId);
        }

        return String.format("%s-%s-%s", serverId, projectKeyOrId != null ? projectKeyOrId : "", issueTypeId != null ? issueTypeId : "")
                .replaceAll("-$", "");
    }

    // Redis 패턴 특수문자(\, *, ?, [, ])를 문자 그대로 일치하도록 처리
    private static String escapeGlob(String value) {
        // The four backslashes in the replacement yield one literal backslash before the captured
        // character, so a*b becomes a\*b. The Java literal and the replacement syntax each consume
        // one level of escaping.
        return value.replaceAll("([\\\\*?\\[\\]])", "\\\\$1");
    }

    /**
     * Constructor injection fills the three final service fields.
     */
    public MappingController(final StateService stateService, final StateCategoryService stateCategoryService, final AlmIssueStatusService almIssueStatusService) {
        this.stateService = stateService;
        this.stateCategoryService = stateCategoryService;
        this.almIssueStatusService = almIssueStatusService;
    }
}
