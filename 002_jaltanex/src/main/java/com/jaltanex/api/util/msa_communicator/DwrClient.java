/*
 * Feign HTTP client with a single call that posts a text message, as a request parameter, to the
 * alarm endpoint at the configured backend URL.
 */
package com.jaltanex.api.util.msa_communicator;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "dwrClient", url = "${arms.backend.url}")
public interface DwrClient {

    @PostMapping("/arms/alarm/send-message")
    void sendMessage(@RequestParam("message") String message);

}
