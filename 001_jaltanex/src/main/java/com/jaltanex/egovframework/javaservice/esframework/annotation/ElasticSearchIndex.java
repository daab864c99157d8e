/*
 * Runtime-retained marker for types with no members, so reflection can only test whether a class
 * carries it.
 */
package com.jaltanex.egovframework.javaservice.esframework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ElasticSearchIndex { }
