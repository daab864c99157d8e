package com.jaltanex.egovframework.javaservice.esframework.model.dto.request;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.SubGroupFieldDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Request of a distinct count (cardinality) of one field per bucket of the main field.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AggregationCardinalityRequestDTO {
    private String mainField;
    private String mainFieldAlias;
    private boolean isContentView;
    private boolean isAscending;
    @Builder.Default
    private int size = 10000;
    private SubGroupFieldDTO subGroupFieldDTO;

    public static class AggregationCardinalityRequestDTOBuilder {
        /**
         * The field whose distinct values are counted.
         */
        public AggregationCardinalityRequestDTOBuilder cardinality(SubGroupFieldDTO subGroupFieldDTO) {
            return subGroupFieldDTO(subGroupFieldDTO);
        }
    }
}
