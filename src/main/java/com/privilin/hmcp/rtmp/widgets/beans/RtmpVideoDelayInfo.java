package com.privilin.hmcp.rtmp.widgets.beans;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.utils.FrameNetDelayInfo;

/**
 * <p>RTMP播放的延时信息</p>
 */
public class RtmpVideoDelayInfo extends VideoDelayInfo {
    public FrameDelayInfo frameDelayInfo;

    /**
     * The player's figures, with the network delay measured on the instance socket.
     */
    public RtmpVideoDelayInfo(FrameDelayInfo frameDelayInfo) {
        this.frameDelayInfo = frameDelayInfo;
        // The network delay is not taken from frameDelayInfo but read once from FrameNetDelayInfo
        // here, so it stays as it was at construction.
        setFigures(frameDelayInfo.framesPerSecond, frameDelayInfo.bytesPerSecond,
                frameDelayInfo.framesLostPerSecond, FrameNetDelayInfo.getInstance().getNetDelay());
    }
}
