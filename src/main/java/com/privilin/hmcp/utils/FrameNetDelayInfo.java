package com.privilin.hmcp.utils;

/**
 * Clock difference (ms) between this device and the cloud instance; 0 while unknown, and nothing
 * here measures it yet.
 */
public class FrameNetDelayInfo {
    private static final FrameNetDelayInfo sInstance = new FrameNetDelayInfo();

    private long mClockDiffTime;

    public static FrameNetDelayInfo getInstance() {
        return sInstance;
    }

    public long getClockDiffTime() {
        return mClockDiffTime;
    }
}
