/*
 * Payload of a service stop (maintenance), holding only the end time text.
 */
package com.privilin.hmcp.beans;

/**
 * <p>服务停止(维护)消息的payload</p>
 */
public class StopServicePayload {
    public Data data;

    public static class Data {
        public String endTimeText;
    }
}
