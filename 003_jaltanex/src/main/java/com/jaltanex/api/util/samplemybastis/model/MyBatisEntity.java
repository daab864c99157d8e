package com.jaltanex.api.util.samplemybastis.model;

/**
 * A row of the MyBatis sample's list. MyBatisService has no implementation and no caller, so
 * nothing reads a field of it yet.
 */
public class MyBatisEntity {

}
