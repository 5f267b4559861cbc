package com.privilin.hmcp.beans;

/**
 * <p>视频延时/帧率/码率/丢包信息</p>
 */
public class VideoDelayInfo {
    protected long videoFps;
    /** Bytes per second. */
    protected long bitRate;
    /** Percent, as text. */
    protected String packetsLostRate = "0";
    /** Milliseconds. */
    protected int netDelay;

    public long getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(long videoFps) {
        this.videoFps = videoFps;
    }

    public long getBitRate() {
        return bitRate;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    public String getPacketsLostRate() {
        return packetsLostRate;
    }

    public int getNetDelay() {
        return netDelay;
    }
}
