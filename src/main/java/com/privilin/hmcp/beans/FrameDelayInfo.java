package com.privilin.hmcp.beans;

/**
 * <p>播放器上报的帧延时信息: the frames, bytes and lost frames per second the player counted last.</p>
 */
public class FrameDelayInfo {
    public final long framesPerSecond;
    public final long bytesPerSecond;
    public final long framesLostPerSecond;

    /**
     * These are the same three counts that VideoDelayInfo.setFigures takes. The fields are final,
     * so one instance is one measurement.
     */
    public FrameDelayInfo(long framesPerSecond, long bytesPerSecond, long framesLostPerSecond) {
        this.framesPerSecond = framesPerSecond;
        this.bytesPerSecond = bytesPerSecond;
        this.framesLostPerSecond = framesLostPerSecond;
    }
}
