package com.privilin.hmcp.utils;

/**
 * Clock difference (ms) between this device and the cloud instance, measured over the instance
 * WebSocket; 0 while unknown.
 */
public class FrameNetDelayInfo {
    private static final FrameNetDelayInfo sInstance = new FrameNetDelayInfo();

    private volatile long mClockDiffTime;

    public static FrameNetDelayInfo getInstance() {
        return sInstance;
    }

    public long getClockDiffTime() {
        return mClockDiffTime;
    }

    public void setClockDiffTime(long clockDiffTime) {
        mClockDiffTime = clockDiffTime;
    }
}
