/*
 * Pairs a cId with a nullable Double priority value.
 */
package com.jaltanex.api.report.rolling3m.model.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class PriorityValueVO {
    private Long cId;
    private Double priorityValue;
}
