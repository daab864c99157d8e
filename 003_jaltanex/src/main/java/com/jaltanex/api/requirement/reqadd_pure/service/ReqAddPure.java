/*
 * Extends the tree service contract with two entity operations: moving a node by a type string
 * with the HTTP request at hand, and an int-returning database update also keyed by type.
 */
package com.jaltanex.api.requirement.reqadd_pure.service;

import com.jaltanex.api.requirement.reqadd_pure.model.ReqAddPureEntity;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

import jakarta.servlet.http.HttpServletRequest;

/**
 * 순수 요구사항 트리를 위한 Service 클래스
 *
 */
public interface ReqAddPure extends TreeService {

    ReqAddPureEntity moveReqNode(ReqAddPureEntity req, String type, HttpServletRequest request) throws Exception;

    int updateDrawDB(ReqAddPureEntity paramEntity, String type) throws Exception;
}
