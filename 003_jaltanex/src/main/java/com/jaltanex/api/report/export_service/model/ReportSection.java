package com.jaltanex.api.report.export_service.model;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * One content slide: a title and, by type, bullet points, text, or a reference to a table or chart
 * of the report (by its id); optionally an image with a caption.
 */
@Getter
@Builder
public class ReportSection {

    public enum SectionType {
        BULLET_LIST, TEXT, TABLE, CHART
    }

    private String title;
    @Builder.Default
    private SectionType type = SectionType.TEXT;
    private List<String> bulletPoints;
    private String content;
    private byte[] image;
    private String imageCaption;
    private String tableRef;
    private String chartRef;

    public boolean hasImage() {
        return image != null && image.length > 0;
    }
}
