/*
 * Turns the PDF on the classpath into Spring AI Documents through PagePdfDocumentReader, and keeps
 * each page's full text because neither a top margin nor any top text lines are removed.
 */
package com.jaltanex.api.sample;

import java.util.List;

import org.springframework.ai.document.Document;
import org.springframework.ai.reader.ExtractedTextFormatter;
import org.springframework.ai.reader.pdf.PagePdfDocumentReader;
import org.springframework.ai.reader.pdf.config.PdfDocumentReaderConfig;
import org.springframework.stereotype.Component;

/**
 * Reads the PDF the program ships (classpath:markdown/PMBOK_4th_Edition.pdf) into one document per page.
 */
@Component
class MyPagePdfDocumentReader {

    /**
     * Each call builds a new reader and parses the whole file again, so nothing is kept between
     * calls.
     */
    List<Document> getDocsFromPdf() {
        PagePdfDocumentReader pdfReader = new PagePdfDocumentReader("classpath:markdown/PMBOK_4th_Edition.pdf",
                PdfDocumentReaderConfig.builder()
                        .withPageTopMargin(0)
                        .withPageExtractedTextFormatter(ExtractedTextFormatter.builder()
                                .withNumberOfTopTextLinesToDelete(0)
                                .build())
                        .withPagesPerDocument(1)
                        .build());
        return pdfReader.read();
    }
}
