package com.zennora.wifidemo.util;

/**
 * 应用级的配置常量
 */
public class AppConfig {

    /** 调试日志的统一标签 */
    public static final String TAG = "WifiDemo";
}
