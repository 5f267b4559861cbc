package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error fields (errorCode, errorMessage, ...) collected for callbackHmcpError.
 */
public class ErrorInfo {

    /**
     * Keeps keys in insertion order in the JSON. Putting a key again replaces its value but keeps
     * its place.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public ErrorInfo put(String key, String value) {
        fields.put(key, value);
        return this;
    }

    /**
     * The fields as JSON text, e.g. {"errorCode":"100099011","errorMessage":"..."}.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(fields);
    }
}
