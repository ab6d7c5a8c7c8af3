/*
 * Plain stand-in for the Ruijie WMC open-API client's JSON helper, not the SDK: the conversion the
 * app uses, done with fastjson.
 */
package com.ruijie.wmc.open;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
