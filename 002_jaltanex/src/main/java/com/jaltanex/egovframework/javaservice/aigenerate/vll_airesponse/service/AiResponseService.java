package com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.service;

import com.jaltanex.egovframework.javaservice.aigenerate.vl_airequest.model.AiRequestResultVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.AiResponseRequestVO;
import com.jaltanex.egovframework.javaservice.aigenerate.vll_airesponse.model.AiResponseResultVO;

import java.util.List;

/**
 * AI 응답 변환 Service 인터페이스
 *
 * [사용 예시]
 * AiResponseRequestVO request = AiResponseRequestVO.builder()
 *     .aiResult(aiRequestResultVO)
 *     .outputPath("C:/output")
 *     .outputType(OutputType.PDF)
 *     .fileName("ai_report")
 *     .build();
 * AiResponseResultVO result = aiResponseService.convert(request);
 */
public interface AiResponseService {

    /**
     * AI 분석 결과를 지정된 포맷으로 파일 변환
     *
     * @param request outputType에 따라 해당 형식으로 파일 생성
     * @return 생성된 파일 경로 및 처리 결과
     */
    AiResponseResultVO convert(AiResponseRequestVO request);

    /**
     * AI 분석 결과를 모든 포맷(PDF, JSON, WORD, PPT, EXCEL)으로 일괄 변환
     *
     * @param aiResult AI 분석 결과
     * @param outputPath 저장 디렉토리 경로
     * @param fileName 파일명 (확장자 제외)
     * @return 포맷별 변환 결과 목록
     */
    List<AiResponseResultVO> convertAll(AiRequestResultVO aiResult, String outputPath, String fileName);
}
