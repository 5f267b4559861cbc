package com.privilin.hmcp.listeners;

/**
 * <p>视频帧回调，由FrameDataProxy持有</p>
 */
public interface HmFrameCallback {
}
