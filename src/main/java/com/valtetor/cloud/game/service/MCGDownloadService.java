/*
 * Bound service that owns the main game download; clients reach this instance and its public
 * progress fields through DownloadBinder.getService. onCreate registers a NetworkChangeReceiver
 * for connectivity changes, and onDestroy unregisters it and cancels the timer. startDownload
 * passes four guards, points the shared DownloadService singleton at a listener bound to this
 * service, prepares a DownloadModel with a callback, then asks it to check getDownloadUrl1; the
 * callback's start() is where the controller downloads getDownloadUrl. receiverNetChange runs that
 * sequence again when the play quota is used up or the app flags a download as needed.
 */
package com.valtetor.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.valtetor.cloud.game.receiver.NetworkChangeReceiver;

import app.download2.DownloadService;
import app.download2.MCGDownloadListener;
import app.download2.PromoteDownloadManager;
import app.cloud.callback.DownloadCallback;
import app.cloud.model.DownloadModel;
import app.cloud.model.NetworkReceiverHolder;
import app.game.model.userinfo.UserInfoStore;
import app.net.api.ErrorReporter;
import app.downloadui.SpeedController;
import e.c.a.a.e_2;
import app.util.LogUtil;
import app.util.ToastUtils;
import app.ui.NotificationHelper;

import java.util.Timer;

public class MCGDownloadService extends Service {
    private static final String TAG = "--MCGDownloadService";
    private static final String NETWORK_TAG = "--NetworkChangeModel";
    private static final int EVENT_DOWNLOAD_UNSUPPORT = 1044;

    public DownloadBinder binder = new DownloadBinder();
    public DownloadService downloadController;
    public DownloadModel downloader;
    public long startTime;
    public long totalSize = 0;
    public int retryCount;
    public Timer timer;
    public NetworkReceiverHolder networkChangeModel;
    /** The latency of the previous tick (receiveZennoRioLatency slows down after two high ones). */
    public long lastLatency;
    /** The screen the download was started from (ZennoRioActivity.updateDownloadMode); sent back with verify_fail. */
    public int mode;

    public class DownloadBinder extends Binder {

        public MCGDownloadService getService() {
            return MCGDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(Log.DEBUG, TAG, "--onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log(Log.DEBUG, TAG, "--onCreate");
        // Paired with e_2.b_2.a.c(this) in onDestroy, so it spans the service's life.
        e_2.b_2.a.b(this);

        // Holder and receiver are each made only when absent, so the receiver registered here is
        // the same object onDestroy unregisters.
        if (networkChangeModel == null) {
            networkChangeModel = new NetworkReceiverHolder();
        }
        if (networkChangeModel.networkReceiver == null) {
            networkChangeModel.networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangeModel.networkReceiver, filter);
        LogUtil.log(Log.DEBUG, NETWORK_TAG, "注册网络监听广播");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(Log.DEBUG, TAG, "--onDestroy");
        e_2.b_2.a.c(this);
        if (timer != null) {
            timer.cancel();
        }

        if (networkChangeModel != null) {
            NetworkChangeReceiver receiver = networkChangeModel.networkReceiver;
            if (receiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; onCreate registers this one every time it runs, which keeps the pair
                // matched.
                unregisterReceiver(receiver);
                LogUtil.log(Log.DEBUG, NETWORK_TAG, "注销网络监听广播");
            }
        }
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
     * The guards run in a fixed order: download unsupported, already installed, APK already
     * downloaded, download running (a new start would clear the file it writes). Each one returns
     * before any controller or progress state changes.
     */
    public void startDownload(boolean isInit) {
        if (MicroApp.instance.isNotSupportDownload()) {
            ErrorReporter.reportEvent(EVENT_DOWNLOAD_UNSUPPORT);
            LogUtil.log(Log.DEBUG, TAG, "--is Not Support Download, not start download");
            return;
        }
        if (MicroApp.instance.checkInstall()) {
            LogUtil.log(Log.DEBUG, TAG, "--is Installed, not start download");
            return;
        }
        if (MicroApp.instance.checkDownloadApk()) {
            LogUtil.log(Log.DEBUG, TAG, "--is checkDownloadApk, not start download");
            return;
        }
        // Reads the singleton directly because downloadController is only assigned below, after
        // all guards pass.
        if (DownloadService.getInstance().downloadThread != null) {
            LogUtil.log(Log.DEBUG, TAG, "--is downloading, not start download");
            return;
        }

        downloadController = DownloadService.getInstance();
        downloadController.listener = new MCGDownloadListener(this);
        totalSize = SpeedController.getInstance().getInitSpeed();
        // With isInit true, totalSize first takes the initial speed and resetProgress then sets it
        // to 0, together with speed limit 0 and promote offset 0; its check passes because the
        // controller was just assigned. With isInit false the offset carries over and totalSize
        // keeps the initial speed.
        if (isInit) {
            resetProgress();
        }

        if (downloader == null) {
            downloader = new DownloadModel();
        }

        // Unlike the guards above, this return comes after the controller and listener are set; a
        // later call, for instance from receiverNetChange, repeats the setup once user info
        // exists.
        if (UserInfoStore.instance.userInfo == null) {
            LogUtil.log(Log.DEBUG, TAG, "api userinfo 还未到");
            return;
        }

        // Replaced on every call; start() reads the download URL when it runs, not when the
        // callback is made.
        downloader.callback = new DownloadCallback() {
            @Override
            public void start() {
                downloadController.startDownload(UserInfoStore.instance.getDownloadUrl());
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onNoDiskSpace() {
                e_2.b("no_disk_space");
            }
        };

        // checkUrl is given getDownloadUrl1, while the callback's start() downloads from
        // getDownloadUrl.
        if (!MicroApp.instance.checkDownloadApk()) {
            downloader.checkUrl(UserInfoStore.instance.getDownloadUrl1());
        }
    }

    /**
     * Does nothing until startDownload has set downloadController; the offset it zeroes lives in
     * PromoteDownloadManager, the same one MCGPromoteService resets.
     */
    public void resetProgress() {
        if (downloadController != null) {
            totalSize = 0;
            downloadController.setSpeedLimit(0);
            PromoteDownloadManager.getInstance().setOffset(0);
        }
    }

    /**
     * Starts the download from a screen of the activity: automatic (a failure screen or the queue started it) turns
     * the speed-up on, a start by the user leaves it off.
     */
    public void setAutoSpeed(boolean automatic) {
        // The flag stays set even when a guard in startDownload then stops the start.
        SpeedController.getInstance().enabled = automatic;
        startDownload(true);
    }

    /**
     * Pauses the download as the pause switch does: marked paused and its transfer stopped.
     */
    public void pause() {
        // Uses the singleton, not downloadController, so it acts even if this service never
        // started the download.
        DownloadService controller = DownloadService.getInstance();
        controller.paused = true;
        controller.stopDownload();
    }

    public void receiverNetChange() {
        LogUtil.log(Log.DEBUG, TAG, "receiverNetChange");
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        // Example: a null userInfo counts as both limits reached and starts the download; a
        // remaining count of 3 with remaining time 0 starts it too; with both above 0, only
        // downloadRequired or downloadPending starts it.
        boolean isRemainCountOverLimit = (userInfo == null || userInfo.getPlayRemainCount() <= 0);
        boolean isRemainTimeOverLimit = (isRemainCountOverLimit
                || UserInfoStore.instance.getPlayRemainTime() <= 0);
        MicroApp app = MicroApp.instance;
        if (isRemainTimeOverLimit || app.downloadRequired || app.downloadPending) {
            LogUtil.log(Log.DEBUG, TAG, "receiverNetChange start download");
            startDownload(true);
        } else {
            LogUtil.log(Log.DEBUG, TAG, "receiverNetChange. but not start play.");
        }
    }
}
