package com.jaltanex.api.report.model;

/**
 * One worker (assignee) of ReportService's worker list.
 */
public class 작업자_정보 {

}
