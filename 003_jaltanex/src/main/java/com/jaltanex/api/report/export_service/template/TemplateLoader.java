/*
 * Opens PowerPoint templates whose names ReportConfig resolves into Spring Resources.
 * templateExists lets callers check before loading. loadPptTemplate reads the resource stream into
 * a new XMLSlideShow and closes the stream.
 */
package com.jaltanex.api.report.export_service.template;

import com.jaltanex.api.report.export_service.config.ReportConfig;
import com.jaltanex.api.report.export_service.exception.ReportExportException;

import java.io.IOException;
import java.io.InputStream;

import lombok.RequiredArgsConstructor;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * Opens the PowerPoint templates that ReportConfig maps template names to.
 */
@Component
@RequiredArgsConstructor
public class TemplateLoader {

    private final ReportConfig reportConfig;

    public boolean templateExists(String templateName) {
        // Checks only that the resource exists, not that it is a readable deck.
        return reportConfig.getTemplateResource(templateName).exists();
    }

    public XMLSlideShow loadPptTemplate(String templateName) {
        Resource resource = reportConfig.getTemplateResource(templateName);
        // try-with-resources closes the stream once the deck has been read into memory.
        try (InputStream in = resource.getInputStream()) {
            return new XMLSlideShow(in);
        } catch (IOException e) {
            // Any IOException while opening or parsing, including a missing file, becomes
            // ReportExportException with code TEMPLATE_LOAD_ERROR.
            throw new ReportExportException("TEMPLATE_LOAD_ERROR", "Failed to load template: " + templateName, e);
        }
    }
}
