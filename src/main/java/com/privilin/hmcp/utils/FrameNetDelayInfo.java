package com.privilin.hmcp.utils;

/**
 * Clock difference (ms) between this device and the cloud instance, 0 while unknown, and the network
 * delay (ms): the round trip of the last heartbeat on the instance socket (WebSocketManager).
 */
public class FrameNetDelayInfo {
    private static final FrameNetDelayInfo sInstance = new FrameNetDelayInfo();

    private volatile long mClockDiffTime;
    private volatile int mNetDelay;

    public static FrameNetDelayInfo getInstance() {
        return sInstance;
    }

    /**
     * Each field is volatile on its own, so the pair is not updated as one unit and a reader may
     * see one new value with one old.
     */
    public void update(long clockDiffTime, int netDelay) {
        mClockDiffTime = clockDiffTime;
        mNetDelay = netDelay;
    }

    public long getClockDiffTime() {
        return mClockDiffTime;
    }

    public int getNetDelay() {
        return mNetDelay;
    }
}
