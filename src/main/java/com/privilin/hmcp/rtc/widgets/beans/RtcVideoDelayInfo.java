package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.VideoDelayInfo;

import org.webrtc.haima.HmFrameDelayInfo;

/**
 * <p>WebRTC播放的延时信息</p>
 */
public class RtcVideoDelayInfo extends VideoDelayInfo {
    public HmFrameDelayInfo frameDelayInfo;
    /** Clock difference used for the latency, as the view held it. */
    public int clockDiffUse;
    public String boardType;

    public RtcVideoDelayInfo(HmFrameDelayInfo frameDelayInfo, int clockDiffUse) {
        this.frameDelayInfo = frameDelayInfo;
        this.clockDiffUse = clockDiffUse;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }
}
