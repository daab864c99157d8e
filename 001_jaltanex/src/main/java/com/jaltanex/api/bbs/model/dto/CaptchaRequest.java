/*
 * Request body holding one captcha string, exposed through Lombok getter and setter.
 */
package com.jaltanex.api.bbs.model.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CaptchaRequest {
    private String captcha;
}
