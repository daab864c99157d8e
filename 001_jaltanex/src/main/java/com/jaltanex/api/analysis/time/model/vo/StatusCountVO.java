package com.jaltanex.api.analysis.time.model.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The number of issues in one status on one day of the combination chart.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class StatusCountVO {
    private String status;
    private Long count;
}
