package com.jaltanex.api.admin.restore.service;

import com.jaltanex.api.admin.indexdata.model.dto.NdjsonMetaDTO;
import com.jaltanex.api.admin.indexdata.model.dto.TemplateDTO;
import com.jaltanex.api.admin.restore.model.dto.IndexCreateParamDTO;
import com.jaltanex.api.admin.restore.model.dto.RestoreExecutionDTO;
import com.jaltanex.api.admin.restore.model.dto.RestoreTemplateParamDTO;
import com.jaltanex.api.admin.restore.model.vo.RestoreVerifyResultVO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.opensearch.action.index.IndexRequest;
import org.opensearch.client.Request;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.Response;
import org.opensearch.client.RestHighLevelClient;
import org.opensearch.common.xcontent.XContentType;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * [인덱스 복구 비동기 서비스 구현체]
 * 
 * 백업된 NDJSON 데이터를 OpenSearch에 복원하는 비동기 작업을 수행합니다.
 * 복구 완료 후 백업 데이터와 복구된 데이터의 건수를 비교하여 무결성을 검증합니다.
 * 
 * 백업 파일 구조:
 * - 각 인덱스별 백업 파일 구조:
 *   - {indexName}_template.json: 템플릿 파일
 *   - {indexName}_mapping_settings.json: 매핑/세팅 파일
 *   - {indexName}_data.ndjson: 데이터 파일
 * 
 * 복구 시 동작:
 * - 템플릿 파일이 있는 경우: 템플릿을 복구하고 별칭 존재 여부를 기록
 * - 템플릿 파일이 없는 경우: 매핑/세팅 기반으로 인덱스 생성
 * - 파일명에서 인덱스명 추출 (예: "kibana_log_2024-01-15_data.ndjson" 또는 "kibana_log_2024-01-15_data_0.ndjson" -> "kibana_log_2024-01-15")
 * - restoreIndex 생성 규칙: 타겟 인덱스명 지정 시 별칭이 있으면 {targetIndexName}-{복구일자}, 없으면 {targetIndexName},
 *   타겟 인덱스명 미지정 시 원본 인덱스명
 * 
 * 무결성 검증:
 * - 백업 파일의 총 문서 수와 복구된 문서 수를 비교
 * - 두 값이 일치하면 무결성 검증 성공
 * 
 * @see IndexRestoreService
 * @see IndexRestoreAsyncService
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IndexRestoreAsyncServiceImpl implements IndexRestoreAsyncService {

    /**
     * OpenSearch 고수준 REST 클라이언트
     * 
     * OpenSearch 클러스터와의 통신을 담당하며, 인덱스 조회, 템플릿 등록, 문서 색인 등을 수행합니다.
     */
    private final RestHighLevelClient restHighLevelClient;

    /**
     * JSON 직렬화 및 역직렬화를 위한 ObjectMapper
     * 
     * NDJSON 파일 읽기 및 JSON 문자열 파싱에 사용됩니다.
     */
    private final ObjectMapper objectMapper;


    /**
     * 백업 파일 저장 루트 디렉토리
     * 
     * 상대 경로로 지정된 경우 이 디렉토리와 결합하여 절대 경로를 만듭니다.
     * 기본값: /mnt
     */
    @Value("${backup.directory:/mnt}")
    private String backupDirectory;

    /**
     * OpenSearch 요청 옵션 (큰 버퍼 크기 설정 포함)
     * 
     * 문서 색인 요청에 사용됩니다.
     */
    private final RequestOptions largeBufferRequestOptions;

    /**
     * {@inheritDoc}
     * 
     * 지정된 백업 파일 경로에서 데이터를 읽어 OpenSearch 인덱스에 복구합니다.
     * 모든 백업 파일의 처리가 완료되면 백업 데이터와 복구된 데이터의 건수를 비교하여 무결성을 검증합니다.
     * 
     * 진행 상황은 로그로 기록되며, 오류 발생 시 예외 로그를 출력합니다.
     * 
     * @param restoreExecutionDTO 복구 실행 정보 (작업 ID, 백업 파일 경로, 타겟 인덱스명)
     */
    @Override
    @Async
    public CompletableFuture<RestoreVerifyResultVO> executeRestoreWithVerify(RestoreExecutionDTO restoreExecutionDTO) {
        String jobId = restoreExecutionDTO.getJobId();
        String backupFilePath = restoreExecutionDTO.getBackupFilePath();

        try {
            String targetIndexName = restoreExecutionDTO.getTargetIndexName(); // 설정 안 하면 원본 인덱스명으로 복구
            
            // 백업 경로를 Path 객체로 변환 (상대 경로면 백업 디렉토리와 결합하여 절대 경로로 변환)
            Path inputAsPath = Paths.get(backupFilePath);
            Path backupPath;
            
            // A relative path is resolved under backupDirectory, e.g. "job1" becomes "/mnt/job1".
            // An absolute path is used as given but still has to pass the root check below.
            if (inputAsPath.isAbsolute()) {
                // 이미 절대 경로인 경우
                backupPath = inputAsPath;
            } else {
                // 상대 경로인 경우 백업 디렉토리와 결합
                backupPath = Paths.get(backupDirectory, backupFilePath);
            }

            // 백업 경로는 백업 디렉토리 하위에 있어야 함
            Path backupRoot = Paths.get(backupDirectory).toAbsolutePath().normalize();
            // normalize() collapses "..", so "/mnt/../etc" becomes "/etc" and is rejected.
            // Path.startsWith compares whole name elements, so "/mnt2/x" does not count as being
            // under "/mnt". This check runs before any file system access.
            if (!backupPath.toAbsolutePath().normalize().startsWith(backupRoot)) {
                log.error("[복구 실패] jobId: {}, 백업 경로가 백업 디렉토리 밖에 있습니다: {}", jobId, backupPath);
                return CompletableFuture.completedFuture(RestoreVerifyResultVO.builder()
                        .backupPath(backupFilePath)
                        .backupDocCount(0L)
                        .restoredDocCount(0L)
                        .verified(false)
                        .message("백업 경로가 백업 디렉토리 밖에 있습니다: " + backupPath)
                        .build());
            }

            // This gives a specific message here. If the path exists but is a regular file,
            // Files.list throws, and the outer catch reports it as a generic failure.
            if (!Files.exists(backupPath)) {
                log.error("[복구 실패] jobId: {}, 백업 경로가 존재하지 않습니다: {}", jobId, backupPath);
                return CompletableFuture.completedFuture(RestoreVerifyResultVO.builder()
                        .backupPath(backupFilePath)
                        .backupDocCount(0L)
                        .restoredDocCount(0L)
                        .verified(false)
                        .message("백업 경로가 존재하지 않습니다: " + backupPath)
                        .build());
            }

            // 백업 경로에서 모든 백업 데이터 파일(*_data.ndjson 또는 *_data_*.ndjson) 수집
            List<Path> dataFiles;
            // The pattern accepts "x_data.ndjson" and "x_data_3.ndjson" but not "x_data_a.ndjson".
            // sorted() is lexicographic on the path, so "_data_10" is processed before "_data_2".
            try (Stream<Path> pathStream = Files.list(backupPath)) {
                dataFiles = pathStream
                        .filter(path -> path.getFileName().toString().matches(".*_data(_\\d+)?\\.ndjson"))
                        .sorted()
                        .toList();
            }

            if (dataFiles.isEmpty()) {
                log.error("[복구 실패] jobId: {}, 백업 데이터 파일이 없습니다: {}", jobId, backupPath);
                return CompletableFuture.completedFuture(RestoreVerifyResultVO.builder()
                        .backupPath(backupFilePath)
                        .backupDocCount(0L)
                        .restoredDocCount(0L)
                        .verified(false)
                        .message("백업 데이터 파일이 없습니다: " + backupPath)
                        .build());
            }

            log.info("[복구 시작] jobId: {}, 경로: {}, 파일 수: {}", jobId, backupPath, dataFiles.size());

            // 저장된 템플릿 파일들(*_template.json) 조회
            List<Path> templateFiles;
            // Each listing is closed by try-with-resources so the directory handle is released.
            // Template and mapping files are matched on the end of the full path string.
            try (Stream<Path> pathStream = Files.list(backupPath)) {
                templateFiles = pathStream
                        .filter(path -> path.toString().endsWith("_template.json"))
                        .toList();
            }

            // 저장된 매핑/세팅 파일들(*_mapping_settings.json) 조회
            List<Path> mappingSettingsFiles;
            try (Stream<Path> pathStream = Files.list(backupPath)) {
                mappingSettingsFiles = pathStream
                        .filter(path -> path.toString().endsWith("_mapping_settings.json"))
                        .toList();
            }
            
            // This only logs a warning. Data files are still indexed, with no index created by
            // this job beforehand.
            if (templateFiles.isEmpty() && mappingSettingsFiles.isEmpty()) {
                log.warn("[복구 경고] jobId: {}, 템플릿/매핑 파일이 없습니다. 데이터만으로 복구를 시도합니다: {}", jobId, backupPath);
            }
            
            // 타겟 인덱스명 지정 여부 확인
            boolean useTargetIndex = targetIndexName != null && !targetIndexName.isBlank();
            
            // 템플릿 별칭 존재 여부를 저장하는 맵
            // Key: 인덱스명 prefix (예: "kibana_log"), Value: 별칭 존재 여부
            Map<String, Boolean> prefixAliasMap = new HashMap<>();
            // 매핑/세팅 정보를 저장하는 맵 (템플릿 파일이 없는 prefix에만 적용)
            Map<String, String> prefixMappingMap = new HashMap<>();

            // 템플릿 파일들을 OpenSearch에 복구 및 별칭 정보 수집
            for (Path templateFile : templateFiles) {
                String templateFileName = templateFile.getFileName().toString();
                // The prefix is the file name minus the suffix, e.g. "kibana_log_template.json"
                // gives "kibana_log". It must equal what extractIndexPrefix returns for the data
                // file, or the alias lookup below falls back to false.
                String templatePrefix = templateFileName.replace("_template.json", "");

                byte[] templateBytes = Files.readAllBytes(templateFile);
                String templateJson = new String(templateBytes, StandardCharsets.UTF_8);
                TemplateDTO templateDTO = objectMapper.readValue(templateJson, TemplateDTO.class);
                
                // The alias flag is recorded before the PUT, so it drives index naming even if
                // restoreTemplate fails, since that method only logs.
                boolean hasAliases = hasAliases(templateDTO);
                prefixAliasMap.put(templatePrefix, hasAliases);

                String restoreTemplateName;
                String restoreTemplateJson;
                
                // With a target name, every template file is written under the same name
                // "<target>-template", so in this loop the last one processed is what remains.
                if (useTargetIndex) {
                    // 타겟 인덱스명이 지정된 경우: 타겟 인덱스명 기준 템플릿으로 복구
                    restoreTemplateName = targetIndexName + "-template";
                    // 템플릿 수정 (index_patterns, alias 변경)
                    TemplateDTO modifiedTemplateDTO = modifyTemplateForTarget(templateDTO, targetIndexName);
                    restoreTemplateJson = objectMapper.writeValueAsString(modifiedTemplateDTO);
                } else {
                    restoreTemplateName = templatePrefix + "-template";
                    restoreTemplateJson = templateJson;
                }
                
                RestoreTemplateParamDTO restoreTemplateParamDTO = new RestoreTemplateParamDTO();
                restoreTemplateParamDTO.setTemplateName(restoreTemplateName);
                restoreTemplateParamDTO.setTemplateJson(restoreTemplateJson);

                // Failures are logged inside restoreTemplate and do not stop the loop.
                restoreTemplate(restoreTemplateParamDTO);
            }
            
            // 매핑/세팅 파일 로드 (템플릿으로 처리되지 않은 prefix만)
            for (Path mappingSettingsFile : mappingSettingsFiles) {
                String mappingSettingsFileName = mappingSettingsFile.getFileName().toString();
                String mappingSettingsPrefix = mappingSettingsFileName.replace("_mapping_settings.json", "");

                // A prefix with a template file never uses its mapping/settings file. This relies
                // on the template loop having filled prefixAliasMap first.
                if (prefixAliasMap.containsKey(mappingSettingsPrefix)) {
                    // 이미 템플릿으로 처리되었으면 스킵
                    continue;
                }
                
                byte[] mappingSettingsBytes = Files.readAllBytes(mappingSettingsFile);
                String mappingSettingsJson = new String(mappingSettingsBytes, StandardCharsets.UTF_8);
                
                prefixMappingMap.put(mappingSettingsPrefix, mappingSettingsJson);
                // No alias is recorded for this prefix, so with a target name the index is named
                // exactly "<target>" without a date.
                prefixAliasMap.put(mappingSettingsPrefix, false); // 별칭이 없는 경우
                log.info("[매핑/설정 로드] prefix: {}", mappingSettingsPrefix);
            }
            
            // The date is computed once per job, so every data file in the run gets the same
            // suffix, e.g. "2026-01-23". It uses the JVM default time zone.
            String currentDate = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);

            // 복구된 문서 수 카운터 초기화
            long totalProcessed = 0L;

            // 모든 백업 데이터 파일의 데이터를 순차적으로 복구 (NDJSON 형식: 메타 라인 + 데이터 라인)
            for (Path dataFile : dataFiles) {
                String fileName = dataFile.getFileName().toString();
                // 파일명에서 원본 인덱스명 추출 (예: "kibana_log-2024-01-15_data.ndjson" -> "kibana_log-2024-01-15")
                String originalIndexName = fileName.replaceAll("_data(_\\d+)?\\.ndjson$", "");
                String prefix = extractIndexPrefix(originalIndexName);
                
                // 인덱스명 생성 규칙:
                // - 타겟 인덱스명 지정 O: 별칭이 있으면 {targetIndexName}-{currentDate}, 없으면 {targetIndexName}
                // - 타겟 인덱스명 지정 X: {originalIndexName} (원본 그대로 유지)
                String restoreIndexName;
                if (useTargetIndex) {
                    // A prefix with neither a template nor a mapping file defaults to no alias.
                    boolean hasAlias = prefixAliasMap.getOrDefault(prefix, false);
                    
                    if (hasAlias) {
                        // 별칭이 있는 경우: {targetIndexName}-{currentDate} (예: ai-agent-content-2026-01-23)
                        restoreIndexName = targetIndexName + "-" + currentDate;
                    } else {
                        // 별칭이 없는 경우: {targetIndexName}
                        restoreIndexName = targetIndexName;
                    }
                } else {
                    restoreIndexName = originalIndexName;
                }
                
                // 템플릿이 없는 prefix는 매핑/세팅 기반으로 인덱스 생성
                if (prefixMappingMap.containsKey(prefix)) {
                    IndexCreateParamDTO indexCreateParamDTO = new IndexCreateParamDTO();
                    indexCreateParamDTO.setIndexName(restoreIndexName);
                    indexCreateParamDTO.setMappingSettingsJson(prefixMappingMap.get(prefix));
                    createIndexWithMappingSettings(indexCreateParamDTO);
                }
                
                // 데이터 복구 수행
                long beforeCount = totalProcessed;
                // The running total goes in and comes back. The per-file count is the difference
                // from beforeCount.
                totalProcessed = restoreIndexData(restoreIndexName, dataFile, totalProcessed);
                log.info("[복구 진행] jobId: {}, file: {}, 처리된 문서 수: {}", jobId, fileName, totalProcessed - beforeCount);
            }
            log.info("[복구 완료] jobId: {}, 총 처리 문서 수: {}", jobId, totalProcessed);
            
            // 무결성 검증: 백업 파일의 총 문서 수와 복구된 문서 수 비교
            return CompletableFuture.completedFuture(verifyRestore(restoreExecutionDTO, dataFiles, totalProcessed));
        } catch (Exception e) {
            // Any exception, including a failure partway through indexing, yields counts of 0 even
            // if documents were already indexed. The future still completes normally, not
            // exceptionally.
            log.error("[복구 실패] jobId: {}, error: {}", jobId, e.getMessage(), e);
            return CompletableFuture.completedFuture(RestoreVerifyResultVO.builder()
                    .backupPath(backupFilePath)
                    .backupDocCount(0L)
                    .restoredDocCount(0L)
                    .verified(false)
                    .message("복구 실패: " + e.getMessage())
                    .build());
        }
    }
    /**
     * NDJSON 파일의 데이터를 읽어 OpenSearch 인덱스에 복구하는 메서드
     * 
     * NDJSON 형식:
     * - 한 문서당 2줄 (메타 라인 + 데이터 라인)로 구성됩니다.
     * 
     * 처리 과정:
     * - 파일을 라인 단위로 읽음
     * - 각 문서는 2줄씩 처리 (메타 라인 → 데이터 라인)
     * - 메타 라인에서 문서 ID 추출
     * - 데이터 라인을 문서 본문으로 색인
     * - 복구된 문서 수 카운트
     * 
     * @param targetIndex 복구 대상 인덱스 이름
     * @param dataFile 백업 데이터 파일 경로
     * @param totalProcessed 현재까지 처리된 총 문서 수 (누적 카운터)
     * @return 업데이트된 총 처리 문서 수
     * @throws IOException 파일 읽기 실패 시
     */
    private long restoreIndexData(String targetIndex, Path dataFile, long totalProcessed) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            String metaLine;
            // The file is read as strict pairs: a meta line, then a data line.
            while ((metaLine = reader.readLine()) != null) {
                // NDJSON 형식은 2줄씩 한 문서 (메타 + 데이터)
                String dataLine = reader.readLine();
                // A trailing odd line is dropped without being counted. countBackupDocuments also
                // floors lines / 2, so 5 lines give 2 documents on both sides.
                if (dataLine == null) {
                    // 데이터 라인이 없으면 파일 구조가 잘못된 것이므로 종료
                    break;
                }

                // 메타 라인에서 문서 ID 추출 및 JSON 파싱
                NdjsonMetaDTO ndjsonMetaDTO = objectMapper.readValue(metaLine, NdjsonMetaDTO.class);
                // Documents are stored under the backed-up id, so an id that already exists in the
                // target index is overwritten rather than duplicated. Only the id is taken from
                // the meta line; the index always comes from targetIndex.
                String docId = ndjsonMetaDTO.getIndexMeta().getId();

                // OpenSearch에 문서 색인 (단건 색인 방식)
                IndexRequest indexRequest = new IndexRequest(targetIndex)
                        .id(docId)
                        .source(dataLine, XContentType.JSON);

                // One request is sent per document. An exception here ends the whole job through
                // the caller's catch.
                restHighLevelClient.index(indexRequest, largeBufferRequestOptions);
                // The count rises only after the request returns without an exception.
                totalProcessed++;
            }
            return totalProcessed;
        }
    }

    /**
     * 백업 파일의 총 문서 수와 복구된 문서 수를 비교하여 무결성을 검증하는 메서드
     * 
     * 백업 파일의 총 문서 수를 계산한 후 restoredDocCount와 비교합니다.
     * 두 값이 일치하면 무결성 검증 성공, 일치하지 않으면 실패로 판단합니다.
     * 
     * 검증 결과는 RestoreVerifyResultVO에 포함되어 반환됩니다.
     * 
     * NDJSON 형식 참고:
     * - 한 문서당 2줄 (메타 라인 + 데이터 라인)
     * 따라서 backupDocCount는 totalLines / 2로 계산됩니다.
     * 
     * @param restoreExecutionDTO 복구 실행 정보
     * @param dataFiles 백업 데이터 파일 목록
     * @param restoredDocCount 복구된 총 문서 수
     * @return 무결성 검증 결과가 포함된 RestoreVerifyResultVO 객체
     * @throws IOException 파일 읽기 실패 시
     */
    private RestoreVerifyResultVO verifyRestore(RestoreExecutionDTO restoreExecutionDTO, 
                                                 List<Path> dataFiles, 
                                                 long restoredDocCount) throws IOException {
        // 백업 파일의 총 문서 수 계산 (restoredDocCount는 문서 수, 파일의 라인 수는 문서 수 * 2)
        long backupDocCount = countBackupDocuments(dataFiles);
        
        // 무결성 검증: 백업 문서 수와 복구된 문서 수 비교
        boolean verified = (backupDocCount == restoredDocCount);
        
        String message;
        // Only counts are compared, not document contents or ids. Overwritten ids still count as
        // restored.
        if (verified) {
            message = "검증 성공: 백업 문서 수와 복구된 문서 수가 일치합니다.";
        } else {
            message = "검증 실패: 백업 문서 수(" + backupDocCount + ")와 복구된 문서 수(" + restoredDocCount + ")가 일치하지 않습니다.";
        }
        
        return RestoreVerifyResultVO.builder()
                .backupPath(restoreExecutionDTO.getBackupFilePath())
                .backupDocCount(backupDocCount)
                .restoredDocCount(restoredDocCount)
                .verified(verified)
                .message(message)
                .build();
    }

    /**
     * 백업 파일의 총 문서 수를 계산하는 메서드
     * 
     * 모든 백업 데이터 파일의 라인 수를 계산한 후 2로 나눕니다.
     * (NDJSON 형식에서 한 문서는 메타 라인 + 데이터 라인으로 2줄로 구성됨)
     * 
     * @param dataFiles 백업 데이터 파일 목록
     * @return 백업 파일의 총 문서 수
     * @throws IOException 파일 읽기 실패 시
     */
    private long countBackupDocuments(List<Path> dataFiles) throws IOException {
        long totalDocs = 0L;
        // Every data file is read a second time here, after the restore.
        for (Path file : dataFiles) {
            try (Stream<String> lines = Files.lines(file, StandardCharsets.UTF_8)) {
                // Files.lines counts the last line whether or not it ends with a newline, e.g. 6
                // lines give 3 documents.
                long lineCount = lines.count();
                // NDJSON 형식: 2줄 = 1문서 (메타 라인 + 데이터 라인)
                totalDocs += (lineCount / 2);
            }
        }
        return totalDocs;
    }

    /**
     * 인덱스명에서 prefix를 추출하는 메서드
     * 
     * 인덱스명 형식: {prefix}-{yyyy}-{mm}-{dd}
     * 예: "kibana_log-2026-01-23" -> "kibana_log"
     * 예: "metric_log-2026-01-23" -> "metric_log"
     * 예: "general_index" -> "general_index" (날짜 형식이 아니면 그대로 반환)
     * 
     * @param indexName 인덱스명
     * @return 추출된 prefix
     */
    private String extractIndexPrefix(String indexName) {
        // 날짜 형식 패턴: -yyyy-MM-dd 형식 찾기
        if (indexName.matches(".*-\\d{4}-\\d{2}-\\d{2}$")) {
            // 날짜 부분 제거 (-yyyy-MM-dd 부분 제거, 길이는 11자: -yyyy-MM-dd)
            return indexName.substring(0, indexName.length() - 11);
        }
        // 날짜 형식이 아니면 전체 인덱스명 반환
        return indexName;
    }

    /**
     * OpenSearch 템플릿을 복구하는 메서드
     * 
     * 인덱스 복구 전에 템플릿을 먼저 복구하여 새로 생성될 인덱스가 올바른 설정(별칭 포함)을 
     * 적용받을 수 있도록 합니다.
     * 
     * @param restoreTemplateParamDTO 복구 템플릿 정보
     */
    private void restoreTemplate(RestoreTemplateParamDTO restoreTemplateParamDTO) {
        String templateName = restoreTemplateParamDTO.getTemplateName();
        String templateJson = restoreTemplateParamDTO.getTemplateJson();
        // This uses the legacy /_template endpoint. The name is appended to the path as is.
        Request request = new Request("PUT", "/_template/" + templateName);
        request.setJsonEntity(templateJson);

        try {
            // An error status from the cluster surfaces as an exception and is only logged, so the
            // job goes on to the data files either way.
            restHighLevelClient.getLowLevelClient().performRequest(request);
            log.info("[템플릿 복구] templateName: {}", templateName);
        } catch (Exception e) {
            log.warn("템플릿 복구 실패 (이미 존재할 수 있음): {} - {}", templateName, e.getMessage());
        }
    }

    /**
     * Mapping/Setting 기반으로 인덱스를 생성하는 메서드
     * 
     * 템플릿 파일 없이 매핑/세팅 파일만 있는 인덱스를 생성할 때 사용되며, 이미 존재하는 인덱스는 건너뜁니다.
     * 
     * @param indexCreateParamDTO 인덱스 생성 파라미터
     */
    private void createIndexWithMappingSettings(IndexCreateParamDTO indexCreateParamDTO) {
        String indexName = indexCreateParamDTO.getIndexName();
        String mappingSettingsJson = indexCreateParamDTO.getMappingSettingsJson();
        try {
            // 인덱스가 이미 존재하는지 확인
            Request headRequest = new Request("HEAD", "/" + indexName);
            try {
                Response headResponse = 
                        restHighLevelClient.getLowLevelClient().performRequest(headRequest);
                // Any non-200 status, or an exception, falls through to creation.
                if (headResponse.getStatusLine().getStatusCode() == 200) {
                    log.debug("[인덱스 존재] indexName: {} - 이미 존재하여 생성 스킵", indexName);
                    return;
                }
            } catch (Exception e) {
                // 인덱스가 없음, 생성 진행
                log.debug("[인덱스 확인] indexName: {} - 존재하지 않음, 생성 진행", indexName);
            }
            
            // 인덱스 생성
            Request createRequest = new Request("PUT", "/" + indexName);
            createRequest.setJsonEntity(mappingSettingsJson);
            // The mapping/settings JSON is sent as the index-creation body.
            restHighLevelClient.getLowLevelClient().performRequest(createRequest);
            log.info("[인덱스 생성] indexName: {} (mapping/settings 적용)", indexName);
        } catch (Exception e) {
            // A failed creation ends the job, so no data is indexed into an index created
            // without this mapping/settings.
            log.warn("[인덱스 생성 실패] indexName: {}, error: {}", indexName, e.getMessage());
            throw new IllegalStateException("인덱스 생성 실패: " + indexName, e);
        }
    }

    /**
     * 템플릿 DTO에서 별칭 존재 여부를 확인하는 메서드
     * 
     * @param templateDTO 템플릿 DTO
     * @return 별칭이 있으면 true, 없으면 false
     */
    private boolean hasAliases(TemplateDTO templateDTO) {
        Map<String, Object> aliases = templateDTO.getAliases();
        // A null map and an empty map both count as "no alias".
        return aliases != null && !aliases.isEmpty();
    }

    /**
     * 타겟 인덱스명에 맞게 템플릿을 수정하는 메서드
     * 
     * 1. index_patterns: [targetIndexName + "-*"]로 변경
     * 2. aliases: 기존 별칭이 있으면 첫 번째 별칭 설정을 targetIndexName 키로 옮김, 없으면 그대로 유지
     * 
     * @param templateDTO 원본 템플릿 DTO
     * @param targetIndexName 타겟 인덱스명
     * @return 수정된 템플릿 DTO
     */
    private TemplateDTO modifyTemplateForTarget(TemplateDTO templateDTO, String targetIndexName) {
        // A new DTO is built, so templateDTO itself is not changed. Only the fields set below
        // carry over into the written template.
        TemplateDTO modifiedTemplateDTO = new TemplateDTO();
        // 1. index_patterns를 [targetIndexName + "-*"]로 변경
        //    targetIndexName-*로 생성된 모든 인덱스(날짜 붙은 것 포함)에 템플릿이 적용됨
        modifiedTemplateDTO.setIndexPatterns(List.of(targetIndexName + "-*")); 
        modifiedTemplateDTO.setMappings(templateDTO.getMappings());
        modifiedTemplateDTO.setSettings(templateDTO.getSettings());
        modifiedTemplateDTO.setOrder(templateDTO.getOrder());
        modifiedTemplateDTO.setVersion(templateDTO.getVersion());
        
        // 2. aliases: targetIndexName을 키로 하는 맵으로 변경
        Map<String, Object> oldAliases = templateDTO.getAliases();
        if (oldAliases != null && !oldAliases.isEmpty()) {
            // 기존 별칭 설정 값을 가져옴 (있다면)
            Object firstAliasConfig = oldAliases.values().iterator().next();
            Map<String, Object> newAliases = new HashMap<>();
            // A null alias config becomes {}, so the alias entry is written with an empty object.
            newAliases.put(targetIndexName, Optional.ofNullable(firstAliasConfig).orElse(Map.of()));
            modifiedTemplateDTO.setAliases(newAliases);
        } else {
            // A null or empty alias map is passed through as is.
            modifiedTemplateDTO.setAliases(templateDTO.getAliases());
        }
        
        return modifiedTemplateDTO;
    }
}
