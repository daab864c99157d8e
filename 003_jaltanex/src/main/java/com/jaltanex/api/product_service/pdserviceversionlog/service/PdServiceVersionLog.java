/*
 * Service contract whose members all come from TreeService; it declares none.
 */
package com.jaltanex.api.product_service.pdserviceversionlog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

public interface PdServiceVersionLog extends TreeService {
}
