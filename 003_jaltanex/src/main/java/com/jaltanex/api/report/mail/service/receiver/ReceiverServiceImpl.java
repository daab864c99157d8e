/*
 * A Spring bean named receiverService whose tree operations all come from TreeServiceImpl, adding
 * none.
 */
package com.jaltanex.api.report.mail.service.receiver;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.springframework.stereotype.Service;

@Service("receiverService")
public class ReceiverServiceImpl extends TreeServiceImpl implements ReceiverService {

}
