/*
 * JPA entity for table T_ARMS_REQCOMMENTLOG that holds one logged requirement comment. It links a
 * product service, a version and a requirement by numeric ids, and keeps sender, date, contents
 * and extra text as text columns. The id and copy counter come from the inherited tree fields.
 * Hibernate selects the row before each update, and both inserts and updates write only the
 * columns that changed.
 */
package com.jaltanex.api.requirement.reqcommentlog.model;

import com.jaltanex.egovframework.javaservice.treeframework.model.TreeBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeLogBaseEntity;
import com.jaltanex.egovframework.javaservice.treeframework.model.TreeSearchEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.SelectBeforeUpdate;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "T_ARMS_REQCOMMENTLOG")
@SelectBeforeUpdate(value = true)
@DynamicInsert(value = true)
@DynamicUpdate(value = true)
@Cache(usage = CacheConcurrencyStrategy.NONE)
@lombok.Getter
@lombok.Setter
public class ReqCommentLogEntity extends TreeLogBaseEntity implements Serializable {
	
	@Column(name="c_pdservice_link")
	private Long c_pdservice_link;
	
	@Column(name="c_version_link")
	private Long c_version_link;
	
	@Column(name="c_req_link")
	private Long c_req_link;
	
	@Column(name="c_req_comment_sender")
	@Type(type="text")
	private String c_req_comment_sender;
	
	@Column(name="c_req_comment_date")
	@Type(type="text")
	private String c_req_comment_date;	
	
	@Column(name="c_req_comment_contents")
	@Type(type="text")
	private String c_req_comment_contents;	
	
	@Column(name="c_req_comment_etc")
	@Type(type="text")
	private String c_req_comment_etc;
		
	@JsonIgnore
	private Boolean copyBooleanValue;
	
	/**
	 * The mapping sits on this getter, so the inherited id becomes column c_id, and the database
	 * assigns it on insert.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name="c_id")
	@Override
	public Long getC_id() {
		return super.getC_id();
	}
	
	/**
	 * Transient and derived from the inherited copy counter, whatever value was stored before:
	 * copy 0 gives false and copy 2 gives true.
	 */
	@Transient
	@ApiModelProperty(hidden = true)
    @Override
    public Boolean getCopyBooleanValue() {
		copyBooleanValue = false;
		if(this.getCopy()==0) {
			copyBooleanValue = false;
		}else {
			copyBooleanValue = true;
		}
		return copyBooleanValue;
	}
	
	@Override
	public void setCopyBooleanValue(Boolean copyBooleanValue) {
		this.copyBooleanValue = copyBooleanValue;
	}
	
	/**
	 * A tree entity argument marked as copied adds the prefix "copy_" to this title, so "A"
	 * becomes "copy_A". Any other argument leaves the entity unchanged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends TreeSearchEntity> void setFieldFromNewInstance(T paramInstance) {
		if(paramInstance instanceof TreeBaseEntity) {
			if(paramInstance.isCopied())
				this.setC_title("copy_" + this.getC_title());
		}		
	}
	
	/**
	 * Sets only this class's own fields and leaves the inherited id, title and copy at their
	 * defaults.
	 */
	@lombok.Builder(builderClassName = "ReqCommentLogEntityBuilder")
    public ReqCommentLogEntity(
    		final Long c_pdservice_link,
    		final Long c_version_link,
    		final Long c_req_link,
    		final String c_req_comment_sender,   		
    		final String c_req_comment_date,
    		final String c_req_comment_contents,
    		final String c_req_comment_etc,
			final Boolean copyBooleanValue
    		)
 	{
		this.c_pdservice_link = c_pdservice_link;
		this.c_version_link = c_version_link;
		this.c_req_link = c_req_link;
		this.c_req_comment_sender = c_req_comment_sender;
		this.c_req_comment_date = c_req_comment_date;
		this.c_req_comment_contents = c_req_comment_contents;
		this.c_req_comment_etc = c_req_comment_etc;
		this.copyBooleanValue = copyBooleanValue;
 	}
	
	/**
	 * No-argument constructor that JPA uses when it loads rows.
	 */
	public ReqCommentLogEntity()
	{		
	}
	
	public static class ReqCommentLogEntityBuilder {
		@JsonIgnore
		public ReqCommentLogEntityBuilder copyBooleanValue(final Boolean copyBooleanValue) {
			this.copyBooleanValue = copyBooleanValue;
			return this;
		}
	}
}
