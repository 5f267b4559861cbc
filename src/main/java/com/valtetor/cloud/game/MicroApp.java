package com.valtetor.cloud.game;

import android.app.Application;

import app.util.AppUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;

import app.game.model.userinfo.UserInfoStore;
import app.net.api.RequestBuilder;

/**
 * The application: sets up utilcode and the request queue, and holds the app-wide state of the session
 * (cloud id, channel id, flags) and the checks on the real game (installed, APK downloaded, download supported).
 */
public class MicroApp extends Application {

    /**
     * This is null until onCreate has run.
     */
    public static MicroApp instance;

    /** 是否在游戏界面 */
    public boolean inGame;
    /** 当前云游戏的 cid */
    public String cid = "";
    /** 本应用包名 */
    public String bundleId;
    /** 渠道 id */
    public String channelId;
    /** 首帧已出 */
    public boolean gameStarted;
    /** 安装包已校验 */
    public boolean appVerified;
    public boolean downloadRequired;
    public boolean downloadPending;
    /** 安装包已下载完成 */
    public boolean apkDownloaded;
    /** 静默下载（下载完成上报 1009 而非 1008） */
    public boolean silentMode;
    /** 上报的客户端业务 id */
    public String clientBizId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Utils.init must come before any utilcode call, including the SPUtils read below.
        instance = this;
        Utils.init(this);
        RequestBuilder.getInstance().init(this);
        bundleId = getPackageName();
        // This persists across restarts and is false when the key is missing. setApkDownloaded
        // changes only the in-memory flag and does not write the key.
        apkDownloaded = SPUtils.getInstance().getBoolean("sp_is_download_progress_finish");
    }

    public boolean isNetworkConnected() {
        return NetworkUtils.isConnected();
    }

    public boolean isWifi() {
        return NetworkUtils.isWifiConnected();
    }

    /** 真实游戏是否已安装 */
    public boolean checkInstall() {
        // This uses the package name from UserInfoStore, not this app's bundleId.
        return com.blankj.utilcode.util.AppUtils.isAppInstalled(UserInfoStore.instance.getPackageName());
    }

    /** 安装包是否已下载 */
    public boolean checkDownloadApk() {
        return apkDownloaded;
    }

    public void setApkDownloaded(boolean downloaded) {
        apkDownloaded = downloaded;
    }

    /** 删除本地的安装包 */
    public void deleteApk() {
        FileUtils.delete(AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
    }

    /** 下载动作为前台下载（downloadAction 1） */
    public boolean hasForegroundAction() {
        // Without user info, this is false.
        return UserInfoStore.instance.userInfo != null && UserInfoStore.instance.userInfo.getDownloadAction() == 1;
    }

    /** 下载动作为后台下载（downloadAction 2） */
    public boolean hasBackgroundAction() {
        return UserInfoStore.instance.userInfo != null && UserInfoStore.instance.userInfo.getDownloadAction() == 2;
    }

    /** 用户信息没有下载地址时不支持下载 */
    public boolean isNotSupportDownload() {
        // Without user info, this is false, so download then counts as supported.
        return UserInfoStore.instance.userInfo != null && StringUtils.isEmpty(UserInfoStore.instance.getDownloadUrl());
    }
}
