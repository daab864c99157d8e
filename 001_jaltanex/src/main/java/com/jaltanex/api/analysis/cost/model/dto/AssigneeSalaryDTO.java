/*
 * Mutable holder pairing an assignee id and name with a salary.
 */
package com.jaltanex.api.analysis.cost.model.dto;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class AssigneeSalaryDTO {

    private String assigneeId;
    private String name;
    private Long salary;

}
