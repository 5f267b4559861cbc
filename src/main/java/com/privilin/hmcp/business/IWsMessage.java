package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;

/**
 * <p>Messages to the instance ws server that wait for the instance's response.</p>
 */
public interface IWsMessage {
    /**
     * The other methods name a sent message by its mid.
     */
    void sendWsMessage(BaseWsMessage message, WsMessageType type, OnSendWsMessageListener listener);

    void removeSendWsMessage(boolean success, String mid);

    void cancelCountDownTimer(boolean success, String mid);

    void notifyResponse(String cid, String accessKeyId, String mid);

    void stopRetrySendWsMessage();
}
