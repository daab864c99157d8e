/*
 * Serves GET /tool-calling/stream by passing the message parameter to ToolCallingService and
 * returning its Mono; when message is omitted, a built-in default question is used.
 */
package com.jaltanex.api.toolcalling.controller;

import com.jaltanex.api.toolcalling.service.ToolCallingService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@Slf4j
@RestController
@RequestMapping("/tool-calling")
@RequiredArgsConstructor
public class ToolCallingController {

  private final ToolCallingService toolCallingService;

  /**
   * The reply arrives as one String once the model finishes, not as a token stream.
   */
  @GetMapping(value = "/stream")
  public Mono<String> toolCalling(@RequestParam(value = "message", defaultValue = "프로젝트란?") String message) {
    return toolCallingService.toolCalling(message);
  }
}
