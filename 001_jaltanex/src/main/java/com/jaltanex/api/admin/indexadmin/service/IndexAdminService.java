/*
 * Single-method contract yielding a list of IndexStatusSumVO summaries.
 */
package com.jaltanex.api.admin.indexadmin.service;

import com.jaltanex.api.admin.indexadmin.model.vo.IndexStatusSumVO;

import java.util.List;

public interface IndexAdminService {

  List<IndexStatusSumVO> esIndexSumList();
}
