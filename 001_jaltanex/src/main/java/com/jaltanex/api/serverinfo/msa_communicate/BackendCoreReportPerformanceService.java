/*
 * Feign client for two POST endpoints of the backend-core service, whose base URL comes from the
 * arms.backend-core.url property. In both calls the tableName path variable picks the report table
 * the backend reads.
 */
package com.jaltanex.api.serverinfo.msa_communicate;

import com.jaltanex.api.report.rolling3m.assignee.model.dto.Rolling3mDTO;
import com.jaltanex.api.report.rolling3m.model.vo.PdServiceVO;
import com.jaltanex.api.report.rolling3m.model.vo.PriorityValueVO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "backendCoreReportPerformance", url = "${arms.backend-core.url}")
public interface BackendCoreReportPerformanceService {

  /**
   * Posts a list of issue diagnosis ids and receives the matching priority values.
   */
  @PostMapping(value = "/arms/report/{tableName}/getNodesWhereInIds.do")
  List<PriorityValueVO> selectPriorityValueByTable(@PathVariable String tableName, @RequestBody List<Long> diagnosisIdsOfIssue);

  /**
   * Posts the Rolling3mDTO parameters and receives product-service version name information.
   */
  @PostMapping(value = "/arms/report/{tableName}/pdService-name-info")
  PdServiceVO selectPdServiceVersionName(@PathVariable String tableName, @RequestBody Rolling3mDTO parameter);

}
