/*
 * Receives events from MCGDownloadService's download and turns each into a notification update and
 * values passed to e_2.b_2.a.a. Errors schedule a fresh download after five seconds. Completion
 * vibrates, marks the APK as downloaded and schedules DownloadDoneTask on a daemon timer stored in
 * service.timer. It then reports the finish event and clears the saved download id.
 */
package app.download2;

import android.os.Vibrator;
import android.util.Log;

import app.download.DownloadListener;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;
import e.c.a.a.e_2;
import app.ui.MainHandler;
import app.ui.NotificationHelper;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.LogUtil;
import app.util.PreferenceHelper;
import app.util.VibrateUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.valtetor.cloud.game.service.MCGDownloadService;

import java.util.Timer;

public class MCGDownloadListener implements DownloadListener {
    public final MCGDownloadService service;

    public MCGDownloadListener(MCGDownloadService service) {
        this.service = service;
    }

    /**
     * 下载进度回调
     */
    @Override
    public void onProgress(long speed, int progress) {
        LogUtil.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onProgress-speed="
                + AppUtils.formatSpeed(speed) + ", progress=" + progress);
        NotificationHelper.updateProgress(service, progress, service.downloadController.getFilePath(), false);
        // 上报统计数据
        e_2.b_2.a.a("download_progress", progress);
        e_2.b_2.a.a("download_speed", speed);
    }

    /**
     * 下载报错
     */
    @Override
    public void onError() {
        LogUtil.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onError");
        // Each error posts one retry to the main handler after 5000 ms; nothing in this method
        // limits how many retries repeated errors can queue.
        MainHandler.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重新下载
                service.startDownload(true);
            }
        }, 5000);
    }

    /**
     * 下载完成回调
     */
    @Override
    public void onFinish() {
        LogUtil.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onFinish");
        // The vibrator service is looked up once and cached in VibrateUtils.vibrator for later
        // finishes. A device without one yields null and skips the 100 ms vibration.
        if (VibrateUtils.vibrator == null) {
            VibrateUtils.vibrator = (Vibrator) AppContext.get().getSystemService("vibrator");
        }
        Vibrator vibrator = VibrateUtils.vibrator;
        if (vibrator != null) {
            vibrator.vibrate(100);
        }

        int progress = 100;
        NotificationHelper.updateProgress(service, progress, service.downloadController.getFilePath(), false);

        MicroApp.instance.setApkDownloaded(true);

        // 上报统计数据
        e_2.b_2.a.a("download_progress", progress);
        e_2.b_2.a.a("download_speed", 0);

        // 延迟推送下载完成通知
        Timer timer = service.timer = new Timer(true);
        DownloadDoneTask task = new DownloadDoneTask(service);
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        // With no user info the task runs at once (0 ms delay); otherwise it waits the interval
        // from the user info before posting the install notification.
        timer.schedule(task, userInfo == null ? 0L : userInfo.getDelayPushDownloadDoneInterval());

        // The id is read here because it is cleared to an empty string at the end of this method,
        // so a later finish cannot report it again.
        String downloadUUid = PreferenceHelper.getInstance().getString("sp_download_uuid");
        if (MicroApp.instance.silentMode) {
            ErrorReporter.reportEvent(1009, downloadUUid
                    , UserInfoStore.instance.isAutomaticDownload() + "");
        } else {
            ErrorReporter.reportEvent(1008, downloadUUid
                    , UserInfoStore.instance.isAutomaticDownload() + "");
        }

        PreferenceHelper.getInstance().put("sp_download_uuid", "");
    }

    /**
     * 下载开始回调
     */
    @Override
    public void onDownloaded(long totalLength) {
        LogUtil.log(Log.DEBUG, "--MCGDownloadService", "--mcgDownloadService--onStart-totalLength=" + totalLength);
        // Called with the total length once known, although the log labels it onStart; it resets
        // the notification to 0% with the flag set to true.
        NotificationHelper.updateProgress(service, 0, service.downloadController.getFilePath(), true);
    }

    @Override
    public void onStart() {
        // service.mode is boxed to Integer and passed under the verify_fail key.
        Integer verifyFailCode = service.mode;
        e_2.b_2.a.a("verify_fail", verifyFailCode);
    }
}
