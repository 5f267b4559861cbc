/*
 * Click handler for the promoted app. If the download has finished, it installs the APK. Otherwise
 * it toasts a download notice and, when nothing is downloading yet, binds and starts
 * MCGPromoteService from the callback's activity. The constructor does not keep its InfoPopUtils
 * argument.
 */
package e.f.a.a.j;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valtetor.cloud.game.service.MCGPromoteService;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;
import com.netease.dwrgwd.gmc.R;

import app.net.api.ErrorReporter;
import app.downloadui.DownloadManager;
import app.game.model.userinfo.UserInfoStore;
import app.zennorio.listeners.InfoPopCallback;

public class PromoteServiceListener implements View.OnClickListener {
    public final InfoPopUtils.Callback callback;

    @Override
    public void onClick(View view) {
        if (DownloadManager.Holder.INSTANCE.isDownloaded()) {
            ErrorReporter.reportEvent(1105);
            AppUtils.installApp(DownloadManager.Holder.INSTANCE.getApkPath());
        } else {
            ToastUtils.showShort(StringUtils.getString(R.string.download) + UserInfoStore.instance.getPromotionName());
            if (callback != null) {
                InfoPopCallback popCallback = (InfoPopCallback) callback;
                // A download already in progress only gets the toast, so repeated clicks do not
                // start the service again. With a null callback the toast still shows, but no
                // service is started.
                if (!DownloadManager.Holder.INSTANCE.isDownloading()) {
                    ErrorReporter.reportEvent(1101, "0");
                    Intent intent = new Intent(popCallback.activity, MCGPromoteService.class);
                    ZennoRioActivity activity = popCallback.activity;
                    // BIND_AUTO_CREATE ties the service to promoteConnection. startService also
                    // makes it a started service, so it keeps running after an unbind.
                    activity.bindService(intent, activity.promoteConnection, Context.BIND_AUTO_CREATE);
                    popCallback.activity.startService(intent);
                }
            }
        }
    }

    public PromoteServiceListener(InfoPopUtils utils, InfoPopUtils.Callback callback) {
        this.callback = callback;
    }
}
