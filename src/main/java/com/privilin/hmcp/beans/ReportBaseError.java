/*
 * Error report made of a code and a message, both strings; the failure report builds on it.
 */
package com.privilin.hmcp.beans;

/**
 * <p>错误上报</p>
 */
public class ReportBaseError {
    public String code;
    public String msg;

    public ReportBaseError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
