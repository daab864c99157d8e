/*
 * Declares the scheduling operations: engine and backend jobs, reading and saving schedule
 * definitions, and run history.
 */
package com.jaltanex.api.schedule.service;

import com.jaltanex.api.schedule.model.dto.ScheduleInfoDTO;
import com.jaltanex.api.schedule.model.vo.ScheduleDetailVO;
import com.jaltanex.api.schedule.model.vo.ScheduleHistoryVO;
import com.jaltanex.api.schedule.model.vo.ScheduleMapVO;
import com.jaltanex.api.util.external_communicate.dto.SearchDTO;

import java.util.List;

public interface ScheduleService {
    void almIssueMergeWithReindex();
    void fluentdMergeWithReindex();

    /**
     * The overloads take a day count that the implementation passes through unchanged.
     */
    void almIssueMergeWithReindex(int day);
    void fluentdMergeWithReindex(int day);
    void serverInfoBackup();
    void executeIncrementalIssueWithDateRangeSequentialSchedules(String startDate, String endDate);
    void executeSequentialSchedules();
    void updateReqStatusFromElasticsearch();
    /**
     * Reads definitions from the repository; getCurrentScheduleList instead reads the copy already
     * held in memory.
     */
    ScheduleMapVO getScheduleList() throws Exception;
    List<ScheduleDetailVO> getCurrentScheduleList();
    /**
     * Returns a status text rather than throwing on HTTP failure.
     */
    String saveScheduleList(String fileName, List<ScheduleInfoDTO> scheduleList) throws Exception;
    List<ScheduleHistoryVO> getScheduleHistory(SearchDTO searchDTO);
    void retryFailedReqStatusCreationToElasticsearch();
    void cacheStatusMappingData();
    void updateArmsStateCategory();
    void cloudJiraTestApiRequest();

}
