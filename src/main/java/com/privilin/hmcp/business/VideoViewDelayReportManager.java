package com.privilin.hmcp.business;

import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

/**
 * <p>While started, takes the view's latency info (from the clock difference to the instance) every
 * {@link #REPORT_INTERVAL} ms and keeps the last one as the report.</p>
 */
public class VideoViewDelayReportManager {
    private static final long REPORT_INTERVAL = 1000;

    private final AbsIjkVideoView mVideoView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is written on the main looper and read by getReportDelayInfo from any
     * thread.
     */
    private volatile VideoDelayInfo mReportDelayInfo;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            // A null reading keeps the previous report.
            VideoDelayInfo info = mVideoView.getClockDiffVideoLatencyInfo();
            if (info != null) {
                mReportDelayInfo = info;
            }
            mHandler.postDelayed(this, REPORT_INTERVAL);
        }
    };

    public VideoViewDelayReportManager(AbsIjkVideoView videoView) {
        mVideoView = videoView;
    }

    public void start() {
        // Removing first keeps repeated start() calls to a single loop.
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stop() {
        // The last report stays readable after stop.
        mHandler.removeCallbacks(mReport);
    }

    public VideoDelayInfo getReportDelayInfo() {
        return mReportDelayInfo;
    }
}
