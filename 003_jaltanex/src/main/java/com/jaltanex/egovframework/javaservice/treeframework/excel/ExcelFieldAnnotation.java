package com.jaltanex.egovframework.javaservice.treeframework.excel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as an Excel column: its index and its header.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcelFieldAnnotation {

    int columnIndex();

    String headerName();
}
