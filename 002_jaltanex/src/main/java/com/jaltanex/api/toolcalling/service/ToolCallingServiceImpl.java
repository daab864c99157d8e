/*
 * Answers a user message through a ChatClient that offers ToolsService to the model as tools, with
 * SimpleLogAdvisor attached to the prompt. A new client is built on each call, and the blocking
 * model call only runs once the returned Mono is subscribed.
 */
package com.jaltanex.api.toolcalling.service;

import com.jaltanex.api.util.advisors.SimpleLogAdvisor;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.chat.client.ChatClient;
import org.springframework.ai.chat.model.ChatModel;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Slf4j
@Service
@RequiredArgsConstructor
public class ToolCallingServiceImpl implements ToolCallingService {

  private final ChatModel chatModel;
  private final SimpleLogAdvisor simpleLogAdvisor;
  private final ToolsService toolsService;

  @Override
  public Mono<String> toolCalling(String message) {
    // Registering toolsService as default tools lets the model invoke its tool methods while
    // producing the answer.
    ChatClient chatClient = ChatClient.builder(chatModel)
        .defaultTools(toolsService)
        .build();

    // The blocking chat call runs on the bounded elastic scheduler
    return Mono.fromCallable(() -> chatClient.prompt()
        .advisors(simpleLogAdvisor)
        .user(message)
        .call()
        .content())
        .subscribeOn(Schedulers.boundedElastic());
  }
}
