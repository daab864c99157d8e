package com.jaltanex.api.util.errors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class ErrorLogUtil {

    private ErrorLogUtil() {
    }

    /**
     * Logs the failure with its stack trace and returns the logged message,
     * "className :: message :: exception message", for the caller to rethrow.
     */
    public static String exceptionLoggingAndReturn(Exception e, String className, String message) {
        String errorMessage = className + " :: " + message + " :: " + e.getMessage();
        log.error(errorMessage, e);
        return errorMessage;
    }
}
