/*
 * A Spring bean named reqAdd that inherits every tree operation from TreeServiceImpl unchanged.
 */
package com.jaltanex.api.requirement.reqadd.service;

import com.jaltanex.egovframework.javaservice.treeframework.service.TreeServiceImpl;

import org.springframework.stereotype.Service;

@Service("reqAdd")
public class ReqAddImpl extends TreeServiceImpl implements ReqAdd {

}
