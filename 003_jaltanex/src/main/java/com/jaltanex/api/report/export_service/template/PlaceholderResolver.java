/*
 * Fills {{name}} placeholders in a slide deck in place. The code visits each slide, each of its
 * top-level shapes, and each paragraph of the shapes that are text shapes. Text in groups and
 * tables is left as is. Each paragraph is handled on its joined text, so a placeholder split
 * across runs is still found.
 */
package com.jaltanex.api.report.export_service.template;

import java.util.Map;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.springframework.stereotype.Component;

/**
 * Replaces {{name}} in the text of every slide with the value given for name. A paragraph whose
 * text changes keeps the style of its first run, which then holds the whole text.
 */
@Component
public class PlaceholderResolver {

    public void resolveAllSlides(XMLSlideShow ppt, Map<String, String> placeholders) {
        for (XSLFSlide slide : ppt.getSlides()) {
            for (XSLFShape shape : slide.getShapes()) {
                if (shape instanceof XSLFTextShape textShape) {
                    for (XSLFTextParagraph paragraph : textShape.getTextParagraphs()) {
                        resolve(paragraph, placeholders);
                    }
                }
            }
        }
    }

    /**
     * Works on the paragraph's full text because a placeholder may be split across runs, such as
     * "{{ti" and "tle}}".
     */
    private void resolve(XSLFTextParagraph paragraph, Map<String, String> placeholders) {
        String text = paragraph.getText();
        // A paragraph without "{{" or without runs is skipped before any work.
        if (!text.contains("{{") || paragraph.getTextRuns().isEmpty()) {
            return;
        }
        String resolved = text;
        // Replacements follow the map's iteration order. A placeholder with no entry stays as
        // written.
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            resolved = resolved.replace("{{" + placeholder.getKey() + "}}", placeholder.getValue());
        }
        // An unchanged paragraph keeps its runs, and with them any mixed styling.
        if (resolved.equals(text)) {
            return;
        }
        // The first run takes the whole text, so the paragraph takes on that run's style
        // throughout.
        paragraph.getTextRuns().get(0).setText(resolved);
        // Removes runs from the end down to index 1. Working backwards keeps each index valid as
        // the list shrinks.
        for (int i = paragraph.getTextRuns().size() - 1; i > 0; i--) {
            XSLFTextRun run = paragraph.getTextRuns().get(i);
            paragraph.removeTextRun(run);
        }
    }
}
