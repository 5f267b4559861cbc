/*
 * Payload of a service pause message, holding only a time string.
 */
package com.privilin.hmcp.beans;

/**
 * <p>服务暂停消息的payload</p>
 */
public class PauseServicePayload {
    public Data data;

    public static class Data {
        public String timeStr;
    }
}
