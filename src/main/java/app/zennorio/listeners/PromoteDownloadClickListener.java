/*
 * Runs the promoted-app download from one button, based on the shared DownloadManager's state. A
 * finished download opens the installer for its APK, and a running one makes the click do nothing.
 * Otherwise a toast names the promotion, and the promote service is bound through the activity's
 * promoteConnection and started.
 */
package app.zennorio.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valtetor.cloud.game.service.MCGPromoteService;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.netease.dwrgwd.gmc.R;

import app.game.model.userinfo.UserInfoStore;
import app.downloadui.DownloadManager;
import app.net.api.ErrorReporter;

/**
 * 推广下载按钮
 */
public class PromoteDownloadClickListener implements View.OnClickListener {
    public final ZennoRioActivity activity;

    public PromoteDownloadClickListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (DownloadManager.Holder.INSTANCE.isDownloaded()) {
            ErrorReporter.reportEvent(1105);
            AppUtils.installApp(DownloadManager.Holder.INSTANCE.getApkPath());
        } else if (!DownloadManager.Holder.INSTANCE.isDownloading()) {
            ErrorReporter.reportEvent(1101, "1");
            ToastUtils.showShort(StringUtils.getString(R.string.download) + UserInfoStore.instance.getPromotionName());
            Intent intent = new Intent(activity, MCGPromoteService.class);
            activity.bindService(intent, activity.promoteConnection, Context.BIND_AUTO_CREATE);
            // Starting the service as well as binding it keeps it running after the activity
            // unbinds; binding alone would not.
            activity.startService(intent);
        }
    }
}
