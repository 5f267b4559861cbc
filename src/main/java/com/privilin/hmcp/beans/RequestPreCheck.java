/*
 * Whether a request may go out now, and the reason otherwise.
 */
package com.privilin.hmcp.beans;

/**
 * <p>请求前检查结果</p>
 */
public class RequestPreCheck {
    public boolean requestAllow;
    public String msg;
}
