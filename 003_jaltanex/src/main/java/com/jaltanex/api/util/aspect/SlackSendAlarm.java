/*
 * Method annotation kept at runtime, with optional start and end message texts that default to
 * empty strings.
 */
package com.jaltanex.api.util.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SlackSendAlarm {
	public String messageOnStart() default "";
	public String messageOnEnd() default "";
}
