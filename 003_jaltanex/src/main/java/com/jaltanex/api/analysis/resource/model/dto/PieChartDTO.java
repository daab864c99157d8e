/*
 * Mutable pie-chart entry pairing a name with a numeric value and assignee identifiers, built
 * through Lombok's builder, either constructor, or setters.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class PieChartDTO {

    private String name;
    /**
     * Boxed Long, so it stays null unless set.
     */
    private Long value;
    // assignee
    private String serverId;
    private String accountId;
    private String emailAddress;

}
