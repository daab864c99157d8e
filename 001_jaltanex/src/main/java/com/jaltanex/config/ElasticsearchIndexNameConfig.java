/*
 * Reads three index names from arms-index-name properties and exposes each one as a String bean
 * named after its method, and refresh scope lets the values be reloaded.
 */
package com.jaltanex.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RefreshScope
public class ElasticsearchIndexNameConfig {

    @Value("${arms-index-name.jiraissue}")
    private String jiraissue;

    @Value("${arms-index-name.serverinfo}")
    private String serverinfo;

    @Value("${arms-index-name.fluentd}")
    private String fluentd;

    /**
     * All three beans have the type String, so an injection point has to choose one by name.
     */
    @Bean
    public String jiraissue(){
        return jiraissue;
    }

    @Bean
    public String serverinfo(){
        return serverinfo;
    }

    @Bean
    public String fluentd(){
        return fluentd;
    }
}
