/*
 * Holds Jira transition data for JSON: a list of transitions and one single transition, each with
 * an id and a target status. Null fields are left out when serialized.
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
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class JiraIssueMigData {
    private List<Transition> transitions;
    private Transition transition;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Getter
    @Setter
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Transition{

        /**
         * Sets only the id, so the target status stays null and is omitted from the JSON.
         */
        public Transition(String id) {
            this.id = id;
        }
        String id;
        JiraIssueStatusInfo to;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Getter
    @Setter
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JiraIssueStatusInfo{
        String id;
        String name;
    }

}
