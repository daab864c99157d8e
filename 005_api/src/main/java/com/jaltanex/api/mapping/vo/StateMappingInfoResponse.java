/*
 * Carries the stored state categories, states and ALM issue statuses together in one response,
 * built through its Lombok builder or all-args constructor.
 */
package com.jaltanex.api.mapping.vo;

import com.jaltanex.api.mapping.domain.AlmIssueStatus;
import com.jaltanex.api.mapping.domain.State;
import com.jaltanex.api.mapping.domain.StateCategory;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class StateMappingInfoResponse {

    private List<StateCategory> categories;
    private List<State> states;
    private List<AlmIssueStatus> almIssueStatuses;
}
