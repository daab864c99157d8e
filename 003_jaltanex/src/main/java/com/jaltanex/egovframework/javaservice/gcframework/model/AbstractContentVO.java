package com.jaltanex.egovframework.javaservice.gcframework.model;

/**
 * 형상 관리 대상 설정 파일 데이터를 담기 위한 VO의 상위 타입입니다.
 */
public abstract class AbstractContentVO {

}
