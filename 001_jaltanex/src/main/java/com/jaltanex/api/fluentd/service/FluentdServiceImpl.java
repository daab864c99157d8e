/*
 * Serves Fluentd log documents from an OpenSearch index through one shared repository wrapper. It
 * covers four paths: counting hits per @log_name, a filtered and highlighted text search, a
 * minimal throwaway query, and schedule run history. Each query path first converts the caller's
 * start and end strings to a UTC timestamp with nine fraction digits and limits @timestamp to that
 * range. The history path runs two searches, for "<name> started at" and "<name> finished at", and
 * parses each hit's log text with regular expressions into start and finish records. It then joins
 * those records by an eight-hex-digit thread id.
 */
package com.jaltanex.api.fluentd.service;

import com.jaltanex.api.fluentd.model.dto.ScheduleHistoryDTO;
import com.jaltanex.api.fluentd.model.entity.FluentdEntity;
import com.jaltanex.api.fluentd.model.vo.ScheduleHistoryVO;
import com.jaltanex.api.fluentd.model.vo.ScheduleLogVO;
import com.jaltanex.api.search_engine.model.dto.BaseSearchAggrDTO;
import com.jaltanex.api.search_engine.model.dto.SearchDTO;
import com.jaltanex.api.search_engine.model.vo.SearchAggrResultVO;
import com.jaltanex.api.search_engine.model.vo.SearchDocFieldNameAndCount;
import com.jaltanex.api.search_engine.model.vo.SearchResultVO;
import com.jaltanex.egovframework.javaservice.esframework.esquery.SimpleQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.filter.RangeQueryFilter;
import com.jaltanex.egovframework.javaservice.esframework.esquery.highlight.EsHighlightQuery;
import com.jaltanex.egovframework.javaservice.esframework.esquery.must.QueryStringMust;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SortDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.AggregationRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentAggregations;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentBucket;
import com.jaltanex.egovframework.javaservice.esframework.model.vo.DocumentResultWrapper;
import com.jaltanex.egovframework.javaservice.esframework.repository.common.EsCommonRepositoryWrapper;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.opensearch.OpenSearchException;
import org.opensearch.OpenSearchStatusException;
import org.opensearch.index.query.Operator;
import org.springframework.stereotype.Service;

@Slf4j
@Service("fluentdSearch")
@RequiredArgsConstructor
public class FluentdServiceImpl implements FluentdService {

    /**
     * The only collaborator, typed to FluentdEntity documents; every query built in this class is
     * executed through it.
     */
    private final EsCommonRepositoryWrapper<FluentdEntity> esCommonRepositoryWrapper;

    @Override
    public SearchAggrResultVO aggregateByFluentdLogName(BaseSearchAggrDTO searchAggrDTO) {

        // Both bounds are normalised before the query is built; a null or empty date comes back as
        // null and is handed to betweenDate as is.
        String startDate = convertTimeFormatOfFluentdLog(searchAggrDTO.getStartDate());
        String endDate = convertTimeFormatOfFluentdLog(searchAggrDTO.getEndDate());

        try {
            // Groups matching documents by the keyword field @log_name into at most five buckets,
            // under the caller's query-string filter and the time range.
            DocumentAggregations documentAggregations = esCommonRepositoryWrapper.aggregate(
                    SimpleQuery.aggregation(
                                    AggregationRequestDTO.builder()
                                            .size(5) //단순 최상위 질의 결과 반환하기 위한 임의의 갯수(size 로 넘겨주면 적용)
                                            .mainField("@log_name") //그룹으로 구분할 기준 필드(keyword 타입)
                                            .mainFieldAlias("@log_name") //결과 반환 시 사용할 필드 별칭
                                            .isAscending(false) //내림차순(의미 없이) - 수행 DSL 에서의 사용은 무의미
                                            .build()
                            )
                            .andQueryStringFilter(searchAggrDTO.getSearchString())
                            .andRangeQueryFilter(RangeQueryFilter.of("@timestamp")
                                    .betweenDate(startDate, endDate))
            );

            // Each bucket from the innermost aggregation level becomes one name and count pair,
            // read back through the alias set above, so the alias and these lookup keys must stay
            // equal.
            List<DocumentBucket> documentBuckets = documentAggregations.deepestList();
            List<SearchDocFieldNameAndCount> list = documentBuckets.stream()
                    .map(documentBucket -> SearchDocFieldNameAndCount.builder()
                            .docFieldName(documentBucket.valueByName("@log_name"))
                            .docCount(documentBucket.countByName("@log_name"))
                            .build()
                    ).toList();

            // totalHits comes from the response as a whole, not from summing the at most five
            // buckets listed.
            return SearchAggrResultVO.builder()
                    .totalHits(documentAggregations.getTotalHits())
                    .docFieldNameAndCounts(list)
                    .build();
        } catch (OpenSearchException e) {
            // Aggregating a field that cannot be aggregated, such as a text field, makes
            // OpenSearch reject the request with illegal_argument_exception. That case reaches the
            // caller as zero hits and an empty list instead of an error.
            if(isIllegalArgumentException(e)) {
                log.warn(
                        "[ FluentdSearchImpl ::aggregateByFluentdLogName ] Aggregation failed due to illegal_argument_exception (text field aggregation etc). Returning empty VO."
                );

                return SearchAggrResultVO.builder()
                        .totalHits(0L)
                        .docFieldNameAndCounts(Collections.emptyList())
                        .build();
            }

            // Any other OpenSearch failure is rethrown unchanged.
            throw e;
        }
    }

    // 예외 원인 체인을 따라가며 illegal_argument_exception 메시지가 있는지 확인
    private boolean isIllegalArgumentException(Throwable t) {
        // Walks the cause chain from the outer exception inward, so a message carried by a wrapped
        // cause is still found; the loop ends when getCause returns null. Only the message text is
        // checked, by substring.
        Throwable cause = t;
        while (cause != null) {
            if (cause instanceof OpenSearchStatusException || cause instanceof OpenSearchException) {
                String msg = cause.getMessage();
                if (msg != null && msg.contains("illegal_argument_exception")) {
                    return true;
                }
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public SearchResultVO<FluentdEntity> searchFluentdLog(SearchDTO searchDTO) {
        String startDate = convertTimeFormatOfFluentdLog(searchDTO.getStartDate());
        String endDate = convertTimeFormatOfFluentdLog(searchDTO.getEndDate());
        // getFilter() must not be null here. Only the filter name "log" maps to a field,
        // @log_name; any other name, or a blank or null one, gives a null field name for the terms
        // filter.
        String filterFieldName = getFilterFieldName(searchDTO.getFilter().getName());

        // searchDTO itself seeds the query; hits come back newest first by @timestamp, with every
        // field highlighted.
        DocumentResultWrapper<FluentdEntity> hits = esCommonRepositoryWrapper.findHits(SimpleQuery.search(searchDTO)
                .andQueryStringFilter(searchDTO.getSearchString())
                .andTermsQueryFilter(filterFieldName, searchDTO.getFilter().getValues())
                .andRangeQueryFilter(RangeQueryFilter.of("@timestamp")
                        .betweenDate(startDate, endDate))
                .orderBy(SortDTO.builder()
                        .field("@timestamp")
                        .sortType("desc")
                        .build()
                )
                .highlight(
                        EsHighlightQuery.esHighlightAll()
                )
        );

        // Both the total count and the hit documents come from the same response wrapper.
        return SearchResultVO.<FluentdEntity>builder()
                .totalResultDocs(hits.getTotalHits())
                .searchResultDocs(hits.toHitDocs())
                .build();
    }

    @Override
    public void keepAliveConnection() {
        log.info("keepAliveConnection");
        // Runs the smallest possible search, one hit under a single term filter, and discards the
        // result, so only the round trip to the cluster has any effect.
        SearchRequestDTO searchRequestDTO = new SearchRequestDTO();
        searchRequestDTO.setSize(1);
        esCommonRepositoryWrapper.findHits(SimpleQuery.search(searchRequestDTO)
                .andTermQueryFilter("recent_id", "313"));
    }

    private String getFilterFieldName(String filterName) {
        String fieldName = null;
        // Null and whitespace-only names are screened out before the comparison and yield null.
        if (filterName != null && !filterName.isBlank()) {
            if (filterName.equals("log")) {
                fieldName = "@log_name";
            }
        }
        return fieldName;
    }

    private String convertTimeFormatOfFluentdLog(String inputTime) {

        // Null or empty input returns null. A whitespace-only string passes this check and makes
        // the parse below throw DateTimeParseException.
        if(inputTime == null || inputTime.isEmpty()) {
            return null;
        }

        LocalDateTime localDateTime = LocalDateTime.parse(inputTime, DateTimeFormatter.ISO_DATE_TIME);
        // The parsed local time is labelled as UTC, not shifted from another zone, so the clock
        // digits stay as given. For example, 2024-01-02T09:05 is formatted as
        // 2024-01-02T09:05:00.000000000Z, with ZZZZZ printing Z for the zero offset.
        ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneOffset.ofHours(0));

        // 문서 샘플 : 2023-12-05T03:47:26.600433400Z
        // 위 변환 결과 샘플 : 2023-12-05T01:57:40.000000000Z
        return zonedDateTime.format(DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSSSSSSSZZZZZ"));
    }

    @Override
    public List<ScheduleHistoryVO> getScheduleHistory(SearchDTO searchDTO) {
        // The search string is treated as the schedule name; it is embedded in both query strings
        // and copied into every parsed record.
        String scheduleName = searchDTO.getSearchString();

        // 1. 유저로 부터 검색어 전달 받아서 검색 스트링 2종 쿼리 생성
        final String queryStringWithStartedAt = scheduleName + " started at";
        final String queryStringWithFinishedAt = scheduleName + " finished at";

        // The search string and the caller's start and end dates are carried into these requests;
        // paging is not copied.
        SearchDTO searchDTOForStartAt = new SearchDTO();
        searchDTOForStartAt.setSearchString(queryStringWithStartedAt);
        searchDTOForStartAt.setStartDate(searchDTO.getStartDate());
        searchDTOForStartAt.setEndDate(searchDTO.getEndDate());

        SearchDTO searchDTOForFinishedAt = new SearchDTO();
        searchDTOForFinishedAt.setSearchString(queryStringWithFinishedAt);
        searchDTOForFinishedAt.setStartDate(searchDTO.getStartDate());
        searchDTOForFinishedAt.setEndDate(searchDTO.getEndDate());

        // 2. 1의 쿼리로 검색, 결과 반환
        List<FluentdEntity> scheduleStartedAtLogs = getScheduleLog(searchDTOForStartAt);
        List<FluentdEntity> scheduleFinishedAtLogs = getScheduleLog(searchDTOForFinishedAt);

        // 3. 검색한 로그들을 각각 시작 로그(ScheduleLogVO), 종료 로그(ScheduleLogVO) 객체로 변환
        List<ScheduleLogVO> startedAtLogs = parseScheduleLogs(scheduleName, scheduleStartedAtLogs, "START");
        // The event type strings must match the ones parseScheduleLogs checks, or every entry is
        // skipped.
        List<ScheduleLogVO> finishedAtLogs = parseScheduleLogs(scheduleName, scheduleFinishedAtLogs, "FINISH");

        // 4. 종합하여 스케쥴 이력 객체로 변환 (HashMap 사용)
        return mergeToScheduleHistory(startedAtLogs, finishedAtLogs);
    }

    /**
     * Joins start and finish records on threadId with compute, so each id yields one history
     * entry. Starts are merged first: a new id gets thread name, schedule name and start time, and
     * a repeated start id only replaces startedAt. Finishes then fill finishedAt and elapsedTime
     * on the existing entry, or create an entry with no start time when no start shares the id.
     */
    private List<ScheduleHistoryVO> mergeToScheduleHistory(List<ScheduleLogVO> startedLogs, List<ScheduleLogVO> finishedLogs) {
        Map<String, ScheduleHistoryDTO> historyDTOMap = new HashMap<>();

        for (ScheduleLogVO startedLog : startedLogs) {
            //ThreadId 를 키값으로...
            if(startedLog.getThreadId() == null) {
                // A record without a thread id cannot be joined, so it is logged and left out of
                // the history entirely.
                log.warn(
                        "mergeToScheduleHistory.startedLog(scheduleName: {}, started at {}) :: threadId is null. Skip and continue",
                        startedLog.getScheduleName(),
                        startedLog.getEventTime()
                );
                continue;
            }
            final String threadId = startedLog.getThreadId();
            historyDTOMap.compute(threadId, (existingKey, existingDTO) -> {
                if (existingDTO == null) {
                    // 신규 생성
                    return ScheduleHistoryDTO.builder()
                            .threadId(threadId)
                            .threadName(startedLog.getThreadName())
                            .scheduleName(startedLog.getScheduleName())
                            .startedAt(Optional.ofNullable(startedLog.getEventTime()).orElse(""))
                            .build();
                }

                // 기존 키가 있다면
                existingDTO.setStartedAt(startedLog.getEventTime());
                return existingDTO;
            });
        }

        for (ScheduleLogVO finishedLog : finishedLogs) {
            //ThreadId 를 키값으로...
            if(finishedLog.getThreadId() == null) {
                log.warn(
                        "mergeToScheduleHistory.startedLog(scheduleName: {}, finished at {}) :: threadId is null. Skip and continue",
                        finishedLog.getScheduleName(),
                        finishedLog.getEventTime()
                );
                continue;
            }
            final String threadId = finishedLog.getThreadId();
            // For example, a start and a finish both tagged 1a2b3c4d end up as one entry with both
            // times. A finish tagged 5e6f7a8b with no matching start yields an entry whose
            // startedAt is never set.
            historyDTOMap.compute(threadId, (existingKey, existingDTO) -> {
                if (existingDTO == null) {
                    // 신규 생성
                    return ScheduleHistoryDTO.builder()
                            .threadId(threadId)
                            .threadName(finishedLog.getThreadName())
                            .scheduleName(finishedLog.getScheduleName())
                            .finishedAt(Optional.ofNullable(finishedLog.getEventTime()).orElse(""))
                            .elapsedTime(Optional.ofNullable(finishedLog.getElapsedTime()).orElse(""))
                            .build();
                } else {
                    // 기존 키가 있다면
                    existingDTO.setFinishedAt(Optional.ofNullable(finishedLog.getEventTime()).orElse(""));
                    existingDTO.setElapsedTime(Optional.ofNullable(finishedLog.getElapsedTime()).orElse(""));
                }
                return existingDTO;
            });
        }

        // The map's values become the returned list; an empty map gives an empty list.
        return convertDtoMapToVoList(historyDTOMap);
    }

    private List<ScheduleLogVO> parseScheduleLogs(String scheduleName, List<FluentdEntity> scheduleLogs, String eventType) {
        List<ScheduleLogVO> logVOList = new ArrayList<>();

        // Null or empty input returns an immutable empty list, while the normal path returns a
        // mutable ArrayList.
        if(scheduleLogs == null || scheduleLogs.isEmpty()) {
            log.info("[FluentdServiceImpl :: parseScheduleLogs] :: scheduleName => {}, scheduleLogs is null or empty", scheduleName);
            return Collections.emptyList();
        }

        for (FluentdEntity scheduleLog : scheduleLogs) {
            String logString = scheduleLog.getLog();

            if(logString == null || logString.isBlank()) {
                log.warn("A parseScheduleLog.logString (from scheduleLogs) is empty. skip and continue");
                continue;
            }

            // Builder 초기화
            ScheduleLogVO.ScheduleLogVOBuilder builder = ScheduleLogVO.builder();

            // 공통 정보 추출 및 설정
            builder.scheduleName(scheduleName);

            // The thread name is the first bracketed text followed by whitespace and INFO, so
            // "[worker-1] INFO ..." gives worker-1. A failed match only logs and leaves the field
            // unset, and the record is still added.
            extractGroup(logString, "\\[([^\\]]+)]\\sINFO", 1)
                    .ifPresentOrElse(builder::threadName, () -> log.info("Thread name not found."));

            // The thread id must be exactly eight hex digits between "- [" and "] ::", as in "-
            // [1a2b3c4d] ::". Longer ids or other framing leave threadId unset, and the record is
            // then dropped during merging.
            extractGroup(logString, "- \\[([a-fA-F0-9]{8})\\] ::", 1)
                    .ifPresentOrElse(builder::threadId, () -> log.info("Thread UUID not found."));

            // 이벤트 타입에 따른 정보 추출 및 설정
            if ("START".equalsIgnoreCase(eventType)) {
                builder.eventType("START");
                // The time is kept as plain "yyyy-MM-dd HH:mm:ss" text right after "started at",
                // and is not parsed into a date. For example, "started at 2024-01-02 09:05:00"
                // stores "2024-01-02 09:05:00".
                extractGroup(logString, "started at (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})", 1)
                        .ifPresentOrElse(builder::eventTime, () -> log.info("Start time not found."));
            } else if ("FINISH".equalsIgnoreCase(eventType)) {
                builder.eventType("FINISH");
                extractGroup(logString, "finished at (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})", 1)
                        .ifPresentOrElse(builder::eventTime, () -> log.info("Finish time not found."));
                // Only the digits are kept, so "completed in 1530 ms" stores "1530".
                extractGroup(logString, "completed in (\\d+) ms", 1)
                        .ifPresentOrElse(builder::elapsedTime, () -> log.info("Elapsed time not found."));
            } else {
                // Only START and FINISH, compared case-insensitively, produce records; with any
                // other type each entry is skipped and the list comes back empty.
                log.warn("Unknown event type '{}'. Skipping this log entry.", eventType);
                continue;
            }

            logVOList.add(builder.build());
        }

        return logVOList;
    }

    private List<FluentdEntity> getScheduleLog(SearchDTO searchDTO) {
        String startDate = convertTimeFormatOfFluentdLog(searchDTO.getStartDate());
        String endDate = convertTimeFormatOfFluentdLog(searchDTO.getEndDate());

        // Unlike searchFluentdLog, the text goes into a must clause with the AND operator, so a
        // hit needs every term of the query string. Results are sorted newest first, without
        // highlighting or a terms filter.
        DocumentResultWrapper<FluentdEntity> hits = esCommonRepositoryWrapper.findHits(SimpleQuery.search(searchDTO)
                .andQueryStringMust(QueryStringMust.of(searchDTO.getSearchString()).operator(Operator.AND))
                .andRangeQueryFilter(RangeQueryFilter.of("@timestamp")
                        .betweenDate(startDate, endDate))
                .orderBy(SortDTO.builder()
                        .field("@timestamp")
                        .sortType("desc")
                        .build()
                )
        );

        // Only the document bodies are returned; the total count is not used by the history path.
        return hits.toDocs();
    }

    private Optional<String> extractGroup(String input, String regex, int group) {
        // The pattern is compiled anew on every call, and only the first match is used. A
        // requested group that took no part in the match comes back as an empty Optional rather
        // than null.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.find() ? Optional.ofNullable(m.group(group)) : Optional.empty();
    }

    private List<ScheduleHistoryVO> convertDtoMapToVoList(Map<String, ScheduleHistoryDTO> historyDTOMap) {

        // A null or empty map gives a new mutable list.
        if(historyDTOMap == null || historyDTOMap.isEmpty()) {
            return new ArrayList<>();
        }

        // Values come out in HashMap order, so the history list has no defined order by time or by
        // thread.
        return historyDTOMap.values().stream()
                .map(dto -> new ScheduleHistoryVO(
                        dto.getThreadId(),
                        dto.getThreadName(),
                        dto.getScheduleName(),
                        dto.getStartedAt(),
                        dto.getFinishedAt(),
                        dto.getElapsedTime()
                ))
                .collect(Collectors.toList());
    }
}
