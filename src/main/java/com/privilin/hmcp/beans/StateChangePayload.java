/*
 * Payload of an instance state change, holding only its reason text.
 */
package com.privilin.hmcp.beans;

/**
 * <p>实例状态变化消息的payload</p>
 */
public class StateChangePayload {
    public Data data;

    public static class Data {
        public String stateChangeReason;
    }
}
