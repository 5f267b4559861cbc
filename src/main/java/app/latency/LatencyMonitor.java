package app.latency;

import android.view.View;

import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.HmcpVideoView;

import java.util.Timer;

/**
 * Samples the stream's delay info every second while a game plays (LatencyTask on a daemon timer).
 */
public class LatencyMonitor {

    /**
     * One shared monitor; LatencyTask reads videoView from it on the timer's thread.
     */
    public static final LatencyMonitor INSTANCE = new LatencyMonitor();

    public HmcpVideoView videoView;
    /** 已采样次数 */
    public int count;
    public Timer timer;

    /**
     * Stops the sampling.
     */
    public void reset() {
        // A cancelled Timer takes no more tasks, so sampling again needs a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // With videoView null, any further sample finds no delay info and posts 0.
        videoView = null;
    }

    /**
     * Delay info of the stream view the video view shows; null before a stream view exists.
     */
    public static VideoDelayInfo getDelayInfo(HmcpVideoView videoView) {
        // The stream view is taken as the first child; no child, or a view of another type, gives
        // null.
        View stream = videoView == null || videoView.getChildCount() == 0 ? null : videoView.getChildAt(0);
        return stream instanceof AbsIjkVideoView ? ((AbsIjkVideoView) stream).getClockDiffVideoLatencyInfo() : null;
    }
}
