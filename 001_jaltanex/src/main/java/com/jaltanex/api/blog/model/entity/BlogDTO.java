package com.jaltanex.api.blog.model.entity;

import com.jaltanex.egovframework.javaservice.esframework.model.dto.request.SearchRequestDTO;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A blog post as the engine receives it: the back end's node id (c_id) and the post fields, with
 * the search and paging fields of SearchRequestDTO for the list queries.
 */
@Getter
@Setter
public class BlogDTO extends SearchRequestDTO {

    private Long c_id;
    private String c_blog_category;
    private String c_blog_title;
    private String c_blog_subtitle;
    private String c_blog_author_id;
    private String c_blog_author_name;
    private Date c_blog_created;
    private Date c_blog_updated;
    private String c_blog_visibility;
    private String c_blog_slug;
    private String c_blog_thumbnail_url;
    private String c_blog_etc;
    private String c_blog_desc;
    private String c_blog_contents;
    private Integer c_blog_view_count;

    /**
     * The document stored under the same c_id; the search and paging fields are not carried over.
     */
    public BlogEntity createBlogEntity() {
        return BlogEntity.builder()
                .c_id(c_id)
                .c_blog_category(c_blog_category)
                .c_blog_title(c_blog_title)
                .c_blog_subtitle(c_blog_subtitle)
                .c_blog_author_id(c_blog_author_id)
                .c_blog_author_name(c_blog_author_name)
                .c_blog_created(c_blog_created)
                .c_blog_updated(c_blog_updated)
                .c_blog_visibility(c_blog_visibility)
                .c_blog_slug(c_blog_slug)
                .c_blog_thumbnail_url(c_blog_thumbnail_url)
                .c_blog_etc(c_blog_etc)
                .c_blog_desc(c_blog_desc)
                .c_blog_contents(c_blog_contents)
                .c_blog_view_count(c_blog_view_count)
                .build();
    }
}
