/*
 * Contract for sending one user message to a tool-enabled chat model.
 */
package com.jaltanex.api.toolcalling.service;

import reactor.core.publisher.Mono;

public interface ToolCallingService {

  Mono<String> toolCalling(String message);

}
