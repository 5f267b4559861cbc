/*
 * One result callback for a sent message: a success flag and error text.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>消息发送结果回调</p>
 */
public interface OnSendMessageListener {
    void result(boolean isSuccess, String errorMsg);
}
