/*
 * Maps product services to T_ARMS_PDSERVICE as tree nodes and loads each service's versions with
 * it. The one-to-many has no mappedBy and puts @JoinColumn on this side. As a result, the foreign
 * key c_pdservice_link lives in the version table and is written from the service side. EAGER
 * loading with FetchMode.SELECT fetches the versions in a separate select as soon as a service
 * loads, instead of through a join.
 */
package com.jaltanex.api.product_service.pdservice.model;

import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A product service and its versions (their rows name it in c_pdservice_link).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_PDSERVICE")
@DynamicInsert
@DynamicUpdate
public class PdServiceEntity extends TreeSearchEntity implements Serializable {

    /**
     * Holds the versions whose c_pdservice_link equals this service's c_id. The version class
     * keeps no link back.
     */
    private Set<PdServiceVersionEntity> pdServiceVersionEntities;

    /**
     * Because of SELECT fetching, loading N services runs up to N extra selects for their
     * versions.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "c_pdservice_link")
    public Set<PdServiceVersionEntity> getPdServiceVersionEntities() {
        return pdServiceVersionEntities;
    }

    /**
     * The database identity column assigns the id on insert. That id is also the value versions
     * point to in c_pdservice_link.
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
        // The copied flag comes from the passed instance, and only this entity's own title is
        // prefixed.
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
