/*
 * Gives the chat model a tool to search the vector store. searchDocuments runs a similarity search
 * for the model's query text and returns only the text of each document found, without scores or
 * metadata.
 */
package com.jaltanex.api.toolcalling.service;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.ai.document.Document;
import org.springframework.ai.tool.annotation.Tool;
import org.springframework.ai.tool.annotation.ToolParam;
import org.springframework.ai.vectorstore.SearchRequest;
import org.springframework.ai.vectorstore.VectorStore;
import org.springframework.stereotype.Service;

/**
 * 모델이 답변 중 호출하는 도구 모음 (ToolCallingServiceImpl 이 ChatClient 에 등록).
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ToolsService {

    private final VectorStore vectorStore;

    @Tool(description = "벡터 저장소의 프로젝트 관리 문서에서 검색어와 가장 가까운 내용을 찾는다")
    public List<String> searchDocuments(@ToolParam(description = "검색어") String query) {
        log.info("ToolsService :: searchDocuments | query={}", query);
        // topK(3) returns at most three texts, in the order the store ranks them. No similarity
        // threshold is set on this request.
        return vectorStore.similaritySearch(SearchRequest.builder().query(query).topK(3).build())
                .stream()
                .map(Document::getText)
                .toList();
    }
}
