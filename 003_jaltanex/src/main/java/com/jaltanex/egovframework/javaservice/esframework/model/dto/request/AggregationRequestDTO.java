package com.jaltanex.egovframework.javaservice.esframework.model.dto.request;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Request of a grouping aggregation: the main field and the sub-groups nested under it, in order.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AggregationRequestDTO {
    private String mainField;
    private String mainFieldAlias;
    private boolean isContentView;
    private boolean isAscending;
    /**
     * Bucket count of the main field; the same default as SearchDocDTO's size.
     */
    @Builder.Default
    private int size = 10000;
    private List<SubGroupFieldDTO> subGroupFieldDTOS;

    public static class AggregationRequestDTOBuilder {
        /**
         * Appends sub-groups after those already given, keeping their order.
         */
        public AggregationRequestDTOBuilder addGroup(SubGroupFieldDTO... subGroupFieldDTOs) {
            List<SubGroupFieldDTO> groups = new ArrayList<>(subGroupFieldDTOS == null ? List.of() : subGroupFieldDTOS);
            groups.addAll(Arrays.asList(subGroupFieldDTOs));
            return subGroupFieldDTOS(groups);
        }
    }
}
