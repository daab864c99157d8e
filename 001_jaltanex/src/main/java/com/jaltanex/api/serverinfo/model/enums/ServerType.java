package com.jaltanex.api.serverinfo.model.enums;

import java.util.Arrays;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * ALM 서버 유형. type 은 서버 정보(serverinfo)의 type 에 저장되는 값이고, 상수 이름은 유형별 전략 Bean 이름이다.
 */
@Getter
@RequiredArgsConstructor
public enum ServerType {
    CLOUD("클라우드"),
    ON_PREMISS("온프레미스"),
    REDMINE_ON_PREMISS("레드마인_온프레미스");

    private final String type;

    /**
     * The constant whose type equals the given value; any other value is refused.
     */
    public static ServerType typeValueOf(String type) {
        return Arrays.stream(values())
                .filter(serverType -> serverType.type.equals(type))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("허용하지 않는 서버 유형입니다: " + type));
    }
}
