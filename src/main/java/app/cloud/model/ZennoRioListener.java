/*
 * Receives the cloud player's callbacks and turns them into model, presenter and view actions.
 * HmcpPlayerStatusCallback reads the status number from the JSON status string and branches on it:
 * it starts play, marks the game presenter interrupted, shows the queue position, ends the session
 * through handlePlayError, starts the 60-second network-unavailable countdown, or, on status 102,
 * sends device config and then either starts the session with latency polling or resumes it. It
 * shares state with ZennoRioModel (startPending, exitRequested, waitTimer, waitTimerActive) and
 * with the game presenter's interrupted flag, which later branches read to decide whether to touch
 * the view. Most other callbacks only log, report events or forward payload strings to e_2 under
 * string keys.
 */
package app.cloud.model;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.QueueInfo;
import com.valtetor.cloud.game.widget.InfoPopUtils;
import com.netease.dwrgwd.gmc.R;

import app.game.presenter.ZennoRioPresenter;
import app.game.presenter.PlayerErrorListener;
import app.player.ui.GameViewCallback;
import app.net.api.ErrorReporter;
import app.net.api.RequestBuilder;
import app.net.api.RequestKeys;
import app.latency.LatencyMonitor;
import app.latency.LatencyTask;
import app.player.PlayerErrorHandler;
import app.share.ShareChannel;
import app.util.AppContext;
import app.util.AppUtils;
import e.c.a.a.e_2;
import app.util.LogUtil;
import app.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ZennoRioListener implements HmcpPlayerListener {

    public final ZennoRioModel model;
    public final HmcpVideoView videoView;
    /**
     * Always cast to PlayerErrorListener before use; its presenter field gives the game presenter
     * whose view and flags these callbacks drive.
     */
    public final PlayerErrorHandler presenter;

    public ZennoRioListener(ZennoRioModel model, HmcpVideoView videoView, PlayerErrorHandler presenter) {
        this.model = model;
        this.videoView = videoView;
        this.presenter = presenter;
    }

    /**
     * 云流播放器发生错误回调
     */
    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
        ErrorReporter.reportEvent(2020, "errorCode: " + errorCode + ", errorMessage: " + errorMsg);
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onPlayerError--", errorCode, errorMsg);
        // While the network-unavailable countdown runs, player errors are only reported and
        // logged, so handlePlayError(-1) is not called until cancelWaitTimer has cleared the flag.
        if (!model.waitTimerActive) {
            model.stopTimer();
            ((PlayerErrorListener) presenter).handlePlayError(-1);
        }
    }

    /**
     * 云流播放器日志回调（暂时使用不到）
     */
    @Override
    public void onPlayStatus(int playStatus, long argInt1, String argStr1) {

    }

    /**
     * 云流播放器状态回调
     */
    @Override
    public void HmcpPlayerStatusCallback(final String statusInfo) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--HmcpPlayerStatusCallback--" + statusInfo);

        // Strings without a status field are dropped before parsing, so getJsonInt is only reached
        // for payloads that at least mention status.
        if (AppUtils.isEmpty(statusInfo) || !statusInfo.contains("status")) {
            return;
        }
        int status = AppUtils.getJsonInt(statusInfo, "status");
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--status --", status);

        switch (status) {
            case 1:
                videoView.play();
                break;
            case 11: {
                ErrorReporter.reportEvent(2021);
                PlayerErrorListener errorListener = (PlayerErrorListener) presenter;
                ZennoRioPresenter gamePresenter = errorListener.presenter;
                // Setting interrupted stops the queue (status 13) and countdown (status 6)
                // branches from touching the view until the status 102 resume path clears it
                // again.
                gamePresenter.interrupted = true;
                if (!gamePresenter.isDetached()) {
                    errorListener.presenter.clear();
                    ((GameViewCallback) errorListener.presenter.view).pausePlayback();
                }
                break;
            }
            case 13: {
                LogUtil.log(Log.DEBUG, "--ZennoRioModel", "进入队列，开始排队");
                // Entering the queue stops the pending and wait timers first, so no countdown
                // keeps running while the user waits in line.
                model.stopTimer();
                ErrorReporter.reportEvent(2022);
                // Stays -1 if parsing fails or neither source yields a position, and showQueue
                // still receives that value.
                int queueIndex = -1;
                try {
                    String data = new JSONObject(statusInfo).getString("data");
                    LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--queue data--" + data);
                    JSONObject dataJson = new JSONObject(data);
                    String queues = dataJson.getString("queues");
                    String queueMessage = dataJson.getString("message");
                    LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--queue queues--" + queues);
                    // 队列为空时，排队位置从提示文字中的数字取得
                    String number = "";
                    // Only when queues is the literal empty array is the position taken from the
                    // first run of digits in the message; for example a message reading "You are
                    // number 12, about 3 minutes" gives number "12" and queueIndex 12.
                    if (!TextUtils.isEmpty(queues) && "[]".equals(queues) && !TextUtils.isEmpty(queueMessage)) {
                        Matcher matcher = Pattern.compile("\\d+").matcher(queueMessage);
                        if (matcher.find()) {
                            number = matcher.group(0);
                        }
                    }
                    if (!TextUtils.isEmpty(number)) {
                        queueIndex = Integer.valueOf(number);
                    } else {
                        // Otherwise the position is the index of a queue bean whose priorities
                        // contain 0; if several beans match, the last one in the list wins because
                        // the loop keeps overwriting queueIndex.
                        List<QueueInfo.QueuesBean> queueList = JSON.parseArray(queues, QueueInfo.QueuesBean.class);
                        if (queueList != null && !queueList.isEmpty()) {
                            LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--queuesBeans-" + queueList.get(0));
                            for (QueueInfo.QueuesBean bean : queueList) {
                                if (bean.getPriorities() != null && !bean.getPriorities().isEmpty()) {
                                    for (Integer priority : bean.getPriorities()) {
                                        if (priority.intValue() == 0) {
                                            queueIndex = bean.getIndex();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or number-format failure is swallowed, so the queue view still
                    // opens with whatever queueIndex was reached.
                    e.printStackTrace();
                }
                PlayerErrorListener errorListener = (PlayerErrorListener) presenter;
                ZennoRioPresenter gamePresenter = errorListener.presenter;
                // The queue UI is shown only if the session was not interrupted and the presenter
                // still has its view attached.
                if (!gamePresenter.interrupted && !gamePresenter.isDetached()) {
                    ((GameViewCallback) errorListener.presenter.view).hideLoading();
                    ((GameViewCallback) errorListener.presenter.view).showQueue(queueIndex);
                }
                break;
            }
            case 15:
                LogUtil.log(Log.DEBUG, "--ZennoRioModel", "游戏时间到");
                // Status 15 reports its own event and then shares the end-of-session handling of
                // the statuses below.
                ErrorReporter.reportEvent(2000);
                // fall through
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 29:
            case 100:
                // Stops the timers, reports the error code and message from the nested data
                // object, then passes the raw status on to handlePlayError.
                model.stopTimer();
                try {
                    String data = new JSONObject(statusInfo).optString("data");
                    JSONObject dataJson = new JSONObject(data);
                    String errorCode = dataJson.optString("errorCode");
                    ErrorReporter.reportEvent(2020,
                            "errorCode: " + errorCode + ", errorMessage: " + dataJson.optString("errorMessage"));
                    // Error code 200211006 takes a separate path: e_2.b gets "server_busy" and the
                    // method returns without calling handlePlayError.
                    if ("200211006".equals(errorCode)) {
                        e_2.b("server_busy");
                        return;
                    }
                } catch (Exception e) {
                    // A missing or malformed data object only skips the report;
                    // handlePlayError(status) still runs.
                    e.printStackTrace();
                }
                ((PlayerErrorListener) presenter).handlePlayError(status);
                break;
            case 6:
                // The null check keeps the first countdown when status 6 repeats instead of
                // restarting it; it runs for 60000 ms with a tick every 1000 ms, and
                // NetUnavailableTimer reports the remaining whole seconds each tick.
                // cancelWaitTimer nulls the field, which lets a later status 6 start a new one.
                if (model.waitTimer == null) {
                    model.waitTimer = new NetUnavailableTimer(model, 60000L, 1000L);
                    model.waitTimer.start();
                    // Set right after start so that onPlayerError stops escalating errors while
                    // the countdown runs.
                    model.waitTimerActive = true;
                    PlayerErrorListener errorListener = (PlayerErrorListener) presenter;
                    ZennoRioPresenter gamePresenter = errorListener.presenter;
                    if (!gamePresenter.interrupted && !gamePresenter.isDetached()) {
                        ((GameViewCallback) errorListener.presenter.view).refreshState();
                    }
                }
                break;
            case 7:
                videoView.entryQueue();
                break;
            case 102: {
                LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--cid=" + HmcpManager.getInstance().getCloudId());
                // The cloud id is kept on MicroApp, and buildConfigInfo reads the same id again
                // for its cid field.
                MicroApp.instance.cid = HmcpManager.getInstance().getCloudId();
                model.sendInfoMessage(videoView, model.buildConfigInfo());
                // A pending exit request wins over the rest: the flag is consumed, the view
                // released, and the method returns before stopTimer.
                if (model.exitRequested) {
                    ErrorReporter.reportEvent(2010);
                    model.exitRequested = false;
                    videoView.release();
                    return;
                }
                model.stopTimer();
                // startPending is true only until the first status 102 that gets this far; that
                // first time starts the session, posts the enter-game request and begins latency
                // polling, while later 102s take the resume path below.
                if (model.startPending) {
                    ErrorReporter.reportEvent(2004);
                    MicroApp.instance.gameStarted = true;
                    model.startPending = false;
                    PlayerErrorListener errorListener = (PlayerErrorListener) presenter;
                    if (!errorListener.presenter.isDetached()) {
                        ((GameViewCallback) errorListener.presenter.view).hideLoading();
                        ((GameViewCallback) errorListener.presenter.view).resumePlayback();
                        GameHistoryState sessionHelper = errorListener.presenter.gameHistoryRepo;
                        RequestBuilder.getInstance().post(RequestKeys.enterGameUrl, String.class,
                                new PlaySessionCallback(sessionHelper));
                    }
                    // 开始定时检测延迟
                    LatencyMonitor monitor = LatencyMonitor.INSTANCE;
                    // The monitor singleton is pointed at the current view and its count is reset
                    // each time this branch runs.
                    monitor.videoView = videoView;
                    monitor.count = 0;
                    Timer timer = monitor.timer;
                    // A daemon Timer is created only once and then reused; purge only drops
                    // cancelled tasks, so every run of this branch schedules one more LatencyTask
                    // on the same timer.
                    if (timer == null) {
                        LogUtil.print("--timer is null --");
                        monitor.timer = new Timer(true);
                    } else {
                        LogUtil.print("--purge:" + timer.purge());
                        LogUtil.print("--timer is not null --");
                    }
                    LogUtil.print("--startTimer latencyTask--");
                    // First latency check after 500 ms, then one every 1000 ms.
                    monitor.timer.schedule(new LatencyTask(monitor), 500L, 1000L);
                    AppUtils.getSdkService();
                    AppContext.get();
                    return;
                }
                PlayerErrorListener errorListener = (PlayerErrorListener) presenter;
                // Resume path: nothing happens if the view is detached.
                if (errorListener.presenter.isDetached()) {
                    return;
                }
                ZennoRioPresenter gamePresenter = errorListener.presenter;
                gamePresenter.interrupted = false;
                ((GameViewCallback) gamePresenter.view).hideLoading();
                GameHistoryState sessionHelper = errorListener.presenter.gameHistoryRepo;
                // Each resume posts the enter-game request again, with a fresh PlaySessionCallback
                // for the presenter's history state.
                RequestBuilder.getInstance().post(RequestKeys.enterGameUrl, String.class,
                        new PlaySessionCallback(sessionHelper));
                ((GameViewCallback) errorListener.presenter.view).onResumePlay();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 收到消息回调（收到云手机/云游戏平台消息）
     */
    @Override
    public void onMessage(Message message) {
        // Null messages and empty payloads are dropped.
        if (message == null || AppUtils.isEmpty(message.payload)) {
            LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--message is null or message.payload is empty--");
            return;
        }

        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onMessage--" + message.toString());

        // The checks run in order, so a payload that mentions both configInfo and loginInfo is
        // handled only as a config request, which is answered with a freshly built config from the
        // model.
        if (AppUtils.contains("configInfo", message.payload)) {
            model.sendInfoMessage(videoView, model.buildConfigInfo());
        } else if (AppUtils.contains("loginInfo", message.payload)) {
            ErrorReporter.reportEvent(2012);
            AppUtils.getSdkService();
            AppContext.get();
        } else if (message.payload.contains("payInfo")) {
            // Pay payloads are reported and then handed unchanged to e_2 under the key
            // "receive_pay".
            ErrorReporter.reportEvent(2200, message.payload);

            e_2.b_2.a.a("receive_pay", message.payload);
        }
    }

    /**
     * 云端设备状态回调
     */
    @Override
    public void onCloudDeviceStatus(String status) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onCloudDeviceStatus--=" + status);

        // 支持拉起微信
        // 调用摄像机
        // 调用图库
        // 截屏
        // 调用系统分享

        if (status == null) {
            return;
        }

        // Only payloads with a type field are dispatched; unlisted types leave the switch with
        // nothing but the log line above.
        if (status.contains("type")) {
            String type = AppUtils.getJsonValue(status, "type");
            switch (type) {
                case "weixin_share":
                    ErrorReporter.reportEvent(2113, status);
                    String data = AppUtils.getJsonValue(status, "data");
                    if (!TextUtils.isEmpty(data)) {
                        String scene = AppUtils.getJsonValue(data, "scene");
                        if (!TextUtils.isEmpty(scene)) {
                            // The share scene is stored on the model's scene field and is only
                            // replaced when data carries a non-empty scene.
                            model.scene = new ShareChannel(scene);
                        }
                    }
                    break;
                case "open_camera":
                    ErrorReporter.reportEvent(2101, status);
                    e_2.b("upload_pic");
                    break;
                case "screen_cap":
                    ErrorReporter.reportEvent(2102, status);

                    String imageName = AppUtils.getJsonValue(status, "image_name");
                    e_2.b_2.a.a("screen_cap", imageName);
                    break;
                case "open_gallery":
                    // Gallery requests are only reported.
                    ErrorReporter.reportEvent(2104, status);
                    break;
                case "android_share":
                    ErrorReporter.reportEvent(2112, status);

                    // The share content is nested inside data and is forwarded only when both
                    // levels are non-empty.
                    String shareData = AppUtils.getJsonValue(status, "data");
                    if (!TextUtils.isEmpty(shareData)) {
                        String content = AppUtils.getJsonValue(shareData, "content");
                        if (!TextUtils.isEmpty(content)) {
                            e_2.b_2.a.a("system_share", content);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onCloudPlayerKeyboardStatusChanged-- = ");
    }

    /**
     * 切换清晰度记录返回日志
     */
    @Override
    public void onSceneChanged(final String extraMessage) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onSceneChanged--" + extraMessage);
        // Handling is posted to the video view's UI thread because it shows toasts and changes
        // views; empty messages and the first-frame notice are ignored there.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isEmpty(extraMessage) || extraMessage.contains("firstFrameArrival")) {
                    return;
                }
                // The checks are substring matches tried in the order play, crst, cred, so a
                // message containing several of these keys is handled by the first.
                if (extraMessage.contains("play")) {
                    // cur_rate is read from the nested extraInfo object and shown through
                    // showErrorCode.
                    int curRate = AppUtils.getJsonInt(AppUtils.getJsonValue(extraMessage, "extraInfo"), "cur_rate");
                    LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--curRate=" + curRate);
                    PlayerErrorListener errorListener = (PlayerErrorListener) presenter;
                    if (!errorListener.presenter.isDetached()) {
                        ((GameViewCallback) errorListener.presenter.view).showErrorCode(curRate);
                    }
                } else if (extraMessage.contains("crst")) {
                    ToastUtils.showShort(AppUtils.getString(R.string.toast_change_quality_start));
                } else if (extraMessage.contains("cred")) {
                    String extraInfo = AppUtils.getJsonValue(extraMessage, "extraInfo");
                    String result = AppUtils.getJsonValue(extraInfo, "result");
                    // For result "0" the fail toast shows and only the changing flag is cleared;
                    // for "1" the selection mark in the popup also moves.
                    if ("0".equals(result)) {
                        ToastUtils.showShort(AppUtils.getString(R.string.toast_change_quality_fail));
                        InfoPopUtils.Holder.INSTANCE.changingQuality = false;
                        ErrorReporter.reportEvent(2025);
                    } else if ("1".equals(result)) {
                        ToastUtils.showShort(AppUtils.getString(R.string.toast_change_quality_success));
                        String curId = AppUtils.getJsonValue(extraInfo, "cur_id");
                        InfoPopUtils popUtils = InfoPopUtils.Holder.INSTANCE;
                        PopupWindow popupWindow = popUtils.popupWindow;
                        // On success the popup is updated only if it exists; the option view is
                        // found by its tag, which must equal cur_id.
                        if (popupWindow != null) {
                            popUtils.changingQuality = false;
                            View view = popupWindow.getContentView().findViewWithTag(curId);
                            if (view != null) {
                                View selected = popUtils.selectedView.get();
                                // The highlight moves only while the previously selected view is
                                // still referenced, but selectedResolutionId is updated whenever
                                // the tagged view is found.
                                if (selected != null) {
                                    selected.setSelected(false);
                                    popUtils.selectedView = new WeakReference<>(view);
                                    popUtils.selectedView.get().setSelected(true);
                                }
                                popUtils.selectedResolutionId = curId;
                            }
                        }
                        ErrorReporter.reportEvent(2024);
                    }
                }
            }
        });
    }

    /**
     * 退出排队回调接口
     */
    @Override
    public void onExitQueue() {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onExitQueue--");
    }

    /**
     * 设置给云手机的输入设备事件回调，包括设备插拔和按键情况
     */
    @Override
    public void onInputDevice(int device, int operationType) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onInputDevice--" + "device=" + device + ", operationType=" + operationType);
    }

    @Override
    public void onInterceptIntent(String s) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onInterceptIntent--s=" + s);
    }

    /**
     * 输入回调，当输入框得到焦点时，回调输入内容
     */
    @Override
    public void onInputMessage(String s) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onInputMessage--" + s);
    }

    /**
     * 当前网络状态回调
     */
    @Override
    public void onNetworkChanged(NetWorkState state) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onNetworkChanged--" + state.toString());
    }

    /**
     * 权限未授予回调
     */
    @Override
    public void onPermissionNotGranted(String s) {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onPermissionNotGranted--s=" + s);
        // Non-empty permission names go to e_2 under the key "permission_request".
        if (!TextUtils.isEmpty(s)) {
            e_2.b_2.a.a("permission_request", s);
        }
    }

    @Override
    public void onSuccess() {
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--onSuccess--");
    }

    @Override
    public void onError(ErrorType error, String message) {
        LogUtil.error("--onError--" + message);
    }
}
