package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.util.LogUtil;
import app.download2.PromoteDownloadManager;

public class MCGPromoteService extends Service {
    /**
     * This reuses the download service's tag, so its logs appear under "--MCGDownloadService".
     */
    private static final String TAG = "--MCGDownloadService";

    public PromoteBinder binder = new PromoteBinder();
    public long promoteProgress = 0;
    public long promoteTime;
    /** 上次的延时（ms），两次都偏高时降速 */
    public long lastLatency;

    /** 暂停推广包下载 */
    public void pause() {
        PromoteDownloadManager.getInstance().stopDownload();
    }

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
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Zeroes the local progress and pushes the same 0 as the shared download manager's offset.
     */
    public void resetPromote() {
        promoteProgress = 0;
        PromoteDownloadManager.getInstance().setOffset(promoteProgress);
    }
}
