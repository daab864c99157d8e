/*
 * Maps newsletters to T_ARMS_NEWSLETTER as tree nodes and adds a body, an etc text, a hit count
 * and created and updated times. The JPA annotations sit on getters, so Hibernate uses property
 * access. For that reason getC_id is overridden only to attach the id column, and
 * getC_newsletter_contents only to mark the body as a LOB. DynamicInsert and DynamicUpdate make
 * Hibernate leave null columns out of inserts and unchanged columns out of updates.
 */
package com.jaltanex.api.newsletter.model;

import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * A newsletter as a tree node: its HTML body, a free search text (etc), its hit count and dates.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "T_ARMS_NEWSLETTER")
@DynamicInsert
@DynamicUpdate
public class NewsletterEntity extends TreeSearchEntity implements Serializable {

    /**
     * Mapped through its getter, which is marked as a LOB below.
     */
    private String c_newsletter_contents;
    private String c_newsletter_etc;
    /**
     * An Integer, so a row with no count holds null rather than 0.
     */
    private Integer c_newsletter_hit;
    private LocalDateTime c_newsletter_created;
    private LocalDateTime c_newsletter_updated;

    /**
     * The id is assigned by the database identity column on insert, so a new entity has no id
     * until it is saved.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "c_id")
    public Long getC_id() {
        return super.getC_id();
    }

    /**
     * Lets a body exceed the length of a plain string column.
     */
    @Lob
    @Column(name = "c_newsletter_contents")
    public String getC_newsletter_contents() {
        return c_newsletter_contents;
    }

    /**
     * A copied newsletter is titled "copy_" + the title.
     */
    @Override
    public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {
        // The copied flag is read from the passed instance, but the title that changes is this
        // entity's. In any other case nothing changes.
        if (paramInstance instanceof TreeBaseEntity && paramInstance.isCopied()) {
            setC_title("copy_" + getC_title());
        }
    }
}
