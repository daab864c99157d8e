package com.jaltanex.api.util.model.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The product service, its versions and the requirement flag an analysis is asked for. The
 * back-end names the service and versions pdServiceLink and pdServiceVersionLinks; they are the
 * same values, read and accepted under both names.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PdServiceAndIsReqDTO {
    @JsonAlias("pdServiceLink")
    private Long pdServiceId;
    @JsonAlias("pdServiceVersionLinks")
    private List<Long> pdServiceVersions;
    private Boolean isReq;

    @JsonIgnore
    public Long getPdServiceLink() {
        return pdServiceId;
    }

    @JsonIgnore
    public List<Long> getPdServiceVersionLinks() {
        return pdServiceVersions;
    }
}
