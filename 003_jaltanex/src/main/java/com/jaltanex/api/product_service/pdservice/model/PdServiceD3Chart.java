/*
 * A recursive tree node for D3 charts, where each node has a name, a type and child nodes of the
 * same class.
 */
package com.jaltanex.api.product_service.pdservice.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PdServiceD3Chart {

    public String name;
    public String type;
    /**
     * Null fields are dropped from JSON, so a leaf built without children has no children key at
     * all.
     */
    public List<PdServiceD3Chart> children;
}
