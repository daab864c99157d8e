/*
 * Holds one row for a spreadsheet export. The class annotation gives the sheet name, a single
 * header row and a title, and six fields are tagged with columns 0 to 5. The eight-argument
 * constructor builds the combined count column itself, while the nine-argument one takes it as
 * given. The Lombok builder calls the nine-argument constructor, so anyone using the builder must
 * supply that string.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import com.jaltanex.egovframework.javaservice.treeframework.excel.ExcelClassAnnotation;
import com.jaltanex.egovframework.javaservice.treeframework.excel.ExcelFieldAnnotation;
import lombok.Builder;
import lombok.Getter;

import java.util.List;

@Builder
@ExcelClassAnnotation(sheetName = "Sheet2", headerRowSize = 1, headerTitleName = "요구사항 및 연결된 이슈 분포")
@Getter
public class NetworkChartExcelDataVO {

    @ExcelFieldAnnotation(columnIndex = 0, headerName = "생성 일")
    private String createDate;

    @ExcelFieldAnnotation(columnIndex = 1, headerName = "버전 정보")
    private String versionNameList;
    /**
     * Has no column annotation, unlike versionNameList above it; it keeps the numeric version ids
     * alongside that text.
     */
    private List<Long> pdServiceVersions;

    @ExcelFieldAnnotation(columnIndex = 2, headerName = "A-RMS 요구사항 이슈 키")
    private String key;

    @ExcelFieldAnnotation(columnIndex = 3, headerName = "이슈 타입")
    private String issueType;

    @ExcelFieldAnnotation(columnIndex = 4, headerName = "A-RMS 요구사항 이슈")
    private String summary;

    @ExcelFieldAnnotation(columnIndex = 5, headerName = "( 하위 / 연결 ) 이슈 개수")
    private String subTaskAndLinkedIssueCount;

    /**
     * Neither raw count has a column annotation; only their combined text in
     * subTaskAndLinkedIssueCount is tagged with a column.
     */
    private int subTaskCount;

    private int linkedIssueCount;

    public NetworkChartExcelDataVO(String createDate, String versionNameList, List<Long> pdServiceVersions, String key, String issueType, String summary, int subTaskCount, int linkedIssueCount) {
        this.createDate = createDate;
        this.versionNameList = versionNameList;
        this.pdServiceVersions = pdServiceVersions;
        this.key = key;
        this.issueType = issueType;
        this.summary = summary;
        this.subTaskCount = subTaskCount;
        this.linkedIssueCount = linkedIssueCount;
        // Built from the two counts in this order; for example, subTaskCount 3 and
        // linkedIssueCount 5 give "( 3 / 5 )".
        this.subTaskAndLinkedIssueCount = String.format("( %d / %d )", subTaskCount, linkedIssueCount);
    }

    public NetworkChartExcelDataVO(String createDate, String versionNameList, List<Long> pdServiceVersions,
                                   String key, String issueType, String summary, String subTaskAndLinkedIssueCount,
                                   int subTaskCount, int linkedIssueCount) {
        this.createDate = createDate;
        this.versionNameList = versionNameList;
        this.pdServiceVersions = pdServiceVersions;
        this.key = key;
        this.issueType = issueType;
        this.summary = summary;
        // Taken verbatim, so it can disagree with the two counts assigned below.
        this.subTaskAndLinkedIssueCount = subTaskAndLinkedIssueCount;
        this.subTaskCount = subTaskCount;
        this.linkedIssueCount = linkedIssueCount;
    }

    public NetworkChartExcelDataVO(){

    }
}
