/*
 * A Spring bean named senderService; every tree operation is inherited from TreeServiceImpl, none
 * added here.
 */
package com.jaltanex.api.report.mail.service.sender;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.springframework.stereotype.Service;

@Service("senderService")
public class SenderServiceImpl extends TreeServiceImpl implements SenderService {

}
