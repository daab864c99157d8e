/*
 * Exposes two configured strings, the detail connection address and the requirement delete type.
 * Both are re-read when the Spring Cloud refresh scope is refreshed. Neither placeholder has a
 * default, so both properties must be defined.
 */
package com.jaltanex.config;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Slf4j
@RefreshScope
@Component
public class ArmsDetailUrlConfig {

    @Value("${arms.detail.connect.url}")
    public String address;

    @Value("${requirement.delete.type}")
    public String deleteTYpe;

    public String getAddress() {
        return address;
    }

    public String getDeleteType(){return deleteTYpe;}
}
