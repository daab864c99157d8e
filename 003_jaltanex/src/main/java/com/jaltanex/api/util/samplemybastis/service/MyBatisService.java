/*
 * Declares a service that returns a list of MyBatisEntity records and may throw any checked
 * exception.
 */
package com.jaltanex.api.util.samplemybastis.service;

import com.jaltanex.api.util.samplemybastis.model.MyBatisEntity;

import java.util.List;

public interface MyBatisService {

  List<MyBatisEntity> getList() throws Exception;
}
