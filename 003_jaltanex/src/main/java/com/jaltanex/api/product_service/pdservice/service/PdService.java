package com.jaltanex.api.product_service.pdservice.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * The product services as tree nodes; every operation comes from TreeService.
 */
public interface PdService extends TreeService {

}
