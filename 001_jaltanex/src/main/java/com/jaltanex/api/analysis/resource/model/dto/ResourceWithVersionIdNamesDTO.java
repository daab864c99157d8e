/*
 * Holds a PdServiceAndIsReqDTO with a list of VersionIdNameDTO id-title pairs, a size, date range
 * strings, and email and account lists; Lombok generates accessors and constructors.
 */
package com.jaltanex.api.analysis.resource.model.dto;

import com.jaltanex.api.util.model.dto.PdServiceAndIsReqDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ResourceWithVersionIdNamesDTO {

    /******************
     *  필드
     ******************/
    PdServiceAndIsReqDTO pdServiceAndIsReq;
    List<VersionIdNameDTO> versionIdNames;
    int size;
    String startDate;
    String endDate;
    List<String> emailAddress;
    List<String> accounts;
}
