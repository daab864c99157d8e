/*
 * Adds version id and title pairs to the service selector, together with a size, string dates, and
 * separate lists of email addresses and accounts.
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


    PdServiceAndIsReqDTO pdServiceAndIsReq;
    List<VersionIdNameDTO> versionIdNames;
    /**
     * Primitive int, so it is 0 after the no-arg constructor.
     */
    int size;
    String startDate;
    String endDate;
    List<String> emailAddress;
    List<String> accounts;
}
