/*
 * A Lombok data holder of per-account issue counts, with getters, setters, a builder and both
 * constructors; the counts are boxed Longs.
 */
package com.jaltanex.api.analysis.resource.model.dto.wordcloud;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WordCloudExcelDTO {
    private String accountId;
    private String name;
    private Long issueTotal;
    private Long reqIssueTotal;
    private Long notReqIssueTotal;
}
