/*
 * Declares the requirement-state service on top of the tree service contract, adding a Long-keyed
 * map of state entities, a list built from a search entity, a preset check and a cache load.
 */
package com.jaltanex.api.requirement.reqstate.service;

import com.jaltanex.api.requirement.reqstate.model.ReqStateEntity;
import com.jaltanex.egovframework.javaservice.treeframework.service.TreeService;

import java.util.List;
import java.util.Map;

/**
 * @유형 : Service
 * @설명 : Service of ReqState class
 */
public interface ReqState extends TreeService {
    Map<Long, ReqStateEntity> 완료상태조회() throws Exception;

    List<ReqStateEntity> 기본_상태_설정(final ReqStateEntity searchParamVO) throws Exception;

    void presetCheck(final ReqStateEntity reqStateEntity) throws Exception;

    void cacheArmsStateData() throws Exception;
}
