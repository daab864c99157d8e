/*
 * Marks whether an index status snapshot was taken before or after a job.
 */
package com.jaltanex.api.admin.indexstatus.model.enums;

public enum JobStatus {
    BEFORE,
    AFTER
}
