/*
 * Turns on scanning for Feign clients in the listed packages and supplies beans those clients
 * share: timeout options and a set of message converters that holds only a Jackson JSON converter.
 */
package com.jaltanex.config;

import feign.Request;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Configuration
@EnableFeignClients(basePackages = {"com.jaltanex.api.util.msa_communicator",
        "com.jaltanex.api.issue.almapi.msa_communicate", "com.jaltanex.api.serverinfo.msa_communicate",
        "com.jaltanex.api.util.msa_communicate", "com.jaltanex.api.util.external_communicate",
        "com.jaltanex.api.util.communicate.external"})
public class OpenFeignConfig {

    /**
     * connectTimeout  : 커넥션 연결 대기 30초
     * readTimeout     : 응답 수신 대기 60분
     * */
    @Bean
    public Request.Options requestOptions() {
        // The final true makes Feign follow redirects. With a 60-minute read timeout, a call can
        // hold its thread for up to an hour waiting for a reply.
        return new Request.Options(
                30, TimeUnit.SECONDS,
                60, TimeUnit.MINUTES,
                true
        );
    }

    /**
     * HttpMessageConverters Bean 명시적 등록
     * */
    @Bean
    public HttpMessageConverters httpMessageConverters() {
        // Only this Jackson converter is registered in the set handed to Spring.
        return new HttpMessageConverters(new MappingJackson2HttpMessageConverter());
    }

}
