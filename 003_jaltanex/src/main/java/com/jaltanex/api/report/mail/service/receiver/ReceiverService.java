package com.jaltanex.api.report.mail.service.receiver;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * The receivers of the report mails as tree nodes; every operation comes from TreeService.
 */
public interface ReceiverService extends TreeService {

}
