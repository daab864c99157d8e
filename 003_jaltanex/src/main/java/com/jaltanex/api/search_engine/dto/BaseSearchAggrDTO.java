package com.jaltanex.api.search_engine.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class BaseSearchAggrDTO {
    /**
     * Dates stay as raw strings; this class neither parses nor validates them.
     */
    String startDate; // String으로 날짜와 시간 얻어오기
    String endDate;
    String searchString; //요구 정의서 검색어
}
