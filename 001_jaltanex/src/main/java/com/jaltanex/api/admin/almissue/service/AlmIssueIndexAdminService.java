/*
 * Declares admin operations for merging source indices (plain, by batch size, or from a map of
 * name lists) and for reading an index status summary.
 */
package com.jaltanex.api.admin.almissue.service;

import com.jaltanex.api.admin.indexadmin.model.vo.IndexStatusSumVO;

import java.util.List;
import java.util.Map;

public interface AlmIssueIndexAdminService {

    void merge();

    void merge(int batchSize);

    void merge(Map<String, List<String>> sourceIndexList);

    IndexStatusSumVO almIssueIndexSumList();
}
