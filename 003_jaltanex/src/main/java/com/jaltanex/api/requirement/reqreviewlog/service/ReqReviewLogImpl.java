/*
 * Registers a Spring service bean named reqReviewLog whose behavior comes entirely from
 * TreeServiceImpl; the class adds only a per-instance logger.
 */
package com.jaltanex.api.requirement.reqreviewlog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reqReviewLog")
public class ReqReviewLogImpl extends TreeServiceImpl implements ReqReviewLog {

    private final Logger logger = LoggerFactory.getLogger(getClass());

}
