package com.privilin.hmcp.rtmp.widgets.beans;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;

/**
 * <p>RTMP播放的延时信息</p>
 */
public class RtmpVideoDelayInfo extends VideoDelayInfo {
    public FrameDelayInfo frameDelayInfo;

    public RtmpVideoDelayInfo(FrameDelayInfo frameDelayInfo) {
        this.frameDelayInfo = frameDelayInfo;
    }
}
