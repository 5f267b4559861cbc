package com.privilin.hmcp.beans;

/**
 * <p>云端对已发ws消息的应答</p>
 */
public class ResponseWsMessage extends BaseWsMessage<Object> {
}
