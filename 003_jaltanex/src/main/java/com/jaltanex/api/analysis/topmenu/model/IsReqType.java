/*
 * Chooses requirements, other issues or both; isReq turns that into true, false, or null for ALL.
 */
package com.jaltanex.api.analysis.topmenu.model;

public enum IsReqType {
    ALL,
    REQUIREMENT, // isReq: true
    ISSUE; // isReq: false;

    public Boolean isReq() {
        if(this == REQUIREMENT) {
            return true;
        }

        if(this == ISSUE) {
            return false;
        }

        return null;
    }
}
