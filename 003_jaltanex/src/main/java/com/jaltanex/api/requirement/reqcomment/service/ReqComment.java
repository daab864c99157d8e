/*
 * Marker service contract for requirement comments, adding nothing beyond TreeService.
 */
package com.jaltanex.api.requirement.reqcomment.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

public interface ReqComment extends TreeService {
}
