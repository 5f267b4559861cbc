/*
 * Turns any object into JSON text with fastjson's default settings.
 */
package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
