/*
 * Holds a date range and a free-text search string as plain strings, with Lombok accessors and
 * constructors.
 */
package com.jaltanex.api.search_engine.model.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class BaseSearchAggrDTO {
    String startDate;
    String endDate;
    String searchString;
}
