package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One source of a composite aggregation: its field, the key name in the bucket key (alias) and the
 * order. field(DocFiledType) on the builder sets how the field is grouped.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CompositeSourceDTO {
    private String field;
    /**
     * Without an alias the field name is the key name.
     */
    private String fieldAlias;
    private boolean isAscending;
    private DocFiledType docFiledType;

    public static class CompositeSourceDTOBuilder {
        public CompositeSourceDTOBuilder field(String field) {
            this.field = field;
            return this;
        }

        public CompositeSourceDTOBuilder field(DocFiledType docFiledType) {
            this.docFiledType = docFiledType;
            return this;
        }
    }
}
