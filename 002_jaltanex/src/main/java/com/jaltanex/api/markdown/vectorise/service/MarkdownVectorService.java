/*
 * Finds the .md files directly inside a directory, reads each as UTF-8 and has the markdown parser
 * turn it into chunk documents. It collects all chunks in memory and then passes them to the
 * vector store in batches of 50, which embeds and stores them, and returns a VectorizeVO with
 * file, chunk and error counts. A file that fails is logged, counted and skipped. Any other
 * failure, including a rejected path, turns into a failure result. Paths that are not classpath
 * paths are confined to the configured base directory.
 */
package com.jaltanex.api.markdown.vectorise.service;

import com.jaltanex.api.markdown.parser.service.MarkdownDocumentParserService;
import com.jaltanex.api.markdown.vectorise.model.vo.VectorizeVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;

/**
 * 마크다운 벡터화 서비스 (OpenSearch VectorStore)
 * 마크다운 디렉토리 → 파싱 → OpenSearch 벡터 저장
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MarkdownVectorService {

    private final MarkdownDocumentParserService markdownParser;
    private final VectorStore vectorStore;

    /**
     * Falls back to /mnt/vector_file when the property is unset; it is used only for plain and
     * file: paths, never for classpath: ones.
     */
    @Value("${filesystem.base-directory:/mnt/vector_file}")
    private String baseDirectory;

    /**
     * 마크다운 디렉토리를 OpenSearch 벡터 저장소에 저장
     * VectorStore의 add() 메서드가 자동으로 임베딩을 생성
     */
    public VectorizeVO vectorizeDirectory(String directoryPath) {
        // Returns a failure result before any scanning is done, so no file is read when there is
        // no store.
        if (vectorStore == null) {
            log.warn("VectorStore가 설정되지 않았습니다.");
            return VectorizeVO.failure("VectorStore not configured");
        }

        log.info("마크다운 벡터화 시작: {}", directoryPath);

        List<Document> allDocuments = new ArrayList<>();
        int fileCount = 0;
        int errorCount = 0;

        // Exceptions from the scan (such as IllegalArgumentException from the base-directory
        // check) and from vectorStore.add end up in the outer catch below; nothing here removes
        // batches that were already added before a later batch failed.
        try {
            // PathMatchingResourcePatternResolver로 디렉토리 스캔
            List<Resource> mdFiles = findMarkdownFiles(directoryPath);

            log.info("총 {} 개 마크다운 파일 발견", mdFiles.size());

            for (Resource resource : mdFiles) {
                // The per-file catch keeps one bad file from stopping the run: errorCount goes up
                // and fileCount counts only files that parsed.
                try {
                    String content = readResource(resource);
                    String fileName = resource.getFilename();

                    List<Document> documents = markdownParser.parseContent(content, fileName);
                    allDocuments.addAll(documents);
                    fileCount++;

                    // Chunks whose chunk_type metadata is neither content nor summary count toward
                    // the chunk total but toward neither sub-count.
                    log.info("[{}/{}] {} → {} 청크 (content: {}, summary: {})",
                            fileCount, mdFiles.size(), fileName, documents.size(),
                            documents.stream().filter(d -> "content".equals(d.getMetadata().get("chunk_type"))).count(),
                            documents.stream().filter(d -> "summary".equals(d.getMetadata().get("chunk_type"))).count());

                } catch (Exception e) {
                    log.warn("[ERROR] 파일 처리 실패 ({}): {}", resource.getFilename(), e.getMessage());
                    errorCount++;
                }
            }

            // No files found, every file failing, or files yielding no chunks all end here;
            // errorCount is not reported in this result.
            if (allDocuments.isEmpty()) {
                return VectorizeVO.failure("파싱된 문서가 없습니다");
            }

            // 청크 타입 통계
            long contentCount = allDocuments.stream()
                    .filter(d -> "content".equals(d.getMetadata().get("chunk_type"))).count();
            long summaryCount = allDocuments.stream()
                    .filter(d -> "summary".equals(d.getMetadata().get("chunk_type"))).count();

            log.info("========================================");
            log.info("파싱 완료 - 총 {} 청크 (content: {}, summary: {})",
                    allDocuments.size(), contentCount, summaryCount);
            log.info("========================================");

            // 배치 처리 (한 번에 50개씩)
            log.info("OpenSearch 벡터 저장 시작...");

            int batchSize = 50;
            int totalSaved = 0;
            int batchNum = 0;
            // For example, 120 chunks give ceil(2.4) = 3 batches of 50, 50 and 20; the int loop
            // below makes the same split.
            int totalBatches = (int) Math.ceil((double) allDocuments.size() / batchSize);

            for (int i = 0; i < allDocuments.size(); i += batchSize) {
                int end = Math.min(i + batchSize, allDocuments.size());
                // subList is a view of allDocuments, which is left unchanged while the loop runs.
                List<Document> batch = allDocuments.subList(i, end);

                batchNum++;
                log.info("[저장 {}/{}] {} 청크 저장 중...", batchNum, totalBatches, batch.size());

                // vectorStore.add()가 자동으로 임베딩 생성 후 저장
                vectorStore.add(batch);

                // Counts what was handed to add without error, not a count read back from the
                // store.
                totalSaved += batch.size();
                log.info("[저장 {}/{}] 완료 - 누적: {}/{} 청크", batchNum, totalBatches, totalSaved, allDocuments.size());
            }

            log.info("========================================");
            log.info("벡터화 완료!");
            log.info("  - 처리 파일: {} 개", fileCount);
            log.info("  - 저장 청크: {} 개 (content: {}, summary: {})", totalSaved, contentCount, summaryCount);
            log.info("  - 에러 파일: {} 개", errorCount);
            log.info("========================================");

            return VectorizeVO.success(fileCount, totalSaved, errorCount);

        } catch (Exception e) {
            log.error("벡터화 실패: {}", e.getMessage(), e);
            return VectorizeVO.failure(e.getMessage());
        }
    }

    private List<Resource> findMarkdownFiles(String directoryPath) throws IOException {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

        String pattern;
        if (directoryPath.startsWith("classpath:")) {
            pattern = directoryPath + "/*.md";
        } else if (directoryPath.startsWith("file:")) {
            pattern = "file:" + insideBaseDirectory(directoryPath.substring("file:".length())) + "/*.md";
        } else {
            pattern = "file:" + insideBaseDirectory(directoryPath) + "/*.md";
        }

        Resource[] resources = resolver.getResources(pattern);
        // List.of gives an unmodifiable list.
        return List.of(resources);
    }

    /**
     * A file path is taken relative to filesystem.base-directory and must stay inside it.
     */
    private Path insideBaseDirectory(String directoryPath) {
        // If directoryPath is absolute, resolve returns it in place of base. normalize then
        // removes "..", so "../etc" becomes /mnt/etc and fails the check. Path.startsWith compares
        // whole name elements, so /mnt/vector_file2 does not count as inside /mnt/vector_file.
        Path base = Paths.get(baseDirectory).toAbsolutePath().normalize();
        Path directory = base.resolve(directoryPath).normalize();
        if (!directory.startsWith(base)) {
            throw new IllegalArgumentException("허용되지 않는 경로입니다: " + directoryPath);
        }
        return directory;
    }

    /**
     * Joining lines with "\n" turns \r\n endings into \n and drops any trailing newline.
     */
    private String readResource(Resource resource) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }
}
