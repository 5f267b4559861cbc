/*
 * Checks that a package download URL is reachable, falls back to a second URL and retries on a
 * timer. Once a URL answers, it prepares storage and tells the callback either to start or that
 * there is too little space. checkUrl checks connectivity and runs pingUrl on a new thread,
 * pingUrl sends a blocking HEAD request, and each failure goes to onUrlUnavailable, which tries
 * URL2, schedules another checkUrl on URL1 or gives up. retryCount, retryTimer and pinging carry
 * the retry state across these calls and timer threads. callback must be set before checkUrl,
 * since both the no-network path and startDownload call it.
 */
package app.cloud.model;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.netease.dwrgwd.gmc.R;

import app.cloud.callback.DownloadCallback;
import app.cloud.core.base.BaseModel;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.LogUtil;
import app.util.PreferenceHelper;
import app.util.RegexUtils;
import app.util.DeviceUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 包下载
 */
public class DownloadModel implements BaseModel {

    private static final String TAG = "--DownloadModel";

    public DownloadCallback callback; // 包下载接口

    // ping重试次数
    public int retryCount = 1;

    /**
     * This is created lazily on the first scheduled retry and reused for later ones, and is set
     * back to null on success or on final failure.
     */
    public Timer retryTimer;

    /**
     * This is true while a retry is waiting on the timer, and onUrlUnavailable returns early while
     * it is set, so a failure seen during that wait does not schedule a second retry.
     */
    public boolean pinging = false;

    public final void checkUrl(final String url) {
        if (!DeviceUtils.isConnected()) {
            callback.onError(AppUtils.getString(R.string.check_network));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorReporter.reportEvent(1046);

                pingUrl(url);
            }
        }).start();
    }

    // 请求head地址
    public final void pingUrl(String url) {
        try {
            // An empty or malformed URL is treated exactly like an unreachable one, so it also
            // goes through fallback and retry.
            if (AppUtils.isEmpty(url) || !RegexUtils.isUrl(url)) {
                onUrlUnavailable(url);
                return;
            }
            // A new client is built for each ping with 5 second connect, read and write timeouts,
            // and a timeout throws IOException, which lands in the catch below.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()//
                    .connectTimeout(5, TimeUnit.SECONDS)//
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)//
                    .retryOnConnectionFailure(true)
                    .build();

            Request request = new Request.Builder().url(url).head().build();
            Response response = okHttpClient.newCall(request).execute();

            int code = response.code();
            LogUtil.log(Log.DEBUG, TAG, "--response code:" + code + ", url:" + url);
            // Only a final status of 200 counts as available, so any other code, such as 204 or
            // 404, goes to onUrlUnavailable.
            if (code != 200) {
                LogUtil.log(Log.DEBUG, TAG, "---url unavailable---" + url);
                onUrlUnavailable(url);
            } else {
                // url可用
                LogUtil.log(Log.DEBUG, TAG, "---url available---" + url);
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }

                startDownload(url);
            }

        } catch (IOException e) {
            LogUtil.log(Log.DEBUG, TAG, "---check exception---");
            e.printStackTrace();
            onUrlUnavailable(url);
        }
    }

    public final void onUrlUnavailable(String url) {
        ErrorReporter.reportEvent(1003, url);

        // When URL1 and URL2 differ and URL1 just failed, URL2 is pinged at once on the same
        // thread without counting a retry. If URL2 also fails, this method runs again with URL2
        // and falls through to the retry logic.
        if (!AppUtils.equals(UserInfoStore.instance.getDownloadUrl1(), UserInfoStore.instance.getDownloadUrl2())) {
            // 有备用url，安装url1测试--url1完毕后[切换到url2]--url2完毕后[切换回url1]
            if (AppUtils.equals(url, UserInfoStore.instance.getDownloadUrl1())) {
                //--切换到url2--切换完毕不重试
                pingUrl(UserInfoStore.instance.getDownloadUrl2());
                return;
            }
        }

        if (pinging) {
            // 重试时发现url不可用，忽略掉，保持重试定时器就行
            return;
        }

        pinging = true;
        // 到这儿，是url2也不行，则切为url1重试
        LogUtil.log(Log.DEBUG, TAG, "two download url  netNoUseful");

        int[] config = null;

        // Retry limits come from the user info, and with none loaded they are 0 and 0, so the
        // first failure is final because retryCount starts at 1.
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        if (userInfo == null)
            config = new int[]{0, 0};
        else
            config = new int[]{userInfo.getDownloadUrlPingFailRetryCount(), userInfo.getDownloadUrlPingFailRetryInterval()};

        int tryCount = config[0];
        int tryInterval = config[1];

        // For example, with a count of 2 and an interval of 3, the first failure has retryCount 1,
        // which is at most 2, so a retry runs after 3000 ms, and that task raises retryCount to 2
        // and checks URL1 again. A second failure schedules one more retry that raises it to 3,
        // and the next failure exceeds 2 and ends with event 1048.
        if (retryCount <= tryCount) {

            ErrorReporter.reportEvent(1047, String.valueOf(retryCount));
            if (retryTimer == null)
                retryTimer = new Timer();

            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtil.log(Log.DEBUG, TAG, "ping重试次数" + retryCount);
                    pinging = false;

                    retryCount++;
                    checkUrl(UserInfoStore.instance.getDownloadUrl1());
                }
            }, tryInterval * 1000L);
        } else {
            // 到此，url1、url2均失败，主流程终止
            LogUtil.log(Log.DEBUG, TAG, "ping重试最终失败");
            // Clears pinging and the timer, but retryCount stays above the limit, so on this
            // instance any later failure ends at once without retrying.
            pinging = false;

            if (retryTimer == null)
                retryTimer = new Timer();
            retryTimer.cancel();
            retryTimer = null;

            ErrorReporter.reportEvent(1048);
        }
    }

    /**
     * Records the working URL in UserInfoStore, deletes a stale APK through MicroApp when its
     * stored size differs, rewrites the stored size record and deletes any earlier download file
     * for this URL, then checks free space before starting.
     */
    public final void startDownload(String url) {
        UserInfoStore.instance.cachedDownloadUrl = url;
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        if (userInfo != null) {
            userInfo.setDownloadUrl(url);
            UserInfoStore.instance.setUserInfo(userInfo);
        }
        // 1.clear local old download apk
        String diffLocal = PreferenceHelper.getInstance().getString("sp_apk_size");
        if (AppUtils.isEmpty(diffLocal)) {
            LogUtil.log(Log.DEBUG, TAG, "--local no download url");
        } else {
            LogUtil.log(Log.DEBUG, TAG, "--local has download url");
            // sp_apk_size holds a JSON map from download URL to app size saved by an earlier call.
            // The earlier APK is deleted only when the entry for the getDownloadUrl() key exists,
            // parses to a nonzero size and differs from the current app size.
            Map<String, Object> maps = JSON.parseObject(diffLocal, Map.class);
            if (maps.containsKey(UserInfoStore.instance.getDownloadUrl())) {
                Object storedSize = maps.get(UserInfoStore.instance.getDownloadUrl());
                long localSize = 0;
                try {
                    // A value that fails to parse leaves localSize at 0, which skips the deletion
                    // below.
                    localSize = Long.parseLong(storedSize.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // local and remote is same download url
                if (localSize == UserInfoStore.instance.getAppSize()) {
                    LogUtil.log(Log.DEBUG, TAG, "--local is newest apk url " + localSize);
                } else {
                    // local and remote is difference download url
                    if (localSize != 0) {
                        LogUtil.log(Log.DEBUG, TAG, "--local is no newest apk url, delete apk");
                        MicroApp.instance.deleteApk();
                    }
                }
            } else {
                LogUtil.log(Log.DEBUG, TAG, "--local is no this apk url");
            }
        }

        // The map is rewritten with only the current URL, so entries for other URLs are dropped.
        Map<String, Long> save = new HashMap<>();
        save.put(UserInfoStore.instance.getDownloadUrl(), UserInfoStore.instance.getAppSize());
        PreferenceHelper.getInstance().put("sp_apk_size", JSON.toJSONString(save));
        // 下载前先清空
        FileUtils.delete(FileUtils.getFileByPath(AppUtils.getDownloadPath(url)));
        // 2.check disk memory space can download apk
        String path = "";
        if ("mounted".equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath(); // SDCARD
        }
        long availableSize = FileUtils.getFsAvailableSize(path);

        long appSize = UserInfoStore.instance.getAppSize();
        // default multiple of the app size for an estimate result
        double ratio = 2.4;
        UserInfo info = UserInfoStore.instance.userInfo;
        if (info != null) {
            String magnification = info.getMagnification();
            if (!TextUtils.isEmpty(magnification)) {
                try {
                    ratio = Double.parseDouble(magnification);
                    LogUtil.print("--magnification: " + ratio);
                } catch (Exception e) {
                    // using default multiple
                }
            }
        }

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        LogUtil.log(Log.DEBUG, TAG,
                "-- appSize ratio =" + ratio + " ，"
                        + " availableSize== " + availableSize / 1024 + " ，"
                        + "  appSize * ratio == " + df.format((appSize * ratio) / 1024) + "");

        boolean check = false;
        // The comparison is strictly greater, so free space equal to the estimate counts as not
        // enough and is reported as event 1015.
        if (availableSize > (appSize * ratio)) {
            check = true;
        } else {
            LogUtil.log(Log.DEBUG, TAG,
                    "availableSize not enough =" + availableSize);
            // 外存空间不足
            ErrorReporter.reportEvent(1015, String.valueOf(availableSize));
            check = false;
        }

        boolean noDiskSpace = !check;
        if (!noDiskSpace) {
            callback.start();
        } else { // 空间不足
            LogUtil.log(Log.DEBUG, TAG, "checkDiskSpace noDiskSpace");
            callback.onNoDiskSpace();
        }
    }
}
