package com.zennora.wifidemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置项
 */
public class SharedUtil {

    private static final String PREFS = "wifi_shared";

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }
}
