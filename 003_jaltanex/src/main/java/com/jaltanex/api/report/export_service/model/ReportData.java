package com.jaltanex.api.report.export_service.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * A report to export: title and subtitle, the template to start from (none: a plain title slide),
 * and its sections, tables and charts, each of which becomes a slide.
 */
@Getter
@Builder
public class ReportData {

    private String title;
    private String subtitle;
    private String templateName;
    @Builder.Default
    private List<ReportSection> sections = new ArrayList<>();
    @Builder.Default
    private List<TableData> tables = new ArrayList<>();
    @Builder.Default
    private List<ChartData> charts = new ArrayList<>();

    /**
     * The values a template's {{title}}, {{subtitle}} and {{date}} (today, yyyy-MM-dd) are
     * replaced with; an unset subtitle gives "".
     */
    public Map<String, String> buildDefaultPlaceholders() {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("title", title == null ? "" : title);
        placeholders.put("subtitle", subtitle == null ? "" : subtitle);
        placeholders.put("date", LocalDate.now().toString());
        return placeholders;
    }
}
