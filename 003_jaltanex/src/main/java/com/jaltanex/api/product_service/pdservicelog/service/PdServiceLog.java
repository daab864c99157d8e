package com.jaltanex.api.product_service.pdservicelog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * 서비스로그 Service Interface
 *
 */
public interface PdServiceLog extends TreeService {

}
