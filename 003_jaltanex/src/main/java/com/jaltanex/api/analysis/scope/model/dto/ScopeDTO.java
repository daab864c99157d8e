/*
 * Carries the parameters of a scope-analysis request as a mutable bean: a single id as text, a
 * list of numeric ids, a result limit, a date range kept as raw strings, and a nested
 * PdServiceAndIsReqDTO. It can be filled through the no-argument constructor plus setters, or all
 * at once through the six-argument constructor. Nothing here validates, parses or defaults any
 * value, so every field may be null.
 */
package com.jaltanex.api.analysis.scope.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

public class ScopeDTO {

    private String reqId;

    /**
     * Stored as the reference passed in; the list is not copied and not checked for duplicates.
     */
    private List<Long> reqIdList;

    /**
     * Boxed, so an absent limit stays null instead of becoming zero.
     */
    private Integer topN;

    private String startDate;

    private String endDate;

    private PdServiceAndIsReqDTO pdServiceAndIsReq;

    public String getReqId() {
        return reqId;
    }

    public List<Long> getReqIdList() {
        return reqIdList;
    }

    public Integer getTopN() {
        return topN;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public PdServiceAndIsReqDTO getPdServiceAndIsReq() {
        return pdServiceAndIsReq;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setReqIdList(List<Long> reqIdList) {
        this.reqIdList = reqIdList;
    }

    public void setTopN(Integer topN) {
        this.topN = topN;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPdServiceAndIsReq(PdServiceAndIsReqDTO pdServiceAndIsReq) {
        this.pdServiceAndIsReq = pdServiceAndIsReq;
    }

    public ScopeDTO(String reqId, List<Long> reqIdList, Integer topN, String startDate, String endDate, PdServiceAndIsReqDTO pdServiceAndIsReq) {
        this.reqId = reqId;
        this.reqIdList = reqIdList;
        this.topN = topN;
        this.startDate = startDate;
        this.endDate = endDate;
        this.pdServiceAndIsReq = pdServiceAndIsReq;
    }

    public ScopeDTO(){

    }
}
