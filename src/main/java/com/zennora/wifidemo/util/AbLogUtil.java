package com.zennora.wifidemo.util;

import com.zennora.wifidemo.CommonTools.CYWXTools;

/**
 * 调试日志，与CYWXTools.log使用同一开关
 */
public class AbLogUtil {

    public static void d(String tag, String message) {
        CYWXTools.log(tag, message);
    }
}
