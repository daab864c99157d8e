/*
 * Holds one pie-chart slice: a label, a count and identifiers for a server, account and email
 * address. It is set once through the Lombok builder and read only through getters.
 */
package com.jaltanex.api.analysis.resource.model.vo.pie;

import com.jaltanex.api.analysis.resource.model.dto.PieChartDTO;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class PieChartVO {
    private String name;
    private Long value;
    private String serverId;
    private String accountId;
    private String emailAddress;

    /**
     * Copies all five DTO fields unchanged; a null dto throws NullPointerException.
     */
    public static PieChartVO fromDTO(PieChartDTO dto){
        return PieChartVO.builder()
                .name(dto.getName())
                .value(dto.getValue())
                .serverId(dto.getServerId())
                .accountId(dto.getAccountId())
                .emailAddress(dto.getEmailAddress())
                .build();
    }
}
