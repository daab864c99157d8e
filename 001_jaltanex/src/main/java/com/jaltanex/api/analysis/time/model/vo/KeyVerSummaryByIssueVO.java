package com.jaltanex.api.analysis.time.model.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * A requirement's key with its summary and the versions it belongs to.
 */
@Getter
@Builder
@AllArgsConstructor
public class KeyVerSummaryByIssueVO {
    private String key;
    private String summary;
    private List<Long> versions;
}
