/*
 * Holds the display fields of one time line entry, with the product service versions as a list of
 * ids and the update time as a Date.
 */
package com.jaltanex.api.analysis.time.model.vo;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One updated requirement on the vertical time line.
 */
@Getter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VerticalTimeLineVO {
    private List<Long> pdServiceVersions;
    private String projectName;
    private Date updated;
    private String summary;
}
