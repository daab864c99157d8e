package com.jaltanex.api.requirement.reqstate_category.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * @유형 : Service
 * @설명 : Service of ReqStateCategory class
 */
public interface ReqStateCategory extends TreeService {
    /**
     * May throw any checked Exception; callers must handle caching failures.
     */
    void cacheArmsStateCategoryData() throws Exception;
}
