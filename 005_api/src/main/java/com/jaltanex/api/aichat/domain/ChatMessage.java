/*
 * Serializable chat message linked to its room by roomId, with Lombok-generated accessors,
 * constructors and a builder.
 */
package com.jaltanex.api.aichat.domain;

import java.io.Serializable;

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
public class ChatMessage implements Serializable {
    
    private String messageId;
    private String roomId;
    private String role;
    private String content;
    /**
     * Being primitive, it stays 0 when left unset.
     */
    private long createdAt;
    
}
