/*
 * Calls the engine's admin, backup, history and test routes through Feign. Most methods return
 * void, so a caller learns of a failure only through an exception. getScheduleHistory instead
 * answers a ResponseEntity holding a list of ScheduleHistoryVO. The merge names are overloaded,
 * with and without a day parameter.
 */
package com.jaltanex.api.util.external_communicate;

import com.jaltanex.api.schedule.model.vo.ScheduleHistoryVO;
import com.jaltanex.api.util.external_communicate.dto.SearchDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The engine's routes (arms.engine.url). Each no-argument method is also a schedule name for
 * ScheduleTaskDispatcher.
 */
@FeignClient(name = "engineCommunicator", url = "${arms.engine.url}")
public interface EngineCommunicator {

    /**
     * The scheduled index backup, which merges the month-merge indices through
     * AlmIssueIndexAdminService.merge.
     */
    @PostMapping("/engine/admin/schedule/index/backup")
    void almIssueMergeWithReindex();

    /**
     * Unlike the no-argument overload, this one posts to the almissue merge route and sends day as
     * a query parameter.
     */
    @PostMapping("/engine/admin/almissue/merge")
    void almIssueMergeWithReindex(@RequestParam("day") int day);

    @PostMapping("/engine/admin/fluentd/merge")
    void fluentdMergeWithReindex();

    /**
     * Uses the same path as the no-argument overload, so only the day query parameter tells the
     * two requests apart.
     */
    @PostMapping("/engine/admin/fluentd/merge")
    void fluentdMergeWithReindex(@RequestParam("day") int day);

    @PostMapping("/engine/serverInfo/backup/scheduler")
    void serverInfoBackup();

    /**
     * The search criteria travel as the JSON body.
     */
    @PostMapping("/engine/fluentd/schedule-history")
    ResponseEntity<List<ScheduleHistoryVO>> getScheduleHistory(@RequestBody SearchDTO searchDTO);

    @PostMapping("/engine/arms-state-category/update")
    void updateArmsStateCategory();

    /**
     * The only GET here; it sends no parameters and reads no answer.
     */
    @GetMapping("/engine/issue/cloud-jira-test")
    void cloudJiraTestApiRequest();
}
