/*
 * Holds the outcome of sending mail to one recipient: the address, whether it succeeded, and any
 * error text.
 */
package com.jaltanex.api.report.mail.modal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class EmailSendResult {
    private String recipientEmail;
    private boolean success;
    private String errorMessage;

    /**
     * Concatenation prints a missing error message as "null".
     */
    @Override
    public String toString() {
        return "EmailSendResult(recipientEmail=" + getRecipientEmail() + ", success=" + isSuccess() + ", errorMessage=" + getErrorMessage() + ")";
    }
}
