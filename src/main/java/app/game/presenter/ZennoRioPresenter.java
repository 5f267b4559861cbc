/*
 * Drives entering a cloud game for the game view. The usual chain is authenticateAndCheck, then
 * checkPlayPermission, checkInstallGuide, checkGameDefend and initSaasSdk; resumeEnterGame
 * re-enters at checkPlayPermission. Each step reads the shared UserInfoStore, and most can stop
 * the chain by exiting, restarting playback or showing a dialog. A failed login or SDK init sets
 * lastErrorCode and posts a RetryUpdate or RetryInit through UiThreadPoster after one second. The
 * SDK start is also reached through InitTimer, SdkInitTask and startSdk, which share
 * sdkInitialized and initTimer.
 */
package app.game.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.mvp.base.BasePresenter;
import app.net.api.ErrorReporter;
import app.net.api.RequestBuilder;
import app.net.api.RequestKeys;
import app.callback.DataListener;
import app.callback.InitListener;
import app.download.DownloadListener;
import app.download.DownloadRunnable;
import app.download.DownloadTask;
import app.download2.DownloadService;
import app.game.model.AuthCallback;
import app.cloud.model.ChannelIdProvider;
import app.cloud.model.ZennoRioModel;
import app.cloud.model.GameHistoryCallback;
import app.cloud.model.GameHistoryState;
import app.cloud.model.ReportMonitors;
import app.cloud.model.SaasInitCallback;
import app.game.model.userinfo.UserInfoStore;
import app.player.ui.GameViewCallback;
import app.util.DelayedRunnable;
import app.util.SaasInitListener;
import app.util.UiThreadPoster;

import java.io.File;
import java.util.Locale;

public class ZennoRioPresenter extends BasePresenter<GameViewCallback, ZennoRioModel> {

    public ReportMonitors model;
    /**
     * Holds gameHistoryId. It feeds the login callback and decides whether reportGameHistory sends
     * anything.
     */
    public GameHistoryState gameHistoryRepo;
    /**
     * Source of the channel id used by startSdk and by the SDK init success path.
     */
    public ChannelIdProvider oaidProvider;
    public boolean pendingTip = false;
    /**
     * Timeout for SDK init. SdkInitTask cancels it when an answer arrives, and clear cancels it
     * too. It may be null.
     */
    public CountDownTimer initTimer;
    public boolean loginInProgress = false;
    /**
     * -1 until a failure. 1001 marks a failed login request and 1002 a failed SDK init; the retry
     * tasks log it.
     */
    public int lastErrorCode = -1;
    /**
     * Set by InitTimer when the timeout fires, after which SdkInitTask drops a late init answer.
     */
    public boolean sdkInitialized;
    /** 云游戏被中断（状态 11），成功重连前不再提示排队和网络 */
    public boolean interrupted;

    /**
     * Whether play errors are to be left alone: after an interruption its screen stays.
     */
    public boolean isBusy() {
        return interrupted;
    }

    /**
     * Stops the start timers: the SDK init timer and the model's wait timers.
     */
    public void clear() {
        if (initTimer != null) {
            initTimer.cancel();
        }
        baseModel.stopTimer();
    }

    /**
     * Goes on entering the game after the install package check was answered.
     */
    public void resumeEnterGame() {
        checkPlayPermission();
    }

    public void reportGameHistory() {
        GameHistoryState historyState = gameHistoryRepo;
        // Only a positive id is reported, so 0 or a negative id sends nothing.
        if (historyState.gameHistoryId > 0) {
            RequestBuilder.getInstance()
                    .post(RequestKeys.exitGameUrl, String.class, new GameHistoryCallback(historyState),
                            "gameHistoryId", historyState.gameHistoryId + "");
        }
    }

    public void checkGameDefend() {
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        // A missing userInfo counts as defend off.
        final int isGameDefend = userInfo == null ? 0 : userInfo.getIsGameDefend();
        LogUtils.d("--isGameDefend: " + isGameDefend);
        if (isGameDefend == 1) {
            view.showSettings();
        } else {
            // Offline entry is still allowed when either fallback download URL is set. Only
            // offline with both URLs empty shows the no-network dialog.
            if (!MicroApp.instance.isNetworkConnected()
                    && StringUtils.isEmpty(UserInfoStore.instance.getDownloadUrl1())
                    && StringUtils.isEmpty(UserInfoStore.instance.getDownloadUrl2())) {
                view.showNoNetDialog();
            } else {
                // 初始化 sdk
                initSaasSdk(MicroApp.instance);
            }
        }
    }

    /**
     * Gates in order: remaining play count, then remaining time unless unlimited, then a pending
     * version update. A failing gate reports an event and stops the chain. E.g. count 3, unlimited
     * 0 and remaining time 0 exits, while the same values with unlimited 1 pass on.
     */
    public void checkPlayPermission() {
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        int playRemainCount = userInfo == null ? 0 : userInfo.getPlayRemainCount();
        if (playRemainCount <= 0) {
            ErrorReporter.reportEvent(2001);
            view.exitGame();
            return;
        }
        if (UserInfoStore.instance.getUnlimitedPlayTime() == 0
                && UserInfoStore.instance.getPlayRemainTime() <= 0) {
            ErrorReporter.reportEvent(2000);
            view.exitGame();
            return;
        }
        // userInfo is dereferenced directly here because the count check above already exited when
        // it was null.
        if (ObjectUtils.isNotEmpty(UserInfoStore.instance.userInfo.getVersionUpdate())) {
            if (RegexUtils.isURL(UserInfoStore.instance.getVersionUrl())) {
                // A valid update URL diverts to the update download and does not continue. An
                // invalid one only reports and carries on to checkInstallGuide.
                downloadUpdate();
                return;
            } else {
                ErrorReporter.reportEvent(5006);
            }
        }
        checkInstallGuide();
    }

    public void checkInstallGuide() {
        SPUtils prefs = SPUtils.getInstance();
        // Stored counters for the installed and downloaded cases. Each case restarts playback
        // instead of entering only while its counter is below 3, e.g. 2 restarts and 3 falls
        // through.
        int prevInstalledCount = prefs.getInt("sp_installed_show_guide_count", 0);
        int prevCachedCount = prefs.getInt("sp_downloaded_show_guide_count", 0);
        if (!UserInfoStore.instance.isDownloadActionDefault() && MicroApp.instance.checkInstall()) {
            UserInfo userInfo = UserInfoStore.instance.userInfo;
            int isNewUser = userInfo == null ? 0 : userInfo.getIsNewUser();
            ErrorReporter.reportEvent(1040, String.valueOf(isNewUser));
            if (prevInstalledCount < 3) {
                view.restartPlayback();
                return;
            }
        }
        // The downloaded-package case applies only while offline.
        if (!MicroApp.instance.isNetworkConnected() && MicroApp.instance.checkDownloadApk()) {
            if (prevCachedCount < 3) {
                view.restartPlayback();
                return;
            }
        }

        checkGameDefend();
    }

    /**
     * Shows the wait message, sets the SDK's auth URL only when the SDK reports none yet, then
     * initializes the SDK with the bid as access key and the app's channel id. Success hands the
     * login info to the model. An error shows the message, sets lastErrorCode to 1002 and posts
     * RetryInit after 1000 ms. Both callbacks return early once the view is detached.
     */
    public void initSaasSdk(Context context) {
        view.showLoading(UserInfoStore.instance.getWaitShowMsg());
        ZennoRioModel zennoRioModel = baseModel;
        InitListener outcomeListener = new InitListener() {

            @Override
            public void onSuccess(Object extra) {
                if (isDetached()) {
                    return;
                }
                LogUtils.d("--saas--init is success--");
                String loginInfo = (String) extra;
                // 这里需要登录
                baseModel.requestLoginSuccess(view, loginInfo);
            }

            @Override
            public void onError(String errorMsg) {
                if (isDetached()) {
                    return;
                }
                LogUtils.d("--saas--init is fail--" + errorMsg);
                view.showLoading(errorMsg);
                lastErrorCode = 1002;
                UiThreadPoster poster = UiThreadPoster.getInstance();
                poster.handler.postDelayed(new DelayedRunnable(poster, new RetryInit(ZennoRioPresenter.this, context)), 1000L);
            }
        };
        boolean serviceUrlReady = false;
        // Forced off before each init; isShowDebugInfo reads this flag.
        Constants.IS_DEBUG = false;
        String accessId = UserInfoStore.instance.getBid();
        String channelId = MicroApp.instance.channelId;
        SaasInitCallback initCallback = new SaasInitCallback(zennoRioModel, outcomeListener);
        LogUtils.log(LogUtils.D, "SaasManager", "--accessId--" + accessId);
        HmcpManager hmcpManager = HmcpManager.getInstance();
        if (!StringUtils.isEmpty("https://saas-rel.haimawan.com/s/rest/api")) {
            LogUtils.log(LogUtils.D, "SaasManager", "--SAAS_AUTH_URL--https://saas-rel.haimawan.com/s/rest/api");
            if (!StringUtils.isEmpty(hmcpManager.getHmcpSaasAuthUrl())) {
                LogUtils.log(LogUtils.D, "SaasManager", "--getHmcpSaasAuthUrl--" + hmcpManager.getHmcpSaasAuthUrl());
                serviceUrlReady = true;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, "https://saas-rel.haimawan.com/s/rest/api");
                bundle.putString(HmcpManager.BUNDLE_ACCESS_URL, "");
                bundle.putString(HmcpManager.BUNDLE_COUNTLY_URL, "");
                if (!hmcpManager.setServiceUrl(bundle)) {
                    LogUtils.log(LogUtils.D, "SaasManager", "--setServiceUrl is failed--");
                } else {
                    LogUtils.log(LogUtils.D, "SaasManager", "--setServiceUrl is success--");
                    serviceUrlReady = true;
                }
            }
        } else {
            LogUtils.log(LogUtils.D, "SaasManager", "--\u4e0d\u9700\u8981\u8bbe\u7f6esaas\u7684\u4ee3\u7406\u5730\u5740--");
            serviceUrlReady = true;
        }
        // Without a usable service URL, the SDK init is skipped and the callback reports failure
        // with a fixed message.
        if (!serviceUrlReady) {
            initCallback.onInitFailed("\u8bbe\u7f6esaas\u4ee3\u7406\u5730\u5740\u5931\u8d25");
        } else {
            HmcpManager initManager = HmcpManager.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString(HmcpManager.ACCESS_KEY_ID, accessId);
            bundle.putString(HmcpManager.CHANNEL_ID, channelId);
            initManager.init(bundle, context, new SaasInitListener(initCallback));
        }
    }

    /**
     * Posts the login request with the account or device id and the app's stored channel id. The
     * channelId parameter is passed only to RetryUpdate for the next attempt.
     */
    public final void authenticateAndCheck(Context context, String channelId) {
        if (view != null) {
            view.showLoading(UserInfoStore.instance.getWaitShowMsg());
        }
        GameHistoryState historyState = gameHistoryRepo;
        DataListener<String> listener = new DataListener<String>() {
            @Override
            public void onResult(Boolean status, String errorMsg, String userData, BaseResp response) {
                if (isDetached())
                    return;
                if (status) {
                    // A successful login resets the poster's retry count, so counting starts over
                    // for later failures.
                    UiThreadPoster.getInstance().retryCount = 0;
                    ErrorReporter.reportEvent(4001);
                    ErrorReporter.reportEvent(1057,
                            androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 ? "1" : "0");
                    if (UserInfoStore.instance.hasPromotionMaterial()) {
                        if (AppUtils.isAppInstalled(UserInfoStore.instance.getPromotionPkgName())) {
                            ErrorReporter.reportEvent(1104);
                        }
                    }
                    // 初始值
                    DownloadService.getInstance().paused = false;
                    if (UserInfoStore.instance.isPauseDownloadSwitchOn()) {
                        DownloadService.getInstance().paused = !UserInfoStore.instance.isAutomaticDownload();
                        if (!UserInfoStore.instance.isAutomaticDownload()) {
                            DownloadService.getInstance().stopDownload();
                        }
                    }
                    boolean downloadFinished = SPUtils.getInstance().getBoolean("sp_is_download_progress_finish");
                    // When the game is not installed but a finished download was recorded, the
                    // cached file is checked. A size different from appSize calls
                    // e.c.a.a.e_2.b_2.a.a with "verify_fail" and stops here. A missing file clears
                    // both the app's downloaded flag and the stored finished flag.
                    if (!MicroApp.instance.checkInstall() && downloadFinished) {
                        String cachePath = app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl());
                        File cachedGameFile = new File(cachePath);
                        if (cachedGameFile.isFile() && cachedGameFile.exists()) {
                            if (cachedGameFile.length() != UserInfoStore.instance.getAppSize()) {
                                e.c.a.a.e_2.b_2.a.a("verify_fail", 6);
                                return;
                            }
                            ErrorReporter.reportEvent(1043);
                        } else {
                            MicroApp.instance.setApkDownloaded(false);
                            SPUtils.getInstance().put("sp_is_download_progress_finish", false);
                        }
                    }
                    checkPlayPermission();
                } else {
                    // Failure records 1001 and retries the same login after one second through
                    // RetryUpdate.
                    lastErrorCode = 1001;
                    UiThreadPoster poster = UiThreadPoster.getInstance();
                    RetryUpdate retryUpdate = new RetryUpdate(ZennoRioPresenter.this, context, channelId);
                    poster.handler.postDelayed(new DelayedRunnable(poster, retryUpdate), 1000L);
                }
            }
        };
        RequestBuilder.getInstance()
                .post(RequestKeys.loginUrl, String.class, new AuthCallback(historyState, listener), "customerId",
                        "14", "channelCode", MicroApp.instance.channelId, "pkgName", AppUtils.getAppPackageName(), "appChannelId", "gmc",
                        "account", UserInfoStore.instance.getAccountOrDeviceId());
    }

    /**
     * Downloads the update package into the app's external download folder as update_<name>.apk,
     * e.g. versionName "a/b/2.1" gives update_2.1.apk.
     */
    public void downloadUpdate() {
        if (isDetached()) {
            return;
        }
        String dirPath = PathUtils.getExternalAppDownloadPath();
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        String versionName = ObjectUtils.isNotEmpty(userInfo.getVersionUpdate()) ? userInfo.getVersionUpdate().getVersionName() : "";
        if (versionName != null) {
            // Strips directory parts so the file lands directly in dirPath.
            versionName = new File(versionName).getName();
        }
        String fileName = String.format(Locale.getDefault(), "update_%s.apk", versionName);
        File apkFile = new File(dirPath, fileName);

        DownloadTask.TaskParams params = new DownloadTask.TaskParams();
        params.filePath = apkFile.getAbsolutePath();
        params.url = UserInfoStore.instance.getVersionUrl();
        params.listener = new DownloadListener() {

            @Override
            public void onDownloaded(long fileSize) {
                // 上报
                ErrorReporter.reportEvent(5001);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long max, int progress) {
                e.c.a.a.e_2.b_2.a.a("update_progress", progress);
            }

            // A failed download deletes the partial file and shows "error" unless the view is
            // detached.
            @Override
            public void onError() {
                if (isDetached()) {
                    return;
                }
                // 上报
                ErrorReporter.reportEvent(5003);
                try {
                    apkFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.showToast("error");
            }

            @Override
            public void onFinish() {
                // Reported before the detach check, so it is sent even after the view is gone.
                ErrorReporter.reportEvent(5005);
                if (isDetached()) {
                    return;
                }
                // The install intent starts only when the file's MD5 matches the expected value,
                // ignoring case. A mismatch deletes the file and shows "md5_fail".
                if (FileUtils.getFileMD5ToString(apkFile).equalsIgnoreCase(UserInfoStore.instance.getVersionMd5())) {
                    ErrorReporter.reportEvent(5002);
                    if (FileUtils.isFileExists(apkFile)) {
                        Utils.getApp().startActivity(IntentUtils.getInstallAppIntent(apkFile));
                    }
                } else {
                    // 上报
                    ErrorReporter.reportEvent(5004);
                    try {
                        apkFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.showToast("md5_fail");
                }
            }
        };
        DownloadTask task = new DownloadTask(params);
        view.showMessage(apkFile.getAbsolutePath());
        task.executor.execute(new DownloadRunnable(task));
    }

    /**
     * Start path used by the init timeout and by a failed SDK init. It reports an event, takes the
     * channel id from the provider, stores it on the app and logs in, turning buffering off if the
     * view is still attached.
     */
    public static void startSdk(ZennoRioPresenter presenter, Activity activity) {
        ErrorReporter.reportEvent(4002);
        String oaid = presenter.oaidProvider.getChannelId();
        MicroApp.instance.channelId = oaid;
        presenter.authenticateAndCheck(activity, oaid);
        if (!presenter.isDetached()) {
            presenter.view.setBuffering(false);
        }
    }

    /**
     * Base for RetryInit and RetryUpdate. As an inner class, each subclass binds its presenter
     * with presenter.super().
     */
    public abstract class RetryTask implements UiThreadPoster.PosterCallback {

        /**
         * The retries of the failed step ran out: the view offers to retry it (lastErrorCode says which) or exit.
         */
        @Override
        public void giveUp() {
            if (!isDetached()) {
                view.hideControls();
            }
        }
    }
}
