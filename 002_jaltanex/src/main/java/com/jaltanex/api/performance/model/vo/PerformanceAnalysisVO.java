/*
 * Response of the analysis endpoint, pairing a script string with audio carried as Base64 text.
 */
package com.jaltanex.api.performance.model.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter @NoArgsConstructor @AllArgsConstructor
@Builder
public class PerformanceAnalysisVO {

    private String script;
    private String audioBase64;

}
