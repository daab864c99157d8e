/*
 * Declares one read call that returns index job histories grouped by job id.
 */
package com.jaltanex.api.admin.indexstatus.service;

import com.jaltanex.api.admin.indexstatus.model.vo.IndexStatusesWithJobIdVO;

import java.util.List;

public interface IndexStatusService {
    List<IndexStatusesWithJobIdVO> indexJobHistories();
}
