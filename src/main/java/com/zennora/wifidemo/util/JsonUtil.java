/*
 * Thin wrappers that turn any object, or a string-keyed map, into a JSON string with fastjson.
 */
package com.zennora.wifidemo.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class JsonUtil {

    public static String getJson(Object OrderDetailInfo) {
        return JSON.toJSONString(OrderDetailInfo);
    }

    public static String getJson(HashMap<String, Object> maps) {
        return JSON.toJSONString(maps);
    }
}
