/*
 * JPA entity for the T_ARMS_REQSTATE table that holds a requirement state's text fields on top of
 * the tree columns inherited from TreeSearchEntity. Its id is generated by the database. Its
 * category is loaded eagerly through a one-to-one join on c_state_category_mapping_id and is
 * serialized as the managed side of a Jackson reference pair. getCopyBooleanValue derives a flag
 * from the inherited copy counter. setFieldFromNewInstance prefixes this entity's title with copy_
 * when the given instance is marked as copied.
 */
package com.jaltanex.api.requirement.reqstate.model;

import com.jaltanex.api.requirement.reqstate_category.model.ReqStateCategoryEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.SelectBeforeUpdate;
import org.hibernate.annotations.Type;

/**
 * Hibernate reads the row before each update, and the generated SQL includes only non-null columns
 * on insert and only changed columns on update.
 */
@Entity
@Table(name = "T_ARMS_REQSTATE")
@SelectBeforeUpdate(value = true)
@DynamicInsert
@DynamicUpdate
@Cache(usage = CacheConcurrencyStrategy.NONE)
@Builder
@Getter
@Setter
public class ReqStateEntity extends TreeSearchEntity implements Serializable {
    @Lob
    @Column(name = "c_contents")
    private String c_contents;

    @Column(name = "c_desc")
    @Type(type="text")
    private String c_desc;

    @Column(name = "c_etc")
    private String c_etc;

    @Column(name = "c_check")
    private String c_check;

    /**
     * This field is mapped through its annotated getter below rather than on the field itself.
     */
    private ReqStateCategoryEntity reqStateCategoryEntity;

    @JsonIgnore
    private Boolean copyBooleanValue;

    public ReqStateEntity() {
    }

    public ReqStateEntity(String c_contents, String c_desc, String c_etc, String c_check, ReqStateCategoryEntity reqStateCategoryEntity,
            Boolean copyBooleanValue) {
        this.c_contents = c_contents;
        this.c_desc = c_desc;
        this.c_etc = c_etc;
        this.c_check = c_check;
        this.reqStateCategoryEntity = reqStateCategoryEntity;
        this.copyBooleanValue = copyBooleanValue;
    }

    /**
     * The mapping annotations sit on the overridden getter so that the inherited c_id becomes this
     * entity's identity column, filled by the database on insert.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "c_id")
    public Long getC_id() {
        return super.getC_id();
    }

    /**
     * LazyCollectionOption.FALSE loads the category together with the state instead of on first
     * access; the join column points at the category's c_id.
     */
    @JsonManagedReference
    @OneToOne
    @JoinColumn(name = "c_state_category_mapping_id", referencedColumnName = "c_id")
    @LazyCollection(LazyCollectionOption.FALSE)
    public ReqStateCategoryEntity getReqStateCategoryEntity() {
        return reqStateCategoryEntity;
    }

    public void setReqStateCategoryEntity(ReqStateCategoryEntity reqStateCategoryEntity) {
        this.reqStateCategoryEntity = reqStateCategoryEntity;
    }

    @Transient
    @ApiModelProperty(hidden = true)
    public Boolean getCopyBooleanValue() {
        // The flag is recomputed from the inherited copy counter on every read, replacing any
        // value that setCopyBooleanValue stored: a copy of 0 gives false and a copy of 3 gives
        // true.
        copyBooleanValue = false;
        if (this.getCopy() == 0L) {
            copyBooleanValue = false;
        } else {
            copyBooleanValue = true;
        }

        return copyBooleanValue;
    }

    public void setCopyBooleanValue(Boolean copyBooleanValue) {
        this.copyBooleanValue = copyBooleanValue;
    }

    /**
     * Only a TreeBaseEntity argument whose isCopied() returns true changes anything, and the
     * change is to this entity, not the argument: a title "Open" becomes "copy_Open".
     */
    @Override
    public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {
        if (paramInstance instanceof TreeBaseEntity) {
            if (paramInstance.isCopied()) {
                this.setC_title("copy_" + this.getC_title());
            }
        }
    }
}
