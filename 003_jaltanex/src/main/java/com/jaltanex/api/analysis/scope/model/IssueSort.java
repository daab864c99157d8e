/*
 * Classifies an issue as a requirement issue, a subtask or a linked issue.
 */
package com.jaltanex.api.analysis.scope.model;

public enum IssueSort {
    REQISSUE,
    SUBTASK,
    LINKEDISSUE;
}
