package com.jaltanex.api.report.weekly.service;

import com.jaltanex.api.report.weekly.model.vo.StateMappingInfo;
import com.jaltanex.api.serverinfo.msa_communicate.MiddleProxyArmsStateCategory;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Reads the state mapping the middle proxy keeps in its cache, whole, for each report.
 */
@Service
@RequiredArgsConstructor
public class StateMappingCacheService {

    private final MiddleProxyArmsStateCategory middleProxyArmsStateCategory;

    public StateMappingInfo getStateMappingInfo() {
        return middleProxyArmsStateCategory.getStateMappingInfo().getResponse();
    }
}
