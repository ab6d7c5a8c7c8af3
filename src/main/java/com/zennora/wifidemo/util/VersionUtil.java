package com.zennora.wifidemo.util;

import android.content.Context;

/**
 * 版本信息
 */
public class VersionUtil {

    /**
     * 当前应用的版本名，与AbAppUtil.getVersion相同
     */
    public static String getVersion(Context context) {
        return AbAppUtil.getVersion(context);
    }
}
