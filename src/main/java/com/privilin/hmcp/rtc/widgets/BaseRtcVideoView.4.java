package com.privilin.hmcp.rtc.widgets;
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
import android.util.AttributeSet;
import android.util.Log;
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
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtc的视频播放器
 */
public class BaseRtcVideoView extends IjkVideoView {

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    //游戏手柄的ZR
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public boolean isGetCloudServiceSuccess;
    public String mVInputUrl;
    public String screenUrl;
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";

    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
    //ZR的数据
    public PointCoord mTrackBallRZ = new PointCoord();
    public PointCoord buttonDirection = null;

    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    public ArrayList<Integer> fnList = new ArrayList<>();
    public boolean mTrackBallRMove = false;
    public float moveSpeed = 0.04f;
    public boolean gamepadEventDetected = false;
    public boolean mFnDown = false;
    public int mAxisStatus = 0;
    public int mAxisStatusR = 0;
    public PointCoord mHatCoord = null;
    public int pointCode;
    public float mLastX = 0;
    public float mLastY = 0;
    public float mLastZ = 0;
    public float mLastRZ = 0;
    public float mLastHatX = 0;
    public float mLastHatY = 0;
    public boolean isNetworkOk = true;
    public int curConnectState = 0;    //ws连接状态
    public int curCloudServiceState = 0;
    public int mWsReconnectCount = 0;  //ws重连次数
    public String mResfreshStokenReasons = "";
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2; // WS重连间隔
    public int mCurrentInputDevice = 0; //当前输入设备
    public float mInternetSpeed = -1;
    public int waitingUsersNum = 0;
    public boolean mIsAhead = false;
    public boolean SASS_SERVER_MAINTENANCE = false;
    /**
     * -1 means no type recorded yet. The first broadcast from -1 fires neither the mobile-to-wifi
     * nor the wifi-to-mobile branch, but it does count as a type change below, so a running speed
     * test is stopped.
     */
    public int currentNetType = -1;
    public float mSpeed = 0;
    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;
    public int streamWidth = 0;
    public int streamHeight = 0;

    public float mouseX = -1;
    public float mouseY = -1;

    public boolean mIsAllowCompatibleIPV6 = false;

    public boolean isGetContron = false;
    public boolean isExchangeControl = false;
    public ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    public FileDownloadUtil mFileDownloadUtil;
    public String mAppName;

    public TransferHelper mTransferHelper = null;
    public boolean isBackground = false;

    public int mClockDiffUse = 0;
    public Paint paint = new Paint();

    public BaseRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            // Broadcasts are ignored until mAppName is set, so nothing here runs before a session
            // has an app.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }
            //后台播流时只更新网络类型
            if (isBackground) {
                getCurrentNetType();
                return;
            }
            // Only connectivity-change broadcasts are handled here. Types are compared as raw
            // ints, where 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE; any other type
            // triggers no switch prompt but still updates currentNetType.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                LogUtils.e(TAG, "==networkReceiver currentNetType = " + (currentNetType == 1 ? "wifi" : "mobile"));
                if (info != null && info.isAvailable()) {
                    int netType = info.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + netType);
                    if (netType == 1 && currentNetType == 0) {
                        //移动网络切换到wifi
                        LogUtils.e(TAG, "==networkReceiver networkReceiver=>mobile to wifif and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(4, "");
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);

                    } else if (netType == 0 && currentNetType == 1) {
                        //WiFi 切换到移动网络
                        LogUtils.e(TAG, "==networkReceiver=>wifi to mobile and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(5, getMetaInfoByKey("tips_change_wifi_to_4g"));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    // isNetworkOk is set to false only by the no-network branch below. Reaching an
                    // available network while it is still false means the link came back, so
                    // message 0 asks the handler to replay. The flag goes back to true only inside
                    // the handler, not here.
                    boolean isReplay = !isNetworkOk;
                    if (isReplay) {
                        //网络断开再回来到时候replay
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                    }
                    if (isReplay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    if (currentNetType != netType) {
                        if (mFileDownloadUtil != null) {
                            mFileDownloadUtil.stopSpeedTest();
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("status", "stop");
                                obj.put("stopByApp", "0");
                                obj.put("msg", "network change");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String data = obj.toString();
                            CountlyUtil.recordEvent("13704", data);
                        }
                    }
                    currentNetType = netType;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // This false value is what the next available-network broadcast reads as "came
                    // back" and turns into a replay.
                    isNetworkOk = false;
                    LogUtils.e(TAG, "==networkReceiver=>TYPE_WIFI==not ok and isNetworkOk:" + isNetworkOk);
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("status", "stop");
                            obj.put("stopByApp", "0");
                            obj.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String data = obj.toString();
                        CountlyUtil.recordEvent("13704", data);
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };


    /**
     * Bound to the main looper, so every case runs on the UI thread whichever thread posts the
     * message.
     */
    public Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A replay happens when the player state is 3 or lower, or when the network
                    // had been marked lost. The flag is then reset in either case.
                    if (mPlayerState <= 3 || !isNetworkOk) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;

                case 1:
                    release(true);
                    break;

                case 4:
                    reconnection();
                    break;

                case 10:
                    hideScreenShot();
                    break;
                case 222:
                    // The release happens only once the cloud service was obtained. msg.obj must
                    // be non-null because toString() is called on it. The state is set to 4 after
                    // the release.
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                case 8:
                    // msg.obj must be a Float, or the cast throws.
                    setScreenBrightness((Float) msg.obj);
                    break;
                // First frame has arrived. The view is shown and takes focus, but if the input
                // method is showing, focus is passed to mHideView so the keyboard keeps its
                // target.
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
            }
        }
    };

    /**
     * 实例ws连接回调
     */
    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {

        @Override
        public void onConnect(boolean isReconnected) {
            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2InstanceWsServer, " +
                    "screenUrl=" + screenUrl + "isReconnect=" + isReconnected);
            LogUtils.i(TAG, "====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            // Recording starts once the instance socket is connected, and onDisconnect stops it
            // again.
            sendWsMessageRecord("START_RECORD");
        }

        @Override
        public void onHeartBeatSuccess() {
        }

        @Override
        public void onClockDiffChange(long linkDelay, int serverDiff) {

        }

        @Override
        public void onFirstDiffClockSuccess(long theDiff) {

        }

        // Recording stops on every disconnect. The stoken check runs before the background and
        // network checks, so it is evaluated even when no reconnect follows.
        @Override
        public void onDisconnect(int code, String reason, boolean showPrompt) {
            LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2InstanceWsServer, " +
                    "screenUrl=" + screenUrl + "reason=" + reason + "showPrompt=" + showPrompt
            );
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect====");
            //判断是否需要刷新stoken
            boolean isRefreshStoken = isNeedRefreshStoken(1);
            String wrongTimeStr = "";
            // The retry count is added to the error text only after at least one reconnect has
            // been tried.
            if (mInstanceWsReconnectCount > 0) {
                wrongTimeStr = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
            }
            ReportBaseError errorInfo = new ReportBaseError("" + code, reason + "," + wrongTimeStr);
            // In the background nothing is reported and no reconnect is attempted.
            if (!isBackground) {
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(errorInfo));
                // Without a network only event 12305 is recorded. Reconnecting is then left to the
                // replay that networkReceiver triggers when the link returns.
                if (isNetworkOk) {
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                    //连接失败后重连，socket连接,进行释放操作
                    if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5
                            && mCurrentState != 5) {
                        // This path resets state and drops the socket before refreshing the
                        // stoken, so the reconnect uses the new stoken rather than the old one.
                        if (isRefreshStoken) {
                            resetState();
                            CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                            disconnectSocketIo(false, true, false);
                            refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                            LogUtils.d(TAG, "refresh token");
                        } else {
                            disconnectSocketIo(false, true, false);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The counter is raised inside the delayed task, so it counts
                                    // reconnects actually started, about 30 ms after the
                                    // disconnect.
                                    mInstanceWsReconnectCount++;
                                    connectWsServer(screenUrl);
                                }
                            }, 30);
                        }
                    }
                } else {
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(errorInfo));
                }
            }
        }

        @Override
        public void onTextMessage(String payload) {
            onInputMessageWsServer(payload);
        }

    };

    private void bringForeground(String packageName) {
        LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            // The package name is inserted as-is, e.g. "a.b" gives
            // udcmd:"call=startapp&pkgname=a.b".
            String command = "udcmd:\"call=startapp&pkgname=" + packageName + "\"";
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, command);
        } else {
            // Without a socket manager no command is sent. Only an error event with the current
            // stack trace is recorded.
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : "
                    + Log.getStackTraceString(new Throwable()));
        }
    }

}
