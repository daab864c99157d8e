/*
 * Holds one requirement's report row: title, versions, status, priority, difficulty, manager and a
 * start and end date, read through getters and set by the builder or constructors.
 */
package com.jaltanex.api.requirement.reqadd_state_pure.model.vo;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor // 모든 속성에 대한 초기화 목적의 생성자 추가
@NoArgsConstructor
@Getter
public class ReportReqAddVO {
    private String title;
    private String versions;
    private String status;
    private String priority;
    private String difficulty;
    private String manager;
    /**
     * The snake_case date fields make Lombok generate getStart_date and getEnd_date.
     */
    private Date start_date;
    private Date end_date;
}
