/*
 * Delivers the result of a stream type switch request as a GetSwitchStreamTypeResult.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;

/**
 * <p>串流类型切换请求结果回调</p>
 */
public interface OnGetSwitchStreamTypeResultListener {
    void getSwitchStremTypeResult(GetSwitchStreamTypeResult result);
}
