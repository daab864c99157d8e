package com.jaltanex.api.admin.backup.service;

import com.jaltanex.api.admin.backup.model.dto.BackupExecutionDTO;
import com.jaltanex.api.admin.backup.model.dto.IndexInfoDTO;
import com.jaltanex.api.admin.backup.model.dto.SaveTemplateParamDTO;
import com.jaltanex.api.admin.backup.model.vo.BackupSummaryVO;
import com.jaltanex.api.admin.backup.model.vo.BackupSummaryVO.BackupIndexInfoVO;
import com.jaltanex.api.admin.backup.model.vo.BackupVerifyResultVO;
import com.jaltanex.api.admin.indexdata.model.dto.NdjsonMetaDTO;
import com.jaltanex.api.admin.indexdata.model.dto.TemplateDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.CatIndexVO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.http.util.EntityUtils;
import org.opensearch.action.search.ClearScrollRequest;
import org.opensearch.action.search.SearchRequest;
import org.opensearch.action.search.SearchResponse;
import org.opensearch.action.search.SearchScrollRequest;
import org.opensearch.client.Request;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.Response;
import org.opensearch.client.RestHighLevelClient;
import org.opensearch.common.unit.TimeValue;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.search.SearchHit;
import org.opensearch.search.builder.SearchSourceBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * OpenSearch 인덱스 백업 서비스 구현체
 *
 * <p>정의된 인덱스 패턴과 매칭되는 모든 인덱스의 데이터를 NDJSON 형태로 백업합니다.
 * - 매칭되는 모든 인덱스 자동 검색 및 백업
 * - 인덱스별 template/mapping 수집
 * - Scroll API를 사용하여 대용량 데이터 백업
 * - NDJSON 포맷으로 데이터 저장
 * - 건수 검증 지원
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IndexBackupAsyncServiceImpl implements IndexBackupAsyncService {

  private final RestHighLevelClient restHighLevelClient;
  private final ObjectMapper objectMapper;
  private final RequestOptions largeBufferRequestOptions;

  // 배치 요청 제한 설정
  @Value("${backup.batch-size:100}")
  private int batchSize;

  // 1분 기본값
  private static final long DEFAULT_SCROLL_TIMEOUT = 60000L;

  /**
   * Every exception inside is turned into an unverified result, so the returned future completes
   * normally even when the backup fails.
   */
  @Override
  @Async
  public CompletableFuture<BackupVerifyResultVO> executeBackupWithVerify(BackupExecutionDTO backupExecutionDTO) {
    String jobId = backupExecutionDTO.getJobId();
    Path outputPath = backupExecutionDTO.getOutputPath();

    try {
      // 1. 매칭되는 모든 인덱스 조회
      List<CatIndexVO> indices = getMatchingIndices(
          backupExecutionDTO.getIndexPattern(),
          backupExecutionDTO.isIncludeCurrentMonth(),
          backupExecutionDTO.isIncludeMergedIndex());

      // An empty list also comes back when the index listing itself fails, so both cases end here
      // with the same message.
      if (indices.isEmpty()) {
        log.error("[백업 실패] jobId: {}, 매칭되는 인덱스가 없습니다: {}", jobId, backupExecutionDTO.getIndexPattern());
        return CompletableFuture.completedFuture(BackupVerifyResultVO.builder()
            .backupPath(outputPath.toString())
            .verified(false)
            .message("매칭되는 인덱스가 없습니다: " + backupExecutionDTO.getIndexPattern())
            .build());
      }

      // 2. 백업 경로 생성
      Files.createDirectories(outputPath);

      // 3. 전체 건수 계산
      long totalDocs = indices.stream()
          .mapToLong(catIndexVO -> Optional.ofNullable(catIndexVO.getDocsCount()).orElse(0L))
          .sum();

      log.info("[백업 시작] jobId: {}, 인덱스 수: {}, 총 문서 수: {}, 경로: {}",
          jobId, indices.size(), totalDocs, outputPath);

      // 4. 인덱스별 template/mapping 수집 (중복 방지를 위해 prefix 기준)
      Map<String, String> prefixToSampleIndex = new LinkedHashMap<>();
      // The first index seen for each prefix becomes the sample. The linked map keeps listing
      // order and holds each prefix once, so each prefix gets one template or mapping file.
      for (CatIndexVO catIndexVO : indices) {
        String indexName = catIndexVO.getIndex();
        String prefix = extractIndexPrefix(indexName);
        prefixToSampleIndex.putIfAbsent(prefix, indexName);
      }

      // 5. 각 prefix별 template/mapping 백업
      for (Map.Entry<String, String> entry : prefixToSampleIndex.entrySet()) {
        SaveTemplateParamDTO saveTemplateParamDTO = new SaveTemplateParamDTO();
        saveTemplateParamDTO.setPrefix(entry.getKey());
        saveTemplateParamDTO.setIndexName(entry.getValue());
        saveTemplateOrMapping(backupExecutionDTO, saveTemplateParamDTO);
      }

      // 6. 각 인덱스별 데이터 덤프
      long processedDocs = 0L;
      // processedDocs is a running total across all indices, and each call returns the new total.
      for (CatIndexVO catIndexVO : indices) {
        String indexName = catIndexVO.getIndex();
        processedDocs = backupIndexData(backupExecutionDTO, indexName, processedDocs);
        log.info("[백업 진행] jobId: {}, indexName: {}, 처리된 문서 수: {}/{}",
            jobId, indexName, processedDocs, totalDocs);
      }

      // 7. 백업 요약 정보 저장
      saveBackupSummary(backupExecutionDTO, indices, processedDocs);

      // Verification compares the files on disk with totalDocs from the index listing, not with
      // processedDocs. Documents added or removed after the listing therefore make the result
      // unverified.
      log.info("[백업 완료] jobId: {}, 경로: {}, 총 처리 문서 수: {}", jobId, outputPath, processedDocs);

      // 8. 검증 실행
      return CompletableFuture.completedFuture(verifyBackup(backupExecutionDTO, indices, totalDocs));
    } catch (Exception e) {
      log.error("[백업 실패] jobId: {}, error: {}", jobId, e.getMessage(), e);
      return CompletableFuture.completedFuture(BackupVerifyResultVO.builder()
          .backupPath(outputPath.toString())
          .verified(false)
          .message("백업 실패: " + e.getMessage())
          .build());
    }
  }

  /**
   * 패턴에 매칭되는 모든 인덱스 조회
   *
   * @param pattern             인덱스 패턴
   * @param includeCurrentMonth 당월 인덱스 포함 여부
   * @param includeMergedIndex  merge된 인덱스(-00 접미사) 포함 여부
   * @return 매칭되는 인덱스 목록
   */
  private List<CatIndexVO> getMatchingIndices(String pattern, boolean includeCurrentMonth, boolean includeMergedIndex) {
    try {
      Request request = new Request("GET", "/_cat/indices/" + pattern + "?format=json");
      Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
      String responseBody = EntityUtils.toString(response.getEntity());

      List<CatIndexVO> indices = objectMapper.readValue(
          responseBody,
          new TypeReference<List<CatIndexVO>>() {
          });

      Stream<CatIndexVO> stream = indices.stream();

      // merge된 인덱스(-00 접미사) 필터링
      if (!includeMergedIndex) {
        // Merged indices end in day "00", e.g. "app-2026-01-00". Daily ones such as
        // "app-2026-01-15" pass this filter.
        stream = stream.filter(catIndexVO
            -> !catIndexVO.getIndex().matches(".*-\\d{4}-\\d{2}-00$"));
      }

      // 당월 인덱스 필터링
      if (!includeCurrentMonth) {
        // This uses the JVM default time zone. In January 2026 it drops every index containing
        // "-2026-01-", merged ones included.
        String currentMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        stream = stream.filter(catIndexVO
            -> !catIndexVO.getIndex().contains("-" + currentMonth + "-"));
      }

      return stream.toList();
    } catch (Exception e) {
      // Any failure, including a bad pattern or an unreachable cluster, yields an empty list
      // rather than an exception.
      log.error("인덱스 목록 조회 실패 - pattern: {}, error: {}", pattern, e.getMessage());
      return Collections.emptyList();
    }
  }

  /**
   * 인덱스명에서 prefix 추출 (날짜 부분 제거)
   * 예: hub-apigtw-monitor-event-api-2026-01-15 → hub-apigtw-monitor-event-api
   *
   * @param indexName 전체 인덱스명
   * @return prefix (날짜 제외)
   */
  private String extractIndexPrefix(String indexName) {
    // -YYYY-MM-DD 패턴 제거
    if (indexName.matches(".*-\\d{4}-\\d{2}-\\d{2}$")) {
      // For example "app-2026-01-15" (14 chars) becomes "app". Merged names ending in "-00" also
      // match, so merged and daily indices share one prefix. A name without a trailing date is its
      // own prefix.
      return indexName.substring(0, indexName.length() - 11); // "-YYYY-MM-DD" 길이 = 11
    }
    return indexName;
  }

  /**
   * 인덱스 템플릿 백업 또는 mapping 백업 호출
   *
   * @param backupExecutionDTO 백업 실행 DTO
   * @param saveTemplateParamDTO 템플릿 백업 파라미터 DTO
   */
  private void saveTemplateOrMapping(BackupExecutionDTO backupExecutionDTO, SaveTemplateParamDTO saveTemplateParamDTO) {
    // 1. 템플릿 백업 시도
    boolean templateSaved = saveTemplate(backupExecutionDTO, saveTemplateParamDTO);

    // 2. 템플릿이 없으면 mapping/setting 백업
    if (!templateSaved) {
      saveMappingSettings(backupExecutionDTO, saveTemplateParamDTO);
    }
  }

  /**
   * 인덱스 템플릿 백업
   *
   * @param backupExecutionDTO 백업 실행 DTO
   * @param saveTemplateParamDTO 템플릿 백업 파라미터 DTO
   * @return 템플릿 존재 여부 및 백업 성공 시 true
   */
  @SuppressWarnings("unchecked")
  private boolean saveTemplate(BackupExecutionDTO backupExecutionDTO, SaveTemplateParamDTO saveTemplateParamDTO) {
    Path outputPath = backupExecutionDTO.getOutputPath();
    String prefix = saveTemplateParamDTO.getPrefix();

    // {prefix} 또는 {prefix}-template 패턴으로 시도
    List<String> templateNames = List.of(prefix, prefix + "-template");

    // A request that throws, such as an error response for a missing template, or an empty body
    // moves on to the next name. Only when both names fail does the caller back up the mapping
    // instead.
    for (String templateName : templateNames) {
      try {
        Request request = new Request("GET", "/_template/" + templateName);
        Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
        String templateJson = EntityUtils.toString(response.getEntity());

        // 최상위 키(template name) 기준으로 응답 파싱
        Map<String, TemplateDTO> fullResponse = objectMapper.readValue(
            templateJson,
            new TypeReference<Map<String, TemplateDTO>>() {});

        if (fullResponse.isEmpty()) {
          continue;
        }

        // template name 키의 본문만 추출
        TemplateDTO templateBody = fullResponse.get(templateName);
        String templateBodyJson = objectMapper.writerWithDefaultPrettyPrinter()
            .writeValueAsString(templateBody);

        // The file is named after the prefix, not the template name, so either lookup form yields
        // "{prefix}_template.json".
        Path templateFile = outputPath.resolve(prefix + "_template.json");
        Files.writeString(templateFile, templateBodyJson, StandardCharsets.UTF_8);
        log.info("[템플릿 저장] templateName: {}, file: {}", templateName, templateFile);
        return true;
      } catch (Exception e) {
        log.debug("템플릿 조회 실패: {} - {}", templateName, e.getMessage());
      }
    }

    log.info("[템플릿 없음] 템플릿을 찾을 수 없어 mapping을 백업합니다: prefix={}", prefix);
    return false;
  }

  /**
   * 인덱스 매핑 및 설정 백업
   *
   * <p>샘플 인덱스로부터 매핑과 설정을 조회하여 저장합니다.
   * 이후 다른 인덱스들은 같은 매핑을 사용하므로 샘플만 조회합니다.
   *
   * @param backupExecutionDTO 백업 실행 DTO
   * @param saveTemplateParamDTO 템플릿 백업 파라미터 DTO
   */
  private void saveMappingSettings(BackupExecutionDTO backupExecutionDTO, SaveTemplateParamDTO saveTemplateParamDTO) {
    Path outputPath = backupExecutionDTO.getOutputPath();
    String prefix = saveTemplateParamDTO.getPrefix();
    String indexName = saveTemplateParamDTO.getIndexName();

    // Errors are only logged, and the backup goes on without a mapping file for this prefix.
    try {
      Request request = new Request("GET", "/" + indexName);
      Response response = restHighLevelClient.getLowLevelClient().performRequest(request);
      String responseJson = EntityUtils.toString(response.getEntity());

      // 최상위 키(index name) 안의 "mappings"와 "settings" 추출
      Map<String, IndexInfoDTO> fullResponse = objectMapper.readValue(
          responseJson,
          new TypeReference<Map<String, IndexInfoDTO>>() {});

      if (fullResponse.containsKey(indexName)) {
        IndexInfoDTO indexInfo = fullResponse.get(indexName);

        // mappings 추출
        Map<String, Object> mappings = indexInfo.getMappings();

        // settings 추출: {"index": {...}} 구조에서 "index" 내부 추출, 실제 설정만 추출
        Map<String, Object> settings = Optional.ofNullable(indexInfo.getSettingsWrapper())
            .map(IndexInfoDTO.SettingsWrapper::getIndex)
            .orElse(null);

        // 매핑+설정을 하나의 JSON으로 저장
        IndexInfoDTO indexInfoDTO = new IndexInfoDTO();
        // Aliases are written as an empty object, so the saved file does not carry the sample
        // index's aliases.
        indexInfoDTO.setAliases(Map.of());

        if (settings != null) {
          Map<String, Object> cleanSettings = this.cleanIndexSettings(settings);
          IndexInfoDTO.SettingsWrapper settingsWrapper = new IndexInfoDTO.SettingsWrapper();
          settingsWrapper.setIndex(cleanSettings);
          indexInfoDTO.setSettingsWrapper(settingsWrapper);
        }

        if (mappings != null) {
          indexInfoDTO.setMappings(mappings);
        }

        String mappingSettingsJson =
            objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(indexInfoDTO);

        Path mappingSettingsFile = outputPath.resolve(prefix + "_mapping_settings.json");
        Files.writeString(mappingSettingsFile, mappingSettingsJson, StandardCharsets.UTF_8);
        log.info("[매핑/설정 저장] indexName: {}, file: {}", indexName, mappingSettingsFile);
      }
    } catch (Exception e) {
      log.error("[매핑/설정 저장 실패] indexName: {}, error: {}", indexName, e.getMessage());
    }
  }

  /**
   * 인덱스 설정을 생성 가능한 형식으로 정리
   * - 자동 생성 필드 제거 (creation_date, uuid, version 등)
   */
  @SuppressWarnings("unchecked")
  private Map<String, Object> cleanIndexSettings(Map<String, Object> settings) {
    // This is a shallow copy: the caller's map is left as is, but nested maps are still shared.
    Map<String, Object> cleaned = new LinkedHashMap<>(settings);

    // 제거할 필드들
    cleaned.remove("creation_date");
    cleaned.remove("uuid");
    cleaned.remove("version");
    cleaned.remove("provided_name");
    cleaned.remove("resize");
    cleaned.remove("routing");

    return cleaned;
  }

  /**
   * 특정 인덱스의 데이터를 Scroll API로 NDJSON 파일로 백업
   *
   * @param backupExecutionDTO 백업 실행 DTO
   * @param indexName 인덱스명
   * @param processedDocs 현재까지 처리된 문서 수
   * @return 업데이트된 처리 문서 수
   */
  private long backupIndexData(BackupExecutionDTO backupExecutionDTO, String indexName, long processedDocs) throws IOException {
    Path outputPath = backupExecutionDTO.getOutputPath();
    long scrollTimeout = Optional.ofNullable(backupExecutionDTO.getScrollTimeout())
        .orElse(DEFAULT_SCROLL_TIMEOUT);
    // 배치 요청 제한 설정 로그
    log.info("배치 요청 제한 사이즈 :{}", batchSize);
    // 안전한 파일명 생성 (와일드카드 제거)
    String safeIndexName = indexName.replace("*", "_");

    // Scroll 검색 시작
    int fileIndex = 0;

    SearchRequest searchRequest = new SearchRequest(indexName);
    SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
    sourceBuilder.query(QueryBuilders.matchAllQuery());
    // The scroll page size equals batchSize, which also caps the documents per data file.
    sourceBuilder.size(this.batchSize); // 배치 요청 제한 적용
    searchRequest.source(sourceBuilder);
    searchRequest.scroll(TimeValue.timeValueMillis(scrollTimeout));

    SearchResponse searchResponse = restHighLevelClient.search(searchRequest, largeBufferRequestOptions);

    String scrollId = searchResponse.getScrollId();
    SearchHit[] hits = searchResponse.getHits().getHits();

    try {
      // 배치마다 별도 파일 작성 (파일명에 인덱스명 포함)
      while (hits != null && hits.length > 0) {
        // There is one file per scroll page, numbered from 0000 for each index. For example, 250
        // docs with batchSize 100 give _0000 and _0001 with 100 each and _0002 with 50.
        Path dataFile = outputPath.resolve(String.format("%s_data_%04d.ndjson", safeIndexName, fileIndex++));
        try (BufferedWriter writer = Files.newBufferedWriter(dataFile, StandardCharsets.UTF_8)) {
          for (SearchHit hit : hits) {
            // 인덱스명을 포함한 메타데이터 생성
            NdjsonMetaDTO.IndexMeta indexMeta = new NdjsonMetaDTO.IndexMeta();
            // Each hit records the index it came from, not the name that was searched.
            indexMeta.setIndexName(hit.getIndex());
            indexMeta.setId(hit.getId());

            NdjsonMetaDTO ndjsonMetaDTO = new NdjsonMetaDTO();
            ndjsonMetaDTO.setIndexMeta(indexMeta);

            // NDJSON 형식: [메타데이터 라인, 문서 라인]
            writer.write(objectMapper.writeValueAsString(ndjsonMetaDTO));
            // Each document must stay exactly two lines, metadata then source, because
            // countBackupDocuments halves the line count to get the document total.
            writer.newLine();
            writer.write(hit.getSourceAsString());
            writer.newLine();

            processedDocs++;
          }
        }

        SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
        // Each scroll call renews the keep-alive, so scrollTimeout only has to cover fetching and
        // writing one page.
        scrollRequest.scroll(TimeValue.timeValueMillis(scrollTimeout));
        searchResponse = restHighLevelClient.scroll(scrollRequest, largeBufferRequestOptions);
        // The scroll ID can change between pages, so the latest one is used for the next call and
        // for clearing.
        scrollId = searchResponse.getScrollId();
        hits = searchResponse.getHits().getHits();
      }
    } finally {
      // Scroll 정리
      ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
      // Clearing after the last page, or after an error, frees the server-side context instead of
      // leaving it until the keep-alive expires.
      clearScrollRequest.addScrollId(scrollId);
      restHighLevelClient.clearScroll(clearScrollRequest, largeBufferRequestOptions);
    }

    return processedDocs;
  }

  /**
   * 백업 요약 정보 저장
   */
  private void saveBackupSummary(
      BackupExecutionDTO backupExecutionDTO,
      List<CatIndexVO> indices,
      long totalDocs) {
    try {
      Path outputPath = backupExecutionDTO.getOutputPath();
      Path summaryFile = outputPath.resolve("backup_summary.json");

      List<BackupIndexInfoVO> backupIndexInfoVOList = indices.stream()
          .map(catIndexVO -> BackupIndexInfoVO.builder()
              .indexName(catIndexVO.getIndex())
              .docsCount(Optional.ofNullable(catIndexVO.getDocsCount()).orElse(0L))
              .storeSize(catIndexVO.getStoreSize())
              .build())
          .toList();

      // totalDocs here is the count of documents actually written, passed in by the caller.
      BackupSummaryVO summary = BackupSummaryVO.builder()
          .jobId(backupExecutionDTO.getJobId())
          .backupTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
          .backupPath(outputPath.toAbsolutePath().toString())
          .indexCount(indices.size())
          .totalDocs(totalDocs)
          .backupIndexInfoVOList(backupIndexInfoVOList)
          .build();

      String json = objectMapper.writerWithDefaultPrettyPrinter()
          .writeValueAsString(summary);
      Files.writeString(summaryFile, json, StandardCharsets.UTF_8);
      log.info("[백업 요약 저장] file: {}", summaryFile);
    } catch (Exception e) {
      log.warn("[백업 요약 저장 실패] error: {}", e.getMessage());
      // This is rethrown so the outer catch reports the whole job as failed.
      throw new RuntimeException(e);
    }
  }

  /**
   * 백업 검증 실행
   */
  private BackupVerifyResultVO verifyBackup(BackupExecutionDTO backupExecutionDTO,
                                            List<CatIndexVO> indices, long sourceDocCount) throws IOException {
    Path outputPath = backupExecutionDTO.getOutputPath();
    long backupDocCount = countBackupDocuments(outputPath);
    // Verification requires an exact match of the two counts.
    boolean verified = (backupDocCount == sourceDocCount);

    List<String> backedUpIndices = indices.stream()
        .map(CatIndexVO::getIndex)
        .toList();

    String message;
    if (verified) {
      message = String.format("검증 성공 - 백업: %d, 원본: %d", backupDocCount, sourceDocCount);
      log.info("[백업 검증 성공] jobId: {}, {}", backupExecutionDTO.getJobId(), message);
    } else {
      message = String.format("검증 실패 - 백업: %d, 원본: %d, 차이: %d",
          backupDocCount, sourceDocCount, Math.abs(backupDocCount - sourceDocCount));
      log.warn("[백업 검증 실패] jobId: {}, {}", backupExecutionDTO.getJobId(), message);
    }

    return BackupVerifyResultVO.builder()
        .backupPath(outputPath.toString())
        .backupDocCount(backupDocCount)
        .sourceDocCount(sourceDocCount)
        .verified(verified)
        .message(message)
        .backedUpIndices(backedUpIndices)
        .build();
  }

  /**
   * 백업 디렉토리에서 데이터 문서 수 계산
   */
  private long countBackupDocuments(Path backupPath) throws IOException {
    // A missing directory counts as zero documents.
    if (!Files.exists(backupPath) || !Files.isDirectory(backupPath)) {
      return 0;
    }

    long totalDocs = 0;

    // Every .ndjson file directly in this directory is counted, whichever run wrote it.
    // Subdirectories are not searched.
    try (Stream<Path> files = Files.list(backupPath)) {
      List<Path> ndjsonFiles = files
          .filter(p -> p.toString().endsWith(".ndjson"))
          .toList();

      for (Path file : ndjsonFiles) {
        try (Stream<String> lines = Files.lines(file, StandardCharsets.UTF_8)) {
          // An odd line count loses its last line in integer division, e.g. 201 lines count as
          // 100.
          long lineCount = lines.count();
          // NDJSON에서 메타데이터 라인 + 문서 라인 쌍입니다
          totalDocs += lineCount / 2;
        }
      }
    }

    return totalDocs;
  }
}
