package com.privilin.hmcp.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count down until a time in the future, with ticks on the way, like android.os.CountDownTimer.
 * The ticks and the finish run on the main looper, so start() and cancel() may be called from any
 * thread (the SDK starts some timers from its WebSocket threads, which have no looper).
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    /**
     * Guarded by the object's lock, like mStopTimeInFuture, because start() and cancel() may run
     * on any thread while ticks run on the main looper.
     */
    private boolean mCancelled = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft;
            synchronized (CountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            }
            // The callbacks run outside the lock, so a slow onTick or onFinish does not block
            // start() or cancel() on other threads.
            if (millisLeft <= 0) {
                onFinish();
                return;
            }
            onTick(millisLeft);
            // onTick may have called cancel(), so the flag is read again before the next tick is
            // posted.
            synchronized (CountDownTimer.this) {
                if (!mCancelled) {
                    // The last wait is only what is left, so onFinish comes on time.
                    mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
                }
            }
        }
    };

    /**
     * @param millisInFuture    the time until onFinish
     * @param countDownInterval the interval between onTick calls
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancels the countdown; neither onTick nor onFinish follow.
     */
    public synchronized final void cancel() {
        mCancelled = true;
        // This removes ticks that are still waiting; a tick already running sees the flag and
        // stops.
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Starts the countdown (again from the full time if it was running).
     */
    public synchronized final CountDownTimer start() {
        mCancelled = false;
        // Restarting drops the pending tick first, so no two tick chains run at once.
        mHandler.removeCallbacks(mTick);
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes. Example:
        // 2500 ms with a 1000 ms interval ticks at about 2500, 1500 and 500 ms left, waits 500 ms,
        // then finishes.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first tick is posted without delay, so onTick comes almost at once with about the
        // full time left.
        mHandler.post(mTick);
        return this;
    }

    /**
     * Called on the main looper at each interval.
     *
     * @param millisUntilFinished the time left until the end
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Called on the main looper when the time is up.
     */
    public abstract void onFinish();
}
