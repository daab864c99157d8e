/*
 * Exposes two HTTP endpoints under /pdf that hand a resource path to PdfVectorService. One stores
 * the PDF in the vector store, and the other returns its page documents without storing them. Both
 * default to a classpath PDF when no path parameter is given.
 */
package com.jaltanex.api.pdf.vectorise.controller;

import com.jaltanex.api.pdf.vectorise.service.PdfVectorService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/pdf")
@RequiredArgsConstructor
public class PdfVectorController {

    private final PdfVectorService pdfService;
    
    /**
     * Returns a fixed message only after processing ends; exceptions from the service are not
     * caught here.
     */
    @PostMapping("/vectorize")
    public String vectorizePdf(
            @RequestParam(defaultValue = "classpath:markdown/PMBOK_4th_Edition.pdf") String path) {

        // PDF를 벡터 스토어에 저장
        pdfService.processPdfToVectorStore(path);

        return "PDF 벡터화 완료:";
    }

    /**
     * Returns the page documents directly as the response body.
     */
    @GetMapping("/document-reader")
    public List<Document> pdfReader(
            @RequestParam(defaultValue = "classpath:markdown/PMBOK_4th_Edition.pdf") String path) {


        // PDF를 페이지 단위 문서로 읽기
        List<Document> docs = pdfService.getDocsFromPdf(path);

        return docs;
    }
}
