package com.jaltanex.config;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

/**
 * 지정된 패키지의 Feign Client를 스캔하기 위한 OpenFeignConfig
 */
@Configuration
@EnableFeignClients("com.jaltanex.api.util.external_communicate")
public class OpenFeignConfig {

}
