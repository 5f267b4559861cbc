package com.privilin.hmcp.beans;

/**
 * <p>云端GPS授权消息</p>
 */
public class GPSAuthWsMessage extends BaseWsMessage<String> {
}
