/*
 * Carries descriptive metadata for one Markdown chunk, set through the builder and read through
 * getters. toMap flattens the fields into a map with snake_case keys, replacing every null with a
 * default. buildHierarchyPath is the only method that changes state: it derives hierarchyPath from
 * the two titles. It must therefore be called before toMap for the computed path to appear in the
 * map.
 */
package com.jaltanex.api.markdown.parser.model.vo;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * Markdown Chunk 메타데이터
 * <p>
 * 문서 출처, 계층 구조, 내용 분류 등을 포함합니다.
 * </p>
 */
@Builder
@Getter
public class MarkdownChunkMetadataVO {
	
	// 문서 출처
	private String source;
	
	private String fileName;
	
	private String pageNumber;
	
	// 계층 구조
	private Integer chapter;
	
	private String chapterTitle;
	
	private String section;
	
	private String sectionTitle;
	
	// 내용 분류
	private List<String> processGroup;
	
	private List<String> knowledgeArea;
	
	private List<String> keywords;
	
	private String chunkType;
	
	private String hierarchyPath;
	
	private Boolean hasDiagram;
	
	private String diagramTitle;
	
	/**
	 * 메타데이터를 Map으로 변환
	 */
	public Map<String, Object> toMap() {
		// Map.ofEntries throws on null values, which is why every field is defaulted: strings
		// become "", chapter becomes 0, lists become empty, and hasDiagram becomes false. The
		// returned map is immutable.
		return Map.ofEntries(
			// 문서 출처
			Map.entry("source", nullSafe(source)),
			Map.entry("file_name", nullSafe(fileName)),
			Map.entry("page_number", nullSafe(pageNumber)),
			// 계층 구조
			Map.entry("chapter", chapter != null ? chapter : 0),
			Map.entry("chapter_title", nullSafe(chapterTitle)),
			Map.entry("section", nullSafe(section)),
			Map.entry("section_title", nullSafe(sectionTitle)),
			// 내용 분류
			Map.entry("process_group", processGroup != null ? processGroup : List.of()),
			Map.entry("knowledge_area", knowledgeArea != null ? knowledgeArea : List.of()),
			Map.entry("keywords", keywords != null ? keywords : List.of()),
			Map.entry("chunk_type", nullSafe(chunkType)),
			Map.entry("hierarchy_path", nullSafe(hierarchyPath)),
			Map.entry("has_diagram", hasDiagram != null ? hasDiagram : false),
			Map.entry("diagram_title", nullSafe(diagramTitle))
		);
	}
	
	/**
	 * Null-safe 문자열 변환
	 */
	private String nullSafe(String value) {
		return value != null ? value : "";
	}
	
	/**
	 * 계층 경로 생성
	 */
	public String buildHierarchyPath() {
		StringBuilder path = new StringBuilder();
		// For example, chapterTitle "A" with sectionTitle "B" gives "A > B", sectionTitle alone
		// gives "B", and neither gives "". The separator is added only when the path already holds
		// text.
		if (chapterTitle != null && !chapterTitle.isEmpty()) {
			path.append(chapterTitle);
		}
		if (sectionTitle != null && !sectionTitle.isEmpty()) {
			if (!path.isEmpty()) {
				path.append(" > ");
			}
			path.append(sectionTitle);
		}
		// Overwrites any hierarchyPath that was set through the builder.
		this.hierarchyPath = path.toString();
		return this.hierarchyPath;
	}
	
}
