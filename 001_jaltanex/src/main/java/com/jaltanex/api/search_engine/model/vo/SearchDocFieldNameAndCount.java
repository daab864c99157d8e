/*
 * Pairs one field name with its document count; the count is a primitive long, so it defaults to
 * zero.
 */
package com.jaltanex.api.search_engine.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class SearchDocFieldNameAndCount {
    private String docFieldName;
    private long docCount;
}
