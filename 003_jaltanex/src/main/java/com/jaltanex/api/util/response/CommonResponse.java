package com.jaltanex.api.util.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The envelope the APIs answer in: a success flag and the payload under "response".
 */
public class CommonResponse {

    public static <T> ApiResult<T> success(T response) {
        return new ApiResult<>(true, response);
    }

    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ApiResult<T> {
        private boolean success;
        private T response;
    }
}
