package com.jaltanex.api.util.samplemybastis.model;

/**
 * A row of the MyBatis sample's list.
 */
public class MyBatisEntity {

}
