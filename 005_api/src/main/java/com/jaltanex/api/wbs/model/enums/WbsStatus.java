/*
 * Three states of a WBS row, each with a display label and a description: the row can take
 * requirements, it has child rows, or its parent is missing.
 */
package com.jaltanex.api.wbs.model.enums;

import lombok.Getter;

@Getter
public enum WbsStatus {


    LEAF("등록 가능","말단 노드로 요구사항 등록이 가능합니다."),
    BRANCH("하위 항목 존재","하위 WBS가 존재하는 중간 노드입니다."),
    UNREACHABLE("상위 노드 누락","상위 WBS가 존재하지 않아 등록할 수 없습니다.");

    private final String label;
    private final String description;



    WbsStatus(String label, String description) {
        this.label = label;
        this.description = description;
    }




}
