package com.jaltanex.api.schedule.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Dynamic Schedule Task Dispatcher
 * feign client 분석 - 메서드 분석 - 메서드정보 saved taskMap
 */
@Component
public class ScheduleTaskDispatcher implements CommandLineRunner, ApplicationContextAware {

  private static final Logger log = LoggerFactory.getLogger(ScheduleTaskDispatcher.class);
  private ApplicationContext applicationContext;

  /**
   * Keyed by method name only. If two Feign clients declare no-arg methods with the same name, the
   * bean iterated later overwrites the earlier task. Filled once in run and only read afterwards.
   */
  private final Map<String, Runnable> feignClientTaskMap = new HashMap<>();

  /**
   * ApplicationContext 설정
   *
   * @param applicationContext 애플리케이션 컨텍스트
   */
  @Override
  public void setApplicationContext(final ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  /**
   * 주어진 메서드 이름에 해당하는 Runnable 작업 반환 (dynamicScheduleConfig 사용)
   *
   * @param name 메서드 이름
   */
  public Runnable getTask(final String name) {
    // An unknown name throws IllegalArgumentException rather than returning null, so callers that
    // may pass unregistered names should check contains first.
    Runnable task = feignClientTaskMap.get(name);
    if (task == null) {
      log.warn("ScheduleTaskDispatcher :: No task found for this (schedule or method) name : {}", name);
      throw new IllegalArgumentException("ScheduleTaskDispatcher :: No task found for name: " + name);
    }
    return task;
  }

  /**
   * 주어진 메서드 이름에 해당하는 Runnable 작업이 맵에 포함되어 있는지 (dynamicScheduleConfig 사용)
   *
   * @param name 메서드 이름
   */
  public boolean contains(final String name) {
    return feignClientTaskMap.containsKey(name);
  }

  /**
   * 애플리케이션 시작 시 실행되며, FeignClient 인터페이스의 메서드를 분석 <br>
   * &nbsp; --> tasks 새로 생성하여 java map으로 string 메서드명 key 로 로컬캐시
   *
   * @param args 실행 인수
   * @throws Exception 예외 발생 시
   */
  @Override
  public void run(final String... args) throws Exception {
    // Spring context 에서 @FeignClient 가 지정된 빈 조회 (빈 이름 - 빈)
    Map<String, Object> feignClientBeans = applicationContext.getBeansWithAnnotation(FeignClient.class);

    for (Map.Entry<String, Object> entry : feignClientBeans.entrySet()) {
      final Object feignClientProxy = entry.getValue();
      // Feign Client proxy 의 @FeignClient 에노테이션 지정된 인터페이스 분석
      final Class<?>[] interfaces = feignClientProxy.getClass().getInterfaces();
      // The proxy class implements the Feign interface, and the first implemented interface
      // carrying @FeignClient is the one analysed.
      final Class<?> feignClientInterface = Arrays.stream(interfaces)
        .filter(iface -> iface.isAnnotationPresent(FeignClient.class))
        .findFirst()
        .orElse(null);

      // A bean without such an interface registers no tasks and does not stop the other beans from
      // being processed.
      if (feignClientInterface == null) {
        log.error("Could not find FeignClient interface for bean : {}", entry.getKey());
        continue;
      }

      // FeignClient 의 인터페이스 메서드를 반복 (파라미터가 있는 함수는 Dynamic Scheduler로 할 수 없기 때문 현재는 스킵)
      for (Method method : feignClientInterface.getDeclaredMethods()) {
        // A task is built from the method alone and has no arguments to supply, so only public
        // zero-parameter methods are registered. getDeclaredMethods skips methods inherited from
        // super-interfaces.
        if (Modifier.isPublic(method.getModifiers()) && method.getParameters().length == 0) {

          // final 사용을 위한 새로운 변수
          final String key = method.getName();

          // Scheduler 에 대한 task 정보 - 람다식으로 구현
          Runnable task = () -> {
            try {
              log.info("  Executing Feign Client Method: {} (no parameters)", key); // 실제 실행 메서드 로깅
              // The call goes through the Feign proxy, so each run issues the client's request.
              final Object result = method.invoke(feignClientProxy);

              // 반환 타입이 void인 메서드 로깅 분기
              if (method.getReturnType() == void.class) {
                log.info("  Method {} executed (void return type).", key);
              } else {
                log.info("  Method {} executed. Result: {}", key, result);
              }

            } catch (final Exception e) {
              log.error(" Error executing Feign Client Method {} : {}", key, e.getMessage());
              if (e.getCause() != null) {
                log.error("  Caused by: {} : {}", e.getCause().getClass().getSimpleName(), e.getCause().getMessage());
              }
            }
          };

          // Map에 메서드 이름과 람다식 put
          feignClientTaskMap.put(key, task);
          log.info("  Added task:  {}", key);
        } else {
          log.info("  Skipping method (has parameters or not public):  {}", method.getName());
        }
      }
    }

  }
}
