package com.jaltanex.egovframework.javaservice.treeframework.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * The columns of a tree node, stored as a nested set: c_left and c_right enclose the bounds of all
 * descendants, c_parentid and c_position (0-based among the siblings) place the node under its
 * parent, c_level is its depth (root 0). The entities put @Id on their own getC_id, so the mapping
 * reads getters and this class's getC_id stays unmapped.
 * ref (the parent to add or move under) and copy (non-zero: copy instead of move) come with a
 * request and are not stored.
 */
@Getter
@Setter
@MappedSuperclass
public abstract class TreeBaseEntity {

    private Long c_id;
    private Long c_parentid;
    private Long c_position;
    private Long c_left;
    private Long c_right;
    private Long c_level;
    private String c_title;
    private String c_type;

    private Long ref;
    private long copy;

    @Transient
    public Long getC_id() {
        return c_id;
    }

    @Transient
    public Long getRef() {
        return ref;
    }

    @Transient
    public long getCopy() {
        return copy;
    }

    @Transient
    @JsonIgnore
    public boolean isCopied() {
        return copy != 0;
    }
}
