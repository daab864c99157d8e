package com.jaltanex.api.sample.model;

import com.jaltanex.egovframework.javaservice.aigenerate.l_query.model.UserQueryDTO;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * 샘플용 AI 파이프라인 요청 DTO.
 *
 * <p>
 * {@link UserQueryDTO}를 확장하며,
 * 키워드 추출 개수를 커스텀 필드로 추가합니다.
 * <ul>
 *   <li>keywordCount       : 추출 키워드 개수 (기본 3)</li>
 * </ul>
 */
@SuperBuilder
@Getter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SampleQueryDTO extends UserQueryDTO {

    /**
     * 추출할 키워드 개수.
     * null 또는 0 이하 값이면 서비스 기본값(3)이 적용됩니다.
     */
    private Integer keywordCount;
}
