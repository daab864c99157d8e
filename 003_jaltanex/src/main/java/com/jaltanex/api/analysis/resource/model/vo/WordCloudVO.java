package com.jaltanex.api.analysis.resource.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WordCloudVO {
    private String text;
    /**
     * Boxed, so a builder that never sets it leaves it null.
     */
    private Long weight;
}
