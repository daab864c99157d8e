/*
 * Method-level marker annotation with no attributes, kept at runtime so it can be found by
 * reflection.
 */
package com.jaltanex.api.util.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogAndSlackNotify {
}
