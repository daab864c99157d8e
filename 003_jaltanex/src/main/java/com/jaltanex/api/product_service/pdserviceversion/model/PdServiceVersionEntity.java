/*
 * Maps product service versions to T_ARMS_PDSERVICEVERSION as tree nodes with a start and an end
 * date. The link to the owning service is the c_pdservice_link column, written from
 * PdServiceEntity's side, so this class has no field for it. The id comes from the database
 * identity column on insert.
 */
package com.jaltanex.api.product_service.pdserviceversion.model;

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
 * A version of a product service, with its start and end ("yyyy/MM/dd HH:mm", or "start"/"end" when open).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_PDSERVICEVERSION")
@DynamicInsert
@DynamicUpdate
public class PdServiceVersionEntity extends TreeSearchEntity implements Serializable {

    /**
     * Stored as text, so nothing here checks the format. A value such as "start" passes as readily
     * as a date.
     */
    private String c_pds_version_start_date;
    /**
     * Like the start date, this is free text. An open end is written as "end".
     */
    private String c_pds_version_end_date;

    /**
     * Overridden only to place the id and identity mapping on the getter, which sets property
     * access for the whole entity.
     */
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
        // Reads the copied flag from the passed instance and prefixes only this entity's title.
        // Otherwise it does nothing.
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
