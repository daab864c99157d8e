/*
 * Registers a Spring service bean named pdServiceVersionLog that implements PdServiceVersionLog
 * purely through TreeServiceImpl; it adds no methods of its own, only a class logger.
 */
package com.jaltanex.api.product_service.pdserviceversionlog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("pdServiceVersionLog")
public class PdServiceVersionLogImpl extends TreeServiceImpl implements PdServiceVersionLog{
    private static final Logger log = LoggerFactory.getLogger(PdServiceVersionLogImpl.class);



}
