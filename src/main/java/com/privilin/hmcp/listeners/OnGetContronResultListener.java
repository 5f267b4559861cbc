/*
 * Delivers the result of a control request as one ContronResult.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.ContronResult;

/**
 * <p>控制权请求结果回调</p>
 */
public interface OnGetContronResultListener {
    void getContronResult(ContronResult result);
}
