/*
 * Category states used to group and count requirement entries.
 */
package com.jaltanex.api.analysis.topmenu.model;

public enum CategoryStatus {
    OPEN, IN_PROGRESS, RESOLVED, CLOSED, ETC, NULL, FOLDER
}
