/*
 * Declares the one call that starts the scheduled index backup run.
 */
package com.jaltanex.api.admin.schedule.service;

public interface BackupScheduleService {

    void indexBackup();
}
