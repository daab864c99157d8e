/*
 * Groups a PdServiceAndIsReqDTO with a list of VersionIdNameDTO id and title pairs and a size
 * value, all with Lombok accessors.
 */
package com.jaltanex.api.dashboard.model.dto;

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
    Long size;
}
