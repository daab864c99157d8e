/*
 * Maps T_ARMS_REQSTATUS as a tree node entity with six extra columns and ids from the database
 * identity column; copied nodes are renamed with a prefix.
 */
package com.jaltanex.api.requirement.reqstatus.model;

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
 * The status of a requirement: its priority, difficulty and state, each as a link (c_id) and a name.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_REQSTATUS")
@DynamicInsert
@DynamicUpdate
public class ReqStatusEntity extends TreeSearchEntity implements Serializable {

    /**
     * These are plain columns read through the Lombok getters, not JPA relations: a link holds
     * only an id, and nothing here keeps it in step with the name beside it.
     */
    private Long c_req_priority_link;
    private String c_req_priority_name;
    private Long c_req_difficulty_link;
    private String c_req_difficulty_name;
    private Long c_req_state_link;
    private String c_req_state_name;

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
        // Only a TreeBaseEntity argument flagged as copied triggers the rename; the title changed
        // is this entity's own, e.g. "High" turns into "copy_High".
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
