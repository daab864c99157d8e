/*
 * Serves sender-log records under the /arms/report/mail-sender-log path by reusing the generic
 * tree controller. It pairs the sender log service and DTO with SenderEntity as the entity type.
 */
package com.jaltanex.api.report.mail.controller.sender;

import com.jaltanex.api.report.mail.modal.dto.sender.SenderLogDTO;
import com.jaltanex.api.report.mail.modal.entity.sender.SenderEntity;
import com.jaltanex.api.report.mail.service.sender.SenderLog;
import com.jaltanex.egovframework.javaservice.treeframework.controller.TreeAbstractController;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/arms/report/mail-sender-log")
public class SenderLogController extends TreeAbstractController<SenderLog, SenderLogDTO, SenderEntity> {
    private static final Logger log = LoggerFactory.getLogger(SenderLogController.class);

    /**
     * The qualifier picks the bean registered as "senderLog", so a second SenderLog bean would not
     * make injection ambiguous.
     */
    @Autowired
    @Qualifier("senderLog")
    private SenderLog senderLog;

    /**
     * Runs after field injection, so senderLog is already set when it is passed on. The inherited
     * handlers depend on this service and entity class being set first.
     */
    @PostConstruct
    public void initialize() {
        setTreeService(senderLog);
        setTreeEntity(SenderEntity.class);
    }
}
