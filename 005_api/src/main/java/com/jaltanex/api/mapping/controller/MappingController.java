package com.jaltanex.api.mapping.controller;

import com.jaltanex.api.mapping.domain.AlmIssueStatus;
import com.jaltanex.api.mapping.domain.StateCategory;
import com.jaltanex.api.mapping.dto.AlmServerRequestDTO;
import com.jaltanex.api.mapping.dto.StateCategoryDTO;
import com.jaltanex.api.mapping.dto.StateDTO;
import com.jaltanex.api.mapping.service.AlmIssueStatusService;
import com.jaltanex.api.mapping.service.StateCategoryService;
import com.jaltanex.api.mapping.service.StateService;
import com.jaltanex.api.mapping.vo.StateMappingInfoResponse;
import com.jaltanex.api.util.response.CommonResponse;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/mapping")
@RequiredArgsConstructor
@Slf4j
public class MappingController {

    private final StateService stateService;
    private final StateCategoryService stateCategoryService;
    private final AlmIssueStatusService almIssueStatusService;


    /**
     * Deletion must run before the insert, or the new keys would match the prefix pattern and be
     * wiped too.
     */
    @PostMapping("/alm/issuestatus")
    public Mono<CommonResponse.ApiResult<String>> almIssueStatusInit(@RequestBody AlmServerRequestDTO almServerRequestDTO) {
        if (almServerRequestDTO == null) {
            throw new RuntimeException("Alm Server Data가 없습니다.");
        }
        if (almServerRequestDTO.getIssueStatusDTOs() == null) {
            throw new RuntimeException("Alm Issue Status Data가 없습니다.");
        }


        // 기존 데이터 모두 삭제
        String pattern = generateDeletePattern(
                almServerRequestDTO.getServerId(),
                almServerRequestDTO.getProjectKeyOrId(),
                almServerRequestDTO.getIssueTypeId()
        ) + "-*"; // 접두사와 구분자가 일치하는 모든 키를 삭제하기 위해 -* 추가
        almIssueStatusService.deleteAlmIssueStatus(pattern);


        // 새로운 데이터 Insert
        almIssueStatusService.initAlmIssueStatus(almServerRequestDTO.getIssueStatusDTOs().stream()
                .map(almIssueStatusDTO -> {
                    // Uses the same key shape that findStateCategory builds, so later lookups hit.
                    // For example, server s1, no project, issue type 10 and status 3 give
                    // "s1--10-3".
                    String key = generateKey(
                            almServerRequestDTO.getServerId(),
                            almServerRequestDTO.getProjectKeyOrId(),
                            almServerRequestDTO.getIssueTypeId(),
                            almIssueStatusDTO.getId()
                    );
                    // The DTO id is replaced with the composite key before conversion.
                    almIssueStatusDTO.setId(key);
                    return almIssueStatusDTO.toEntity();
                })
                .collect(Collectors.toList()));

        return Mono.just(CommonResponse.success("OK"));
    }

    @PostMapping("/state")
    public Mono<CommonResponse.ApiResult<String>> initState(@RequestBody List<StateDTO> stateDTOs) {
        if (stateDTOs == null)
            throw new RuntimeException("ARMS State Data가 없습니다.");

        // Replaces the whole set, with no merge. An empty list leaves no states at all. Only a
        // null body is rejected.
        stateService.deleteState(); // 기존 state 삭제

        stateService.init(stateDTOs.stream().map(StateDTO::toEntity).collect(Collectors.toList()));

        return Mono.just(CommonResponse.success("OK"));
    }

    @PostMapping("/category")
    public Mono<CommonResponse.ApiResult<String>> initCategory(@RequestBody List<StateCategoryDTO> stateCategoryDTOs) {
        if (stateCategoryDTOs == null)
            throw new RuntimeException("ARMS State Category Data가 없습니다.");

        // Same full replace as initState: all categories are removed first.
        stateCategoryService.deleteStateCategory();

        stateCategoryService.init(stateCategoryDTOs.stream().map(StateCategoryDTO::toEntity).collect(Collectors.toList()));
        return Mono.just(CommonResponse.success("OK"));
    }

    /**
     * projectKey and issueTypeId are optional. The key is built exactly as on insert.
     */
    @GetMapping("/category")
    public Mono<CommonResponse.ApiResult<StateCategory>> findStateCategory(@RequestParam("serverId") String serverId,
                                                                           @RequestParam(value = "projectKey", required = false) String projectKey,
                                                                           @RequestParam(value = "issueTypeId", required = false) String issueTypeId,
                                                                           @RequestParam("issueStatusId") String issueStatusId) {
        // 키 생성
        String key = generateKey(serverId, projectKey, issueTypeId, issueStatusId);
        // Redis에 저장된 AlmIssueStatus 객체 조회
        AlmIssueStatus almIssueStatus = almIssueStatusService.getAlmIssueStatus(key);
        // 매핑된 ARMS State ID 가져오기
        String armsStateMappingId = almIssueStatus.getArmsStateMappingId();
        // ARMS State ID로 매핑된 StateCategory 조회
        return Mono.just(CommonResponse.success(stateCategoryService.getArmsStateCategoryByStateId(armsStateMappingId)));
    }

    /**
     * serverId and issueStatusId are required. For example, ("s1", "P", null, "3") gives "s1-P--3"
     * and ("s1", null, "P", "3") gives "s1--P-3", so a project and an issue type of the same value
     * keep apart. With neither middle part present, it gives "s1-3".
     */
    private String generateKey(String serverId, String projectKeyOrId, String issueTypeId, String issueStatusId) {
        if (serverId == null || issueStatusId == null) {
            throw new IllegalArgumentException("serverId and issueStatusId cannot be null");
        }
        // projectKeyOrId와 issueTypeId가 모두 없으면 serverId와 issueStatusId만 사용
        if (projectKeyOrId == null && issueTypeId == null) {
            return String.format("%s-%s", serverId, issueStatusId);
        } else {
            return String.format("%s-%s-%s-%s", serverId, projectKeyOrId != null ? projectKeyOrId : "", issueTypeId != null ? issueTypeId : "", issueStatusId)
                    .replaceAll("-$", ""); // 마지막 "-" 제거
        }
    }

    /**
     * Builds the shared prefix of keys from generateKey, without the status. For example, ("s1",
     * "P", null) formats to "s1-P-", and trailing-dash removal gives "s1-P"; ("s1", null, "T")
     * gives "s1--T". The caller then appends "-*".
     */
    private String generateDeletePattern(String serverId, String projectKeyOrId, String issueTypeId) {
        if (serverId == null) {
            throw new IllegalArgumentException("serverId cannot be null");
        }
        // 패턴 문자(*, ?, [, ], \)는 문자 그대로 일치하도록 이스케이프
        serverId = escapeGlob(serverId);
        // escapeGlob keeps null as null, so the null test below still works after escaping.
        projectKeyOrId = escapeGlob(projectKeyOrId);
        issueTypeId = escapeGlob(issueTypeId);
        // projectKeyOrId와 issueTypeId가 모두 없으면 serverId만 사용
        if (projectKeyOrId == null && issueTypeId == null) {
            return String.format("%s", serverId);
        } else {
            return String.format("%s-%s-%s", serverId, projectKeyOrId != null ? projectKeyOrId : "", issueTypeId != null ? issueTypeId : "")
                    .replaceAll("-$", ""); // 마지막 "-" 제거
        }
    }

    /**
     * Puts a backslash before each glob special character, so "a*b" becomes "a\*b".
     */
    private String escapeGlob(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("([\\\\*?\\[\\]])", "\\\\$1");
    }

    /**
     * The three stores are read by separate calls, one after another.
     */
    @PostMapping("/state-mapping-info")
    public Mono<CommonResponse.ApiResult<StateMappingInfoResponse>> sendStateMappingInfo() {
        StateMappingInfoResponse response = StateMappingInfoResponse.builder()
                .categories(stateCategoryService.getAllStateCategories())
                .states(stateService.getAllStates())
                .almIssueStatuses(almIssueStatusService.getAllAlmIssueStatus())
                .build();
        return Mono.just(CommonResponse.success(response));
    }
}
