package com.jaltanex.api.report.mail.service.sender;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * The SMTP sender settings as tree nodes, read by the mail service; every operation comes from
 * TreeService.
 */
public interface SenderService extends TreeService {

}
