/*
 * Marker annotation on types, kept at runtime for reflection; IndexStatusEntity carries it.
 */
package com.jaltanex.api.admin.indexdata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MonthBackup {

}
