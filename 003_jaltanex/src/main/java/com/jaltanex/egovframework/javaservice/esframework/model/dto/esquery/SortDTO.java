/*
 * Holds a sort field name and a sort type string, with a hand-written builder that creates the
 * object through its no-args constructor and setters.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SortDTO {

    private String field;
    private String sortType;

    public static SortDTOBuilder builder() {
        return new SortDTOBuilder();
    }

    public static class SortDTOBuilder {
        private String field;
        private String sortType;

        public SortDTOBuilder field(String field) {
            this.field = field;
            return this;
        }

        public SortDTOBuilder sortType(String sortType) {
            this.sortType = sortType;
            return this;
        }

        /**
         * Values never set on the builder stay null in the result, and sortType is copied as given
         * without any checking.
         */
        public SortDTO build() {
            SortDTO sortDTO = new SortDTO();
            sortDTO.setField(field);
            sortDTO.setSortType(sortType);
            return sortDTO;
        }
    }
}
