/*
 * Contract for querying Fluentd logs with the search engine's request and result models: each call
 * takes a search or aggregation DTO and returns its result type, except the argument-less void
 * keep-alive.
 */
package com.jaltanex.api.fluentd.service;

import com.jaltanex.api.fluentd.model.entity.FluentdEntity;
import com.jaltanex.api.fluentd.model.vo.ScheduleHistoryVO;
import com.jaltanex.api.search_engine.model.dto.BaseSearchAggrDTO;
import com.jaltanex.api.search_engine.model.dto.SearchDTO;
import com.jaltanex.api.search_engine.model.vo.SearchAggrResultVO;
import com.jaltanex.api.search_engine.model.vo.SearchResultVO;

import java.util.List;

public interface FluentdService {
    public SearchAggrResultVO aggregateByFluentdLogName(BaseSearchAggrDTO searchAggrDTO);
    public SearchResultVO<FluentdEntity> searchFluentdLog(SearchDTO searchDTO);
    public void keepAliveConnection();
    /**
     * Takes the same SearchDTO as the log search, yet yields ScheduleHistoryVO rows rather than
     * FluentdEntity hits.
     */
    public List<ScheduleHistoryVO> getScheduleHistory(SearchDTO searchDTO);
}
