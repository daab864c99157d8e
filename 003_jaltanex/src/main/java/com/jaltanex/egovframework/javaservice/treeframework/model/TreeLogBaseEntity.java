package com.jaltanex.egovframework.javaservice.treeframework.model;

import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Transient;

/**
 * Base of the log entities: a searchable tree node that reports its copy flag as a Boolean.
 */
@MappedSuperclass
public abstract class TreeLogBaseEntity extends TreeSearchEntity {

    @Transient
    public abstract Boolean getCopyBooleanValue();

    public abstract void setCopyBooleanValue(Boolean copyBooleanValue);
}
