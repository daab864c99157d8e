/*
 * Holds the data of one patch note on top of the fields inherited from TreeBaseDTO, with Lombok
 * generating getters, setters and a toString that also prints the superclass fields. An instance
 * is made either through the builder constructor, which fills the patch-note fields in one step,
 * or empty and then filled through setters.
 */
package com.jaltanex.api.patchnote.model;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

/**
 * @packageName    : com.jaltanex.api.patchnote.model
 * @fileName       : PatchnoteDTO.java
 */
@Getter
@Setter
@ToString(callSuper = true)
public class PatchnoteDTO extends TreeBaseDTO {

    private String c_patchnote_category;
    private String c_patchnote_title;
    private String c_patchnote_subtitle;
    private String c_patchnote_author_id;
    private String c_patchnote_author_name;
    /**
     * The constructor keeps the Date objects it is given rather than copies, so later changes to
     * those objects show up here.
     */
    private Date c_patchnote_created;
    private Date c_patchnote_updated;
    private String c_patchnote_visibility;
    private String c_patchnote_slug;
    private String c_patchnote_thumbnail_url;
    private String c_patchnote_etc;
    private String c_patchnote_desc;
    private String c_patchnote_contents;

    /**
     * The generated builder sets only the thirteen fields declared in this class; any builder
     * field left unset arrives as null, and inherited fields are not covered.
     */
    @Builder
    public PatchnoteDTO(String c_patchnote_category, String c_patchnote_title, String c_patchnote_subtitle, String c_patchnote_author_id, String c_patchnote_author_name, Date c_patchnote_created, Date c_patchnote_updated, String c_patchnote_visibility, String c_patchnote_slug, String c_patchnote_thumbnail_url, String c_patchnote_etc, String c_patchnote_desc, String c_patchnote_contents) {
        this.c_patchnote_category = c_patchnote_category;
        this.c_patchnote_title = c_patchnote_title;
        this.c_patchnote_subtitle = c_patchnote_subtitle;
        this.c_patchnote_author_id = c_patchnote_author_id;
        this.c_patchnote_author_name = c_patchnote_author_name;
        this.c_patchnote_created = c_patchnote_created;
        this.c_patchnote_updated = c_patchnote_updated;
        this.c_patchnote_visibility = c_patchnote_visibility;
        this.c_patchnote_slug = c_patchnote_slug;
        this.c_patchnote_thumbnail_url = c_patchnote_thumbnail_url;
        this.c_patchnote_etc = c_patchnote_etc;
        this.c_patchnote_desc = c_patchnote_desc;
        this.c_patchnote_contents = c_patchnote_contents;
    }

    /**
     * Leaves every patch-note field null, so an instance can be created empty and filled in
     * afterwards through setters.
     */
    public PatchnoteDTO(){}
}
