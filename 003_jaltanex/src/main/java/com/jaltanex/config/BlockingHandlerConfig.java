package com.jaltanex.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.web.reactive.config.BlockingExecutionConfigurer;
import org.springframework.web.reactive.config.WebFluxConfigurer;

/**
 * Handlers that answer a plain value (not a Mono or Flux) block: they search, read the database and call other
 * services, this program's own routes among them. They run on threads of their own, off the server's event loop,
 * so a call to this program's own route is served while its caller waits.
 */
@Configuration
public class BlockingHandlerConfig implements WebFluxConfigurer {

    @Override
    public void configureBlockingExecution(BlockingExecutionConfigurer configurer) {
        configurer.setExecutor(new SimpleAsyncTaskExecutor("blocking-handler-"));
    }
}
