package com.jaltanex.egovframework.javaservice.gcframework.parser;

import com.jaltanex.egovframework.javaservice.gcframework.model.AbstractContentVO;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 각 설정 파일 타입별 파서가 상속받아야 하는 추상 클래스입니다.
 * 설정 파일 데이터를 VO 객체로 파싱하거나, VO 객체를 다시 설정 파일로 직렬화하는 로직을 캡슐화합니다.
 *
 * @param <T> 파싱된 데이터를 담을 VO의 타입 (AbstractContentVO를 상속받아야 함)
 */
public abstract class AbstractContentParser<T extends AbstractContentVO> {

    /**
     * 해당 파서가 처리할 수 있는 설정 파일 타입을 반환합니다.
     *
     * @return 처리 가능한 설정 타입 문자열
     */
    public abstract String getHandledType();

    /**
     * Base64로 인코딩된 설정 파일의 내용을 전달받아, 디코딩한 후 지정된 VO 타입으로 파싱합니다.
     *
     * @param rawContent      Base64로 인코딩된 설정 파일의 데이터
     * @param targetVoType    파싱 결과를 담을 VO 객체의 클래스 타입
     * @return 파싱된 VO 객체
     */
    public T parse(String rawContent, Class<T> targetVoType) {
    	//디코딩
    	String decodedContent = new String(Base64.getDecoder().decode(rawContent), StandardCharsets.UTF_8);

    	// Subclasses always receive decoded UTF-8 text. The basic decoder above rejects characters
    	// outside the Base64 alphabet, line breaks included, with IllegalArgumentException.
    	return doParse(decodedContent, targetVoType);
    }

    /**
     * VO 객체를 전달받아, 해당 설정 파일 형식의 텍스트로 직렬화합니다.
     *
     * @param targetVO 직렬화할 VO 객체
     * @return Base64로 인코딩된 설정 파일의 텍스트 데이터
     */
    public String serialize(T targetVO) {
    	String serializedContent = doSerialize(targetVO);

    	// Mirrors parse: doSerialize returns plain text, which is encoded here as UTF-8 and then
    	// Base64. For example, "a: 1" becomes "YTogMQ==".
    	return Base64.getEncoder().encodeToString(serializedContent.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 실제 파싱 로직을 구현해야 하는 추상 메서드입니다.
     *
     * @param content         디코딩된 설정 파일의 내용(텍스트)
     * @param targetVoType    파싱 결과를 담을 VO 객체의 클래스 타입
     * @return 파싱된 VO 객체
     */
    protected abstract T doParse(String content, Class<T> targetVoType);

    /**
     * 실제 직렬화 로직을 구현해야 하는 추상 메서드입니다.
     *
     * @param targetVO 직렬화할 VO 객체
     * @return 디코딩된(평문) 형태의 설정 파일 텍스트
     */
    protected abstract String doSerialize(T targetVO);
}
