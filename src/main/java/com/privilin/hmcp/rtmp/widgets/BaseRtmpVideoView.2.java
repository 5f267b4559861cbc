package com.privilin.hmcp.rtmp.widgets;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import util.text.builder.helper.TextBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

// This file is one section of a much larger class that handles the video view's playback,
// input and cloud connection. This section holds the shared state fields and the constructor,
// which sets defaults, wires up the network receiver, message handler and WebSocket callbacks.
// Members used here that are declared elsewhere in the class:
//   private void connectWsServer(String s)
//   private void init(Context context)
//   private void notifyNetworkChanged()
//   private void refreshStoken(int i, String s, boolean z, boolean z1)
//   private void sendWsMessageRecord(String s)
//   private void setScreenBrightness(float screenBrightness)
//   public void disconnectSocketIo(boolean z, boolean z1, boolean z2)
//   public int getCurrentNetType()
//   public void onInputMessageWsServer(String s)
//   public void rePlay()
//   public void reconnection()
//   public void refreshStoken(int i, String s, boolean z)
//   public void release(String s)
//   public void resetState()
public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public boolean isGetCloudServiceSuccess;
    public String mAppName;
    public String mVInputUrl;
    public String screenUrl;

    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";

    public boolean isBackground = false;


    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";

    /**
     * 十字滚轮事件，方向键（上、下、左、右）处理
     */
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    /**
     * 左摇杆事件处理
     */
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    /**
     * 右摇杆事件处理
     */
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";

    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";

    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";


    /**
     * 键盘方向值
     */
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";

    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
    public PointCoord mTrackBallRZ = new PointCoord();
    public PointCoord buttonDirection = null;
    /**
     * Concurrent maps, so they can be read and written from threads other than the main looper
     * without external locking.
     */
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    public boolean mTrackBallRMove = false;
    public float moveSpeed = 0.04F;
    public boolean gamepadEventDetected = false;
    public boolean mFnDown = false;

    public int mAxisStatus = 0;
    public int mAxisStatusR = 0;

    public PointCoord mHatCoord = null;

    public int pointCode = 0;

    public float mLastX = 0.0F;
    public float mLastY = 0.0F;
    public float mLastZ = 0.0F;
    public float mLastRZ = 0.0F;
    public float mLastHatX = 0.0F;
    public float mLastHatY = 0.0F;

    public boolean isNetworkOk = true;

    public int curConnectState = 0;

    public int curCloudServiceState = 0;

    public int mCurrentInputDevice = 0;
    public int currentNetType = -1;
    public float mSpeed = 0f;

    public int SHOW_MOUSE_TIME = 500;

    public boolean morePointIsRun = false;
    public int streamWidth = 0;
    public int streamHeight = 0;

    public boolean mIsAllowCompatibleIPV6 = false;

    public boolean isGetContron = false;

    /**
     * Defaults in field initializers, including the receiver and handlers, are assigned before
     * init runs because they execute right after super.
     */
    public BaseRtmpVideoView(Context context) {
        super(context);
        init(context);
    }


    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until an app name is set.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "networkReceiver appName isEmpty -----");
                return;
            }
            // In the background only the stored network type is refreshed. No callbacks, replay or
            // speed-test stop happen until the view returns to the foreground.
            if (isBackground){
                getCurrentNetType();
                return;
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                LogUtils.e(TAG, "currentNetType = " + currentNetType);
                if (netInfo != null && netInfo.isAvailable()) {
                    int newNetType = netInfo.getType();

                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + newNetType);
                    // Both switch callbacks compare the new type against the stored one, so this
                    // must run before currentNetType is overwritten below. Since currentNetType
                    // starts at -1, the first broadcast never reports a Wi-Fi/mobile switch.
                    if (newNetType == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                        UiMessageSend(StatusCallbackUtil.getCallbackData(4, ""));
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (newNetType == ConnectivityManager.TYPE_MOBILE && currentNetType == ConnectivityManager.TYPE_WIFI) {
                        UiMessageSend(StatusCallbackUtil.getCallbackData(5, getMetaInfoByKey("tips_change_wifi_to_4g")));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    // While the receiver and this handler share the main looper, message 0 runs
                    // after this broadcast returns and still sees isNetworkOk false, so it
                    // replays. The handler then marks the network as recovered.
                    if (!isNetworkOk) {
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    // The first broadcast also counts as a change (-1 against a real type), so it
                    // stops any running speed test and records 13704.
                    if (currentNetType != newNetType) {
                        // 切换了网络，测速停止
                        if (mFileDownloadUtil != null) {
                            mFileDownloadUtil.stopSpeedTest();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("status", "stop");
                                jsonObject.put("stopByApp", "0");
                                jsonObject.put("msg", "network change");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CountlyUtil.recordEvent("13704", jsonObject.toString());
                        }
                    }
                    // Updated only when a usable network exists, so after an outage the next
                    // switch is compared with the type that was active before the loss.
                    currentNetType = newNetType;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI==not ok");
                    isNetworkOk = false;
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "stop");
                            jsonObject.put("stopByApp", "0");
                            jsonObject.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", jsonObject.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };


    /**
     * Kept separate from mInstanceWsReconnectCount, which the instance socket handler increments.
     */
    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";
    /**
     * These limits are not read in this section.
     */
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;
    public float mInternetSpeed = -1;

    public FileDownloadUtil mFileDownloadUtil;

    public int waitingUsersNum = 0;

    public boolean mIsAhead = false;

    @SuppressLint("HandlerLeak")
    public Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    reconnection();
                    break;
                case 1:
                    release(true);
                    break;
                case 0:
                    // A replay happens when the player state is 3 or lower, or after a network
                    // loss, whatever the state.
                    if (mPlayerState <= 3 || !isNetworkOk) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                case 7:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 10:
                    hideScreenShot();
                    break;
                case 8:
                    // msg.obj must be a non-null Float, or the cast and unboxing throw on the main
                    // thread.
                    setScreenBrightness((Float) msg.obj);
                    break;
                // Release happens only after the cloud service was obtained. msg.obj must be
                // non-null because its text is passed to release. State 4 is set after the release
                // call, so release cannot overwrite it.
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                default:
                    break;

            }
        }
    };
    public boolean SASS_SERVER_MAINTENANCE = false;

    public float mouseX = -1;
    public float mouseY = -1;


    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {
        @Override
        public void onConnect(boolean success) {
            LogUtils.i(TAG, " ====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            sendWsMessageRecord("START_RECORD");
        }

        @Override
        public void onDisconnect(int code, String reason, boolean remote) {
            // Recording stops on every disconnect, including in the background, before any
            // reconnect decision is made.
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect ====");
            // In the background there is no reconnect and no token refresh, so the channel stays
            // down until something else reconnects it.
            if (isBackground) {
                // 后台状态不断开信令通道、不刷新stoken
                return;
            }
            // Evaluated before the network check, so any side effect of this call happens even
            // when no reconnect follows.
            boolean isRefreshStoken = isNeedRefreshStoken(1);
            // Empty on the first loss. After that it carries the failed attempt count, e.g. a
            // count of 2 gives "第 2 次重连失败".
            String codeMessage = (mInstanceWsReconnectCount > 0 ? String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount) : "");
            ReportBaseError reportBaseError = new ReportBaseError(TextBuilder.build("", code), TextBuilder.build(reason, ",", codeMessage));
            CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
            // When the network is down, only event 12305 is recorded. Recovery is left to the
            // network receiver.
            if (isNetworkOk) {
                CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(mVInputUrl))));
                // There is no reconnect during server maintenance or when the player state is 5.
                if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5) {
                    if (isRefreshStoken) {
                        resetState();
                        CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                        // The socket is torn down before the token refresh, so the refresh starts
                        // from a closed channel.
                        disconnectSocketIo(false, true, false);
                        refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                        LogUtils.d(TAG, "refresh token");
                    } else {
                        disconnectSocketIo(false, true, false);
                        // A direct reconnect to screenUrl after 30 ms. The counter is raised
                        // inside the runnable, so the next failure reports this attempt.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInstanceWsReconnectCount ++;
                                connectWsServer(screenUrl);
                            }
                        }, 30);
                    }
                }
            } else {
                CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(reportBaseError));
            }
        }

        @Override
        public void onTextMessage(String text) {
            onInputMessageWsServer(text);
        }

        @Override
        public void onFirstDiffClockSuccess(long clockDiff) {

        }

        @Override
        public void onClockDiffChange(long clockDiff, int index) {

        }

        @Override
        public void onHeartBeatSuccess() {

        }
    };

    public boolean isExchangeControl = false;
    public ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    public ArrayList<Integer> fnList = new ArrayList<>();
    public Paint paint = new Paint();
    public TransferHelper mTransferHelper = null;


}
