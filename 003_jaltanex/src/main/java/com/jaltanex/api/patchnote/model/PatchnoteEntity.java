/*
 * JPA entity for table T_ARMS_PATCHNOTE that stores one patch note as a tree node, with parent,
 * sibling position, left and right bounds and level, next to its category, titles, author, dates,
 * visibility, slug, thumbnail and long text bodies. It extends TreeSearchEntity, and a copy step
 * from that tree framework adds a prefix to the title. Hibernate reads the row before each update
 * and writes only the changed columns on update and the non-null columns on insert. Lombok
 * generates the accessors, the constructors and the builder.
 */
package com.jaltanex.api.patchnote.model;

import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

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

@Getter
@Setter
@Entity
@Table(name = "T_ARMS_PATCHNOTE")
@SelectBeforeUpdate(value = true)
@DynamicInsert(value = true)
@DynamicUpdate(value = true)
@Cache(usage = CacheConcurrencyStrategy.NONE)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PatchnoteEntity extends TreeSearchEntity implements Serializable {

    /**
     * The id field is inherited, so its mapping sits on an override of the getter; the database
     * assigns the value when the row is inserted.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "c_id")
    public Long getC_id() { return super.getC_id(); }

    /** 트리 필수 **/
    @Column(name = "c_parentid", nullable = false)
    private Long c_parentid;      /* parent id*/
    /**
     * The five tree columns are non-nullable, so every insert through this entity must set them.
     */
    @Column(name = "c_position", nullable = false)
    private Long c_position;      /* order(position) */
    @Column(name = "c_left", nullable = false)
    private Long c_left;          /* left */
    @Column(name = "c_right", nullable = false)
    private Long c_right;         /* right */
    @Column(name = "c_level", nullable = false)
    private Long c_level;         /* depth(level) */
    @Column(name = "c_title")
    private String c_title;
    @Column(name = "c_type")
    private String c_type;

    /**
     * The copy flag is derived at read time and not stored: it is excluded from persistence and
     * hidden from the Swagger model.
     */
    @Transient
    @ApiModelProperty(hidden = true)
    public Boolean getCopyBooleanValue(){
        // Each call overwrites the field from getCopy(): 0 gives false and any other value, such
        // as 1, gives true.
        copyBooleanValue = false;
        if (getCopy() == 0L) {
            copyBooleanValue = false;
        } else {
            copyBooleanValue = true;
        }
        return copyBooleanValue;
    }

    /**
     * Whatever is stored here is replaced on the next call to getCopyBooleanValue.
     */
    public void setCopyBooleanValue(Boolean copyBooleanValue) {
        this.copyBooleanValue = copyBooleanValue;
    }

    /**
     * This changes this entity's title, not paramInstance's: if the argument is a copied
     * TreeBaseEntity, "Release 2" becomes "copy_Release 2", and a null title becomes "copy_null".
     */
    @Override
    public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {
        if(paramInstance instanceof TreeBaseEntity) {
            if(paramInstance.isCopied()){
                this.setC_title("copy_" + this.getC_title());
            }
        }
    }

    @Column(name = "c_patchnote_category")
    private String c_patchnote_category;
    @Column(name = "c_patchnote_title")
    private String c_patchnote_title;
    @Column(name = "c_patchnote_subtitle")
    private String c_patchnote_subtitle;
    @Column(name = "c_patchnote_author_id")
    private String c_patchnote_author_id;
    @Column(name = "c_patchnote_author_name")
    private String c_patchnote_author_name;
    /**
     * The creation date is serialized as a string in Asia/Seoul time; the update date below has no
     * format, so it uses Jackson's default date form.
     */
    @Column(name = "c_patchnote_created")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", timezone = "Asia/Seoul")
    private Date c_patchnote_created;
    @Column(name = "c_patchnote_updated")
    private Date c_patchnote_updated;
    @Column(name = "c_patchnote_visibility")
    private String c_patchnote_visibility;
    @Column(name = "c_patchnote_slug")
    private String c_patchnote_slug;
    @Column(name = "c_patchnote_thumbnail_url")
    private String c_patchnote_thumbnail_url;
    @Column(name = "c_patchnote_etc")
    private String c_patchnote_etc;
    /**
     * The description and contents are mapped as large objects so they can hold long text.
     */
    @Lob
    @Column(name = "c_patchnote_desc")
    private String c_patchnote_desc;
    @Lob
    @Column(name = "c_patchnote_contents")
    private String c_patchnote_contents;

    /**
     * This field is never part of the JSON form of the entity.
     */
    @JsonIgnore
    private Boolean copyBooleanValue;

    /**
     * Lombok fills this builder with a setter per field; inherited fields such as c_id have no
     * builder field here, so built instances get them from the database or later setters.
     */
    public static class PatchnoteEntityBuilder {
        private Long c_parentid;
        private Long c_position;
        private Long c_left;
        private Long c_right;
        private Long c_level;
        private String c_title;
        private String c_type;

        private String c_patchnote_category;
        private String c_patchnote_title;
        private String c_patchnote_subtitle;
        private String c_patchnote_author_id;
        private String c_patchnote_author_name;
        private Date c_patchnote_created;
        private Date c_patchnote_updated;
        private String c_patchnote_visibility;
        private String c_patchnote_slug;
        private String c_patchnote_thumbnail_url;
        private String c_patchnote_etc;
        private String c_patchnote_desc;
        private String c_patchnote_contents;

        @JsonIgnore
        private Boolean copyBooleanValue;
    }
}
