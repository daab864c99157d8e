/*
 * Writes two schedule-start log entries for one random schedule name straight into the fluentd log
 * index, with timestamps years apart. It waits up to 30 seconds until getScheduleHistory with no
 * date bounds finds both. Then it asks again with bounds covering only the later entry's year and
 * expects just that entry's threadId. Waiting first keeps the bounded query from running before
 * both saved entries are visible to search.
 */
package com.jaltanex.api.fluentd;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.jaltanex.IntegrationTest;
import com.jaltanex.api.fluentd.model.entity.FluentdEntity;
import com.jaltanex.api.fluentd.service.FluentdService;
import com.jaltanex.api.search_engine.model.dto.SearchDTO;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Schedule history over the fluentd log index; no route serves it, so the service is called as the program builds it. */
class FluentdServiceTest extends IntegrationTest {

    @Autowired
    private FluentdService fluentdService;
    @Autowired
    private EsCommonRepositoryWrapper<FluentdEntity> fluentdRepository;

    @Test
    void scheduleHistoryKeepsToTheRequestedDates() {
        // A UUID without dashes makes the schedule name unique, so entries from other runs never
        // match the search string.
        String schedule = "sch" + UUID.randomUUID().toString().replace("-", "");
        started(schedule, "2020-01-02T03:00:00Z", "aaaaaaa1");
        started(schedule, "2024-06-01T03:00:00Z", "bbbbbbb2");
        // Null start and end dates are expected to leave the search unbounded, since both entries
        // must be found.
        await().atMost(Duration.ofSeconds(30)).until(() -> fluentdService.getScheduleHistory(search(schedule, null, null)).size() == 2);

        assertThat(fluentdService.getScheduleHistory(search(schedule, "2024-01-01T00:00:00", "2024-12-31T23:59:59")))
                .extracting("threadId").containsExactly("bbbbbbb2");
    }

    /**
     * Builds a log line shaped "[thread] LEVEL logger - [threadId] :: schedule started at date
     * time". The ISO instant is cut at characters 0 to 10 for the date and 11 to 19 for the time,
     * so "T03:00:00Z" yields "03:00:00".
     */
    private void started(String schedule, String at, String threadId) {
        FluentdEntity log = new FluentdEntity();
        log.setTimestamp(Date.from(Instant.parse(at)));
        log.setLogName("engine");
        log.setLog("[scheduling-1] INFO c.j.Schedule - [" + threadId + "] :: " + schedule + " started at "
                + at.substring(0, 10) + " " + at.substring(11, 19));
        fluentdRepository.save(log);
    }

    /**
     * The schedule name is the search string, and either date may be null.
     */
    private static SearchDTO search(String schedule, String startDate, String endDate) {
        SearchDTO searchDTO = new SearchDTO();
        searchDTO.setSearchString(schedule);
        searchDTO.setStartDate(startDate);
        searchDTO.setEndDate(endDate);
        return searchDTO;
    }
}
