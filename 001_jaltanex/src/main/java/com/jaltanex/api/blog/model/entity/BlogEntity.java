/*
 * Maps a blog post onto documents of the "blog" Elasticsearch index through Spring Data field
 * annotations, with each stored field name matching its Java field name. Lombok generates the
 * accessors, both constructors and a builder, so the service layer can create and change instances
 * freely. The one behaviour of its own is an in-place view counter increment, which the service
 * calls on a fetched document before saving it back.
 */
package com.jaltanex.api.blog.model.entity;

import com.jaltanex.api.admin.indexdata.annotation.MonthBackup;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchCreatedDate;
import com.jaltanex.egovframework.javaservice.esframework.annotation.ElasticSearchUpdateDate;
import com.jaltanex.egovframework.javaservice.esframework.model.entity.BaseEntity;

import java.util.Date;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

@Document(indexName="blog")
@MonthBackup
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class BlogEntity implements BaseEntity{

	/**
	 * The same value serves as the document id and as a keyword field, so id lookups and
	 * exact-value queries on c_id refer to the same key.
	 */
	@Id
	@Field(type = FieldType.Keyword, name = "c_id")
	private Long c_id;
	
	@Field(type = FieldType.Text, name = "c_blog_thumbnail_url")
	private String c_blog_thumbnail_url;
	
	@Field(type = FieldType.Text, name = "c_blog_title")
	private String c_blog_title;
	
	@Field(type = FieldType.Text, name = "c_blog_desc")
	private String c_blog_desc;

	@Field(type = FieldType.Text, name = "c_blog_author_id")
	private String c_blog_author_id;
	
	@Field(type = FieldType.Text, name = "c_blog_contents")
	private String c_blog_contents;
	
	@Field(type = FieldType.Date, name = "c_blog_created")
	@ElasticSearchCreatedDate
	private Date c_blog_created;
	
	@Field(type = FieldType.Date, name = "c_blog_updated")
	@ElasticSearchUpdateDate
	private Date c_blog_updated;
	
	/**
	 * May be null on documents that have never been counted, and viewCountUp relies on that case;
	 * the service sorts lists on this field first.
	 */
	@Field(type = FieldType.Integer, name = "c_blog_view_count")
	private Integer c_blog_view_count;

	/**
	 * Keyword fields such as category, visibility and slug are stored unanalysed, so queries match
	 * only the whole exact value, unlike the Text fields.
	 */
	@Field(type = FieldType.Keyword, name = "c_blog_category")
	private String c_blog_category;

	@Field(type = FieldType.Text, name = "c_blog_subtitle")
	private String c_blog_subtitle;

	@Field(type = FieldType.Text, name = "c_blog_author_name")
	private String c_blog_author_name;

	@Field(type = FieldType.Keyword, name = "c_blog_visibility")
	private String c_blog_visibility;

	@Field(type = FieldType.Keyword, name = "c_blog_slug")
	private String c_blog_slug;

	@Field(type = FieldType.Text, name = "c_blog_etc")
	private String c_blog_etc;
	
	public void viewCountUp() {
		// A null count counts as zero, so the first call gives 1 and a count of 5 becomes 6; the
		// change stays in memory until the entity is saved.
		this.c_blog_view_count = Optional.ofNullable(this.c_blog_view_count).orElse( 0 ) + 1;
	}

}
