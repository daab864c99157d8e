/*
 * Maps the Swagger UI directory path, with its trailing slash, to a server-side forward to
 * index.html, so the browser's address stays unchanged.
 */
package com.jaltanex.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class  SwaggerUIConfiguration implements WebMvcConfigurer {
    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        registry.addViewController("/engine-fire-api/swagger-ui/")
                .setViewName("forward:/engine-fire-api/swagger-ui/index.html");
    }
}
