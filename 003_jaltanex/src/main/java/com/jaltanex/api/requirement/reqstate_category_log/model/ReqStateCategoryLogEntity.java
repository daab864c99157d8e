/*
 * Maps requirement-state category log rows as a tree search entity, declaring the same
 * T_ARMS_REQSTATE_CATEGORY table and the same columns as ReqStateCategoryEntity. The id uses an
 * identity-generated key, the copy flag is read as a derived boolean, and copy saves prefix the
 * title.
 */
package com.jaltanex.api.requirement.reqstate_category_log.model;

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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.SelectBeforeUpdate;
import org.hibernate.annotations.Type;

/**
 * @유형 : Entity
 * @설명 : Entity of ReqStateCategoryLog class
 */
@Getter
@Setter
@Entity
@Table(name = "T_ARMS_REQSTATE_CATEGORY")
@SelectBeforeUpdate(true)
@DynamicInsert(value = true)
@DynamicUpdate(value = true)
@Cache(usage = CacheConcurrencyStrategy.NONE)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ReqStateCategoryLogEntity extends TreeSearchEntity implements Serializable {

    /**
     * Marked as a large object, so c_contents can hold long text, unlike the plain c_etc and
     * c_closed columns.
     */
    @Lob
    @Column(name = "c_contents")
    private String c_contents;

    @Column(name = "c_desc")
    @Type(type = "text")
    private String c_desc;

    @Column(name = "c_etc")
    private String c_etc;

    @Column(name = "c_category_icon")
    @Type(type = "text")
    private String c_category_icon;

    @Column(name = "c_closed")
    private String c_closed;

    /**
     * Hidden from JSON output and recomputed from getCopy on every read, so anything set through
     * the setter is short-lived.
     */
    @JsonIgnore
    private Boolean copyBooleanValue;

    /**
     * Overridden only to place the identity-generated key mapping on the inherited id.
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
        // The first false is always overwritten: a copy of 0 gives false, and any other value, for
        // example 2, gives true.
        copyBooleanValue = false;
        if (getCopy() == 0) copyBooleanValue = false;
        else copyBooleanValue = true;
        return copyBooleanValue;
    }

    public void setCopyBooleanValue(Boolean copyBooleanValue) {
        this.copyBooleanValue = copyBooleanValue;
    }

    /**
     * When a copied TreeBaseEntity is passed, this entity's title gets the copy_ prefix, for
     * example "Log" becomes "copy_Log"; otherwise nothing changes.
     */
    @Override
    public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {

        if (paramInstance instanceof TreeBaseEntity) {
            // copy flag가 설정되어 있는 경우는 카피 하는경우
            if (paramInstance.isCopied() == true) {
                // 복사 저장하면서 이름(title) 앞에 "copy_" 이라고 라벨링한다.
                setC_title("copy_" + getC_title());
            }
        }
    }


}
