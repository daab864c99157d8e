package com.jaltanex.egovframework.javaservice.treeframework.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;

/**
 * A tree node that also carries a search: the criterions and orders callers add are applied by
 * the tree service's reads, and getPaginatedChildNode returns page pageIndex (from 1) of pageUnit
 * rows. Without orders the nodes come in tree order (c_left).
 */
@MappedSuperclass
public abstract class TreeSearchEntity extends TreeBaseEntity {

    private final List<Criterion> criterions = new ArrayList<>();
    private final List<Order> order = new ArrayList<>();
    @Setter
    private int pageIndex = 1;
    @Setter
    private int pageUnit = 10;

    @Transient
    @JsonIgnore
    public List<Criterion> getCriterions() {
        return criterions;
    }

    @Transient
    @JsonIgnore
    public List<Order> getOrder() {
        return order;
    }

    @Transient
    @JsonIgnore
    public int getPageIndex() {
        return pageIndex;
    }

    @Transient
    @JsonIgnore
    public int getPageUnit() {
        return pageUnit;
    }

    /**
     * Called on each node a copy creates, with the move request that asked for the copy.
     */
    public abstract <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance);
}
