/*
 * Binds index metadata JSON so that the settings object goes into SettingsWrapper and its nested
 * index object becomes a map.
 */
package com.jaltanex.api.admin.backup.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 인덱스메타정보(mappings + settings + aliases) 역직렬화용 DTO.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class IndexInfoDTO {
    private Map<String, Object> mappings;
    /**
     * The JSON key "settings" fills this field, even though the Java name differs.
     */
    @JsonProperty("settings")
    private SettingsWrapper settingsWrapper;
    private Map<String, Object> aliases;

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SettingsWrapper {
        /**
         * Holds the settings.index object as raw key-value pairs.
         */
        private Map<String, Object> index;
    }
}
