/*
 * Carries one blog post's fields on top of the TreeBaseDTO base and turns them into a BlogEntity
 * through createEntity, which fills the post fields with the entity builder and then copies the
 * inherited id by setter.
 */
package com.jaltanex.api.blog.model;

import com.jaltanex.api.blog.model.entity.BlogEntity;
import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

/**
 * callSuper makes toString include the TreeBaseDTO fields, while the Lombok builder and all-args
 * constructor cover only the fields declared here, so inherited ones are set through setters.
 */
@ToString(callSuper = true)
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class BlogDTO extends TreeBaseDTO {

    // 카테고리
    private String c_blog_category;
    // 제목
    private String c_blog_title;
    // 부제목
    private String c_blog_subtitle;
    // 작성자 ID
    private String c_blog_author_id;
    // 작성자
    private String c_blog_author_name;
    // 생성일자
    private Date c_blog_created;
    // 수정일자
    private Date c_blog_updated;
    // 공개여부
    private String c_blog_visibility;
    // 슬러그
    private String c_blog_slug;
    // 이미지
    private String c_blog_thumbnail_url;
    // 기타
    private String c_blog_etc;
    // 설명
    private String c_blog_desc;
    // 내용
    private String c_blog_contents;

    // 조회수
    private Integer c_blog_view_count;

    /**
     * Builds a new BlogEntity on each call from this DTO's current field values.
     */
    public BlogEntity createEntity() {
        BlogEntity blogEntity = BlogEntity.builder()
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
                .build();
        // The builder chain above sets no id, so the id this DTO inherits is copied onto the
        // entity here; without it the entity would not carry the DTO's id.
        blogEntity.setC_id(this.getC_id());
        return blogEntity;
    }
}
