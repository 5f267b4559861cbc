/*
 * Runs a cloud-game session in an HmcpVideoView and, alongside it, a background game download
 * whose speed follows the stream's latency. Startup goes from initView to the agreement dialog or
 * initServicesAndPermissions, then to startGameFlow, which starts the presenter's InitTimer and an
 * SDK start thread; the presenter then calls back through the GameViewCallback methods to show
 * loading, error, queue, update and install screens. Dialogs built here follow one pattern:
 * DialogHolder.refresh, a null check on DialogHolder.getActivity(), show, then add to
 * DialogHolder.dialogs. Download state is shared with MCGDownloadService and MCGPromoteService
 * through their public fields, set by updateDownloadMode and by each latency tick. Payment
 * requests arrive as JSON from the cloud side; results go back through sendPayMessage, while
 * heartbeatRunnable refreshes the session timer every 25 seconds.
 */
package com.valtetor.cloud.game.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.base.BaseActivity;
import com.valtetor.cloud.game.mvp.model.entity.PayResult;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.service.MCGPromoteService;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ContinueGameDialog;
import com.valtetor.cloud.game.widget.ExitDialog;
import com.valtetor.cloud.game.widget.InfoPopUtils;
import com.valtetor.cloud.game.widget.LongTimeNoInputDialog;
import com.valtetor.cloud.game.widget.NetUnavailableDialog;
import com.valtetor.cloud.game.widget.ProtocolDialog;
import com.valtetor.cloud.game.widget.QueueDialog;
import com.valtetor.cloud.game.widget.ServerBusyDialog;
import com.valtetor.cloud.game.widget.UpdateDialog;
import com.valtetor.cloud.game.widget.UpdateFailDialog;
import com.valtetor.cloud.game.widget.VerifyFailDialog;
import com.netease.dwrgwd.gmc.R;
import com.umeng.message.PushAgent;

import app.net.api.ErrorReporter;
import app.cloud.model.ZennoRioModel;
import app.cloud.model.DownloadModel;
import app.cloud.model.LatencyReportCallback;
import app.cloud.model.ReportMonitors;
import app.cloud.model.SpeedReportCallback;
import app.game.model.userinfo.UserInfoStore;
import app.game.presenter.ZennoRioCallback;
import app.game.presenter.ZennoRioPresenter;
import app.game.presenter.InitTimer;
import app.game.presenter.PlayerErrorListener;
import app.cloud.model.ChannelIdProvider;
import app.cloud.model.CloudOperationHandler;
import app.cloud.model.GameHistoryState;
import app.cloud.model.ZennoRioListener;
import app.latency.LatencyMonitor;
import app.zennorio.listeners.FilePickResultListener;
import app.zennorio.listeners.HideBannerClickListener;
import app.zennorio.listeners.InfoPopClickListener;
import app.zennorio.listeners.PromoteDownloadClickListener;
import app.zennorio.listeners.ZennoRioProtocolDialog;
import app.zennorio.listeners.TouchMoveListener;
import com.valtetor.cloud.game.widget.TouchMoveLayout;
import app.player.ui.GameViewCallback;
import app.downloadui.DownloadManager;
import app.downloadui.LoadingView;
import app.downloadui.SpeedController;
import app.downloadui.TipRotationTask;
import app.zennorio.listeners.ExitDialogCancelListener;
import app.zennorio.listeners.ExitDialogConfirmListener;
import app.download2.DownloadService;
import app.download2.PromoteDownloadManager;
import app.download2.PromoteListener;
import mcg.game.app.core.util.AppContinueGameDialog;
import mcg.game.app.core.util.AppExitDialog;
import mcg.game.app.core.util.AppNetUnavailableDialog;
import mcg.game.app.core.util.AppVerifyFailDialog;
import mcg.game.app.core.util.DialogHolder;
import mcg.game.app.core.util.DismissCancelListener;
import mcg.game.app.core.util.InstallCancelListener;
import mcg.game.app.core.util.InstallConfirmListener;
import app.cloud.util.MonitorList;
import mcg.game.app.core.util.ServiceHelper;
import e.f.a.a.i.notch.NotchManager;
import e.f.a.a.i.notch.NotchScreen;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云游主界面
 */
public class ZennoRioActivity extends BaseActivity<ZennoRioPresenter>
        implements GameViewCallback {

    /**
     * Stream surface for the cloud game. The lifecycle callbacks forward to it, and it is released
     * on server-busy, lost-network, net-pool and exit-to-download paths.
     */
    public HmcpVideoView videoView;
    public ImageView splashImage;

    /**
     * 背景图
     */
    public ImageView loadingBgImage;

    /**
     * Banner inside noDiskView; showNoDiskSpaceDialog loads the promotion background URL into it,
     * and a tap goes to PromoteDownloadClickListener.
     */
    public ImageView noDiskImage;
    /**
     * 控制
     */
    public LoadingView tipController;

    /**
     * Floating info panel (cl_float); resumePlayback makes it visible, and a tap opens the info
     * popup through InfoPopClickListener.
     */
    public View loadingView;

    /**
     * Wall-clock milliseconds of the first game frame, set in resumePlayback.
     */
    public long enterTime;
    /**
     * Container of the no-disk banner; shown by showNoDiskSpaceDialog and hidden 5000 ms later by
     * hideNoDiskRunnable unless keepNoDiskView is true by then.
     */
    public View noDiskView;
    /**
     * Network warning; updateNetTip shows or hides it, onResume hides it once the network is back,
     * and the no-disk and exhausted verify-fail paths hide it.
     */
    public View netTipView;
    /**
     * Latency, fps, bitrate and loss rows; each latency tick recomputes whether they show, from
     * the network status switch and the sp_is_show_net_work preference (default true).
     */
    public LinearLayout netInfoLayout;

    public TextView cidText;

    public LinearLayout cidLayout;

    public TextView latencyText;

    public TextView lostRateText;

    public TextView fpsText;

    public TextView downloadSpeedText;

    /**
     * Screenshot name kept across the storage permission request, so the 4372 result can download
     * the same file saveScreenCap was asked for.
     */
    public String screenCapName;

    /**
     * Set true by showNoDiskSpaceDialog, reset to false in initServicesAndPermissions, and read by
     * showExitDialog when it builds the exit dialog.
     */
    public boolean noDiskSpace;

    /**
     * Stays null until downloadConnection connects; until then updateDownloadMode and the
     * latency-driven speed logic leave the download alone.
     */
    public MCGDownloadService downloadService;
    /**
     * Set by promoteConnection; onDestroy unbinds it, stops it and sets it back to null.
     */
    public MCGPromoteService promoteService;
    /**
     * "2" after a latency tick in the background, "1" after a foreground tick that has a bound
     * download service. A foreground tick that still sees "2" resets the download to the initial
     * speed instead of adjusting it.
     */
    public String lastStatus;

    /**
     * True between onStart and onStop; receiveZennoRioLatency pauses both downloads while it is
     * false.
     */
    public boolean inForeground;

    /**
     * Built in initView only when the agreement has not been accepted yet.
     */
    public ProtocolDialog protocolDialog;

    /**
     * Set in initView, because the Activity Result API needs registration before the activity
     * reaches STARTED; launched by uploadPic and by the 4373 permission result.
     */
    public ActivityResultLauncher<Intent> pickImageLauncher;

    /**
     * Image waiting to be uploaded; hideLoading uploads it once inside synchronized(this) and then
     * sets it to null.
     */
    public CloudFile pendingUpload;

    public Runnable pendingTask;

    /**
     * Last code passed to showErrorDialog; mode 5 of the verify-fail dialog shows that error
     * again.
     */
    public int errorType = 0;

    /**
     * True while the verify-fail dialog is open; pausePlayback returns early while it is set, and
     * the dialog's confirm button clears it.
     */
    public boolean verifyFailing = false;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity. The pay thread hands its result here, and the heartbeat, download reminder and
     * no-disk timers are posted on it.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 4097 is the what code the pay thread in receivePay sets on its message; any other
            // what is ignored.
            if (msg.what == 4097) {
                Map<String, String> res = (Map<String, String>) msg.obj;
                PayResult payResult = new PayResult(res);
                payResult.getResult();

                String resultStatus = payResult.getResultStatus();
                try {
                    // The raw result map goes back as a string, and the status picks the result
                    // code: "9000" gives 0, "6001" gives 12, "4000" gives 11, anything else gives
                    // 10. For example "6001" sends
                    // {"payInfo":{"m":"payAli","result":12,"resultJson":"..."}}.
                    JSONObject resultJson = new JSONObject(res);
                    JSONObject payInfoJson = new JSONObject();
                    payInfoJson.put("m", "payAli");
                    if (TextUtils.equals(resultStatus, "9000")) {// 成功
                        payInfoJson.put("result", 0);
                    } else if (TextUtils.equals(resultStatus, "6001")) {// 用户取消
                        payInfoJson.put("result", 12);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        payInfoJson.put("result", 11);
                    } else { // 10 其他错误
                        payInfoJson.put("result", 10);
                    }
                    payInfoJson.put("resultJson", resultJson.toString());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payInfo", payInfoJson);
                    // Sent with cancelHeartbeat true, so a successful delivery also stops
                    // heartbeatRunnable.
                    ErrorReporter.reportEvent(2205, jsonObject.toString());
                    sendPayMessage(jsonObject.toString(), true);
                } catch (JSONException ex) {
                    // A JSON failure while building the reply falls back to a fixed payload with
                    // result 13, reported and sent the same way.
                    ErrorReporter.reportEvent(2205, "{\"payInfo\":{\"m\":\"payAli\",\"result\":13}}");
                    sendPayMessage("{\"payInfo\":{\"m\":\"payAli\",\"result\":13}}", true);
                    ex.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets MicroApp.instance.inGame to true as soon as the activity is created.
        MicroApp.instance.inGame = true;
    }

    @Override
    public ZennoRioPresenter createPresenter() {
        // Wires the presenter to this view and gives it a fresh ZennoRioModel, ReportMonitors,
        // GameHistoryState and ChannelIdProvider; later code reaches these through
        // presenter.baseModel and presenter.model.
        ZennoRioPresenter gamePresenter = new ZennoRioPresenter();
        gamePresenter.view = this;
        gamePresenter.baseModel = new ZennoRioModel();
        gamePresenter.model = new ReportMonitors();
        gamePresenter.gameHistoryRepo = new GameHistoryState();
        gamePresenter.oaidProvider = new ChannelIdProvider();
        return gamePresenter;
    }

    @Override
    public void initView() {
        // Reads presenter.baseModel further down, so the presenter must already be set when
        // initView runs.
        setContentView(R.layout.activity_zenno_rio);
        videoView = findViewById(R.id.video_view);
        splashImage = findViewById(R.id.iv_splash);
        loadingBgImage = findViewById(R.id.iv_loading_bg);
        tipController = new LoadingView(findViewById(R.id.ll_loading));
        netInfoLayout = findViewById(R.id.ll_net_info);
        latencyText = findViewById(R.id.tv_latency);
        fpsText = findViewById(R.id.tv_fps);
        downloadSpeedText = findViewById(R.id.tv_download_speed);
        lostRateText = findViewById(R.id.tv_lost_rate);
        cidLayout = findViewById(R.id.ll_cid);
        cidText = findViewById(R.id.tv_cid_info);
        netTipView = findViewById(R.id.tv_net_tip);
        noDiskView = findViewById(R.id.fl_no_disk);
        noDiskImage = findViewById(R.id.iv_no_disk);
        noDiskImage.setOnClickListener(new PromoteDownloadClickListener(this));
        findViewById(R.id.iv_no_disk_close).setOnClickListener(new HideBannerClickListener(this));
        loadingView = findViewById(R.id.cl_float);
        loadingView.setOnClickListener(new InfoPopClickListener(this));
        ((TouchMoveLayout) findViewById(R.id.tml_float)).setOnDragViewTouchedListener(new TouchMoveListener(this));
        // Picked images arrive in FilePickResultListener.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FilePickResultListener(this));
        // Player events and cloud file operations go to objects built on the same
        // presenter.baseModel, so model state set there is visible to the presenter.
        videoView.setHmcpPlayerListener(new ZennoRioListener(presenter.baseModel, videoView, new PlayerErrorListener(presenter, videoView)));
        videoView.setCloudOperationListener(new CloudOperationHandler(presenter.baseModel));
        e.c.a.a.e_2.b_2.a.b(this);
        // The user agreement comes first, once: its agree goes on to initServicesAndPermissions.
        if (SPUtils.getInstance().getBoolean("sp_protocol_agree", false)) {
            initServicesAndPermissions();
        } else {
            // The dialog gets this activity twice; accepting it leads on to
            // initServicesAndPermissions, as the comment above states.
            protocolDialog = new ZennoRioProtocolDialog(this, this);
            protocolDialog.show();
        }
    }

    @Override
    public void onStop() {
        // Clearing inForeground makes the next latency tick pause both downloads; event 3002 pairs
        // with 3001 sent from onStart.
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--activity onStop");
        if (videoView != null) {
            videoView.onStop();
        }
        super.onStop();
        inForeground = false;
        ErrorReporter.reportEvent(3002);
    }


    public boolean keepNoDiskView = false;


    @Override
    public void onRestart() {
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--activity onRestart");
        if (videoView != null) {
            // The player is told to restart before super.onRestart runs.
            videoView.onRestart(-1);
        }
        super.onRestart();
        // Camera permission is reported again after a restart, because the user may have changed
        // it on the app settings page that the permission dialogs open.
        if (videoView != null) {
            videoView.handlePermissionResult("android.permission.CAMERA",
                    ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onPause() {
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--activity onPause");
        if (videoView != null) {
            videoView.onPause();
        }
        super.onPause();
        // Game history is reported on every pause, not only on exit.
        presenter.reportGameHistory();
    }


    @Override
    public void onStart() {
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--activity onStart");
        if (videoView != null) {
            videoView.onStart();
        }
        super.onStart();
        inForeground = true;
        ErrorReporter.reportEvent(3001);
    }

    @Override
    public void onResume() {
        if (videoView != null) {
            videoView.onResume();
        }
        super.onResume();
        // Hides a network warning left from before, but only when the network is back.
        if (netTipView.getVisibility() == View.VISIBLE && MicroApp.instance.isNetworkConnected()) {
            netTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--activity onDestroy");
        // Clearing cid means showCidText shows nothing until a new session sets it again.
        MicroApp.instance.cid = "";
        if (videoView != null) {
            // The player is released and destroyed before super.onDestroy.
            videoView.release();
            videoView.onDestroy();
        }
        super.onDestroy();
        e.c.a.a.e_2.b_2.a.c(this);
        LatencyMonitor.INSTANCE.reset();
        DialogHolder.refresh();
        // Each service is unbound only if its connection completed; only the promote service is
        // also stopped and its field cleared, while the download service is only unbound.
        if (downloadService != null) {
            unbindService(downloadConnection);
        }
        if (promoteService != null) {
            unbindService(promoteConnection);
            promoteService.stopSelf();
            promoteService = null;
        }
        // Dropping the view references and cancelling the animator and the tip Timer stops the
        // rotation task and the loading animation from touching views after the activity is gone.
        if (tipController != null) {
            tipController.rootView = null;
            tipController.progressBar = null;
            tipController.messageView = null;
            tipController.progressView = null;
            ValueAnimator animator = tipController.animator;
            if (animator != null) {
                animator.cancel();
            }
            Timer tipTimer = tipController.timer;
            if (tipTimer != null) {
                tipTimer.cancel();
                tipController.timer = null;
            }
        }

        // The pending download reminder is removed so it cannot fire on a finished activity.
        if (handler != null) {
            handler.removeCallbacks(downloadRemindRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers no results, which counts as denied.
        int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        // Only the first permission is read; for the storage requests that ask WRITE then READ,
        // the WRITE result alone decides.
        String permission = permissions.length > 0 ? permissions[0] : "";
        // Request codes used in this class: 4369 audio and 4370 camera from
        // startPermissionRequest, 4371 storage at startup, 4372 screenshot save from
        // saveScreenCap, 4373 image upload from uploadPic.
        switch (requestCode) {
            // Repeats the granted branch of saveScreenCap with the name it kept in screenCapName;
            // events 2105 "1" and "0" record grant and denial.
            case 4372:
                if (result == PackageManager.PERMISSION_GRANTED) {
                    ErrorReporter.reportEvent(2105, "1");
                    CloudFile cloudFile = new CloudFile();
                    cloudFile.setName(screenCapName);
                    ErrorReporter.reportEvent(2106);
                    videoView.download(cloudFile);
                } else {
                    ErrorReporter.reportEvent(2105, "0");
                }
                break;
            // Repeats the granted branch of uploadPic: a confirm dialog whose right button opens
            // the single-image gallery picker.
            case 4373:
                if (result == PackageManager.PERMISSION_GRANTED) {
                    ErrorReporter.reportEvent(2105, "1");
                    DialogHolder.showConfirm(new CommonDialog.OnRightClickListener() {
                        @Override
                        public void onRightClick() {
                            Intent intent = new Intent();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            ErrorReporter.reportEvent(2107);
                            pickImageLauncher.launch(intent, null);
                        }
                    });
                } else {
                    ErrorReporter.reportEvent(2105, "0");
                }
                break;

            case 4369:
                // 权限申请的结果回调处理
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // Granted audio starts recording right away, the same as
                    // startPermissionRequest does when the permission was already held.
                    LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onRequestPermissionsResult onGranted--" + permission);
                    DialogHolder.refresh();
                    ErrorReporter.reportEvent(2116, "0");
                    if (videoView != null) {
                        videoView.startRecord();
                    }
                } else {
                    LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onRequestPermissionsResult onDenied permissionsDenied--"
                            + permission);
                    ErrorReporter.reportEvent(2116, "1");
                }
                break;
            // The camera result is passed to the player either way, so it always gets an answer to
            // its request.
            case 4370:
                // 权限申请的结果回调处理
                if (result == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onRequestPermissionsResult onGranted--" + permission);
                    ErrorReporter.reportEvent(2126, "0");
                    if (videoView != null) {
                        videoView.handlePermissionResult("android.permission.CAMERA", true);
                    }
                } else {
                    LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onRequestPermissionsResult onDenied permissionsDenied--" + permission);
                    ErrorReporter.reportEvent(2126, "1");
                    if (videoView != null) {
                        videoView.handlePermissionResult("android.permission.CAMERA", false);
                    }
                }
                break;
            // The startup storage request starts the game flow whether it was granted or denied;
            // only the log line differs.
            case 4371:
                LogUtils.log(LogUtils.D, "--ZennoRioActivity", result == PackageManager.PERMISSION_GRANTED
                                ? "--onRequestPermissionsResult onGranted--" + permission :
                                "--onRequestPermissionsResult onDenied permissionsDenied--" + permission);
                DialogHolder.refresh();
                startGameFlow();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "onActivityResult-requestCode=" + requestCode + ", resultCode=" + resultCode);
        // 20480 is the request code receivePay uses for PayH5Activity. On return, whatever the
        // resultCode, the payH5 result 10 is reported and sent, posted on videoView; nothing is
        // sent when there is no cloud id.
        if (requestCode == 20480) {
            if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
                return;
            }
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    ErrorReporter.reportEvent(2209, "{\"payInfo\":{\"m\":\"payH5\",\"result\":10}}");
                    sendPayMessage("{\"payInfo\":{\"m\":\"payH5\",\"result\":10}}", true);
                }
            });
        }
    }

    @Override
    public void hideControls() {
        hideTip();
        showLoadingBackground();

        CommonDialog.OnRightClickListener confirmListener = new CommonDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                ZennoRioPresenter cloudPresenter = presenter;
                int code = cloudPresenter.lastErrorCode;
                if (code == 1001) {
                    MicroApp app = MicroApp.instance;
                    cloudPresenter.authenticateAndCheck(app, app.bundleId);

                } else if (code == 1002) {
                    cloudPresenter.initSaasSdk(MicroApp.instance);
                }
            }
        };
        // When DialogHolder has no activity after refresh, no dialog is shown; a dialog that is
        // shown is added to DialogHolder.dialogs.
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(DialogHolder.getActivity());
            builder.message = StringUtils.getString(R.string.dialog_retry_title);
            builder.rightText = StringUtils.getString(R.string.retry);
            builder.title = "";
            builder.leftText = StringUtils.getString(R.string.exit);
            builder.leftListener = new DismissCancelListener();
            builder.rightListener = confirmListener;
            Dialog dialog = builder.create();
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }

    public final void showExitDialog() {
        // noDiskSpace is read once here, when the dialog is built, not when confirm is pressed.
        boolean noSpace = noDiskSpace;
        CommonDialog.OnRightClickListener confirmListener = new CommonDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Confirm stops every download path before finish: speed control off, retry count
                // set to 1, promote transfer interrupted, download state reset, both services
                // paused.
                e.c.a.a.e_2.b_2.a.c(ZennoRioActivity.this);
                SpeedController.getInstance().enabled = false;
                if (downloadService != null) {
                    DownloadModel downloadModel = downloadService.downloader;
                    if (downloadModel != null) {
                        // retryCount is set to 1 on the download service's downloader when both
                        // exist.
                        downloadModel.retryCount = 1;
                    }
                }
                // Only while DownloadManager reports a download in progress: the promote download
                // thread is interrupted and action 10 is sent to the promote service.
                if (DownloadManager.Holder.INSTANCE.isDownloading()) {
                    Thread downloadThread = PromoteDownloadManager.getInstance().downloadThread;
                    if (downloadThread != null) {
                        downloadThread.interrupt();
                    }
                    if (promoteService != null) {
                        ServiceHelper.sendAction(promoteService, 10);
                    }
                }
                // The shared download state is reset to NOT_DOWNLOAD and its listeners cleared
                // whether or not a download was running.
                DownloadManager downloadManager = DownloadManager.Holder.INSTANCE;
                downloadManager.state = DownloadManager.DownloadState.NOT_DOWNLOAD;
                downloadManager.listeners.clear();
                PromoteDownloadManager.getInstance().stopDownload();
                if (downloadService != null) {
                    downloadService.pause();
                }
                if (promoteService != null) {
                    promoteService.pause();
                }
                // finish() comes last, after both services are paused.
                finish();
            }
        };
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            ExitDialog dialog = new AppExitDialog(DialogHolder.getActivity(), noSpace, confirmListener);
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }


    @Override
    public void showInstallDialog() {
        // Online, a confirm dialog offers the install with InstallConfirmListener and
        // InstallCancelListener. Offline with the install guide open, event 1045 is reported and
        // the APK is installed directly through showGameTip; offline with the guide closed,
        // nothing happens.
        if (MicroApp.instance.isNetworkConnected()) {
            // 显示安装确认对话框
            DialogHolder.refresh();
            LogUtils.d("--activity=" + DialogHolder.getActivity());
            if (DialogHolder.getActivity() != null) {
                CommonDialog.Builder builder = new CommonDialog.Builder(DialogHolder.getActivity());
                builder.title = StringUtils.getString(R.string.dialog_title_note);
                builder.message = StringUtils.getString(R.string.dialog_confirm_in);
                builder.rightText = StringUtils.getString(R.string.confirm);
                builder.leftText = StringUtils.getString(R.string.cancel);
                builder.rightListener = new InstallConfirmListener();
                builder.leftListener = new InstallCancelListener();
                Dialog dialog = builder.create();
                DialogHolder.refresh();
                dialog.show();
                DialogHolder.dialogs.add(dialog);
            }
        } else if (UserInfoStore.instance.isInstallGuideOpen()) {
            // 显示下载链接提示
            ErrorReporter.reportEvent(1045);
            showGameTip();
        }
    }

    @Override
    public void showDownloadDialog() {
        // Hides the splash, shows the back screen and sets the download to automatic mode 3.
        hideSplash();
        showLoadingBackground();
        DialogHolder.showBack();
        updateDownloadMode(true, 3);
    }

    @Override
    public void restartPlayback() {
        hideTip();
        showLoadingBackground();
        CommonDialog.OnRightClickListener confirmListener = new CommonDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                showLoading(UserInfoStore.instance.getWaitShowMsg());
                presenter.checkGameDefend();
            }
        };
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            ContinueGameDialog dialog = new AppContinueGameDialog(DialogHolder.getActivity(), confirmListener);
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }

    @Override
    public void showSettings() {
        hideSplash();
        showLoadingBackground();

        if (tipController != null) {
            tipController.hide();
        }
        DialogHolder.showRetry();
        updateDownloadMode(true, 2);
    }

    @Override
    public void showErrorDialog(int code) {
        showLoadingBackground();
        errorType = code;
        DialogHolder.showError(code);
    }

    @Override
    public void showErrorCode(int code) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        String downloadSpeedStr;
        if (code >= 10 * 1024) {
            downloadSpeedStr = df.format((double) code / 1024 / 1024) + " MB/s";
        } else {
            downloadSpeedStr = df.format((double) code / 1024) + " KB/s";
        }
        downloadSpeedText.setText(StringUtils.getString(R.string.info_download_speed, downloadSpeedStr));
    }

    @Override
    public void exitGame() {
        hideSplash();
        showLoadingBackground();

        if (tipController != null) {
            tipController.hide();
        }
        DialogHolder.showFailed();
        updateDownloadMode(true, 1);
    }

    @Override
    public void pausePlayback() {
        showLoadingBackground();
        // No dialog while a login or install is in progress (loginInProgress) or while the
        // verify-fail dialog is open.
        if (presenter.loginInProgress || verifyFailing) {
            return;
        }
        CommonDialog.OnRightClickListener confirmListener = new CommonDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                showLoading(UserInfoStore.instance.getWaitShowMsg());
                videoView.startPlay();
            }
        };
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            LongTimeNoInputDialog dialog = new LongTimeNoInputDialog(DialogHolder.getActivity());
            dialog.confirmListener = confirmListener;
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }

    @Override
    public void setFullScreen(boolean full) {
        if (full) {
            NotchManager orientationHelper = NotchManager.INSTANCE;
            UserInfo userInfo = UserInfoStore.instance.userInfo;
            // Full-screen notch mode is used when no user info is loaded or its compatible-screen
            // value is 0; any other value uses the notch inset instead.
            boolean fitFull = userInfo == null || userInfo.getCompatibleScreen() == 0;
            // Notch handling only applies when the screen reports a notch.
            if (orientationHelper.screen.hasNotch(this)) {
                NotchScreen adapter = orientationHelper.screen;
                if (fitFull) {
                    adapter.enableNotchMode(this);
                } else {
                    adapter.applyNotchInset(this);
                }
            }

            if (videoView != null) {
                // The player gets the account or device id and token as its user info, plus the
                // config built by presenter.baseModel.
                com.privilin.hmcp.beans.UserInfo info = new com.privilin.hmcp.beans.UserInfo();
                info.userId = UserInfoStore.instance.getAccountOrDeviceId();
                info.userToken = UserInfoStore.instance.getToken();
                videoView.setUserInfo(info);
                videoView.setConfigInfo(presenter.baseModel.buildConfigInfo());
                String userId = UserInfoStore.instance.getAccountOrDeviceId();
                String userToken = UserInfoStore.instance.getToken();
                String accessKeyId = UserInfoStore.instance.getBid();
                String bundleId = MicroApp.instance.bundleId;
                UserInfo keyInfo = UserInfoStore.instance.userInfo;
                String channelId = "";
                // cToken is derived from the user id, token, bid, bundleId and the user's bid key;
                // an empty bid key is used when no user info is loaded.
                String cToken = CryptoUtils.generateCToken("com.netease.dwrg", userId, userToken, accessKeyId, bundleId,
                        keyInfo == null ? "" : keyInfo.getBidKey());
                // Limit type 1 means unlimited and keeps Integer.MAX_VALUE. Otherwise the
                // remaining play time is used when it fits below 2147483647, else the maximum
                // stays: a remaining value of 3600 gives playTime 3600.
                int limitType = UserInfoStore.instance.getUnlimitedPlayTime();
                int playTime = Integer.MAX_VALUE;
                if (limitType != 1) {
                    long time = UserInfoStore.instance.getPlayRemainTime();
                    if (time < 2147483647L) {
                        playTime = (int) time;
                    }
                }
                UserInfo channelInfo = UserInfoStore.instance.userInfo;
                // The channel id comes from the user info and is put in the bundle only when
                // non-empty.
                if (channelInfo != null) {
                    channelId = channelInfo.getAppChannelId();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("orientation",
                        StringUtils.equals("landscape", "landscape")
                                ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT);
                bundle.putInt("appId", 0);
                if (!StringUtils.isEmpty(channelId)) {
                    bundle.putString("appChannel", channelId);
                }
                bundle.putString("appName", "com.netease.dwrg");
                bundle.putString("cToken", cToken);
                bundle.putBoolean("archived", true);
                if (!TextUtils.isEmpty("gmc")) {
                    bundle.putString("protoData", "gmc");
                }
                bundle.putBoolean("isShowTime", true);
                bundle.putInt("streamType", 1);
                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();
                // Aspect is width over height. 1440x1080 gives 1.33, at most 1.5, so the view
                // resolution is 1440x960, the height reduced by 120. 2340x1080 gives 2.17, so no
                // view resolution keys are set.
                float maxAspect = (float) screenWidth / screenHeight;
                LogUtils.log(LogUtils.D, "--ZennoRioModel", "--play \u53c2\u657011  maxAspect==  " + maxAspect + "\uff0c screenHeight == " + screenHeight);
                if (maxAspect <= 1.5) {
                    bundle.putInt("viewResolutionWidth", screenWidth);
                    screenHeight -= 120;
                    bundle.putInt("viewResolutionHeight", screenHeight);
                }
                bundle.putInt("playTime", playTime);
                LogUtils.log(LogUtils.D, "--ZennoRioModel", "--play \u53c2\u6570 " + bundle.toString());
                videoView.play(bundle);
            }
        } else {
            // Releasing the stream when full is false; showDownloadDialog already sets download
            // mode 3, which is then set again.
            if (videoView != null) {
                videoView.release();
            }
            showLoadingBackground();
            showDownloadDialog();
            updateDownloadMode(true, 3);
        }
    }

    @Override
    public void showToast(String message) {
        CommonDialog.OnRightClickListener confirmListener = new CommonDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                presenter.downloadUpdate();
            }
        };
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            Dialog dialog = new UpdateFailDialog(DialogHolder.getActivity(), message, confirmListener);
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }


    @Override
    public void showLoading(String info) {
        if (!isFinishing()) {
            showLoadingBackground();
            LoadingView controller = tipController;
            if (controller != null) {
                if (controller.rootView.getVisibility() == View.GONE) {
                    controller.rootView.setVisibility(View.VISIBLE);
                }
                // An empty or null info keeps whatever message is already shown.
                if (!TextUtils.isEmpty(info)) {
                    if (info.contains("|")) {
                        // 多条提示轮播显示
                        String[] tips = info.split("\\|");
                        // "A|B|C" splits into three tips shown 3000 ms apart, the first at once,
                        // on a daemon Timer. The Timer is made only once, so a later multi-tip
                        // string does not replace a rotation already running.
                        if (controller.timer == null) {
                            (controller.timer = new Timer(true)).schedule(new TipRotationTask(controller, tips), 0L, 3000L);
                        }
                    } else {
                        TextView tipText = controller.messageView;
                        if (tipText != null) {
                            tipText.setText(info);
                        }
                    }
                }
                // The animator is started only when not already running, so repeated showLoading
                // calls do not restart it.
                if (!controller.getAnimator().isRunning()) {
                    controller.getAnimator().start();
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        hideTip();
        checkInstallGuide();
        // Locks on the activity so pendingUpload is read, uploaded and cleared in one step.
        synchronized (this) {
            if (pendingUpload != null) {
                LogUtils.log(LogUtils.D, "CloudOperation", "开始上传图片.....");
                ErrorReporter.reportEvent(2109);
                videoView.upload(pendingUpload);
                DialogHolder.showText(StringUtils.getString(R.string.dialog_upload_msg));
                pendingUpload = null;
            }
        }
    }

    @Override
    public void showMessage(String message) {
        hideTip();
        showLoadingBackground();
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            Dialog dialog = new UpdateDialog(DialogHolder.getActivity(), message);
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }

    /**
     * Fades the splash out over 300 ms and sets it GONE when the fade ends; a missing or already
     * gone splash is left alone.
     */
    public final void hideSplash() {
        if (splashImage == null) {
            return;
        }
        if (splashImage.getVisibility() == View.GONE) {
            return;
        }

        ObjectAnimator alpha = ObjectAnimator.ofFloat(splashImage, "alpha", 1f, 0f);
        alpha.setDuration(300);
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                splashImage.setVisibility(View.GONE);
            }
        };
        alpha.addListener(listener);
        alpha.start();
        // When the model has asked for loading, the loading tip starts as soon as the fade begins.
        if (presenter != null && presenter.baseModel.loadingRequested) {
            showLoading(UserInfoStore.instance.getWaitShowMsg());
        }
    }


    public final void showGameTip() {
        // Installs the APK stored at the local path derived from the user's download URL.
        AppUtils.installApp(app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
    }

    /**
     * Cancels the download reminder first, dismisses the info popup when it is showing (unless
     * finishing), then shows the full-screen or normal loading background.
     */
    public final void showLoadingBackground() {
        cancelDownloadRemind();
        if (!isFinishing()) {
            InfoPopUtils popUtils = InfoPopUtils.Holder.INSTANCE;
            PopupWindow popupWindow = popUtils.popupWindow;
            if (popupWindow != null && popupWindow.isShowing()) {
                popUtils.popupWindow.dismiss();
            }
        }
        // The background image depends on whether the display is full-screen.
        if (loadingBgImage != null) {
            loadingBgImage.setVisibility(View.VISIBLE);
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(this);
            requestManager.load(app.util.AppUtils.isFullScreenDisplay() ?
                            R.mipmap.img_loading_bg_all : R.mipmap.img_loading_bg)
                    .into(loadingBgImage);
        }
    }

    @Override
    public void hideTip() {
        if (tipController != null) {
            tipController.hide();
        }
        if (loadingBgImage != null) {
            loadingBgImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void resumePlayback() {
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onShowGameFirstFrame");

        if (loadingBgImage != null) {
            loadingBgImage.setVisibility(View.GONE);
        }
        if (!presenter.loginInProgress) {
            DialogHolder.refresh();
        }
        // With the network status switch or debug info on, or with neither wifi nor a connection,
        // the info panel and net tip are shown, plus the cid unless it sits in position two. In
        // every other case only the cid line is shown.
        if (UserInfoStore.instance.isNetworkStatusSwitchOn() || UserInfoStore.instance.isShowDebugInfo()) {
            loadingView.setVisibility(View.VISIBLE);
            updateNetTip();
            if (!UserInfoStore.instance.isCidPositionTwo()) {
                showCidText();
            }
        } else if (!MicroApp.instance.isWifi() && !MicroApp.instance.isNetworkConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            updateNetTip();
            if (!UserInfoStore.instance.isCidPositionTwo()) {
                showCidText();
            }
        } else {
            showCidText();
        }
        // enterTime is recorded here, at the first frame.
        enterTime = System.currentTimeMillis();
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        // The download starts downloadShowInterval seconds after the first frame: an interval of
        // 10 waits 10000 ms, and no user info means no wait. startDownloadTask(0) sets manual mode
        // 0.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDownloadTask(0);
            }
        }, (userInfo != null ? userInfo.getDownloadShowInterval() : 0) * 1000L);
        // Also lets the install-guide reminder be scheduled at the first frame.
        checkInstallGuide();
    }

    public final void showCidText() {
        // The cid row appears only when MicroApp.instance.cid is non-empty; it is never hidden
        // here.
        String cid = MicroApp.instance.cid;
        if (!TextUtils.isEmpty(cid)) {
            cidLayout.setVisibility(View.VISIBLE);
            cidText.setText(StringUtils.getString(R.string.info_cid, cid));
        }
    }

    public final void updateNetTip() {
        // The wifi check runs last and wins: no connection and no wifi shows the tip, wifi hides
        // it, and connected without wifi leaves it as it was.
        if (!MicroApp.instance.isNetworkConnected()) {
            netTipView.setVisibility(View.VISIBLE);
        }
        if (MicroApp.instance.isWifi()) {
            netTipView.setVisibility(View.GONE);
        }
    }

    public void showNoDiskSpaceDialog() {
        // Stops the download reminder, may show a promotion banner for five seconds, then marks
        // the disk as full, sends action 1 to the download service and shows a long toast.
        handler.removeCallbacks(downloadRemindRunnable);
        UserInfoStore store = UserInfoStore.instance;
        // The banner needs all of these: promotion material whose not-enough-space switch is "1",
        // the promotion package not installed, and a non-empty promotion background URL.
        if ((store.hasPromotionMaterial()
                && "1".equals(store.userInfo.getPromotionMaterial().getNotEnoughSpaceSwitch()))
                && !AppUtils.isAppInstalled(UserInfoStore.instance.getPromotionPkgName())
                && !TextUtils.isEmpty(UserInfoStore.instance.getPromotionBackgroundUrl())) {
            keepNoDiskView = false;
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(this);
            String imageUrl = UserInfoStore.instance.getPromotionBackgroundUrl();
            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = requestManager.load(imageUrl);
            requestBuilder.into(noDiskImage);
            noDiskView.setVisibility(View.VISIBLE);
            // The hide timer is removed before it is posted, so each call restarts the 5000 ms
            // count.
            handler.removeCallbacks(hideNoDiskRunnable);
            handler.postDelayed(hideNoDiskRunnable, 1000 * 5);
        }
        // These steps run whether or not the banner was shown.
        noDiskSpace = true;
        netTipView.setVisibility(View.GONE);
        ServiceHelper.sendAction(downloadService, 1);
        String message = StringUtils.getString(R.string.toast_msg_no_disk_space);
        // A null string resource is shown as the text "null".
        String toastText = message == null ? "null" : message;
        ToastUtils.showLong(toastText);
    }

    @Override
    public void refreshState() {
        CommonDialog.OnRightClickListener confirmListener = new CommonDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                presenter.reportGameHistory();
                if (videoView != null) {
                    videoView.release();
                }
                DialogHolder.showBack();
            }
        };
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            NetUnavailableDialog dialog = new AppNetUnavailableDialog(DialogHolder.getActivity(), confirmListener);
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }

    @Override
    public void showNoNetDialog() {
        // exitRequested is set on the model before the stream is released, then the no-network
        // screen is shown over the loading background.
        presenter.baseModel.exitRequested = true;
        if (videoView != null) {
            videoView.release();
        }
        showLoadingBackground();

        DialogHolder.showNoNet();
    }


    /**
     * Automatic speed is on only for mode 5: 0 gives (false, 0), 5 gives (true, 5).
     */
    public void startDownloadTask(int mode) {
        updateDownloadMode(mode == 5, mode);
    }

    /**
     * Sets the download service's auto-speed flag and mode; it does nothing while the service is
     * not bound yet.
     */
    public void updateDownloadMode(boolean automatic, int mode) {
        if (downloadService != null) {
            downloadService.setAutoSpeed(automatic);
            downloadService.mode = mode;
        }
    }

    /**
     * Parses a payment request from the cloud side. Payloads without payInfo or without m are
     * ignored; payAli and payH5 start a payment, and any other method is dropped without a reply.
     */
    public void receivePay(String message) {
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--receivePay payload == " + message);
        try {
            JSONObject payloadJson = new JSONObject(message);
            // Any parse or JSON error lands in the catch below, reports 2201 and sends nothing.
            if (payloadJson.has("payInfo")) {
                JSONObject payInfoJsonObject = payloadJson.getJSONObject("payInfo");
                if (payInfoJsonObject.has("m")) {
                    String method = payInfoJsonObject.getString("m");
                    if ("payAli".equals(method)) {
                        ErrorReporter.reportEvent(2202);
                        if (payInfoJsonObject.has("order")) {
                            // The heartbeat first fires 25000 ms later and keeps the remote timer
                            // refreshed while the payment runs.
                            handler.postDelayed(heartbeatRunnable, 25000);
                            String order = payInfoJsonObject.getString("order");
                            ErrorReporter.reportEvent(2203, order);
                            // The Alipay call runs on its own thread; its result map comes back to
                            // handler with what 4097, where the reply is built and sent.
                            Runnable payRunnable = () -> {
                                PayTask aliPay = new PayTask(ZennoRioActivity.this);
                                Map<String, String> result = aliPay.payV2(order,
                                        true);

                                Message msg = new Message();
                                msg.what = 4097;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            return;
                        } else {
                            // An Alipay request without an order is answered with result 13.
                            ErrorReporter.reportEvent(2204);
                            payInfoJsonObject.put("result", 13);
                        }
                    } else if ("payH5".equals(method)) {
                        ErrorReporter.reportEvent(2206);
                        if (payInfoJsonObject.has("url")) {
                            handler.postDelayed(heartbeatRunnable, 25000);
                            String url = payInfoJsonObject.getString("url");
                            ErrorReporter.reportEvent(2207, url);
                            // The H5 payment page opens for result with code 20480;
                            // onActivityResult sends the reply when it returns.
                            Intent payIntent = new Intent(this, PayH5Activity.class);
                            payIntent.putExtra("url", url);
                            startActivityForResult(payIntent, 20480);
                            return;
                        } else {
                            ErrorReporter.reportEvent(2208);
                            payInfoJsonObject.put("result", 13);
                        }
                    } else {
                        // Unknown methods get no reply.
                        return;
                    }
                    // Reached only when order or url was missing; the reply carries result 13 and
                    // is sent without cancelling the heartbeat.
                    payloadJson.put("payInfo", payInfoJsonObject);
                    sendPayMessage(payloadJson.toString(), false);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.reportEvent(2201);
            ex.printStackTrace();
        }
    }

    /**
     * Sends a PAY_TYPE message to the cloud side; nothing is sent when HmcpManager has no cloud
     * id.
     */
    public final void sendPayMessage(final String message, final boolean cancelHeartbeat) {
        if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
            return;
        }
        videoView.sendMessage(message, MessageType.PAY_TYPE, new OnSendMessageListener() {
            @Override
            public void result(boolean isSuccess, String errorCode) {
                // A failed send is repeated with the same message and this same listener, so it
                // keeps going until a send succeeds; only a success with cancelHeartbeat true
                // stops the heartbeat.
                if (!isSuccess) {
                    videoView.sendMessage(message, MessageType.PAY_TYPE, this);
                } else if (cancelHeartbeat) {
                    handler.removeCallbacks(heartbeatRunnable);
                }
            }
        });
    }

    /**
     * Sends "refreshTimer" as a PAY_TYPE message and, after any result, posts itself again 25
     * seconds later; event 2210 records whether the send worked.
     */
    public final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a cloud id the heartbeat removes itself and stops.
            if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
                handler.removeCallbacks(this);
                return;
            }
            videoView.sendMessage("refreshTimer", MessageType.PAY_TYPE, new OnSendMessageListener() {
                @Override
                public void result(boolean isSuccess, String errorMessage) {
                    ErrorReporter.reportEvent(2210, String.valueOf(isSuccess));
                    // Removing before posting keeps a single pending heartbeat even if it was also
                    // posted from receivePay.
                    handler.removeCallbacks(heartbeatRunnable);
                    handler.postDelayed(heartbeatRunnable, 1000 * 25);
                }
            });
        }
    };

    /**
     * Shows a full-width download reminder snackbar for 5000 ms and posts itself again after
     * getIntervalMillis, so it repeats until cancelDownloadRemind removes it.
     */
    public final Runnable downloadRemindRunnable = new Runnable() {
        @Override
        public void run() {
            View content = findViewById(android.R.id.content);
            UserInfoStore store = UserInfoStore.instance;
            // Uses the install guide's download message when one exists, otherwise the
            // download_remind_title string.
            final Snackbar snackbar = Snackbar.make(content,
                    !store.hasDownloadInstallGuide() ? StringUtils.getString(R.string.download_remind_title)
                            : store.userInfo.getDownloadInstallGuide().getDownloadMsg(), 5000);
            View snackbarView = snackbar.getView();
            ViewGroup.LayoutParams layoutParams = snackbarView.getLayoutParams();
            // The snackbar is stretched to screen width, given the shape_snack_bar background and
            // a 24 dp right margin on its action.
            layoutParams.width = ScreenUtils.getScreenWidth();
            snackbarView.setLayoutParams(layoutParams);
            snackbarView.setBackgroundResource(R.drawable.shape_snack_bar);
            View action = snackbarView.findViewById(R.id.snackbar_action);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) action.getLayoutParams();
            params.rightMargin = SizeUtils.dp2px(24.0F);
            action.setLayoutParams(params);
            String actionText = StringUtils.getString(R.string.download);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.showShort(StringUtils.getString(R.string.toast_download_remind_click));
                    // Tapping the action unpauses DownloadService, stops the reminders, reports
                    // 1107 "0" and starts the download in manual mode 0.
                    DownloadService.getInstance().paused = false;
                    cancelDownloadRemind();
                    ErrorReporter.reportEvent(1107, "0");
                    startDownloadTask(0);
                }
            };
            // The action is always shown, because actionText is non-empty and the listener is
            // non-null. On API 29 and later, the accessibility manager may lengthen the 5000 ms.
            // On older versions, an action plus touch exploration makes the snackbar indefinite.
            snackbar.setAction(actionText, listener).show();
            // Removing pending copies before reposting leaves only this one reminder queued.
            cancelDownloadRemind();
            handler.postDelayed(this, UserInfoStore.instance.getIntervalMillis());
        }
    };

    /**
     * Hides the no-disk banner unless keepNoDiskView was set true before the 5000 ms ran out.
     */
    public final Runnable hideNoDiskRunnable = new Runnable() {
        @Override
        public void run() {
            if (keepNoDiskView) {
                return;
            }
            noDiskView.setVisibility(View.GONE);
        }
    };


    /**
     * Schedules the repeating download reminder when its conditions hold; it does nothing if the
     * reminder or the download has been closed.
     */
    public final void checkInstallGuide() {
        if (UserInfoStore.instance.isRemindClosed()) {
            return;
        }
        if (UserInfoStore.instance.isDownloadClosed()) {
            return;
        }
        UserInfoStore store = UserInfoStore.instance;
        // Needs all of these: an install guide with isRemind "1", DownloadService paused, the APK
        // not yet downloaded, and no network connection.
        if (store.hasDownloadInstallGuide() && "1".equals(store.userInfo.getDownloadInstallGuide().getIsRemind())
                && DownloadService.getInstance().paused && !MicroApp.instance.checkDownloadApk()
                && !MicroApp.instance.isNetworkConnected()) {
            // Cancelling first means repeated calls leave one pending reminder, not several.
            cancelDownloadRemind();
            handler.postDelayed(downloadRemindRunnable, UserInfoStore.instance.getIntervalMillis());
        }
    }

    public final void cancelDownloadRemind() {
        handler.removeCallbacks(downloadRemindRunnable);
    }


    /**
     * Shows the verify-fail dialog while the stored retry count is within the allowed count,
     * otherwise gives up on the download. It only reads the count and does not change it.
     */
    public void showVerifyFailDialog(final int mode) {
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        int totalRetryCount = userInfo == null ? 1 : userInfo.getDownloadUrlCheckFailRetryCount();
        // The allowed count is 1 with no user info: stored counts 0 and 1 show the dialog, 2 takes
        // the give-up branch.
        if (SPUtils.getInstance().getInt("sp_downloaded_verify_fail_retry_count", 0) <= totalRetryCount) {
            // Set here and cleared on confirm, so pausePlayback stays quiet while the dialog is
            // open.
            verifyFailing = true;
            ErrorReporter.reportEvent(1052);
            hideTip();
            showLoadingBackground();
            CommonDialog.OnRightClickListener confirmListener = new CommonDialog.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    verifyFailing = false;
                    if (downloadService != null) {
                        // The controller's thread reference is dropped before the next attempt.
                        DownloadService downloader = downloadService.downloadController;
                        if (downloader != null && downloader.downloadThread != null) {
                            downloader.downloadThread = null;
                        }
                    }
                    // The app is marked as not verified before moving on.
                    MicroApp.instance.appVerified = false;
                    // The mode is the screen the caller was on: 1 failed, 2 retry, 3 back, each
                    // with that download mode; 4 the exit dialog; 5 the stored errorType with mode
                    // 5; 6 the wait message and resumeEnterGame.
                    switch (mode) {
                        case 1:
                            DialogHolder.showFailed();
                            updateDownloadMode(true, 1);
                            break;
                        case 2:
                            DialogHolder.showRetry();
                            updateDownloadMode(true, 2);
                            break;
                        case 3:
                            DialogHolder.showBack();
                            updateDownloadMode(true, 3);
                            break;
                        case 4:
                            showExitDialog();
                            break;
                        case 5:
                            DialogHolder.showError(errorType);
                            updateDownloadMode(true, 5);
                            break;
                        case 6:
                            showLoading(UserInfoStore.instance.getWaitShowMsg());
                            presenter.resumeEnterGame();
                            break;
                        // Any other mode starts the download in that mode, then shows the
                        // long-idle dialog if the presenter has a pending tip.
                        default:
                            startDownloadTask(mode);
                            if (presenter.pendingTip) {
                                pausePlayback();
                            }
                            break;
                    }
                }
            };
            DialogHolder.refresh();
            LogUtils.d("--activity=" + DialogHolder.getActivity());
            if (DialogHolder.getActivity() != null) {
                VerifyFailDialog dialog = new AppVerifyFailDialog(DialogHolder.getActivity(), confirmListener);
                dialog.show();
                DialogHolder.dialogs.add(dialog);
            }
        } else {
            // Event 1053 is reported only the first time, guarded by sp_apk_is_final_verify. Then
            // the net tip is hidden, action 1 goes to the download service, and either the
            // long-idle dialog or checkPlayPermission follows.
            boolean isApkFinalVerify = SPUtils.getInstance().getBoolean("sp_apk_is_final_verify", false);
            if (!isApkFinalVerify) {
                ErrorReporter.reportEvent(1053);
                SPUtils.getInstance().put("sp_apk_is_final_verify", true);
            }
            netTipView.setVisibility(View.GONE);
            ServiceHelper.sendAction(downloadService, 1);
            if (presenter.pendingTip) {
                pausePlayback();
            } else {
                presenter.checkPlayPermission();
            }
        }

    }

    /**
     * Handles RECORD_AUDIO and CAMERA; any other permission string does nothing.
     */
    public void startPermissionRequest(String permission) {
        if (permission.equals("android.permission.RECORD_AUDIO")) {
            ErrorReporter.reportEvent(2115);
            // 判断权限是否已被授予
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                // 已经授权，成功回调
                LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onRequestPermissionsResult onGranted--" + "android.permission.RECORD_AUDIO");
                // Already granted: report 2116 "0" and start recording without showing any dialog.
                DialogHolder.refresh();
                ErrorReporter.reportEvent(2116, "0");
                if (videoView != null) {
                    videoView.startRecord();
                }
                return;
            }
            CommonDialog.OnRightClickListener onConfirmListener = new CommonDialog.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    boolean audioFirst = SPUtils.getInstance().getBoolean("KEY_AUDIO_FIRST", true);
                    // Once KEY_AUDIO_FIRST is false and the system no longer offers a rationale,
                    // confirm opens the app settings page instead of asking again.
                    if (audioFirst || ActivityCompat.shouldShowRequestPermissionRationale(ZennoRioActivity.this, "android.permission.RECORD_AUDIO")) {
                        // 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
                        SPUtils.getInstance().put("KEY_AUDIO_FIRST", false);
                        ActivityCompat.requestPermissions(ZennoRioActivity.this, new String[]{"android.permission.RECORD_AUDIO"},
                                4369);
                    } else {
                        // 跳转到应用设置页
                        AppUtils.launchAppDetailsSettings();
                    }

                }
            };
            // No cancel handler for audio; cancelling leaves recording off without telling the
            // player.
            CommonDialog.OnLeftClickListener onCancelListener = null;

            DialogHolder.showChoice(StringUtils.getString(R.string.dialog_title_recode_audio_permission), onConfirmListener, onCancelListener);
            return;
        }
        if (permission.equals("android.permission.CAMERA")) {
            ErrorReporter.reportEvent(2125);
            // 判断权限是否已被授予
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                // 已经授权，成功回调
                ErrorReporter.reportEvent(2126, "0");
                if (videoView != null) {
                    videoView.handlePermissionResult("android.permission.CAMERA", true);
                }
                return;
            }
            // Same first-request logic as audio, with KEY_CAMERA_FIRST and request code 4370.
            CommonDialog.OnRightClickListener onConfirmListener = new CommonDialog.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    boolean cameraFirst = SPUtils.getInstance().getBoolean("KEY_CAMERA_FIRST", true);
                    if (cameraFirst || ActivityCompat.shouldShowRequestPermissionRationale(ZennoRioActivity.this, "android.permission.CAMERA")) {
                        // 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
                        SPUtils.getInstance().put("KEY_CAMERA_FIRST", false);
                        ActivityCompat.requestPermissions(ZennoRioActivity.this, new String[]{"android.permission.CAMERA"},
                                4370);
                    } else {
                        // 跳转到应用设置页
                        AppUtils.launchAppDetailsSettings();
                    }

                }
            };
            // Cancelling tells the player the camera was denied, so its request still gets an
            // answer.
            CommonDialog.OnLeftClickListener onCancelListener = new CommonDialog.OnLeftClickListener() {
                @Override
                public void onLeftClick() {
                    videoView.handlePermissionResult("android.permission.CAMERA", false);
                }
            };
            DialogHolder.showChoice(StringUtils.getString(R.string.dialog_title_camera_permission), onConfirmListener, onCancelListener);
        }
    }

    /**
     * Shows the storage guide once, then starts the game flow, binds and starts the download
     * service, and sets up push.
     */
    public final void initServicesAndPermissions() {
        if (!SPUtils.getInstance().getBoolean("sp_permission_guide", false)) {
            DialogHolder.showChoice(StringUtils.getString(R.string.dialog_title_read_permission),
                    new CommonDialog.OnRightClickListener() {
                        @Override
                        public void onRightClick() {
                            // Both buttons set sp_permission_guide, so the guide shows only once;
                            // the grant path goes on in the 4371 permission result.
                            SPUtils.getInstance().put("sp_permission_guide", true);
                            ActivityCompat.requestPermissions(ZennoRioActivity.this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                            "android.permission.READ_EXTERNAL_STORAGE"}, 4371);
                        }
                    }, new CommonDialog.OnLeftClickListener() {
                        @Override
                        public void onLeftClick() {
                            SPUtils.getInstance().put("sp_permission_guide", true);
                            startGameFlow();
                        }
                    });
        } else {
            startGameFlow();
        }
        // noDiskSpace is reset after the game flow has been started.
        noDiskSpace = false;
        // Flag 1 is BIND_AUTO_CREATE; the service is also started, so it runs apart from this
        // binding. downloadService stays null until onServiceConnected.
        Intent intent = new Intent(this, MCGDownloadService.class);
        bindService(intent, downloadConnection, 1);
        startService(intent);
        Context applicationContext = getApplicationContext();
        if (!TextUtils.isEmpty("") && !TextUtils.isEmpty("")) {
            PushAgent.getInstance(applicationContext).onAppStart();
        } else {
            LogUtils.d("--UMPushHelper", "\u53cb\u76df\u63a8\u9001 onAppStart APP_KEY is null");
        }
    }

    public ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only stores the bound service.
            MCGDownloadService.DownloadBinder binder = (MCGDownloadService.DownloadBinder) iBinder;
            downloadService = binder.getService();
            LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onServiceConnected");
        }

        // Nothing happens on disconnect, so downloadService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * On connect, the promote download starts at SpeedController's initial speed with a
     * PromoteListener bound to the service.
     */
    public ServiceConnection promoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MCGPromoteService.PromoteBinder binder = (MCGPromoteService.PromoteBinder) iBinder;
            MCGPromoteService service = binder.getService();
            promoteService = service;

            // promoteProgress holds the current speed limit; the latency ticks raise or lower it
            // later.
            service.promoteProgress = SpeedController.getInstance().getInitSpeed();
            PromoteDownloadManager promoteDownloadManager = PromoteDownloadManager.getInstance();
            promoteDownloadManager.setOffset(service.promoteProgress);
            promoteDownloadManager.startDownload(new PromoteListener(service));

            LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Downloads the named screenshot when WRITE_EXTERNAL_STORAGE is granted; otherwise it asks
     * first and keeps the name for the 4372 result.
     */
    public void saveScreenCap(String name) {
        if (ContextCompat.checkSelfPermission(
                this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            ErrorReporter.reportEvent(2105, "1");
            CloudFile cloudFile = new CloudFile();
            cloudFile.setName(name);
            ErrorReporter.reportEvent(2106);
            if (videoView != null) {
                videoView.download(cloudFile);
            }
        } else {
            // KEY_STORAGE_FIRST is shared with uploadPic, so the first request from either clears
            // it for both.
            CommonDialog.OnRightClickListener onConfirmListener = new CommonDialog.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    boolean storageFirst = SPUtils.getInstance().getBoolean("KEY_STORAGE_FIRST", true);
                    if (storageFirst || ActivityCompat.shouldShowRequestPermissionRationale(
                            ZennoRioActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        SPUtils.getInstance().put("KEY_STORAGE_FIRST", false);
                        ZennoRioActivity.this.screenCapName = name;
                        ActivityCompat.requestPermissions(
                                ZennoRioActivity.this,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                                4372);
                    } else {
                        AppUtils.launchAppDetailsSettings();
                    }
                }
            };
            CommonDialog.OnLeftClickListener onCancelListener = null;
            DialogHolder.showChoice(StringUtils.getString(R.string.dialog_title_read_permission), onConfirmListener, onCancelListener);
        }
    }

    /**
     * With READ_EXTERNAL_STORAGE granted, a confirm dialog opens the single-image gallery picker;
     * otherwise a request with code 4373 follows the same first-time and settings logic as
     * saveScreenCap.
     */
    public void uploadPic() {
        if (ContextCompat.checkSelfPermission(
                this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            ErrorReporter.reportEvent(2105, "1");
            // EXTRA_ALLOW_MULTIPLE false is added only on API 18 and later.
            DialogHolder.showConfirm(new CommonDialog.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    Intent intent = new Intent();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    ErrorReporter.reportEvent(2107);
                    pickImageLauncher.launch(intent, null);
                }
            });
        } else {
            CommonDialog.OnRightClickListener onConfirmListener = new CommonDialog.OnRightClickListener() {
                @Override
                public void onRightClick() {
                    boolean storageFirst = SPUtils.getInstance().getBoolean("KEY_STORAGE_FIRST", true);
                    if (storageFirst || ActivityCompat.shouldShowRequestPermissionRationale(
                            ZennoRioActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                        SPUtils.getInstance().put("KEY_STORAGE_FIRST", false);
                        ActivityCompat.requestPermissions(ZennoRioActivity.this,
                                new String[]
                                        {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 4373);
                    } else {
                        AppUtils.launchAppDetailsSettings();
                    }
                }
            };
            CommonDialog.OnLeftClickListener onCancelListener = null;
            DialogHolder.showChoice(StringUtils.getString(R.string.dialog_title_read_permission), onConfirmListener, onCancelListener);
        }
    }

    /**
     * Server-busy path: hide splash and tips, release the stream, show ServerBusyDialog and set
     * the download to automatic mode 3.
     */
    public void serverBusy() {
        hideSplash();
        showLoadingBackground();

        if (tipController != null) {
            tipController.hide();
        }
        if (videoView != null) {
            videoView.release();
        }

        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            Dialog dialog = new ServerBusyDialog(DialogHolder.getActivity());
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
        updateDownloadMode(true, 3);
    }

    @Override
    public void showQueue(int queuePosition) {
        DialogHolder.refresh();
        LogUtils.d("--activity=" + DialogHolder.getActivity());
        if (DialogHolder.getActivity() != null) {
            Dialog dialog = new QueueDialog(DialogHolder.getActivity(), queuePosition);
            dialog.show();
            DialogHolder.dialogs.add(dialog);
        }
    }

    /**
     * Loads the splash image, starts the presenter's init timer and starts the SDK on a separate
     * thread.
     */
    public final void startGameFlow() {
        DialogHolder.refresh();
        // The splash choice depends on whether the display is full-screen.
        if (splashImage != null && presenter != null) {
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(this);
            requestManager.load(StringUtils.equals("landscape", "landscape")
                            ? (app.util.AppUtils.isFullScreenDisplay() ? R.mipmap.img_splash_all : R.mipmap.img_splash)
                            : (app.util.AppUtils.isFullScreenDisplay() ? R.mipmap.img_splash_all_portrait : R.mipmap.img_splash_portrait))
                    .into(splashImage);
        }
        if (presenter != null) {
            ZennoRioPresenter cloudPresenter = presenter;
            HmcpVideoView view = videoView;
            LogUtils.d("--startEnterGameTimer-");
            // The InitTimer (5000 ms, 1000 ms steps) is created on the first call only; later
            // calls restart the same timer.
            if (cloudPresenter.initTimer == null) {
                cloudPresenter.initTimer = new InitTimer(cloudPresenter, 5000L, 1000L, this);
            }
            cloudPresenter.initTimer.start();
            e.g.a.c.b_2 sdk = app.util.AppUtils.getSdkService();
            ZennoRioCallback callback = new ZennoRioCallback(cloudPresenter, this, view);
            e.g.a.b_2 sdkImpl = (e.g.a.b_2) sdk;
            // The SDK start runs on a new thread. Results arrive through ZennoRioCallback.
            new Thread(new e.g.a.a(sdkImpl, callback)).start();
        }
    }

    /**
     * Shares the image path as plain text through a chooser; event 2114 records the path.
     */
    public void startShare(String imagePath) {
        ErrorReporter.reportEvent(2114, imagePath);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, imagePath);
        startActivity(Intent.createChooser(shareIntent, StringUtils.getString(R.string.dialog_share_title)));
    }

    @Override
    public void setBuffering(boolean isBuffering) {
        hideSplash();
    }

    @Override
    public void onResumePlay() {
        if (!presenter.loginInProgress) {
            DialogHolder.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Reports game history, releases the stream, reports 2005 and shows the download screen.
     */
    public void receiveNetStatePool() {
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--receiveNetStatePool");
        presenter.reportGameHistory();
        if (videoView != null) {
            videoView.release();
        }
        ErrorReporter.reportEvent(2005);

        showDownloadDialog();
    }

    /**
     * Called per latency sample: updates the info rows, queues the sample for reporting, and
     * adjusts or pauses the download speed depending on foreground state.
     */
    public void receiveZennoRioLatency(long latency) {
        // 80 ms and above shows in red.
        latencyText.setTextColor(latency >= 80 ? ColorUtils.getColor(R.color.color_ff2424) : ColorUtils.getColor(R.color.white));
        latencyText.setText(StringUtils.getString(R.string.info_latency, latency));
        VideoDelayInfo videoDelayInfo = LatencyMonitor.getDelayInfo(videoView);
        if (videoDelayInfo != null) {
            long videoFps = videoDelayInfo.getVideoFps();
            fpsText.setText(StringUtils.getString(R.string.info_fps, videoFps));
            long bitRate = videoDelayInfo.getBitRate();
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            // Same bytes-per-second formatting as showErrorCode: 20480 shows "0.02 MB/s".
            String netBitRate = bitRate >= 10 * 1024 ?
                    (df.format((double) bitRate / 1024 / 1024) + " MB/s") : (df.format((double) bitRate / 1024) + " KB/s");
            String packetLostRate = videoDelayInfo.getPacketsLostRate();
            // The loss rate arrives as a string: "0" shows "0%", "1.5" shows "1.5%", and 2 or more
            // turns red.
            float lostRate = Float.parseFloat(packetLostRate);
            String packets = lostRate == 0 ? "0%" : lostRate + "%";
            lostRateText.setTextColor(lostRate >= 2 ? ColorUtils.getColor(R.color.color_ff2424) : ColorUtils.getColor(R.color.white));
            lostRateText.setText(StringUtils.getString(R.string.info_lost_rate, packets));
            LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--receive Cloud Game 延时 = " + latency + " , 丢包 = " + packets + " , 码率 = " + netBitRate + " , 帧率 = " + videoFps);
            downloadSpeedText.setText(StringUtils.getString(R.string.info_download_speed, netBitRate));
            // The row shows only when the network status switch is on and sp_is_show_net_work is
            // true.
            boolean isShow = UserInfoStore.instance.isNetworkStatusSwitchOn() && SPUtils.getInstance().getBoolean("sp_is_show_net_work", true);
            netInfoLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        // Latency samples are queued only while the APK has not been downloaded.
        if (!MicroApp.instance.checkDownloadApk()) {
            ReportMonitors monitors = presenter.model;
            UserInfo userInfo = UserInfoStore.instance.userInfo;
            if (userInfo == null || userInfo.getReportLogIsOpen() == 1) {
                // The listener is replaced on every tick before the item is added, so onFull
                // always goes to a fresh LatencyReportCallback. Reporting is on when no user info
                // is loaded or getReportLogIsOpen() is 1.
                monitors.latencies.listener = new LatencyReportCallback(monitors);
                MonitorList queue = monitors.latencies;
                Long value = latency;
                queue.items.add(value);
                MonitorList.Listener queueListener = queue.listener;
                if (queueListener != null) {
                    queueListener.onFull();
                }
            }
        }
        // In the foreground the download speed follows latency; in the background both downloads
        // are paused.
        if (inForeground) {
            LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--is Foreground--lastStatus==" + lastStatus);
            if (downloadService != null) {
                // A pending tip pauses both downloads instead of adjusting them.
                if (presenter.pendingTip) {
                    downloadService.pause();
                    if (promoteService != null) {
                        promoteService.pause();
                    }
                } else {
                    SpeedController speedController = SpeedController.getInstance();
                    // After a background spell, the next foreground tick resets the speed to the
                    // initial speed.
                    if ("2".equals(lastStatus)) {
                        if (downloadService.downloadController != null) {
                            LogUtils.log(LogUtils.D, "--MCGDownloadService", "setInitSpeed==");
                            // totalSize holds the current speed limit for the download.
                            long initSpeed = downloadService.totalSize = speedController.getInitSpeed();
                            downloadService.downloadController.setSpeedLimit(initSpeed);
                        }
                    } else if (!DownloadService.getInstance().paused) {
                        // 延时持续偏高时降速，否则提速
                        downloadService.totalSize = latency > speedController.getDelay()
                                && downloadService.lastLatency > speedController.getDelay()
                                ? speedController.getMinSpeed(downloadService.totalSize)
                                : speedController.getMaxSpeed(downloadService.totalSize);
                        // Speed drops only when two samples in a row exceed the delay. With a
                        // delay of 100, last 130 and now 150 give the min speed; last 90 and now
                        // 150 give the max speed.
                        downloadService.lastLatency = latency;
                        if (downloadService.downloadController != null) {
                            LogUtils.log(LogUtils.D, "--MCGDownloadService", "real speed==" + app.util.AppUtils.formatSpeed(downloadService.totalSize));
                            downloadService.downloadController.setSpeedLimit(downloadService.totalSize);
                            PromoteDownloadManager.getInstance().setOffset(downloadService.totalSize);
                        }
                    }
                    // The promote download keeps its own lastLatency and speed and gets the same
                    // two-sample rule.
                    if (promoteService != null) {
                        promoteService.promoteProgress = latency > speedController.getDelay()
                                && promoteService.lastLatency > speedController.getDelay()
                                ? speedController.getMinSpeed(promoteService.promoteProgress)
                                : speedController.getMaxSpeed(promoteService.promoteProgress);
                        promoteService.lastLatency = latency;
                        PromoteDownloadManager.getInstance().setOffset(promoteService.promoteProgress);
                    }
                }
                // lastStatus becomes "1" only when a download service is bound.
                lastStatus = "1";
            }
        } else {
            LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--is Background--");
            // "2" marks the background, so the next foreground tick resets to the initial speed.
            lastStatus = "2";
            if (downloadService != null) {
                downloadService.pause();
            }
            if (promoteService != null) {
                promoteService.pause();
            }
        }
    }

    /**
     * Formats the speed and, when reporting is on or no user info is loaded, queues it for the
     * speed report.
     */
    public void receiveDownloadSpeed(long speed) {
        String s = app.util.AppUtils.formatSpeed(speed);
        LogUtils.log(LogUtils.D, "--ZennoRioActivity", "--receiveDownloadSpeed--" + s);
        ReportMonitors monitors = presenter.model;
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        // Each call sets a new SpeedReportCallback before the item is added.
        if (userInfo == null || userInfo.getReportLogIsOpen() == 1) {
            monitors.speeds.listener = new SpeedReportCallback(monitors);
            MonitorList queue = monitors.speeds;
            queue.items.add(s);
            MonitorList.Listener queueListener = queue.listener;
            if (queueListener != null) {
                queueListener.onFull();
            }
        }
    }

    /**
     * Acts only at progress 100; with game defend on, nothing happens.
     */
    public void receiveDownloadProgress(int progress) {
        if (progress == 100) {
            UserInfo userInfo = UserInfoStore.instance.userInfo;
            // No user info counts as game defend off.
            boolean isGameDefend = (userInfo == null ? 0 : userInfo.getIsGameDefend()) == 1;
            if (!isGameDefend) {
                // With the install guide open, event 1045 is reported and the APK is installed
                // directly.
                boolean shouldShowInstallGuide = UserInfoStore.instance.isInstallGuideOpen();
                if (shouldShowInstallGuide) {
                    ErrorReporter.reportEvent(1045);
                    showGameTip();
                } else {
                    ErrorReporter.reportEvent(1018);
                    // Marked before the install dialog, so pausePlayback stays quiet and
                    // resumePlayback and onResumePlay skip DialogHolder.refresh while it is set.
                    presenter.loginInProgress = true;
                    ExitDialogConfirmListener confirmListener = new ExitDialogConfirmListener(this);
                    ExitDialogCancelListener cancelListener = new ExitDialogCancelListener(this);
                    DialogHolder.refresh();
                    LogUtils.d("--activity=" + DialogHolder.getActivity());
                    if (DialogHolder.getActivity() != null) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(DialogHolder.getActivity());
                        builder.title = StringUtils.getString(R.string.dialog_title_install);
                        builder.message = StringUtils.getString(R.string.dialog_msg_install_big);
                        builder.rightText = StringUtils.getString(R.string.confirm);
                        builder.leftText = StringUtils.getString(R.string.cancel);
                        // Not cancelable, so the user must pick confirm or cancel.
                        builder.cancelable = false;
                        builder.rightListener = confirmListener;
                        builder.leftListener = cancelListener;
                        Dialog dialog = builder.create();
                        DialogHolder.refresh();
                        dialog.show();
                        DialogHolder.dialogs.add(dialog);
                    }
                }
            }
        }
    }

}
