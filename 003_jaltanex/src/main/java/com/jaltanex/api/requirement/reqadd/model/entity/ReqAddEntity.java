package com.jaltanex.api.requirement.reqadd.model.entity;

import com.jaltanex.api.analysis.topmenu.model.CategoryStatus;
import com.jaltanex.api.requirement.reqstate.model.ReqStateEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * A requirement: the versions it belongs to (c_req_pdservice_versionset_link, ids in quotes,
 * e.g. ["3","13"]) and its state (c_req_state_link). Nodes of other types than "default" are
 * folders.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_REQADD")
@DynamicInsert
@DynamicUpdate
public class ReqAddEntity extends TreeSearchEntity implements Serializable {

    private String c_req_pdservice_versionset_link;
    private ReqStateEntity reqStateEntity;

    @ManyToOne
    @JoinColumn(name = "c_req_state_link")
    public ReqStateEntity getReqStateEntity() {
        return reqStateEntity;
    }

    /**
     * FOLDER for a folder, else the category of the requirement's state (NULL without one).
     */
    public CategoryStatus 카테고리_상태() {
        if (!"default".equals(getC_type())) {
            return CategoryStatus.FOLDER;
        }
        if (reqStateEntity == null || reqStateEntity.getReqStateCategoryEntity() == null) {
            return CategoryStatus.NULL;
        }
        return reqStateEntity.getReqStateCategoryEntity().카테고리_상태();
    }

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
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
