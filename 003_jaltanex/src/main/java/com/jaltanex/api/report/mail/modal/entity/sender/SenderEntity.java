/*
 * Maps SMTP sender settings to T_ARMS_MAIL_SENDER as tree nodes. Each setting holds a server, a
 * port, an account, a mail subject and a send time. Columns take their property names through the
 * getters. The database identity column assigns the id, and DynamicInsert and DynamicUpdate write
 * only non-null or changed columns.
 */
package com.jaltanex.api.report.mail.modal.entity.sender;

import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.LocalTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * One SMTP sender setting: server, port, account, the subject of the report mails and the time of
 * day they go out.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_MAIL_SENDER")
@DynamicInsert
@DynamicUpdate
public class SenderEntity extends TreeSearchEntity implements Serializable {

    private String c_smtp_server;
    /**
     * An Integer, so an unset port is stored as null rather than 0.
     */
    private Integer c_smtp_port;
    private String c_sender_email;
    private String c_sender_password;
    private String c_email_subject;
    /**
     * A LocalTime holds only the time of day, with no date or zone.
     */
    private LocalTime c_send_time;

    /**
     * Overridden only to carry the id mapping, which sets property access for every column.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "c_id")
    public Long getC_id() {
        return super.getC_id();
    }

    /**
     * A copied setting is titled "copy_" + the title.
     */
    @Override
    public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {
        // The copied flag comes from the passed instance, and only this entity's title gets the
        // prefix.
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
