/*
 * Report of a received server message: its type, operation and payload, all strings given to the
 * constructor.
 */
package com.privilin.hmcp.beans;

/**
 * <p>收到的服务端消息上报，payload为Base64</p>
 */
public class ReportSaasWSMessage {
    public String type;
    public String operation;
    public String payload;

    public ReportSaasWSMessage(String type, String operation, String payload) {
        this.type = type;
        this.operation = operation;
        this.payload = payload;
    }
}
