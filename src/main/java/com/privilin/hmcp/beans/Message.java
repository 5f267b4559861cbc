/*
 * Message between server and app; toString turns its public fields into JSON with fastjson.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSON;

/**
 * <p>服务端下发/回传给应用的消息</p>
 */
public class Message {
    public int type;
    public String payload;
    public int ack;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
