package com.jaltanex.egovframework.javaservice.esframework.model.dto.esquery;

/**
 * How a composite source groups its field. A source without a type groups on the field's terms.
 */
public enum DocFiledType {
    /**
     * Calendar-month date histogram; the bucket key is the month as "yyyy-MM".
     */
    HistogramMonth
}
