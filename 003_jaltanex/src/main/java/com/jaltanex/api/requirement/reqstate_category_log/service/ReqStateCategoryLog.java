/*
 * Service type that adds nothing to the tree service contract it extends.
 */
package com.jaltanex.api.requirement.reqstate_category_log.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

public interface ReqStateCategoryLog extends TreeService {

}
