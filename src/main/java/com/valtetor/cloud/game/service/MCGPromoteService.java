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

    public class PromoteBinder extends Binder {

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
