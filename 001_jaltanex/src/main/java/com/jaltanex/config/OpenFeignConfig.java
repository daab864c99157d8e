/*
 * Turns on Feign client scanning for only these three msa_communicate packages, so client
 * interfaces elsewhere are not registered.
 */
package com.jaltanex.config;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableFeignClients({"com.jaltanex.api.issue.almapi.msa_communicate", "com.jaltanex.api.serverinfo.msa_communicate", "com.jaltanex.api.util.msa_communicate"})
public class OpenFeignConfig {
}
