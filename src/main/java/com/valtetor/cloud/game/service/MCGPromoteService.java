package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.util.LogUtil;
import app.download2.PromoteDownloadManager;
import app.downloadui.DownloadManager;
import app.ui.NotificationHelper;

public class MCGPromoteService extends Service {
    /**
     * This reuses the download service's tag, so its logs appear under "--MCGDownloadService".
     */
    private static final String TAG = "--MCGDownloadService";

    public PromoteBinder binder = new PromoteBinder();
    public long promoteProgress = 0;
    public long promoteTime;
    /** The latency of the previous tick (receiveZennoRioLatency slows down after two high ones). */
    public long lastLatency;

    public class PromoteBinder extends Binder {

        public MCGPromoteService getService() {
            return MCGPromoteService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(Log.DEBUG, TAG, "--onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(Log.DEBUG, TAG, "--onStartCommand");
        // An action of ServiceHelper.sendAction: the download stopped, its notification goes.
        if (intent != null && intent.hasExtra("action")) {
            NotificationHelper.showStatus(this, intent.getIntExtra("action", 0));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Pauses the promoted game's download: its thread is interrupted and let go, and it counts as not downloading,
     * so a click on the promotion starts it again.
     */
    public void pause() {
        PromoteDownloadManager manager = PromoteDownloadManager.getInstance();
        if (manager.downloadThread != null) {
            manager.downloadThread.interrupt();
        }
        manager.stopDownload();
        DownloadManager.Holder.INSTANCE.state = DownloadManager.DownloadState.NOT_DOWNLOAD;
    }

    /**
     * Zeroes the local progress and pushes the same 0 as the shared download manager's offset.
     */
    public void resetPromote() {
        promoteProgress = 0;
        PromoteDownloadManager.getInstance().setOffset(promoteProgress);
    }
}
