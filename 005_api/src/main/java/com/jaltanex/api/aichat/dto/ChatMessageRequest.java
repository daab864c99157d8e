/*
 * Request body holding a message's role and content, with Lombok-generated accessors, constructors
 * and a builder.
 */
package com.jaltanex.api.aichat.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ChatMessageRequest {
    
    private String role;
    private String content;
}
