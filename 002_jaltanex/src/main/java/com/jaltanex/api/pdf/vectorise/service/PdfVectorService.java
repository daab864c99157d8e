/*
 * Builds vector-store documents from a PDF in two ways. Text extraction tries the paragraph reader
 * first and falls back to the page reader. Each page is also rendered to a PNG and sent with a
 * prompt to the chat model, and every non-blank description becomes a Document tagged with source,
 * page and type image_description. Both sets are then combined, split with TokenTextSplitter and
 * added to the store. getDocsFromPdf separately returns page-level documents without storing
 * anything.
 */
package com.jaltanex.api.pdf.vectorise.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.ai.content.Media;
import org.springframework.ai.document.Document;
import org.springframework.ai.reader.pdf.PagePdfDocumentReader;
import org.springframework.ai.reader.pdf.ParagraphPdfDocumentReader;
import org.springframework.ai.transformer.splitter.TokenTextSplitter;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;
import org.springframework.util.MimeTypeUtils;

@Slf4j
@Service
@RequiredArgsConstructor
public class PdfVectorService {

    private final ResourceLoader resourceLoader;
    /**
     * Used only to describe page images; analyzeImageWithLlava builds a new ChatClient around it
     * for every page.
     */
    private final ChatModel chatModel; // LLaVA 모델 주입
    private final VectorStore vectorStore;


    /**
     * Text failures propagate out of this method, but image failures are swallowed page by page.
     * So the text is still split and stored when no page description succeeds, and text documents
     * come before image ones in the list.
     */
    public void processPdfToVectorStore(String pdfPath) {
        Resource resource = resourceLoader.getResource(pdfPath);

        // 1. 텍스트 추출
        List<Document> textDocuments = extractTextFromPdf(resource);
        log.info("텍스트 문서 {} 개 추출 완료", textDocuments.size());

        // 2. 이미지 설명 추출
        List<Document> imageDocuments = extractImageDescriptionsFromPdf(resource);
        log.info("이미지 설명 {} 개 추출 완료", imageDocuments.size());

        // 3. 모든 문서 결합
        List<Document> allDocuments = new ArrayList<>();
        allDocuments.addAll(textDocuments);
        allDocuments.addAll(imageDocuments);

        // 4. 텍스트 분할
        TokenTextSplitter splitter = new TokenTextSplitter();
        // The splitter runs with its default settings on text and image documents alike.
        List<Document> splitDocuments = splitter.split(allDocuments);

        // 5. 벡터 저장소에 저장
        vectorStore.add(splitDocuments);
        log.info("총 {} 개 문서 벡터 저장소에 저장 완료", splitDocuments.size());
    }


    public List<Document> getDocsFromPdf(String pdfPath) {
        log.info("start getDocsFromPdf");
        Resource resource = resourceLoader.getResource(pdfPath);
        try {
            byte[] data = resource.getContentAsByteArray();
            Resource byteArrayResource = new ByteArrayResource(data) {
                @Override
                public String getFilename() {
                    return "PMBOK_4th_Edition_\u1112\u1161\u11ab\u1100\u1173\u11af\u1111\u1161\u11ab_UNLOCK.pdf";
                }
            };

            PagePdfDocumentReader pdfReader = new PagePdfDocumentReader(resource);
            log.info("end getDocsFromPdf");
            return pdfReader.read();
        } catch (IOException e) {
            // An IOException from reading the resource bytes is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * PDF에서 텍스트 추출
     * ParagraphPdfDocumentReader → PagePdfDocumentReader (fallback)
     */
    private List<Document> extractTextFromPdf(Resource resource) {
        // Any exception from the paragraph reader triggers the fallback; an exception from the
        // page reader then propagates to the caller.
        try {
            // 1차 시도: ParagraphPdfDocumentReader (문단 단위, 더 구조화된 추출)
            ParagraphPdfDocumentReader reader = new ParagraphPdfDocumentReader(resource);
            return reader.read();
        } catch (Exception e) {
            // 실패 시 PagePdfDocumentReader로 전환
            log.warn("ParagraphPdfDocumentReader 실패, PagePdfDocumentReader로 대체: {}", e.getMessage());
            PagePdfDocumentReader pageReader = new PagePdfDocumentReader(resource);
            return pageReader.read();
        }
    }

    /**
     * PDF 페이지를 이미지로 변환 후 LLaVA로 설명 추출
     */
    private List<Document> extractImageDescriptionsFromPdf(Resource resource) {
        List<Document> imageDocuments = new ArrayList<>();

        // The whole PDF is loaded into memory as a byte array; if loading fails, the error is
        // logged and an empty list is returned.
        try (PDDocument document = Loader.loadPDF(resource.getContentAsByteArray())) {
            PDFRenderer renderer = new PDFRenderer(document);
            int totalPages = document.getNumberOfPages();

            log.info("총 {} 페이지 이미지 분석 시작", totalPages);

            // PDFBox pages are zero-based, while the prompt and the page metadata use page + 1, so
            // index 0 is stored as page 1. The catch inside the loop lets the remaining pages go
            // on after one page fails.
            for (int page = 0; page < totalPages; page++) {
                try {
                    // PDF 페이지를 이미지로 렌더링 (150 DPI)
                    BufferedImage image = renderer.renderImageWithDPI(page, 150);

                    // BufferedImage를 Base64로 인코딩
                    String base64Image = encodeImageToBase64(image);

                    // LLaVA 모델로 이미지 분석
                    String description = analyzeImageWithLlava(base64Image, page + 1);

                    // A null result (failed analysis) and a blank answer are both dropped, so the
                    // list can be shorter than totalPages.
                    if (description != null && !description.trim().isEmpty()) {
                        // Map.of rejects null values, so a missing filename has to be replaced
                        // with "unknown".
                        Document doc = new Document(description, Map.of(
                                "source", resource.getFilename() != null ? resource.getFilename() : "unknown",
                                "page", page + 1,
                                "type", "image_description"
                        ));
                        imageDocuments.add(doc);
                    }

                    log.debug("페이지 {}/{} 이미지 분석 완료", page + 1, totalPages);

                } catch (Exception e) {
                    log.warn("페이지 {} 이미지 처리 실패: {}", page + 1, e.getMessage());
                }
            }

        } catch (IOException e) {
            log.error("PDF 파일 로드 실패: {}", e.getMessage());
        }

        return imageDocuments;
    }

    /**
     * BufferedImage를 Base64(PNG) 문자열로 인코딩
     */
    private String encodeImageToBase64(BufferedImage image) throws IOException {
        // Encodes the rendered page as PNG, which matches the IMAGE_PNG type used when the image
        // is sent.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(image, "PNG", baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.getEncoder().encodeToString(imageBytes);
    }

    /**
     * LLaVA 모델을 사용하여 이미지 분석
     */
    private String analyzeImageWithLlava(String base64Image, int pageNumber) {
        // Returns null on any failure so the caller skips that page instead of stopping.
        try {
            // ChatClient 빌드
            ChatClient chatClient = ChatClient.builder(chatModel).build();

            // 이미지 분석 프롬프트
            String prompt = String.format("""
                이 이미지는 PDF 문서의 %d 페이지입니다.
                이미지에 있는 모든 내용을 자세히 설명해주세요:
                - 다이어그램이나 차트가 있다면 구조와 의미를 설명
                - 표가 있다면 내용을 텍스트로 변환
                - 그래프가 있다면 데이터 트렌드를 설명
                - 텍스트가 있다면 그대로 추출
                
                한국어로 답변해주세요.
                """, pageNumber);

            // Base64 이미지를 Media 객체로 변환
            byte[] imageBytes = Base64.getDecoder().decode(base64Image);
            // The bytes decoded just above are the PNG that encodeImageToBase64 produced, and they
            // are wrapped here as an image attachment with the PNG MIME type.
            Media imageMedia = new Media(MimeTypeUtils.IMAGE_PNG, new ByteArrayResource(imageBytes));

            // 멀티모달 메시지 생성 (텍스트 + 이미지)
            return chatClient.prompt()
                    .user(u -> u.text(prompt).media(imageMedia))
                    .call()
                    .content();

        } catch (Exception e) {
            log.error("LLaVA 이미지 분석 실패 (페이지 {}): {}", pageNumber, e.getMessage());
            return null;
        }
    }
}
