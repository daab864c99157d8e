/*
 * Turns the one injected RedisKeyValueTemplate into typed repository beans. For each of the three
 * mapping entities, a CustomRedisTemplateImpl bound to that entity class is wrapped in a JDK
 * dynamic proxy that implements the repository interface and forwards every call to the impl by
 * reflection. The ReqAddDTO operations are exposed as the bare impl, with no proxy.
 */
package com.jaltanex.config;

import com.jaltanex.api.kafka.reqadd.model.ReqAddDTO;
import com.jaltanex.api.mapping.domain.AlmIssueStatus;
import com.jaltanex.api.mapping.domain.State;
import com.jaltanex.api.mapping.domain.StateCategory;
import com.jaltanex.api.mapping.repository.AlmIssueStatusRepository;
import com.jaltanex.api.mapping.repository.StateCategoryRepository;
import com.jaltanex.api.mapping.repository.StateRepository;
import com.jaltanex.api.util.redisrepo.CustomRedisTemplate;
import com.jaltanex.api.util.redisrepo.CustomRedisTemplateImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisKeyValueTemplate;

/**
 * The CustomRedisTemplate repositories: each interface is served by a CustomRedisTemplateImpl of
 * its entity type.
 */
@Configuration
public class RedisRepositoryConfig {

    @Bean
    public StateRepository stateRepository(RedisKeyValueTemplate redisKeyValueTemplate) {
        return repository(StateRepository.class, new CustomRedisTemplateImpl<>(redisKeyValueTemplate, State.class));
    }

    @Bean
    public StateCategoryRepository stateCategoryRepository(RedisKeyValueTemplate redisKeyValueTemplate) {
        return repository(StateCategoryRepository.class, new CustomRedisTemplateImpl<>(redisKeyValueTemplate, StateCategory.class));
    }

    @Bean
    public AlmIssueStatusRepository almIssueStatusRepository(RedisKeyValueTemplate redisKeyValueTemplate) {
        return repository(AlmIssueStatusRepository.class, new CustomRedisTemplateImpl<>(redisKeyValueTemplate, AlmIssueStatus.class));
    }

    /**
     * The CustomRedisTemplate operations of ReqAddRepo; ReqAddService asks for it by this name.
     */
    @Bean
    public CustomRedisTemplate<ReqAddDTO, String> customRedisTemplateImpl(RedisKeyValueTemplate redisKeyValueTemplate) {
        return new CustomRedisTemplateImpl<>(redisKeyValueTemplate, ReqAddDTO.class);
    }

    /**
     * Each call invokes the interface's Method on target, so only methods the impl's class also
     * has work; a method declared only on the repository interface fails with
     * IllegalArgumentException, because target is not an instance of that interface.
     */
    private static <R extends CustomRedisTemplate<?, ?>> R repository(Class<R> type, CustomRedisTemplate<?, ?> target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            try {
                // args is null for a no-argument method, which Method.invoke takes as an empty
                // argument list.
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the impl's own exception instead of the reflective wrapper; a checked
                // exception that the interface method does not declare reaches the caller as
                // UndeclaredThrowableException.
                throw e.getCause();
            }
        }));
    }
}
