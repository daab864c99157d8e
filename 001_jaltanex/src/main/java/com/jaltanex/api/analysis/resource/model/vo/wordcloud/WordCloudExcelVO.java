/*
 * Carries one assignee's issue totals, copied field by field from the word cloud export DTO by
 * fromDTO; the counts are boxed Longs, so a total the DTO leaves null stays null rather than
 * becoming zero.
 */
package com.jaltanex.api.analysis.resource.model.vo.wordcloud;

import com.jaltanex.api.analysis.resource.model.dto.wordcloud.WordCloudExcelDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One assignee's issue counts for the word cloud and its export.
 */
@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class WordCloudExcelVO {
    private String accountId;
    private String name;
    private Long issueTotal;
    private Long reqIssueTotal;
    private Long notReqIssueTotal;

    /**
     * Copies all five fields unchanged; a null dto throws NullPointerException at the first
     * getter.
     */
    public static WordCloudExcelVO fromDTO(WordCloudExcelDTO dto) {
        return WordCloudExcelVO.builder()
                .accountId(dto.getAccountId())
                .name(dto.getName())
                .issueTotal(dto.getIssueTotal())
                .reqIssueTotal(dto.getReqIssueTotal())
                .notReqIssueTotal(dto.getNotReqIssueTotal())
                .build();
    }
}
