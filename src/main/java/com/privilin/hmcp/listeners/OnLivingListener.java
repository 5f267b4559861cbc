/*
 * Live start and stop results, each with a success flag and error message.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>直播开始/结束回调</p>
 */
public interface OnLivingListener {
    void start(boolean success, String errorMsg);

    void stop(boolean success, String errorMsg);
}
