/*
 * Carries the outcome of a report export as an object with no setters, built either through the
 * success and failure factories or through the nested builder. The factories fill in a fixed
 * message and stamp generatedAt with the current local time, each leaving the other outcome's
 * fields unset. The package-private constructor means code outside this package must go through
 * builder, whose fields start at Java defaults and are all passed along by build.
 */
package com.jaltanex.api.report.export_service.dto;

import com.jaltanex.api.report.export_service.enums.ExportType;

import java.time.LocalDateTime;

public class ReportExportResponse {

    /**
     * Set true only by the success factory; failure and a bare builder leave it false.
     */
    private boolean success;
    private String message;
    private String reportId;
    private String fileName;
    private ExportType exportType;
    private long fileSizeBytes;
    private LocalDateTime generatedAt;

    // 성공 시
    private String downloadUrl;

    // 실패 시
    private String errorCode;
    /**
     * errorCode and errorDetail are filled only by failure; success leaves both null.
     */
    private String errorDetail;

    /**
     * Sets the identifying fields and size but leaves downloadUrl null; a caller that needs a link
     * must build the response itself with downloadUrl.
     */
    public static ReportExportResponse success(
            String reportId,
            String fileName,
            ExportType exportType,
            long fileSizeBytes) {

        return ReportExportResponse.builder()
                .success(true)
                .message("Report generated successfully")
                .reportId(reportId)
                .fileName(fileName)
                .exportType(exportType)
                .fileSizeBytes(fileSizeBytes)
                .generatedAt(LocalDateTime.now())
                .build();
    }

    /**
     * Leaves reportId, fileName and exportType null and fileSizeBytes 0, so a client should check
     * isSuccess before reading them.
     */
    public static ReportExportResponse failure(String errorCode, String errorDetail) {
        return ReportExportResponse.builder()
                .success(false)
                .message("Report generation failed")
                .errorCode(errorCode)
                .errorDetail(errorDetail)
                .generatedAt(LocalDateTime.now())
                .build();
    }

    /**
     * Takes every field positionally; the argument order must match build, which passes all ten in
     * declaration order.
     */
    ReportExportResponse(final boolean success, final String message, final String reportId, final String fileName, final ExportType exportType, final long fileSizeBytes, final LocalDateTime generatedAt, final String downloadUrl, final String errorCode, final String errorDetail) {
        this.success = success;
        this.message = message;
        this.reportId = reportId;
        this.fileName = fileName;
        this.exportType = exportType;
        this.fileSizeBytes = fileSizeBytes;
        this.generatedAt = generatedAt;
        this.downloadUrl = downloadUrl;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    /**
     * Each call returns a fresh builder, so separate callers do not share pending values.
     */
    public static ReportExportResponseBuilder builder() {
        return new ReportExportResponseBuilder();
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getMessage() {
        return this.message;
    }

    public String getReportId() {
        return this.reportId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public ExportType getExportType() {
        return this.exportType;
    }

    public long getFileSizeBytes() {
        return this.fileSizeBytes;
    }

    public LocalDateTime getGeneratedAt() {
        // Local date and time from the system clock and default zone, with no offset attached.
        return this.generatedAt;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorDetail() {
        return this.errorDetail;
    }

    /**
     * Each setter overwrites its field and returns this for chaining; build can be called
     * repeatedly to produce separate responses with the same values.
     */
    public static class ReportExportResponseBuilder {
        private boolean success;
        private String message;
        private String reportId;
        private String fileName;
        private ExportType exportType;
        private long fileSizeBytes;
        private LocalDateTime generatedAt;
        private String downloadUrl;
        private String errorCode;
        private String errorDetail;

        ReportExportResponseBuilder() {
        }

        public ReportExportResponseBuilder success(final boolean success) {
            this.success = success;
            return this;
        }

        public ReportExportResponseBuilder message(final String message) {
            this.message = message;
            return this;
        }

        public ReportExportResponseBuilder reportId(final String reportId) {
            this.reportId = reportId;
            return this;
        }

        public ReportExportResponseBuilder fileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        public ReportExportResponseBuilder exportType(final ExportType exportType) {
            this.exportType = exportType;
            return this;
        }

        public ReportExportResponseBuilder fileSizeBytes(final long fileSizeBytes) {
            this.fileSizeBytes = fileSizeBytes;
            return this;
        }

        public ReportExportResponseBuilder generatedAt(final LocalDateTime generatedAt) {
            this.generatedAt = generatedAt;
            return this;
        }

        public ReportExportResponseBuilder downloadUrl(final String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public ReportExportResponseBuilder errorCode(final String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public ReportExportResponseBuilder errorDetail(final String errorDetail) {
            this.errorDetail = errorDetail;
            return this;
        }

        public ReportExportResponse build() {
            return new ReportExportResponse(this.success, this.message, this.reportId, this.fileName, this.exportType, this.fileSizeBytes, this.generatedAt, this.downloadUrl, this.errorCode, this.errorDetail);
        }

        /**
         * Lists all ten pending fields, including errorDetail, for debugging output.
         */
        @Override
        public String toString() {
            return "ReportExportResponse.ReportExportResponseBuilder(success=" + this.success + ", message=" + this.message + ", reportId=" + this.reportId + ", fileName=" + this.fileName + ", exportType=" + this.exportType + ", fileSizeBytes=" + this.fileSizeBytes + ", generatedAt=" + this.generatedAt + ", downloadUrl=" + this.downloadUrl + ", errorCode=" + this.errorCode + ", errorDetail=" + this.errorDetail + ")";
        }
    }
}
