/*
 * Payload of queue-style messages, with its fields nested under a data object.
 */
package com.privilin.hmcp.beans;

/**
 * <p>排队等通用消息的payload</p>
 */
public class CommonPayload {
    public Data data;

    public static class Data {
        public int index;
        public int time;
        public String timeStr;
        public Object queues;
    }
}
