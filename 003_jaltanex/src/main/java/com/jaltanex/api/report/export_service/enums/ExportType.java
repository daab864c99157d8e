/*
 * Lists the two export formats, each with its MIME content type and file extension, and parses
 * caller-supplied names into them.
 */
package com.jaltanex.api.report.export_service.enums;

public enum ExportType {
    PPT("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx"),
    PDF("application/pdf", ".pdf");

    private final String contentType;
    private final String extension;

    ExportType(String contentType, String extension) {
        this.contentType = contentType;
        this.extension = extension;
    }

    public String getContentType() {
        return contentType;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Case-insensitive via toUpperCase, so 'pdf' and 'Pdf' both give PDF; an unknown name is
     * rethrown with a message quoting it, and a null type throws NullPointerException, which the
     * catch does not handle.
     */
    public static ExportType fromString(String type) {
        try {
            return ExportType.valueOf(type.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unsupported export type: " + type);
        }
    }
}
