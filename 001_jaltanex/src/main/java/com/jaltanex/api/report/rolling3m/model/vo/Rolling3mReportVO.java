package com.jaltanex.api.report.rolling3m.model.vo;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.jaltanex.api.chat.model.vo.ProjectAnalysisVO;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A product's last three months, answered as the flat ProjectAnalysisVO its reader (the chat side) takes.
 */
@Getter
@AllArgsConstructor
public class Rolling3mReportVO {
    @JsonUnwrapped
    private final ProjectAnalysisVO analysis;
}
