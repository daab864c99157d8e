package com.jaltanex.api.admin.document.vectoriser;

import com.jaltanex.api.admin.document.builder.component.JsonDocumentBuilder;
import com.jaltanex.api.admin.document.parser.component.JsonNodeProcessor;
import com.jaltanex.api.admin.document.parser.component.JsonSectionAnalyzer;
import com.jaltanex.api.admin.document.parser.component.JsonSectionAnalyzer.SectionContext;
import com.jaltanex.api.admin.document.parser.context.JsonStreamContext;
import com.jaltanex.api.admin.document.vectoriser.wrapper.DocumentBatchWriter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.stereotype.Component;

/**
 * JSON → Document → Vector 벡터화 파이프라인 컨트롤러.
 * <p>
 * 2-pass 스트리밍 파이프라인의 진입점.
 * <pre>
 * 1. 파일별 순차 처리
 * 2. 1pass: JsonSectionAnalyzer → section 목록 분석
 * 3. 2pass: JsonStreamContext → 섹션별 자식 객체 스트리밍 → DocumentBatchWriter → Document 생성 → Vector Store 저장
 * </pre>
 * <p>
 * 이 클래스는 구조적 오케스트레이션만 담당하며, 세부 로직은 컴포넌트에 위임:
 * JsonSectionAnalyzer — 1pass 메타데이터 수집
 * JsonStreamContext   — 2pass 스트리밍 파싱
 * JsonNodeProcessor   — 트리 평탄화
 * DocumentBatchWriter — 배치 빌드 (JsonNodeBatch 위임) + 벡터 저장
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class JsonVectoriser {

    private final ObjectMapper objectMapper;
    private final JsonDocumentBuilder jsonDocumentBuilder;
    private final JsonNodeProcessor jsonNodeProcessor;
    private final JsonSectionAnalyzer jsonSectionAnalyzer;

    // ─────────────────────────────────────────────
    // Main API
    // ─────────────────────────────────────────────

    /**
     * 디렉토리 내 JSON 파일 2-pass 벡터화.
     * <pre>
     *   for each file:
     *     1. JsonSectionAnalyzer → 메타데이터 스캔 (섹션 분석)
     *     2. JsonStreamContext → 섹션별 스트리밍 처리
     *     3. DocumentBatchWriter → 벡터 저장 + flush
     * </pre>
     * <p>
     * 모니터링: [Vectoriser], [StreamContext] 로그 패턴 사용
     *
     * @param dirPath   JSON 파일 디렉토리 경로 (*.json 파일 자동 탐색)
     * @param saver     벡터 저장 콜백
     */
    public void vectorise(String dirPath, Consumer<List<Document>> saver) {
        // A missing path or a plain file only logs a warning. Nothing is thrown and the saver is
        // never called.
        Path dir = Paths.get(dirPath);
        if (!Files.isDirectory(dir)) {
            log.warn("[Vectoriser] 디렉토리가 존재하지 않습니다: {}", dirPath);
            return;
        }

        AtomicInteger fileCount = new AtomicInteger();

        // Files.list reads only the top level, in no guaranteed order. The suffix check is
        // case-sensitive, so a name ending in .JSON is ignored.
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .forEach(jsonFile -> {
                        // A failing file is logged and skipped. Files before it stay saved and
                        // later ones still run, and fileCount counts only files that finished.
                        try {
                            vectoriseFile(jsonFile, saver);
                            fileCount.incrementAndGet();
                        } catch (Exception e) {
                            // 파일 단위 스킵 + 에러 로그
                            log.error("[Vectoriser] 벡터화 실패 (건너뜀): {}", jsonFile.getFileName(), e);
                        }
                    });
        } catch (IOException e) {
            // Only a failure to list the directory itself escapes, as an unchecked exception.
            throw new RuntimeException("디렉토리 탐색 실패: " + dirPath, e);
        }

        log.info("[Vectoriser] 벡터화 완료: {} 파일", fileCount.get());
    }

    /**
     * 단일 파일 벡터화
     */
    public void vectoriseSingleFile(String filePath, Consumer<List<Document>> saver) {
        try {
            // There is no .json check here, and failures are logged rather than rethrown.
            vectoriseFile(Paths.get(filePath), saver);
        } catch (Exception e) {
            log.error("[Vectoriser] 단일 파일 벡터화 실패: {}", filePath, e);
        }
    }

    // ─────────────────────────────────────────────
    // File Processing (2-pass 파이프라인)
    // ─────────────────────────────────────────────

    private void vectoriseFile(Path path, Consumer<List<Document>> saver) throws Exception {
        String fileName = String.valueOf(path.getFileName());
        log.info("[Vectoriser] 1pass 시작 (섹션 분석): {}", fileName);

        // ── 1pass: 섹션 분석 ──
        Map<String, SectionContext> sections = jsonSectionAnalyzer.analyze(path, fileName);

        // The file is read twice, and the first pass decides which root keys are processed. With
        // no sections the second pass is never opened.
        if (sections.isEmpty()) {
            log.warn("[Vectoriser] 데이터 없음: {}", fileName);
            return;
        }

        log.info("[Vectoriser] 1pass 완료: {} 섹션 발견 → 2pass 시작 (벡터화)", sections.size());

        // ── 2pass: 스트리밍 문서 생성 + 벡터 저장 ──
        DocumentBatchWriter writer = new DocumentBatchWriter(fileName, saver, jsonDocumentBuilder);

        // writer.add() may call the saver mid-stream. If streaming throws, the final flush below
        // is skipped: full batches already saved stay saved, while items still buffered are not
        // saved.
        try (JsonStreamContext stream = JsonStreamContext.open(path, objectMapper)) {
            stream.forEachSection(sectionName -> {
                SectionContext section = sections.get(sectionName);
                // Keys the analysis did not report are skipped through skipChildren().
                if (section == null) return false;

                // streamChildren() consumes the section up to its END_OBJECT, which is what
                // returning true promises to forEachSection().
                processSection(stream, sectionName, section, writer);
                return true;
            });
        }

        // 잔여 배치 flush
        writer.flush();

        log.info("[Vectoriser] 벡터 저장 완료: {} 건 → {}, 총 {}초",
                writer.getTotal(), fileName, writer.getElapsedSeconds());
    }

    /**
     * 섹션 내 자식 객체를 스트리밍 처리 → Document 생성 → writer에게 전달.
     * 메모리: 현재 처리 중 자식 객체만 유지
     */
    private void processSection(
            JsonStreamContext stream,
            String sectionName,
            SectionContext section,
            DocumentBatchWriter writer
    ) throws Exception {
        AtomicInteger sectionCount = new AtomicInteger();
        long sectionStart = System.currentTimeMillis();

        stream.streamChildren(node -> {
            // One streamed child may flatten into several nodes. The section count below counts
            // these nodes, not children.
            List<JsonNode> flatNodes = jsonNodeProcessor.collectAndFlatten(node, section.structuralNames());

            for (JsonNode flatNode : flatNodes) {
                writer.add(flatNode, section.context());
            }
            sectionCount.addAndGet(flatNodes.size());
        });

        // Whole seconds, truncated, so 1,999 ms logs as 1.
        long sectionTime = (System.currentTimeMillis() - sectionStart) / 1000;
        log.info("[Vectoriser] 섹션 완료: section={}, 처리={}, 총 {}초",
                sectionName, sectionCount.get(), sectionTime);
    }

}
