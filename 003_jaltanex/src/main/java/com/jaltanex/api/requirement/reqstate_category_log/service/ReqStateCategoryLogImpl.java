/*
 * Spring bean named "reqStateCategoryLog" that inherits every operation from the tree service base
 * class and declares none of its own.
 */
package com.jaltanex.api.requirement.reqstate_category_log.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reqStateCategoryLog")
public class ReqStateCategoryLogImpl extends TreeServiceImpl implements ReqStateCategoryLog{
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(ReqStateCategoryLogImpl.class);
	
	/**
	 * getClass() keys this logger to the runtime class, so a subclass logs under its own name.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
}
