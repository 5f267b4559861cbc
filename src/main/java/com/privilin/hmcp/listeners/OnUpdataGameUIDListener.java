/*
 * Game user update outcome: success carries an isAutoReconnect flag, fail a message.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>更新游戏用户回调</p>
 */
public interface OnUpdataGameUIDListener {
    void success(boolean isAutoReconnect);

    void fail(String msg);
}
