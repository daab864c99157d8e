/*
 * JPA entity for the same T_ARMS_REQSTATE table as ReqStateEntity, but it stores the category link
 * as the raw c_state_category_mapping_id string instead of a joined category object. Because of
 * that, state rows can be read or written without loading their category. The id, copy flag and
 * title-prefix logic work the same way as in the joined variant.
 */
package com.jaltanex.api.requirement.reqstate.model;

import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.SelectBeforeUpdate;
import org.hibernate.annotations.Type;

/**
 * Hibernate reads the row before updating, and it writes only non-null columns on insert and only
 * changed columns on update.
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
public class ReqStatePureEntity extends TreeSearchEntity implements Serializable {
    @Lob
    @Column(name = "c_contents")
    private String  c_contents;

    @Column(name = "c_desc")
    @Type(type="text")
    private String  c_desc;

    @Column(name = "c_etc")
    private String  c_etc;

    @Column(name = "c_check")
    private String  c_check;

    /**
     * This field holds the same column that ReqStateEntity uses as its join key, kept here as a
     * plain string value.
     */
    @Column(name = "c_state_category_mapping_id")
    private String c_state_category_mapping_id;

    @JsonIgnore
    private Boolean copyBooleanValue;

    public ReqStatePureEntity() {
    }

    public ReqStatePureEntity(   String  c_contents 
                                , String  c_desc         
                                , String  c_etc 
                                , String  c_check 
                                , String  c_state_category_mapping_id 
                                , Boolean copyBooleanValue
                            ) {
        this.c_contents                   = c_contents;
        this.c_desc                       = c_desc;
        this.c_etc                        = c_etc;
        this.c_check                      = c_check;
        this.c_state_category_mapping_id  = c_state_category_mapping_id;
        this.copyBooleanValue             = copyBooleanValue;
    }

    /**
     * The overridden getter carries the id mapping, so the inherited c_id is generated by the
     * database identity column.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "c_id")
    public Long getC_id() {
        return super.getC_id();
    }

    @Transient
    @ApiModelProperty(hidden = true)
    public Boolean getCopyBooleanValue() {
        // The flag is derived on each read and overwrites whatever was set: a copy of 0 gives
        // false, and any other value gives true.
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
     * This entity's title gains the copy_ prefix only when the argument is a TreeBaseEntity that
     * reports isCopied(); for example, "Draft" becomes "copy_Draft".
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
