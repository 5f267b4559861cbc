package app.latency;

import com.privilin.hmcp.beans.VideoDelayInfo;

import java.util.TimerTask;

import e.c.a.a.e_2;

/**
 * One latency sample: posts the stream's network delay (ms) on the bus as "zenno_rio_latency", 0 while no stream
 * view gives one (the activity's tick also drives the background download pause).
 */
public class LatencyTask extends TimerTask {

    public final LatencyMonitor monitor;

    public LatencyTask(LatencyMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        VideoDelayInfo info = LatencyMonitor.getDelayInfo(monitor.videoView);
        // Every tick counts, including ticks without delay info.
        monitor.count++;
        // 0 is posted when no delay info exists, so each tick still posts one value.
        e_2.b_2.a.a("zenno_rio_latency", Long.valueOf(info == null ? 0 : info.getNetDelay()));
    }
}
