/*
 * Mirrors ReceiverDTO field for field as the transfer shape for receiver log entries. It also
 * inherits the tree base fields.
 */
package com.jaltanex.api.report.mail.modal.dto.receiver;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The string form includes the inherited tree fields.
 */
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class ReceiverLogDTO extends TreeBaseDTO {

    private String c_receiver_name;
    private String c_receiver_email;
    private String c_receiver_activate;
}
