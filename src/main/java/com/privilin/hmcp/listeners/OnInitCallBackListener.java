/*
 * SDK initialization outcome: success, or failure with an error message.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>SDK初始化回调</p>
 */
public interface OnInitCallBackListener {
    void success();

    void fail(String errorMsg);
}
