package com.jaltanex.config;

import com.jaltanex.api.schedule.model.vo.ScheduleInfoVO;
import com.jaltanex.api.schedule.model.vo.ScheduleMapVO;
import com.jaltanex.api.schedule.service.ScheduleService;
import com.jaltanex.api.schedule.util.ScheduleMapProvider;
import com.jaltanex.api.schedule.util.ScheduleTaskDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.scope.refresh.RefreshScopeRefreshedEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * 동적 스케쥴 동작 구현체입니다.
 * 스케쥴 정보를 반영하여 스케쥴을 동적으로 등록하고,
 * 백엔드 데이터를 기반으로 스케쥴 변경을 반영합니다.
 */
@Configuration
@EnableScheduling
public class DynamicSchedulerConfig implements SchedulingConfigurer {

    private static final Logger log = LoggerFactory.getLogger(DynamicSchedulerConfig.class);

    // 백엔드에서 스케쥴 정보를 조회하기 위한 서비스
    @Autowired
    private ScheduleService scheduleService;

    // 실제 비즈니스 로직을 실행하기 위한 디스패처
    @Autowired
    private ScheduleTaskDispatcher dispatcher;

    // Spring TaskRegistrar 인스턴스
    private ScheduledTaskRegistrar taskRegistrar;

    // 현재 활성화된 스케쥴 작업들을 관리하기 위한 리스트
    private final List<ScheduledTask> scheduledTasks = new CopyOnWriteArrayList<>();

    // 캐싱된 스케쥴 정보를 제공하는 클래스
    private final ScheduleMapProvider scheduleMapProvider;

    /**
     * 동적 스케쥴링 설정 클래스의 생성자입니다.
     *
     * @param scheduleMapProvider 스케쥴 맵 정보를 제공하는 Provider
     */
    public DynamicSchedulerConfig(ScheduleMapProvider scheduleMapProvider) {
        log.info("DynamicSchedulerConfig initialized.");
        this.scheduleMapProvider = scheduleMapProvider;
    }

    /**
     * 스케줄러 실행을 위한 TaskScheduler Bean을 생성합니다.
     * 동시 실행이 가능한 스레드 풀을 사용합니다.
     *
     * @return 스레드 풀 기반의 TaskScheduler
     */
    @Bean(name = "dynamicTaskScheduler")
    public TaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // Up to ten schedules can run at once; a trigger that fires while all ten threads are busy
        // waits for a free one.
        scheduler.setPoolSize(10);
        scheduler.setThreadNamePrefix("Dynamic-scheduler-");
        // initialize creates the underlying executor, so the scheduler works as soon as this
        // method returns.
        scheduler.initialize();
        return scheduler;
    }

    /**
     * Spring이 스케줄 작업을 등록해야 할 때 호출하는 콜백 메서드입니다.
     *
     * @param taskRegistrar Spring TaskRegistrar 인스턴스
     */
    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        log.info("DynamicSchedulerConfig :: configureTasks");
        // Kept for later re-registration. scheduleTasks dereferences it, so a refresh must not run
        // before this callback.
        this.taskRegistrar = taskRegistrar;
        // In a proxied @Configuration class this call returns the dynamicTaskScheduler singleton
        // rather than building a second pool.
        taskRegistrar.setTaskScheduler(taskScheduler());
    }

    /**
     * 캐싱된 스케쥴 정보를 기반으로 실제 스케쥴링 작업을 동적으로 갱신 및 등록합니다.
     * 기존 작업을 모두 취소한 후, 활성화된(enabled=true) 스케쥴에 대해서만 새롭게 등록합니다.
     */
    private void scheduleTasks() {
        // 기존에 등록된 모든 스케쥴 작업을 취소하고 리스트를 초기화합니다.
        for (ScheduledTask task : scheduledTasks) {
            // Old triggers are cancelled first so a refresh never leaves the previous cron tasks
            // running beside the new ones.
            task.cancel();
        }
        scheduledTasks.clear();

        // 제공자로부터 최신 스케쥴 맵 정보를 조회합니다.
        final ScheduleMapVO scheduleMapVO = scheduleMapProvider.getScheduleMapVO();
        // Cancellation has already happened, so a null or empty map leaves no schedule running
        // until the next refresh.
        if (scheduleMapVO == null) {
            log.warn("[DynamicSchedulerConfig :: scheduleTasks] :: scheduleMapVO is null.");
            return;
        }

        final Map<String, List<ScheduleInfoVO>> scheduleInfoMap = scheduleMapVO.getScheduleInfoMap();
        if (scheduleInfoMap == null || scheduleInfoMap.isEmpty()) {
            log.warn("[DynamicSchedulerConfig :: scheduleTasks] :: No schedule info found in scheduleInfoMap.");
            return;
        }

        // 설정 파일별로 등록된 스케쥴 정보를 순회합니다.
        scheduleInfoMap.forEach((fileName, scheduleList) -> {
            // Each list must be non-null; a null list for a file throws here and aborts the
            // remaining registrations.
            for (final ScheduleInfoVO scheduleInfo : scheduleList) {
                // 활성화된 스케쥴만 등록합니다.
                if (!Boolean.TRUE.equals(scheduleInfo.getEnabled())) {
                    continue;
                }

                // 스케쥴 실행에 필요한 정보(이름, 메소드명, Cron 표현식 등)를 추출합니다.
                final String name = scheduleInfo.getName();
                final String methodName = scheduleInfo.getName();
                final String cron = scheduleInfo.getCron();
                final String notes = scheduleInfo.getNotes();

                // 디스패처를 통해 실제 수행될 비즈니스 로직(Runnable)을 가져옵니다.
                Runnable businessLogic = null;
                if (dispatcher.contains(name)) {
                    log.info("businessLogic is fetched by scheduleName [{}]", name);
                    businessLogic = dispatcher.getTask(name);
                } else if (dispatcher.contains(methodName)) {
                    log.info("businessLogic is fetched by methodName [{}]", methodName);
                    businessLogic = dispatcher.getTask(methodName);
                }

                // 스케쥴 실행 시 로깅과 예외 처리를 포함하는 래퍼(Wrapper) Runnable을 생성합니다.
                final Runnable executionTask;
                // The wrapper catches Exception so a failing job is logged with its name and its
                // elapsed time is still recorded.
                if (businessLogic != null) {
                    final Runnable fetchedLogic = businessLogic;
                    executionTask = () -> {
                        log.info("Executing [{}] from [{}] - {}", name, fileName, notes);
                        final long start = System.nanoTime();
                        try {
                            fetchedLogic.run();
                        } catch (final Exception e) {
                            log.error("Error during execution of [{}]: {}", name, e.getMessage(), e);
                        } finally {
                            final long end = System.nanoTime();
                            // 실행 시간을 기록합니다.
                            final long elapsedMs = TimeUnit.NANOSECONDS.toMillis(end - start);
                            log.info("Finished [{}] from [{}] in {} ms", name, fileName, elapsedMs);
                        }
                    };
                } else {
                    // 매핑된 비즈니스 로직이 없는 경우 로그만 출력하는 태스크를 생성합니다.
                    executionTask = () -> log.info("Executing [{}] from [{}] - {} (No business logic mapped)", name, fileName, notes);
                }

                // CronTask를 생성하여 스케쥴러에 등록하고, 관리를 위해 리스트에 추가합니다.
                final CronTask cronTask = new CronTask(executionTask, cron);
                // An invalid cron expression throws from the CronTask constructor above and stops
                // the loop; tasks added before it stay registered.
                final ScheduledTask scheduledTask = taskRegistrar.scheduleCronTask(cronTask);
                scheduledTasks.add(scheduledTask);
                log.info("Registered [{}] from [{}] with cron [{}]", name, fileName, cron);
            }
        });
    }

    /**
     * Spring Cloud Refresh 이벤트를 수신하여 스케쥴을 갱신합니다.
     *
     * @throws Exception 갱신 중 발생하는 예외
     */
    @EventListener(RefreshScopeRefreshedEvent.class)
    public void onRefresh() throws Exception {
        log.info("[DynamicSchedulerConfig :: onRefresh] :: Refreshing dynamic schedules...");
        // The provider is updated before scheduleTasks because scheduleTasks reads the map from
        // the provider, not from this result. If the fetch throws, the cache and the running tasks
        // stay as they were.
        final ScheduleMapVO refreshedMap = scheduleService.getScheduleList();
        scheduleMapProvider.setScheduleMapVO(refreshedMap);
        scheduleTasks();
        log.info("[DynamicSchedulerConfig :: onRefresh] :: Schedules refreshed successfully.");
    }

    /**
     * 백엔드에서 최신 스케쥴 정보를 조회하여 스케쥴을 수동으로 갱신합니다.
     *
     * @throws Exception 갱신 중 발생하는 예외
     */
    public void refreshSchedules() throws Exception {
        log.info("[DynamicSchedulerConfig :: refreshSchedules] :: Manually triggering schedule refresh...");
        final ScheduleMapVO refreshedMap = scheduleService.getScheduleList();
        // Same order as onRefresh: cache first, then re-registration.
        scheduleMapProvider.setScheduleMapVO(refreshedMap);
        scheduleTasks();
        log.info("[DynamicSchedulerConfig :: refreshSchedules] :: Manual refresh complete.");
    }
}
