package com.jaltanex.api.markdown.parser.service;

import com.jaltanex.api.markdown.parser.model.vo.MarkdownChunkMetadataVO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.stereotype.Service;

/**
 * 마크다운 문서 파서 서비스
 *
 * YAML 프론트매터를 구조화된 메타데이터로 추출하고,
 * 본문 콘텐츠를 Document 객체로 변환합니다.
 */
@Slf4j
@Service
public class MarkdownDocumentParserService {

    private final ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());

    // YAML 프론트매터 패턴: --- ~ --- 사이의 내용 (공백 허용)
    // MULTILINE 사용하지 않음 - ^ 는 문서 맨 앞에서만 일치
    // [^\S\n]* : 줄바꿈 제외 공백 문자만 허용
    private static final Pattern YAML_FRONT_MATTER_PATTERN = Pattern.compile(
        "^---[^\\S\\n]*\\n(.*?)\\n---[^\\S\\n]*\\n",
        Pattern.DOTALL
    );

    // 벡터 DB 검색용 전문 섹션 패턴
    // [^\S\n]* : 줄바꿈 제외 공백 문자만 허용
    private static final Pattern VECTOR_SUMMARY_PATTERN = Pattern.compile(
        "(?m)^##[^\\S\\n]*벡터[^\\S\\n]*DB[^\\S\\n]*검색용[^\\S\\n]*전문[^\\S\\n]*\\n+([^\\n]+)"
    );

    /**
     * 마크다운 파일을 파싱하여 Document 리스트로 변환
     *
     * @param filePath 마크다운 파일 경로
     * @return 생성된 Document 리스트 (본문 + 요약 청크)
     */
    public List<Document> parseFile(Path filePath) throws IOException {
        String content = Files.readString(filePath);
        String fileName = filePath.getFileName().toString();

        return parseContent(content, fileName);
    }

    /**
     * 마크다운 콘텐츠를 파싱하여 Document 리스트로 변환
     *
     * @param content 마크다운 콘텐츠
     * @param fileName 파일명 (메타데이터용)
     * @return 생성된 Document 리스트
     */
    public List<Document> parseContent(String content, String fileName) {
        List<Document> documents = new ArrayList<>();

        // 1. YAML 프론트매터 추출
        MarkdownChunkMetadataVO baseMetadata = extractYamlFrontMatter(content, fileName);

        // 2. 프론트매터 제거된 본문
        String body = removeYamlFrontMatter(content);

        // 빈 페이지 체크
        if (isEmptyPage(body)) {
            log.debug("빈 페이지 스킵: {}", fileName);
            return documents;
        }

        // 3. 벡터 DB 검색용 전문 섹션 추출
        String summaryText = extractSummaryText(body);

        // 4. 본문에서 벡터 DB 검색용 섹션 제거
        String contentText = removeSummarySection(body);

        // 5. 본문 Document 생성 (chunk_type: "content")
        if (contentText != null && !contentText.trim().isEmpty()) {
            Document contentDoc = createDocument(contentText, baseMetadata, "content");
            documents.add(contentDoc);
        }

        // 6. 요약 Document 생성 (chunk_type: "summary")
        if (summaryText != null && !summaryText.trim().isEmpty()) {
            Document summaryDoc = createDocument(summaryText, baseMetadata, "summary");
            documents.add(summaryDoc);
        }

        log.debug("파일 {} → {} 청크 생성", fileName, documents.size());
        return documents;
    }

    /**
     * Document 생성
     */
    private Document createDocument(String text, MarkdownChunkMetadataVO baseMetadata, String chunkType) {
        // 메타데이터 복사 및 청크 타입 설정
        MarkdownChunkMetadataVO chunkMetadata = copyMetadata(baseMetadata, chunkType);

        // hierarchyPath 재생성
        chunkMetadata.buildHierarchyPath();

        // 컨텍스트 정보를 포함한 텍스트 구성
        String enrichedText = buildEnrichedText(text, chunkMetadata);

        return new Document(enrichedText, chunkMetadata.toMap());
    }

    /**
     * 컨텍스트 정보를 포함한 텍스트 생성
     *
     * 문서의 위치 정보(hierarchyPath)와 분류 정보(knowledgeArea, processGroup)를
     * 텍스트 앞에, 키워드(keywords)를 텍스트 뒤에 포함합니다.
     */
    private String buildEnrichedText(String text, MarkdownChunkMetadataVO metadata) {
        StringBuilder enriched = new StringBuilder();

        // 1. 계층 경로 (위치 정보)
        String hierarchyPath = metadata.getHierarchyPath();
        if (hierarchyPath != null && !hierarchyPath.isEmpty()) {
            enriched.append("[").append(hierarchyPath).append("]\n\n");
        }

        // 2. 분류 정보
        List<String> tags = new ArrayList<>();
        if (metadata.getKnowledgeArea() != null) {
            tags.addAll(metadata.getKnowledgeArea());
        }
        if (metadata.getProcessGroup() != null) {
            tags.addAll(metadata.getProcessGroup());
        }
        if (!tags.isEmpty()) {
            enriched.append("분류: ").append(String.join(", ", tags)).append("\n\n");
        }

        // 3. 본문
        enriched.append(text);

        // 4. 키워드 추가
        if (metadata.getKeywords() != null && !metadata.getKeywords().isEmpty()) {
            enriched.append("\n\n키워드: ").append(String.join(", ", metadata.getKeywords()));
        }

        return enriched.toString();
    }

    /**
     * YAML 프론트매터 추출
     */
    private MarkdownChunkMetadataVO extractYamlFrontMatter(String content, String fileName) {
        MarkdownChunkMetadataVO.MarkdownChunkMetadataVOBuilder builder =
            MarkdownChunkMetadataVO.builder().fileName(fileName);

        Matcher matcher = YAML_FRONT_MATTER_PATTERN.matcher(content);
        if (matcher.find()) {
            String yamlContent = matcher.group(1);
            try {
                Map<String, Object> yamlMap = yamlMapper.readValue(yamlContent,
                    new TypeReference<Map<String, Object>>() {});

                // source 추출 (문자열 또는 "null" 처리)
                builder.source(getString(yamlMap, "source"));

                // page_number 추출 (문자열 또는 "null" 처리)
                builder.pageNumber(getString(yamlMap, "page_number"));

                // chapter 추출 (숫자 또는 문자열)
                builder.chapter(getInteger(yamlMap, "chapter"));

                // chapter_title 추출
                builder.chapterTitle(getString(yamlMap, "chapter_title"));

                // section 추출
                builder.section(getString(yamlMap, "section"));

                builder.sectionTitle(getString(yamlMap, "section_title"));

                // process_group 배열 추출
                builder.processGroup(getStringList(yamlMap, "process_group"));

                // knowledge_area 배열 추출
                builder.knowledgeArea(getStringList(yamlMap, "knowledge_area"));

                // keywords 배열 추출
                builder.keywords(getStringList(yamlMap, "keywords"));

                // has_diagram 추출
                builder.hasDiagram(getBoolean(yamlMap, "has_diagram"));

                // diagram_title 추출
                builder.diagramTitle(getString(yamlMap, "diagram_title"));

            } catch (Exception e) {
                log.warn("YAML 파싱 실패 ({}): {}", fileName, e.getMessage());
            }
        }

        return builder.build();
    }

    /**
     * YAML 프론트매터 제거
     */
    private String removeYamlFrontMatter(String content) {
        return YAML_FRONT_MATTER_PATTERN.matcher(content).replaceFirst("");
    }

    /**
     * 빈 페이지 여부 확인
     */
    private boolean isEmptyPage(String body) {
        if (body == null || body.trim().isEmpty()) {
            return true;
        }

        String trimmed = body.trim().toLowerCase();
        return trimmed.contains("빈 페이지") ||
               trimmed.contains("의미있는 내용 없음") ||
               trimmed.contains("is_empty: true");
    }

    /**
     * 벡터 DB 검색용 전문 텍스트 추출
     */
    private String extractSummaryText(String body) {
        Matcher matcher = VECTOR_SUMMARY_PATTERN.matcher(body);
        if (matcher.find()) {
            return matcher.group(1).trim();
        }
        return null;
    }

    /**
     * 벡터 DB 검색용 전문 섹션 제거
     *
     * 본문과 요약을 별도 청크로 분리하기 위해
     * "## 벡터 DB 검색용 전문" 섹션을 본문에서 제거합니다.
     */
    private String removeSummarySection(String body) {
        // "## 벡터 DB 검색용 전문" (공백 있음) 또는 "## 벡터DB 검색용 전문" (공백 없음) 처리
        int summaryIndex = body.indexOf("## 벡터 DB 검색용 전문");
        if (summaryIndex == -1) {
            summaryIndex = body.indexOf("## 벡터DB 검색용 전문");
        }
        if (summaryIndex == -1) {
            Matcher matcher = VECTOR_SUMMARY_PATTERN.matcher(body);
            if (matcher.find()) {
                summaryIndex = matcher.start();
            }
        }

        if (summaryIndex >= 0) {
            return body.substring(0, summaryIndex).trim();
        }
        return body.trim();
    }

    /**
     * 메타데이터 복사 및 chunkType 설정
     */
    private MarkdownChunkMetadataVO copyMetadata(MarkdownChunkMetadataVO original, String chunkType) {
        return MarkdownChunkMetadataVO.builder()
                .chunkType(chunkType)
                .source(original.getSource())
                .fileName(original.getFileName())
                .pageNumber(original.getPageNumber())
                .chapter(original.getChapter())
                .chapterTitle(original.getChapterTitle())
                .section(original.getSection())
                .sectionTitle(original.getSectionTitle())
                .processGroup(original.getProcessGroup() != null ? new ArrayList<>(original.getProcessGroup()) : null)
                .knowledgeArea(original.getKnowledgeArea() != null ? new ArrayList<>(original.getKnowledgeArea()) : null)
                .keywords(original.getKeywords() != null ? new ArrayList<>(original.getKeywords()) : null)
                .hierarchyPath(original.getHierarchyPath())
                .hasDiagram(original.getHasDiagram())
                .diagramTitle(original.getDiagramTitle())
                .build();
    }

    // === 헬퍼 메서드 ===

    private String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value == null || "null".equals(String.valueOf(value))) {
            return null;
        }
        return String.valueOf(value);
    }

    private Integer getInteger(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private Boolean getBoolean(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return null;
    }

    private List<String> getStringList(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof List) {
            return ((List<?>) value).stream()
                    .map(String::valueOf)
                    .filter(s -> !"null".equals(s))
                    .toList();
        }
        if (value instanceof String && !"null".equals(value)) {
            return List.of((String) value);
        }
        return null;
    }
}
