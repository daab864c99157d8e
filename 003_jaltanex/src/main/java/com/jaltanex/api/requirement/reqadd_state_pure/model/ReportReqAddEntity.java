/*
 * Maps the requirement nodes of T_ARMS_REQADD with no columns beyond those of TreeSearchEntity;
 * the database's identity column supplies each id.
 */
package com.jaltanex.api.requirement.reqadd_state_pure.model;

import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * A requirement node as the requirement reports read it.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_REQADD")
@DynamicInsert
@DynamicUpdate
public class ReportReqAddEntity extends TreeSearchEntity implements Serializable {

    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "c_id")
    public Long getC_id() {
        return super.getC_id();
    }

    /**
     * A copied node is titled "copy_" + the title.
     */
    @Override
    public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {
        // Both checks must hold, a TreeBaseEntity argument marked as copied; then this entity's
        // own title gains the prefix, e.g. "Plan" becomes "copy_Plan".
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
