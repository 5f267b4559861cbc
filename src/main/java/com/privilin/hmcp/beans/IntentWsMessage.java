package com.privilin.hmcp.beans;

/**
 * <p>云端拦截到的Intent</p>
 */
public class IntentWsMessage extends BaseWsMessage<String> {
}
