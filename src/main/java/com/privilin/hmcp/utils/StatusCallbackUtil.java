package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the status text handed to HmcpPlayerListener.HmcpPlayerStatusCallback / HmcpUIListener:
 * {"status": code, "data": msg}.
 */
public class StatusCallbackUtil {

    public static String getCallbackData(int code, String msg) {
        // true makes the object keep insertion order, so "status" is always written before "data".
        JSONObject object = new JSONObject(true);
        object.put("status", code);
        object.put("data", msg);
        return object.toJSONString();
    }
}
