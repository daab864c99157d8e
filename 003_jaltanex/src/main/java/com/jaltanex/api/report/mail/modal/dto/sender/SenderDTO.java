/*
 * Carries SMTP connection settings, the sender account, the mail subject and a daily send time.
 * Lombok supplies the accessors and builder, on top of the tree base fields.
 */
package com.jaltanex.api.report.mail.modal.dto.sender;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.springframework.format.annotation.DateTimeFormat;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class SenderDTO extends TreeBaseDTO {

    private String c_smtp_server;
    private Integer c_smtp_port;
    private String c_sender_email;
    private String c_sender_password;
    private String c_email_subject;

    /**
     * Binds request text in hour:minute form, so "09:30" becomes LocalTime 09:30.
     */
    @DateTimeFormat(pattern = "HH:mm")
    private LocalTime c_send_time;
}
