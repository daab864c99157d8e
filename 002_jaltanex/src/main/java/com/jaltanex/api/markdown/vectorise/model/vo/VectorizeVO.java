/*
 * Immutable result of a vectorization run, built either by success with file, chunk and error
 * counts or by failure with a message and all counts set to zero.
 */
package com.jaltanex.api.markdown.vectorise.model.vo;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class VectorizeVO {
    private final boolean success;
    private final int fileCount;
    private final int chunkCount;
    private final int errorCount;
    private final String errorMessage;

    /**
     * errorMessage stays null here, and errorCount may be nonzero even though success is true.
     */
    public static VectorizeVO success(int fileCount, int chunkCount, int errorCount) {
        return VectorizeVO.builder()
                .success(true)
                .fileCount(fileCount)
                .chunkCount(chunkCount)
                .errorCount(errorCount)
                .build();
    }

    public static VectorizeVO failure(String errorMessage) {
        return VectorizeVO.builder()
                .success(false)
                .fileCount(0)
                .chunkCount(0)
                .errorCount(0)
                .errorMessage(errorMessage)
                .build();
    }
}
