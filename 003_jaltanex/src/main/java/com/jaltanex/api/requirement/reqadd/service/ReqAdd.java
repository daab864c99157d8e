package com.jaltanex.api.requirement.reqadd.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * The requirements as tree nodes; every operation comes from TreeService. A product's own table
 * (T_ARMS_REQADD_<id>) is chosen through SessionUtil.
 */
public interface ReqAdd extends TreeService {

}
