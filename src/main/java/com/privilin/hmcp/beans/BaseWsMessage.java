/*
 * Generic ws server message shape; subclasses fix the data type T.
 */
package com.privilin.hmcp.beans;

/**
 * <p>ws server消息</p>
 */
public class BaseWsMessage<T> {
    public String type;
    public String mid;
    public T data;
}
