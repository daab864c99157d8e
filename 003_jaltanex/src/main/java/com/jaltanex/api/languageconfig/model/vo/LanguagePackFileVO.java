/*
 * Describes one language pack file: its name, language code, path, sha, size, last-modified text
 * and key count. Lombok provides getters, a builder and constructors, but no setters.
 */
package com.jaltanex.api.languageconfig.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
public class LanguagePackFileVO {
    private String fileName;
    private String languageCode;
    private String filePath;
    private String sha;
    private long size;
    private String lastModified;
    private int totalKeys;
}
