/*
 * Registers a Spring service bean named pdServiceLog whose behaviour comes entirely from
 * TreeServiceImpl; the class adds no methods of its own beyond a logger.
 */
package com.jaltanex.api.product_service.pdservicelog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 서비스로그 Service Implement
 *
 */
@Service("pdServiceLog")
public class PdServiceLogImpl extends TreeServiceImpl implements PdServiceLog {
    private static final Logger log = LoggerFactory.getLogger(PdServiceLogImpl.class);

}
