/*
 * One product's chart data point: its actual and expected progress and its requirement count, with
 * Lombok-generated accessors and constructors.
 */
package com.jaltanex.api.report.mail.modal.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChartVO {

    private String product;             // 제품명
    private double actualProgress;      // 실제 진행률
    private double expectedProgress;    // 예상 진행률
    private double requirementCount;    // 요구사항 개수
}
