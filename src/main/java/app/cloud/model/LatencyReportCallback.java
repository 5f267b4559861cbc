/*
 * Sends the latency samples collected in a ReportMonitors as event 2011 when its list signals it
 * is full, then clears them. The report fires only when the size exactly equals the user info
 * report interval, or 10 when no user info is loaded, and at any other size the samples stay
 * unsent.
 */
package app.cloud.model;

import android.util.Log;

import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;
import app.cloud.util.MonitorList;
import app.util.LogUtil;

/**
 * 检测延迟回调
 */
public class LatencyReportCallback implements MonitorList.Listener {

    private static final String TAG = "--ReportModel";

    public final ReportMonitors host;

    public LatencyReportCallback(ReportMonitors host) {
        this.host = host;
    }

    @Override
    public void onFull() {
        LogUtil.log(Log.DEBUG, TAG, "monitor latencys size=" + host.latencies.size());

        if (host.latencies.size() == (UserInfoStore.instance.userInfo == null ? 10 : UserInfoStore.instance.userInfo.getReportLogInterval())) {
            LogUtil.log(Log.DEBUG, TAG, "monitor latencys=" + host.latencies.toString());
            ErrorReporter.reportEvent(2011, host.latencies.toString());
            host.latencies.clear();
        }
    }

}
