package com.jaltanex.api.report.model;

/**
 * The request of ReportService's issue lists. ReportService has no implementation and no caller,
 * so nothing reads a field of it yet.
 */
public class FullDataRequestDTO {

}
