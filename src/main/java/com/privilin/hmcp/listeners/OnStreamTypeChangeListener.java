/*
 * Told of a stream type change, with the change's SwitchStreamTypeData.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.SwitchStreamTypeData;

/**
 * <p>串流类型切换回调</p>
 */
public interface OnStreamTypeChangeListener {
    void onChange(SwitchStreamTypeData data);
}
