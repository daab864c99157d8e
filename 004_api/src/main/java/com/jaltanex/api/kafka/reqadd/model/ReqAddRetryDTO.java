/*
 * Plain mutable holder for an id, a change-request table name and a type string, filled either
 * through setters after the no-argument constructor or all at once through the three-argument one.
 */
package com.jaltanex.api.kafka.reqadd.model;

public class ReqAddRetryDTO {
    private String id;
    private String changeReqTableName;
    private String type;

    public String getId() {
        return id;
    }

    public String getChangeReqTableName() {
        return changeReqTableName;
    }

    public String getType() {
        return type;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setChangeReqTableName(final String changeReqTableName) {
        this.changeReqTableName = changeReqTableName;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public ReqAddRetryDTO() {
    }

    /**
     * Arguments are assigned in the order id, table name, type; all three are Strings, so passing
     * them in the wrong order still compiles.
     */
    public ReqAddRetryDTO(final String id, final String changeReqTableName, final String type) {
        this.id = id;
        this.changeReqTableName = changeReqTableName;
        this.type = type;
    }
}
