package com.privilin.hmcp.beans;

/**
 * <p>播放器上报的帧延时信息</p>
 */
public class FrameDelayInfo {
}
