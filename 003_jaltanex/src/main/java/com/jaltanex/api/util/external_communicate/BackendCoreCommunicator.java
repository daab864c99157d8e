/*
 * Each method POSTs to a back-end core scheduler route through Feign and returns nothing. A
 * success is therefore known only because no exception is thrown.
 */
package com.jaltanex.api.util.external_communicate;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The back-end core's scheduled jobs (arms.backend-core.url). Each no-argument method is also a
 * schedule name for ScheduleTaskDispatcher.
 */
@FeignClient(name = "backendCoreCommunicator", url = "${arms.backend-core.url}")
public interface BackendCoreCommunicator {

    /**
     * The only method here with arguments: startDate and endDate go as query parameters, and both
     * strings are passed on as given.
     */
    @PostMapping("/arms/scheduler/executeIncrementalIssueWithDateRangeSequentialSchedules.do")
    void executeIncrementalIssueWithDateRangeSequentialSchedules(@RequestParam("startDate") String startDate, @RequestParam("endDate") String endDate);

    @PostMapping("/arms/scheduler/executeSequentialSchedules.do")
    void executeSequentialSchedules();

    @PostMapping("/arms/scheduler/updateReqStatusFromElasticsearch.do")
    void updateReqStatusFromElasticsearch();

    @PostMapping("/arms/scheduler/retryFailedReqStatusCreationToElasticsearch.do")
    void retryFailedReqStatusCreationToElasticsearch();

    @PostMapping("/arms/scheduler/cacheStatusMappingData.do")
    void cacheStatusMappingData();
}
