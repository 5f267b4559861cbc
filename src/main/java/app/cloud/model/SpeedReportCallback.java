/*
 * Sends the speed samples collected in a ReportMonitors as event 1014 when its list signals it is
 * full, then clears them. This happens only when the size exactly equals the user info report
 * interval, or 10 when no user info is loaded, and otherwise nothing is sent or cleared.
 */
package app.cloud.model;

import android.util.Log;

import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;
import app.cloud.util.MonitorList;
import app.util.LogUtil;

/**
 * 检测速度回调
 */
public class SpeedReportCallback implements MonitorList.Listener {

    private static final String TAG = "--ReportModel";

    public final ReportMonitors host;

    public SpeedReportCallback(ReportMonitors host) {
        this.host = host;
    }

    @Override
    public void onFull() {
        LogUtil.log(Log.DEBUG, TAG, "monitor speeds size=" + host.speeds.size());

        if (host.speeds.size() == (UserInfoStore.instance.userInfo == null ? 10 : UserInfoStore.instance.userInfo.getReportLogInterval())) {
            LogUtil.log(Log.DEBUG, TAG, "monitor speeds=" + host.speeds.toString());
            ErrorReporter.reportEvent(1014, host.speeds.toString());
            host.speeds.clear();
        }
    }

}
