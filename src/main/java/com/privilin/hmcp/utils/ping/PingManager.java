package com.privilin.hmcp.utils.ping;

import android.content.Context;

import com.privilin.hmcp.utils.LogUtils;

/**
 * Start/stop state of the ping measurement that runs while the game is playing (started on the
 * first frame, stopped with play, released with the view).
 */
public class PingManager {
    private static final String TAG = "PingManager";
    /**
     * One shared instance for the whole process.
     */
    private static final PingManager sInstance = new PingManager();

    private Context mContext;
    private boolean mRunning;

    public static PingManager getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Sets running even when it is already running.
     */
    public synchronized void start() {
        mRunning = true;
        LogUtils.i(TAG, "start");
    }

    /**
     * Logs only when running actually changes, so repeated stops are silent.
     */
    public synchronized void stop() {
        if (mRunning) {
            mRunning = false;
            LogUtils.i(TAG, "stop");
        }
    }

    /**
     * Stops first, then drops the context so the manager no longer holds it.
     */
    public synchronized void release() {
        stop();
        mContext = null;
    }
}
