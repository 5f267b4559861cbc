package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.VideoDelayInfo;

import org.webrtc.haima.HmFrameDelayInfo;

/**
 * <p>WebRTC播放的延时信息</p>
 */
public class RtcVideoDelayInfo extends VideoDelayInfo {
    public HmFrameDelayInfo frameDelayInfo;
    /** The heartbeat round trip of the instance socket (ms) the view held: the network delay. */
    public int clockDiffUse;
    /**
     * Null until setBoardType is called.
     */
    public String boardType;

    public RtcVideoDelayInfo(HmFrameDelayInfo frameDelayInfo, int clockDiffUse) {
        this.frameDelayInfo = frameDelayInfo;
        this.clockDiffUse = clockDiffUse;
        // frameDelayInfo must be non-null, since its getters are called here; clockDiffUse is
        // passed in as the delay figure.
        setFigures(frameDelayInfo.getFramesPerSecond(), frameDelayInfo.getBytesPerSecond(),
                frameDelayInfo.getFramesLostPerSecond(), clockDiffUse);
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }
}
