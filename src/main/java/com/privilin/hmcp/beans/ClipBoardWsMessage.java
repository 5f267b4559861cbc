package com.privilin.hmcp.beans;

/**
 * <p>云端剪贴板消息</p>
 */
public class ClipBoardWsMessage extends BaseWsMessage<String> {
}
