/*
 * Binds the "clients.urls" properties into a map from service key to base URL. After binding it
 * logs either a warning that the map is empty or every key with its URL. The controller looks up
 * the lowercase keys it derives from file names, such as "abc" or "abc-core", in this map.
 */
package com.jaltanex.api.configserver.model;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties
        (prefix = "clients")
public class ArmsApplicationProperties {

    private static final Logger log = LoggerFactory.getLogger(ArmsApplicationProperties.class);
    // Starts as an empty map, so a lookup finds nothing instead of failing when the property is
    // absent.
    private Map<String, ConfigClientUrl> urls = new HashMap<>();

    @PostConstruct
    public void logLoadedProperties() {
        if (urls.isEmpty()) {
            log.warn("❗ ArmsApplicationProperties.urls is EMPTY");
        } else {
            log.info("✅ Loaded arms.urls properties:");
            urls.forEach((key, value) -> log.info(" - {} => {}", key, value.getUrl()));
        }
    }

    public Map<String, ConfigClientUrl> getUrls() {
        return urls;
    }

    // Replaces the whole map instead of merging into it.
    public void setUrls(final Map<String, ConfigClientUrl> urls) {
        this.urls = urls;
    }

    // Holds one service's base address; the controller adds "/actuator/refresh" to it.
    public static class ConfigClientUrl {
        private String url;

        public void setUrl(final String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
