/*
 * Code, uid and description of a message body, turned into JSON text by toString through fastjson.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSON;

/**
 * <p>消息体，toString()给出JSON文本</p>
 */
public class MessagePayload {
    public int code;
    public String uid;
    public String description;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
