/*
 * Registers the product service tree operations, all inherited from TreeServiceImpl, as bean
 * "pdService".
 */
package com.jaltanex.api.product_service.pdservice.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.springframework.stereotype.Service;

@Service("pdService")
public class PdServiceImpl extends TreeServiceImpl implements PdService {

}
