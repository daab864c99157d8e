/*
 * Declares report queries: one returns a list of 작업자_정보, one returns an AssigneeIssueCountVO, and
 * four map a FullDataRequestDTO to a FullDataResponseDTO.
 */
package com.jaltanex.api.report.service;

import com.jaltanex.api.report.model.AssigneeIssueCountVO;
import com.jaltanex.api.report.model.FullDataRequestDTO;
import com.jaltanex.api.report.model.FullDataResponseDTO;
import com.jaltanex.api.report.model.작업자_정보;

import java.util.List;

public interface ReportService {
    public List<작업자_정보> 작업자_목록_가져오기();

    public FullDataResponseDTO 이슈_목록_가져오기(FullDataRequestDTO requestDto);

    public FullDataResponseDTO 이슈_목록_가져오기_calendar(FullDataRequestDTO issueRequest);

    /**
     * Interface methods are implicitly public, so leaving out the modifier here changes nothing.
     */
    FullDataResponseDTO 이슈_목록_가져오기_스크롤API(FullDataRequestDTO requestDto);

    public FullDataResponseDTO getReqIssueList(FullDataRequestDTO issueRequest);

    AssigneeIssueCountVO getAssigneeAggregationList(FullDataRequestDTO requestDto);
}
