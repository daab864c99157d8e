package com.jaltanex.api.report.mail.service.mailreport;

import com.jaltanex.api.issue.almapi.model.entity.AlmIssueEntity;
import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.api.product_service.pdserviceversion.service.PdServiceVersion;
import com.jaltanex.api.report.mail.modal.vo.TopMenuResourceVO;
import com.jaltanex.api.report.mail.modal.vo.TopMenuScopeVO;
import com.jaltanex.api.report.mail.modal.vo.TopMenuTimeVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.LongSummaryStatistics;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The figures of the weekly report mail, over all products: the versions' schedule (time), the
 * requirements by state (scope) and the issues per assignee (resource).
 */
@Service
@RequiredArgsConstructor
public class MailReportService {

    private static final DateTimeFormatter VERSION_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    private final PdServiceVersion pdServiceVersion;
    private final EsCommonRepositoryWrapper<AlmIssueEntity> esCommonRepositoryWrapper;

    /**
     * Versions with both dates set, counted as completed (ended before today), upcoming (starting
     * after today) or ongoing; the period runs from the earliest start to the latest end, and the
     * elapsed days and share are taken up to today, within that period.
     */
    public TopMenuTimeVO getTopMenuTime() throws Exception {
        LocalDate today = LocalDate.now();
        List<LocalDate[]> periods = new ArrayList<>();
        for (PdServiceVersionEntity version : pdServiceVersion.getNodesWithoutRoot(new PdServiceVersionEntity())) {
            LocalDate start = parseVersionDate(version.getC_pds_version_start_date());
            LocalDate end = parseVersionDate(version.getC_pds_version_end_date());
            if (start != null && end != null) {
                periods.add(new LocalDate[]{start, end});
            }
        }
        int completed = (int) periods.stream().filter(p -> p[1].isBefore(today)).count();
        int upcoming = (int) periods.stream().filter(p -> p[0].isAfter(today)).count();
        int ongoing = periods.size() - completed - upcoming;
        if (periods.isEmpty()) {
            return new TopMenuTimeVO(0, 0, 0, 0, 0, 0, null, null);
        }
        LocalDate earliestStart = periods.stream().map(p -> p[0]).min(LocalDate::compareTo).get();
        LocalDate latestEnd = periods.stream().map(p -> p[1]).max(LocalDate::compareTo).get();
        LocalDate elapsedUntil = today.isAfter(latestEnd) ? latestEnd : today;
        long daysElapsed = Math.max(0, ChronoUnit.DAYS.between(earliestStart, elapsedUntil));
        long totalDays = ChronoUnit.DAYS.between(earliestStart, latestEnd);
        int elapsedPercentage = totalDays <= 0 ? 100 : (int) (daysElapsed * 100 / totalDays);
        return new TopMenuTimeVO(periods.size(), ongoing, completed, upcoming, daysElapsed, elapsedPercentage,
                earliestStart.toString(), latestEnd.toString());
    }

    /**
     * The requirement issues (latest copies) by their state category, those created last week
     * (Monday to Sunday) and the share resolved or closed, in percent.
     */
    public TopMenuScopeVO getTopMenuScope() {
        DocumentAggregations byState = esCommonRepositoryWrapper.aggregateRecent(SimpleQuery.aggregation(
                        AggregationRequestDTO.builder().mainField("armsStateCategory").mainFieldAlias("stateName").build())
                .andTermQueryFilter("isReq", true));
        long open = 0;
        long progress = 0;
        long resolved = 0;
        long closed = 0;
        for (DocumentBucket bucket : byState.deepestList()) {
            long count = bucket.countByName("stateName");
            switch (bucket.valueByName("stateName")) {
                case "열림" -> open = count;
                case "진행중" -> progress = count;
                case "해결됨" -> resolved = count;
                case "닫힘" -> closed = count;
                default -> { }
            }
        }
        long total = byState.getTotalHits();
        long created = esCommonRepositoryWrapper.aggregateRecent(SimpleQuery.aggregation(
                        AggregationRequestDTO.builder().mainField("isReq").mainFieldAlias("isReq").build())
                .andTermQueryFilter("isReq", true)
                .andRangeQueryFilter(RangeQueryFilter.of("created").betweenDate("now-1w/w", "now/w"))).getTotalHits();
        int finished = total == 0 ? 0 : (int) ((resolved + closed) * 100 / total);
        return new TopMenuScopeVO(total, open, progress, resolved, closed, created, finished);
    }

    /**
     * The issues (latest copies) that have an assignee, counted per assignee account: their sum,
     * the number of assignees, the mean per assignee and the largest and smallest count.
     */
    public TopMenuResourceVO getTopMenuResource() {
        DocumentAggregations byAssignee = esCommonRepositoryWrapper.aggregateRecent(SimpleQuery.aggregation(
                        AggregationRequestDTO.builder().mainField("assignee.assignee_accountId.keyword").mainFieldAlias("accountId").build())
                .andExistsQueryFilter("assignee"));
        LongSummaryStatistics counts = byAssignee.deepestList().stream()
                .mapToLong(bucket -> bucket.countByName("accountId"))
                .summaryStatistics();
        if (counts.getCount() == 0) {
            return new TopMenuResourceVO(0, 0, 0, 0, 0);
        }
        return new TopMenuResourceVO(counts.getSum(), counts.getCount(), counts.getAverage(), counts.getMax(), counts.getMin());
    }

    /**
     * A version date as stored (yyyy/MM/dd HH:mm); null for an unset bound ("start", "end") or
     * anything else that is no such date.
     */
    private static LocalDate parseVersionDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(value, VERSION_DATE).toLocalDate();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
