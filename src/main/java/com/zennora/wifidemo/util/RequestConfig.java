/*
 * Distinct message codes 10 to 14 for call results, plus the relative path of the captcha image.
 */
package com.zennora.wifidemo.util;

public class RequestConfig {
    public static final int CALL_SUCCESS = 10;
    public static final int CALL_FAIL = 11;
    public static final int CALL_ERROR = 12;
    public static final int CALL2_SUCCESS = 13;
    public static final int CALL3_SUCCESS = 14;

    /**
     * 验证码接口
     */
    public final static String codeUrl = "Kaptcha.jpg";
}
