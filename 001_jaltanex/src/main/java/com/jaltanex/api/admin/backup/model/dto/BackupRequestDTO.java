/*
 * Request body for starting a backup.
 */
package com.jaltanex.api.admin.backup.model.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class BackupRequestDTO {
    /**
     * A null, empty or whitespace-only pattern fails validation. scrollTimeout may be omitted and
     * then stays null.
     */
    @NotBlank(message = "인덱스 패턴은 필수입니다")
    private String indexPattern;
    private Long scrollTimeout;
}
