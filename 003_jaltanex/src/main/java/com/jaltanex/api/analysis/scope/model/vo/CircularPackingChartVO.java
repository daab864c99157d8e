/*
 * Describes one item of a circular packing chart and has no setters, only Lombok getters. Values
 * enter through the thirteen-argument constructor or the Lombok builder, which calls that
 * constructor with its arguments in field declaration order. Any reordering of fields or
 * constructor parameters must therefore be made in both places together.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Builder;
import lombok.Getter;

import java.util.List;

@Getter
@Builder
public class CircularPackingChartVO {

    private String title;

    private String stateLink;

    private String almState;

    /**
     * Counts are primitive ints, so an instance made with the no-argument constructor reports zero
     * for them while its object fields stay null.
     */
    private int linkedIssueCount;

    private int subTaskCount;

    private int numOfWorkers;

    private List<String> workersList;

    private String recentId;

    private String issueKey;

    /**
     * Jackson serializes this field under the fixed name creqLink.
     */
    @JsonProperty("creqLink")
    private Long cReqLink;

    private List<Long> versions;

    private Long serviceId;

    private String type;

    public CircularPackingChartVO(String title, String stateLink, String almState, int linkedIssueCount, int subTaskCount, int numOfWorkers, List<String> workersList, String recentId, String issueKey, Long cReqLink, List<Long> versions, Long serviceId, String type) {
        this.title = title;
        this.stateLink = stateLink;
        this.almState = almState;
        this.linkedIssueCount = linkedIssueCount;
        this.subTaskCount = subTaskCount;
        this.numOfWorkers = numOfWorkers;
        this.workersList = workersList;
        this.recentId = recentId;
        this.issueKey = issueKey;
        this.cReqLink = cReqLink;
        this.versions = versions;
        this.serviceId = serviceId;
        this.type = type;
    }

    public CircularPackingChartVO(){

    }

}
