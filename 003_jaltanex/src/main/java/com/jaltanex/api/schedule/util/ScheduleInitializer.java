/*
 * Once Spring Boot publishes ApplicationReadyEvent, which comes after every CommandLineRunner
 * (such as the Feign task dispatcher) has run, this listener asks DynamicSchedulerConfig to
 * refresh its schedules, so scheduling starts only after startup work is done.
 */
package com.jaltanex.api.schedule.util;

import com.jaltanex.config.DynamicSchedulerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Application 시작 시 schedule 초기화
 */
@Component
public class ScheduleInitializer implements ApplicationListener<ApplicationReadyEvent> {
  private static final Logger log = LoggerFactory.getLogger(ScheduleInitializer.class);

  @Autowired
  private DynamicSchedulerConfig dynamicSchedulerConfig;

  /**
   * 어플리케이션 시작 이벤트 처리 (스케줄 갱신)
   * @param event ApplicationReadyEvent
   */
  @Override
  public void onApplicationEvent(final ApplicationReadyEvent event) {
    log.info("ApplicationReadyEvent triggered. Initializing schedules...");

    try {
      log.info("onApplicationEvent :: dynamicSchedulerConfig.refreshSchedules 실행");
      dynamicSchedulerConfig.refreshSchedules();
    } catch (final Exception e) {
      // Any failure from refreshSchedules, checked or not, is rethrown unchecked, so it leaves the
      // listener rather than being only logged.
      throw new RuntimeException(e);
    }
  }
}
