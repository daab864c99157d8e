/*
 * Mutable holder of a name and Long value with server, account and email fields; Lombok generates
 * accessors, constructors and a builder.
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
private Long value;
private String serverId;
private String accountId;
private String emailAddress;
}
