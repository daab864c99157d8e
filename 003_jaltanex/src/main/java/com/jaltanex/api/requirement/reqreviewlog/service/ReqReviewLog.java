package com.jaltanex.api.requirement.reqreviewlog.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

/**
 * 
 * <pre>
 * reqReviewLog Service Interface
 * </pre>
 *
 */
public interface ReqReviewLog extends TreeService {
}
