/*
 * Maps requirement-state categories to the T_ARMS_REQSTATE_CATEGORY table as a tree search entity
 * with content, description, etc, icon and closed text columns. The id comes from the inherited
 * getter with an identity-generated key. The copy flag is exposed as a boolean that is derived on
 * every read. Copy saves are labelled through the title prefix. Fixed category ids are turned into
 * CategoryStatus values.
 */
package com.jaltanex.api.requirement.reqstate_category.model;

import com.jaltanex.api.analysis.topmenu.model.CategoryStatus;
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
 * @설명 : Entity of ReqStateCategory class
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
public class ReqStateCategoryEntity extends TreeSearchEntity implements Serializable {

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
     * Hidden from JSON output; its getter recomputes it from getCopy, so any stored value is
     * replaced on the next read.
     */
    @JsonIgnore
    private Boolean copyBooleanValue;

    /**
     * Overridden only to attach the id and column mapping, with the database generating the key on
     * insert; the value itself stays in the parent.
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
        // The first false is always overwritten below: a copy value of 0 gives false, and any
        // other value, for example 1, gives true.
        copyBooleanValue = false;
        if (getCopy() == 0) copyBooleanValue = false;
        else copyBooleanValue = true;
        return copyBooleanValue;
    }

    /**
     * A value set here lasts only until getCopyBooleanValue is next called.
     */
    public void setCopyBooleanValue(Boolean copyBooleanValue) {
        this.copyBooleanValue = copyBooleanValue;
    }


    /**
     * Only a TreeBaseEntity argument whose isCopied is true has any effect, and then this entity's
     * own title is changed, not the argument's: "Open" becomes "copy_Open".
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

    /**
     * Only ids 3 to 7 have a status: 3 OPEN, 4 IN_PROGRESS, 5 RESOLVED, 6 CLOSED, 7 ETC; any other
     * id, such as 8, gives CategoryStatus.NULL.
     */
    public CategoryStatus 카테고리_상태() {
        Long categoryId = getC_id();
        // The Long id is unboxed for each comparison against the int constants.
        if (categoryId == 3) {
            return CategoryStatus.OPEN;
        }
        if (categoryId == 4) {
            return CategoryStatus.IN_PROGRESS;
        }
        if (categoryId == 5) {
            return CategoryStatus.RESOLVED;
        }
        if (categoryId == 6) {
            return CategoryStatus.CLOSED;
        }
        if (categoryId == 7) {
            return CategoryStatus.ETC;
        }
        return CategoryStatus.NULL;
    }
}
