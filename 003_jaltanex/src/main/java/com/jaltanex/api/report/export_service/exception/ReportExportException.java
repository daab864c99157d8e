/*
 * Unchecked exception for export failures that carries an error code and a detail string alongside
 * the message, defaulting the code to REPORT_EXPORT_ERROR when none is given.
 */
package com.jaltanex.api.report.export_service.exception;

public class ReportExportException extends RuntimeException {

    private final String errorCode;
    private final String detail;

    public ReportExportException(String message) {
        super(message);
        this.errorCode = "REPORT_EXPORT_ERROR";
        detail = message;
    }

    public ReportExportException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        detail = message;
    }

    /**
     * detail comes from the cause's message, not from message, so cause must be non-null and
     * detail is null when the cause has no message.
     */
    public ReportExportException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = "REPORT_EXPORT_ERROR";
        detail = cause.getMessage();
    }

    public ReportExportException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        detail = cause.getMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDetail() {
        return detail;
    }
}
