package com.jaltanex.api.report.model;

/**
 * One worker (assignee) of ReportService's worker list. ReportService has no implementation and
 * no caller, so nothing reads a field of it yet.
 */
public class 작업자_정보 {

}
