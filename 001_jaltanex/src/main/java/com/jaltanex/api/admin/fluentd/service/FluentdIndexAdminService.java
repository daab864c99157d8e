/*
 * Declares operations to sum, delete and merge fluentd indices, with month-count overloads for
 * delete and merge.
 */
package com.jaltanex.api.admin.fluentd.service;

import com.jaltanex.api.admin.indexadmin.model.vo.IndexStatusSumVO;

public interface FluentdIndexAdminService {
    IndexStatusSumVO fluentDIndexSumList();
    void delete();
    void delete(int monthsFromToday);
    void merge();
    void merge(int month);

}
