/*
 * Reports a control swap result, the loss of control, and a pin code request's result.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>控制权交换回调</p>
 */
public interface OnContronListener {
    void contronResult(boolean success, String msg);

    void contronLost();

    void pinCodeResult(boolean success, String masterId, String pinCode, String errorMsg);
}
