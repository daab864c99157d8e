/*
 * Maps report mail receivers to T_ARMS_MAIL_RECEIVER as tree nodes carrying a name, an email and
 * an activation flag. Columns take their property names through the getters. The id comes from the
 * database identity column, and DynamicInsert and DynamicUpdate write only non-null or changed
 * columns.
 */
package com.jaltanex.api.report.mail.modal.entity.receiver;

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
 * One receiver of the report mails: name, address and whether the reports go to it ("true").
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_MAIL_RECEIVER")
@DynamicInsert
@DynamicUpdate
public class ReceiverEntity extends TreeSearchEntity implements Serializable {

    private String c_receiver_name;
    private String c_receiver_email;
    /**
     * Kept as text, not a boolean. Nothing in this class checks the value.
     */
    private String c_receiver_activate;

    /**
     * Overridden only to carry the id mapping. The annotations on this getter make Hibernate use
     * property access.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "c_id")
    public Long getC_id() {
        return super.getC_id();
    }

    /**
     * A copied receiver is titled "copy_" + the title.
     */
    @Override
    public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {
        // The copied flag is read from the passed instance, and only this entity's title is
        // prefixed. Otherwise nothing changes.
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
