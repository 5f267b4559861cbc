/*
 * Failure only: WsMessageManager calls it once its third send goes unanswered.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>ws消息发送回调</p>
 */
public interface OnSendWsMessageListener {
    void sendWsMessageFail(String errorMsg);
}
