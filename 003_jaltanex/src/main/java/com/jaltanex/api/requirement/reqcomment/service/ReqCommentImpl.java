/*
 * Spring bean registered under the name "reqComment" that takes all its behavior from
 * TreeServiceImpl and only declares a class-scoped logger.
 */
package com.jaltanex.api.requirement.reqcomment.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reqComment")
public class ReqCommentImpl extends TreeServiceImpl implements ReqComment {		
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

}
