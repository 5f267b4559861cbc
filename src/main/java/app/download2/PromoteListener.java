/*
 * Turns DownloadThread callbacks into promotion notification updates. On error it stops the shared
 * manager so a later startDownload can create a new thread, sets the download state to
 * NOT_DOWNLOAD and shows status 10.
 */
package app.download2;

import app.downloadui.DownloadManager;
import app.ui.NotificationHelper;
import app.util.LogUtil;

import com.valtetor.cloud.game.service.MCGPromoteService;

public class PromoteListener implements PromoteDownloadManager.PromoteCallback {

    public final MCGPromoteService service;

    public PromoteListener(MCGPromoteService service) {
        this.service = service;
    }

    public void onProgress(int progress, float speed) {
        LogUtil.debug("--MCGDownloadService", "progress:" + progress + " speed:" + speed);
        NotificationHelper.updatePromoteProgress(service, progress, DownloadManager.Holder.INSTANCE.getApkPath(), false);
    }

    public void onError() {
        PromoteDownloadManager.getInstance().stopDownload();
        DownloadManager.Holder.INSTANCE.setState(DownloadManager.DownloadState.NOT_DOWNLOAD);
        NotificationHelper.showStatus(service, 10);
    }
}
