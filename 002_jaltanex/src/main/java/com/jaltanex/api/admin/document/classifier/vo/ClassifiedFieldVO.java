package com.jaltanex.api.admin.document.classifier.vo;

import com.jaltanex.api.admin.document.classifier.enums.FieldRole;

import lombok.Getter;

/**
 * A field that has been assigned a {@link FieldRole}, together with its computed attributes.
 */
@Getter
public class ClassifiedFieldVO {

    private final FieldRole role;
    private final Double avgLength; // null when created without an average length

    private ClassifiedFieldVO(FieldRole role, Double avgLength) {
        this.role = role;
        this.avgLength = avgLength;
    }

    /**
     * Use this overload when no average length applies; hasAvgLength then returns false.
     */
    public static ClassifiedFieldVO of(FieldRole role) {
        return new ClassifiedFieldVO(role, null);
    }

    /**
     * The primitive argument is boxed, so fields built here always report hasAvgLength true.
     */
    public static ClassifiedFieldVO of(FieldRole role, double avgLength) {
        return new ClassifiedFieldVO(role, avgLength);
    }

    public boolean hasAvgLength() {
        return avgLength != null;
    }
}
