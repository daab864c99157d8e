package com.jaltanex.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Runs the @Async methods on Boot's task executor, so the backup and restore start routes answer
 * with their job id at once while the job goes on in the background.
 */
@Configuration
@EnableAsync
public class AsyncConfig {
}
