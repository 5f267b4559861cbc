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
import android.view.MotionEvent;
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
import com.privilin.hmcp.enums.ScreenOrientation;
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

public class BaseRtcVideoView extends IjkVideoView {
    public static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public String mAppName;

    // 网络变化监听：切换 wifi/手机网络时提示并上报，断网时停止测速
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }
            // In the background only the network type is refreshed, so no prompt, report or replay
            // happens until the view is in the foreground again.
            if (isBackground) {
                getCurrentNetType();
                return;
            }
            // Only connectivity broadcasts are handled; any other action is ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Prints "mobile" for every value other than wifi, including the initial -1.
                LogUtils.e(TAG, "==networkReceiver currentNetType = "
                        + (currentNetType == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile"));
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    int type = activeNetworkInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    // A switch prompt fires only between wifi and mobile. Because currentNetType
                    // starts at -1, the first broadcast never prompts.
                    if (type == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                        LogUtils.e(TAG, "==networkReceiver networkReceiver=>mobile to wifif and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(4, "");
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE && currentNetType == ConnectivityManager.TYPE_WIFI) {
                        LogUtils.e(TAG, "==networkReceiver=>wifi to mobile and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(5, getMetaInfoByKey("tips_change_wifi_to_4g"));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    // The flag stays false from the earlier no-network branch, so the first
                    // available network after a drop triggers a replay.
                    boolean needReplay = false;
                    if (!isNetworkOk) {
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                        needReplay = true;
                    }
                    if (needReplay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        // Message 0 replays when needed and then sets isNetworkOk back to true.
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    // The -1 start value also counts as a change, so the first available broadcast
                    // stops a running speed test.
                    if (currentNetType != type && mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", "stop");
                            object.put("stopByApp", "0");
                            object.put("msg", "network change");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", object.toString());
                    }
                    // This must be updated after the comparisons above, or the switch and change
                    // checks would compare the type with itself.
                    currentNetType = type;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // Setting this to false here is what lets the next available broadcast send
                    // the replay message.
                    isNetworkOk = false;
                    LogUtils.e(TAG, "==networkReceiver=>TYPE_WIFI==not ok and isNetworkOk:" + isNetworkOk);
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", "stop");
                            object.put("stopByApp", "0");
                            object.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", object.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };
    public boolean isBackground = false;
    public FileDownloadUtil mFileDownloadUtil;
    public final String GAMEPAD_CONNECTED = "startGamePad:";//手柄正常工作
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";//手柄异常
    public final String GAMEPAD_STATUS_CONNECTED = "1";//手柄正常工作
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";//手柄异常

    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";//方向轮
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";//摇杆左
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";//摇杆右
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";//摇杆左发送数值
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";//摇杆右边发送数值
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";

    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";

    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";//方向键

    public int SHOW_MOUSE_TIME = 500;

    public PointCoord mTrackBallL = null;

    public PointCoord mTrackBallR = null;
    /**
     * Unlike the other stick points, this one starts non-null.
     */
    public PointCoord mTrackBallRZ = new PointCoord();

    public PointCoord buttonDirection = null;

    /**
     * 将事件由type的方式存储
     */
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<String, String>();

    /**
     * 将事件由keycode的方式存储
     */
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<Integer, String>();

    public ArrayList<Integer> fnList = new ArrayList<Integer>();

    public boolean mTrackBallRMove = false;
    public float moveSpeed = 0.04f;

    /**
     * 第一次收到gamePad事件
     */
    public boolean gamepadEventDetected = false;

    public boolean mFnDown = false;
    public int mAxisStatus = 0;
    public int mAxisStatusR = 0;
    public PointCoord mHatCoord = null;
    public float mLastX = 0.0f;
    public float mLastY = 0.0f;
    public float mLastHatX = 0.0f;
    public float mLastHatY = 0.0f;

    /**
     * 当前连接状态
     */
    public int curConnectState = 0;

    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;

    public boolean isNetworkOk = true;

    public int mCurrentInputDevice = 0;
    public float mInternetSpeed = -1;
    public int waitingUsersNum = 0;

    /**
     * 是否等待排队
     */
    public boolean mIsAhead = false;
    public boolean SASS_SERVER_MAINTENANCE = false;
    /**
     * The values match ConnectivityManager.TYPE_MOBILE (0) and TYPE_WIFI (1).
     */
    public int currentNetType = -1;//当前网络模式 -1:未初始化 0:手机网络 1:wifi网络
    public float mSpeed = 0.0f; //当前网速

    public boolean morePointIsRun = false;
    public int streamWidth = 0;
    public int streamHeight = 0;

    public String mVInputUrl;

    public Paint paint = new Paint();

    /**
     * 获取云手机服务成功
     */
    public boolean isGetCloudServiceSuccess;
    public int curCloudServiceState = 0;

    public ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    public TransferHelper mTransferHelper = null;
    public String screenUrl;
    public int mClockDiffUse = 0;

    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {

        @Override
        public void onConnect(boolean isReconnect) {
            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2InstanceWsServer, screenUrl=" + screenUrl + "isReconnect=" + isReconnect);
            LogUtils.i(TAG, "====connectWsServer onConnect Success====");
            /**
             * 链接成功
             */
            CountlyUtil.recordEvent("12402");
            // Recording starts on every connect, including reconnects, and is stopped in
            // onDisconnect.
            sendWsMessageRecord("START_RECORD");
        }

        @Override
        public void onDisconnect(int code, String reason, boolean showPrompt) {
            LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2InstanceWsServer, screenUrl=" + screenUrl + "reason=" + reason + "showPrompt=" + showPrompt);
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect====");
            boolean isNeedRefreshStoken = isNeedRefreshStoken(1);
            String failCause = "";
            // The first failure has no suffix. After two scheduled retries the reason reads, for
            // example, "reset,第 2 次重连失败".
            if (mInstanceWsReconnectCount > 0) {
                failCause = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
            }
            ReportBaseError reportBaseError = new ReportBaseError(code + "", reason + "," + failCause);
            // While in the background a disconnect is neither reported nor retried.
            if (!isBackground) {
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
                if (isNetworkOk) {
                    // mVInputUrl must be set before a disconnect is reported here.
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                    // No retry happens during server maintenance, or when either state is 5.
                    if (!SASS_SERVER_MAINTENANCE
                            && mPlayerState != 5
                            && mCurrentState != 5) {
                        // Both paths drop the socket first. The token path also resets state and
                        // gets a new token rather than reconnecting to the same screenUrl.
                        if (isNeedRefreshStoken) {
                            resetState();
                            CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                            disconnectSocketIo(false, true, false);
                            refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                            LogUtils.d(TAG, "refresh token");
                        } else {
                            disconnectSocketIo(false, true, false);
                            // The count is raised inside the delayed task, so the next failure
                            // message names this attempt.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInstanceWsReconnectCount++;
                                    connectWsServer(screenUrl);
                                }
                            }, 30);
                        }
                    }
                } else {
                    // When the network is down, only the disconnect is reported. A later
                    // available-network broadcast drives the replay.
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(reportBaseError));
                }
            }
        }

        @Override
        public void onFirstDiffClockSuccess(long clock) {

        }

        @Override
        public void onHeartBeatSuccess() {

        }

        @Override
        public void onTextMessage(String message) {
            onInputMessageWsServer(message);
        }

        @Override
        public void onClockDiffChange(long duration, int greatCount) {
        }


    };

    // 自定义点类
    public static class FPoint {
        public float x;
        public float y;

        public FPoint() {
        }

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Uses exact float comparison, so 0.0f equals -0.0f and a NaN coordinate never equals
         * anything.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof FPoint
                    && x == ((FPoint) obj).x && y == ((FPoint) obj).y;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    // 计算点相对于视频的坐标
    private FPoint calculatePoint(MotionEvent event, int pointIndex) {
        float pointXTmp = event.getX(pointIndex);
        float pointYTmp = event.getY(pointIndex);
        float pointX;
        float pointY;
        if (mOrientation == ScreenOrientation.PORTRAIT) {// 若为竖屏，根据竖屏坐标计算
            pointX = mRenderView.getPortaitX(pointXTmp, pointYTmp);
            pointY = mRenderView.getPortaitY(pointXTmp, pointYTmp);
        } else {
            pointX = mRenderView.getLandscapeX(pointXTmp, pointYTmp);
            pointY = mRenderView.getLandscapeY(pointXTmp, pointYTmp);
        }

        FPoint point = new FPoint();
        point.x = formatValue(pointX);
        point.y = formatValue(pointY);
        return point;
    }

    /** 多指id **/
    public int pointCode = 0;
    public float mLastZ = 0.0f;
    public float mLastRZ = 0.0f;
    public float mouseX = -1f;
    public float mouseY = -1f;
    public boolean mIsAllowCompatibleIPV6 = false;
    public boolean isGetContron = false;
    public boolean isExchangeControl = false;

    /**
     * Bound to the main looper, so every case runs on the UI thread whichever thread sends the
     * message.
     */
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
                    // Replays when the player state is 3 or lower, or when the network had been
                    // lost. The flag is reset to true either way.
                    if (mPlayerState <= 3 || !isNetworkOk) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;

                case 8:
                    // msg.obj must be a Float; any other type throws on the cast.
                    float screenBrightness = (float) msg.obj;
                    setScreenBrightness(screenBrightness);
                    break;
                case 10:
                    hideScreenShot();
                    break;
                case 7:
                    // Runs when the first frame arrives, making the view visible and giving it
                    // focus.
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // If the input method is showing, focus moves to the hidden view so that key
                    // input keeps going there.
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 222:
                    // The release only happens once the cloud service has been obtained, and
                    // msg.obj must not be null.
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }

                    break;
            }
        }
    };

    public BaseRtcVideoView(Context context) {
        super(context);
        // init runs after the superclass constructor, so the fields above are already set when it
        // runs.
        init(context);
    }

}
