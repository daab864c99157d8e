/*
 * Holds one language's pack: the language, a key-to-text map, the key count and a last-modified
 * string, and it extends AbstractContentVO. The Lombok builder and all-args constructor set only
 * these four fields, not inherited ones.
 */
package com.jaltanex.api.languageconfig.model.vo;

import com.jaltanex.egovframework.javaservice.gcframework.model.AbstractContentVO;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SingleLanguagePackVO extends AbstractContentVO {
    private String language;
    private Map<String, String> languagePack;
    private int totalKeys;
    private String lastModified;
}
