/*
 * Contract for SMTP checking and mailing: validateSmtpConfig tests submitted settings, while the
 * send methods use the first stored sender configuration via createMailSender.
 */
package com.jaltanex.api.report.mail.service.mail;

import com.jaltanex.api.report.mail.modal.EmailSendResult;
import com.jaltanex.api.report.mail.modal.dto.sender.SenderDTO;
import com.jaltanex.api.report.mail.modal.entity.sender.SenderEntity;

import java.util.List;

import org.springframework.mail.javamail.JavaMailSenderImpl;

public interface MailService {

    EmailSendResult validateSmtpConfig(SenderDTO senderDTO) throws Exception;

    List<EmailSendResult> sendTestEmailsToAllUsers() throws Exception;

    EmailSendResult sendTestEmail(String userEmail) throws Exception;

    /**
     * The implementation sends only when the configured send time matches the current minute, and
     * only to activated receivers.
     */
    List<EmailSendResult> sendEmailsToAllUsers() throws Exception;

    SenderEntity getSenderConfig() throws Exception;

    JavaMailSenderImpl createMailSender(SenderEntity smtpConfig);

    String fetchHtmlData() throws Exception;

    String generateChartImage() throws Exception;
}
