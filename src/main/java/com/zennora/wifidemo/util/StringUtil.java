package com.zennora.wifidemo.util;

import java.util.regex.Pattern;

/**
 * 字符串判断与处理
 */
public class StringUtil {

    /** 手机号：1开头，第二位3-9，共11位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 特殊字符：字母、数字、汉字、下划线和空格以外的字符 */
    private static final Pattern PARTICULAR = Pattern.compile("[^A-Za-z0-9_\\u4e00-\\u9fa5 ]");

    /**
     * null、空串或只有空白时为true
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null或空串时为true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为手机号
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * 是否为有效的手机号码(可拨打)
     */
    public static boolean isTelPhoneNumber(String str) {
        return isMobile(str);
    }

    /**
     * 是否包含特殊字符
     */
    public static boolean isContrainParticular(String str) {
        return str != null && PARTICULAR.matcher(str).find();
    }

    /**
     * 把文本中的换行转为html的换行
     */
    public static String formatHtmlCrlf(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\r", "<br/>");
    }

    /**
     * MD5摘要，与请求签名(MD5Util)一致
     */
    public static String MD5(String str) {
        return MD5Util.MD5(str);
    }
}
