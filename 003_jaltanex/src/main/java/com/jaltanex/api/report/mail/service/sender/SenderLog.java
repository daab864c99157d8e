package com.jaltanex.api.report.mail.service.sender;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * The mail sender settings as tree nodes; every operation comes from TreeService.
 */
public interface SenderLog extends TreeService {

}
