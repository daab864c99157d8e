/*
 * Search operations over FluentdEntity logs: an aggregation by log name, an entity search, a
 * schedule-history lookup and a connection keep-alive call.
 */
package com.jaltanex.api.fluentd.service;

import com.jaltanex.api.fluentd.model.entity.FluentdEntity;
import com.jaltanex.api.fluentd.model.vo.ScheduleHistoryVO;
import com.jaltanex.api.search_engine.dto.BaseSearchAggrDTO;
import com.jaltanex.api.search_engine.dto.SearchDTO;
import com.jaltanex.api.search_engine.vo.SearchAggrResultVO;
import com.jaltanex.api.search_engine.vo.SearchResultVO;

import java.util.List;

public interface FluentdSearch {
    public SearchAggrResultVO aggregateByFluentdLogName(BaseSearchAggrDTO baseSearchAggrDTO);
    public SearchResultVO<FluentdEntity> searchFluentdLog(SearchDTO searchDTO);
    /**
     * Returns nothing, so callers invoke it only for its effect on the connection.
     */
    public void keepAliveConnection();
    public List<ScheduleHistoryVO> getScheduleHistory(SearchDTO searchDTO);
}
