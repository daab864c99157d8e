/*
 * Contract for looking up a product service and the names of its versions for a report request.
 */
package com.jaltanex.api.report.rolling3m.service;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.PdServiceVO;

public interface PdServiceAndVersionService {
  PdServiceVO selectPdServiceAndVersion(Rolling3mDTO rolling3mDTO);
}
