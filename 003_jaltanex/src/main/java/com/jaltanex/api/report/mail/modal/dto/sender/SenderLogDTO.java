/*
 * Has the same fields as SenderDTO and serves as the transfer shape for sender log entries. It
 * also adds a Lombok string form.
 */
package com.jaltanex.api.report.mail.modal.dto.sender;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * The string form covers the inherited tree fields and every field below.
 */
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class SenderLogDTO extends TreeBaseDTO {

    private String c_smtp_server;
    private Integer c_smtp_port;
    private String c_sender_email;
    private String c_sender_password;
    private String c_email_subject;
    /**
     * Parses text such as "18:05" into 18:05. Input with seconds, or that is not in this form,
     * fails to bind.
     */
    @DateTimeFormat(pattern = "HH:mm")
    private LocalTime c_send_time;
}
