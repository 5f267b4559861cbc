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

    /**
     * The figures of one measurement: frames, bytes and lost frames per second as the player counted
     * them, and the network delay. The loss is the share of the frames that never came, in percent
     * with at most two decimals ("0" without frames).
     */
    protected void setFigures(long framesPerSecond, long bytesPerSecond, long framesLostPerSecond, int netDelay) {
        videoFps = framesPerSecond;
        bitRate = bytesPerSecond;
        // Lost frames count in the total, so the rate can never exceed 100.
        long frames = framesPerSecond + framesLostPerSecond;
        // For example, 57 frames with 3 lost gives 3*10000/60 = 500, then /100 = "5.0". The zero
        // check avoids dividing by zero.
        packetsLostRate = frames == 0 ? "0" : String.valueOf(Math.round(framesLostPerSecond * 10000.0 / frames) / 100.0);
        this.netDelay = netDelay;
    }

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
