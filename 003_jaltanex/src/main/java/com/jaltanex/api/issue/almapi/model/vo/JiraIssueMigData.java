/*
 * Value objects for issue workflow transitions: a list of available transitions and a single
 * chosen one. Each transition holds an id and an optional target status with its own id and name.
 * NON_NULL inclusion leaves unset fields out of the JSON.
 */
package com.jaltanex.api.issue.almapi.model.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JiraIssueMigData {

    private List<Transition> transitions;
    private Transition transition;

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Transition {
        String id;
        JiraIssueStatusInfo to;

        /**
         * Builds a transition from the id alone; to stays null, so a serialized request carries
         * only the id.
         */
        public Transition(String id) {
            this.id = id;
        }

    }

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class JiraIssueStatusInfo {
        String id;
        String name;
    }
}
