/*
 * Binds one row of an index listing, using Jackson annotations for the dotted JSON keys such as
 * docs.count, and copies part of that row into an index status entity.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.vo;

import com.jaltanex.egovframework.javaservice.esframework.model.entity.IndexStatusEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CatIndexVO {

	private String health;
	private String status;
	private String index;
	private String uuid;
	private Integer pri;
	private Integer rep;

	@JsonProperty("docs.count")
	private Long docsCount;

	@JsonProperty("docs.deleted")
	private Long docDeleted;

	@JsonProperty("store.size")
	private String storeSize;

	@JsonProperty("pri.store.size")
	private String priStoreSize;

	/**
	 * Copies only index, health, status and document count; uuid, shard counts, deleted count and
	 * store sizes are dropped.
	 */
	public IndexStatusEntity toEntity() {
		return IndexStatusEntity.builder()
			.index(index)
			.health(health)
			.status(status)
			.docsCount(docsCount)
			.build();
	}
}
