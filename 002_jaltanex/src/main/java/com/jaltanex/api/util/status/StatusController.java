/*
 * Handles GET /status, answering with a one-entry map that reports the current TTS flag held by
 * ExternalServiceStatus.
 */
package com.jaltanex.api.util.status;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status")
public class StatusController {

    @GetMapping
    public Map<String, Boolean> getServiceStatus() {
        // The autoboxed boolean is never null, so Map.of does not reject it.
        return Map.of(
                "ttsAvailable", ExternalServiceStatus.isTtsAvailable()
        );
    }

}
