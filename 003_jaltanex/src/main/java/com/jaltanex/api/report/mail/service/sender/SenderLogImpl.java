package com.jaltanex.api.report.mail.service.sender;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.springframework.stereotype.Service;

/**
 * Registered as bean "senderLog", the name SenderLogController asks for.
 */
@Service("senderLog")
public class SenderLogImpl extends TreeServiceImpl implements SenderLog {

}
