package com.jaltanex.egovframework.javaservice.treeframework.excel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a row class for an Excel sheet: the sheet's name, the rows its header takes and its title.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExcelClassAnnotation {

    String sheetName();

    int headerRowSize();

    String headerTitleName();
}
