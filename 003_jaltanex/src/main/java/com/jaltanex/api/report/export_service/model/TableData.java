package com.jaltanex.api.report.export_service.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A table slide: its id (for section references), name, header row and data rows, and colours.
 */
@Getter
@Builder
public class TableData {

    private String tableId;
    private String tableName;
    @Builder.Default
    private List<String> headers = new ArrayList<>();
    @Builder.Default
    private List<List<String>> rows = new ArrayList<>();
    @Builder.Default
    private TableStyle style = TableStyle.builder().build();

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return headers.size();
    }

    /**
     * Colours as hex strings ("#4472C4"); alternate rows are tinted only when hasAlternateRowColor.
     */
    @Getter
    @Builder
    public static class TableStyle {
        @Builder.Default
        private String headerBackgroundColor = "#4472C4";
        @Builder.Default
        private boolean hasAlternateRowColor = true;
        @Builder.Default
        private String alternateRowColor = "#E9EEF7";
    }
}
