/*
 * Carries the settings for a composite aggregation request: the bucket sources, the after key for
 * the next page, the hits per bucket, sort, returned fields, size and a content-view flag. The
 * nested builder keeps its own copy of every field with the same defaults and copies them onto a
 * new DTO through the setters in build(). A DTO made with the no-arg constructor and one from an
 * empty builder therefore start alike. Changing a default means changing it in both places.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.dto.request;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery.CompositeSourceDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CompositeRequestDTO {
    /**
     * The no-arg constructor starts with an empty list, but the all-args constructor and
     * setSources can leave it null.
     */
    private List<CompositeSourceDTO> sources = new ArrayList<>();
    /**
     * Same Map<String,Object> shape as the after key returned by
     * CompositeAggregationResultWrapper.getAfterKey, so one page's key can be passed in for the
     * next.
     */
    private Map<String,Object> afterKey;
    private int hitSize = 1;
    private String sortField;
    private boolean sortAscending;
    private String[] includeFields;
    private int size = 10000;
    private boolean contentView;

    public static CompositeRequestDTOBuilder builder() {
        return new CompositeRequestDTOBuilder();
    }

    public static class CompositeRequestDTOBuilder {
        /**
         * build() hands this list object to the DTO as is, so later addSource calls on a reused
         * builder also change DTOs already built.
         */
        private List<CompositeSourceDTO> sources = new ArrayList<>();
        private Map<String,Object> afterKey;
        private int hitSize = 1;
        private String sortField;
        private boolean sortAscending = false;
        private String[] includeFields;
        private int size = 10000;
        private boolean contentView = false;

        public CompositeRequestDTOBuilder sources(List<CompositeSourceDTO> sources) {
            this.sources = sources;
            return this;
        }

        public CompositeRequestDTOBuilder addSource(CompositeSourceDTO... source) {
            // Recovers from sources(null), so addSource always has a list to append to.
            if (sources == null) {
                sources = new ArrayList<>();
            }
            // Appends to whatever list sources() supplied, which mutates the caller's list.
            // Calling addSource() with no arguments adds nothing.
            sources.addAll(Arrays.asList(source));
            return this;
        }

        public CompositeRequestDTOBuilder afterKey(Map<String,Object> afterKey) {
            this.afterKey = afterKey;
            return this;
        }

        public CompositeRequestDTOBuilder hitSize(int hitSize) {
            this.hitSize = hitSize;
            return this;
        }

        public CompositeRequestDTOBuilder sortField(String sortField) {
            this.sortField = sortField;
            return this;
        }

        public CompositeRequestDTOBuilder sortAscending(boolean sortAscending) {
            this.sortAscending = sortAscending;
            return this;
        }

        public CompositeRequestDTOBuilder includeFields(String... includeFields) {
            // Keeps the varargs array itself; includeFields() with no arguments stores an empty
            // array, not null.
            this.includeFields = includeFields;
            return this;
        }

        public CompositeRequestDTOBuilder size(int size) {
            this.size = size;
            return this;
        }

        public CompositeRequestDTOBuilder contentView(boolean contentView) {
            this.contentView = contentView;
            return this;
        }

        public CompositeRequestDTO build() {
            CompositeRequestDTO dto = new CompositeRequestDTO();
            dto.setSources(sources);
            dto.setAfterKey(afterKey);
            dto.setHitSize(hitSize);
            dto.setSortField(sortField);
            dto.setSortAscending(sortAscending);
            dto.setIncludeFields(includeFields);
            dto.setSize(size);
            dto.setContentView(contentView);
            return dto;
        }
    }
}
