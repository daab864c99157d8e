/*
 * Holds a map from string key to SingleLanguagePackVO, created through the Lombok builder and read
 * through its getter.
 */
package com.jaltanex.api.languageconfig.model.vo;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LanguagePacksVO {
    Map<String, SingleLanguagePackVO> languagePacks;
}
