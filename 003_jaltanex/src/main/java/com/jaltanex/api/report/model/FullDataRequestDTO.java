package com.jaltanex.api.report.model;

/**
 * The request of ReportService's issue lists.
 */
public class FullDataRequestDTO {

}
