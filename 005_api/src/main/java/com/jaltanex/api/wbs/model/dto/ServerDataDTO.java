/*
 * Mutable holder for one WBS row's fields, all kept as raw strings, whose equality and hash depend
 * on jobName alone.
 */
package com.jaltanex.api.wbs.model.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Two rows with the same jobName count as equal and hash alike, whatever their dates, workloads or
 * assignee.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "jobName")

//엑셀에서 추출한 요구사항

public class ServerDataDTO {

    private String xlganttTaskId;




    private String wbsLevel;
    private String wbs;
    private String jobName;
    private String remark;
    private String startDate;
    private String endDate;
    private String totalWorkload;      //맨데이
    private String planWorkload;       //맨데이2
    private String totalDuration;      //기간
    private String planDuration;
    private String actualStartDate; //시작일자2
    private String actualEndDate;   //종료일자2

    private String weight;             // 가중치
    private String assignee;           // 담당자

    private String planProgress;
    private String actualProgress;

    private String priority;           // 우선 순위
    private String urgency;            // 긴급도
    private String importance;         // 중요도
    private String difficulty;         // 난이도



}
