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
 * Base video view for the RTC path. It holds gamepad, network and socket state, and reacts to
 * connectivity broadcasts and instance socket events, all on top of the IjkVideoView playback.
 */
public class BaseRtcVideoView extends IjkVideoView {
    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public String mAppName;
    public FileDownloadUtil mFileDownloadUtil;
    public String mVInputUrl;
    public String screenUrl;
    //game gamepad
    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";
    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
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
    public int pointCode = 0;
    public float mLastX = 0;
    public float mLastY = 0;
    public float mLastZ = 0;
    public float mLastRZ = 0;
    public float mLastHatX = 0;
    public float mLastHatY = 0;
    public boolean isNetworkOk = true;
    public int curConnectState = 0;
    public int curCloudServiceState = 0;
    public int mWsReconnectCount = 0;

    // saas failed
    public String mResfreshStokenReasons = "";
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;

    //interact & mouse & touch result
    public int mCurrentInputDevice = 0;
    public float mInternetSpeed = -1;
    public int waitingUsersNum = 0;
    public boolean mIsAhead = false;
    public boolean SASS_SERVER_MAINTENANCE = false;
    public int currentNetType = -1;
    public float mSpeed = 0;

    // more point
    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;

    public int streamWidth = 0;
    public int streamHeight = 0;
    public float mouseX = -1;
    public float mouseY = -1;

    // ws instance data
    public boolean mIsAllowCompatibleIPV6 = false;
    //state
    public boolean isGetCloudServiceSuccess;
    public boolean isGetContron = false;
    public boolean isExchangeControl = false;
    public ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    public TransferHelper mTransferHelper = null;
    public boolean isBackground = false;
    /**
     * Connectivity receiver. It does nothing until mAppName is set. In the background it only
     * refreshes the net type and skips replay, reporting and speed-test handling.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }

            if (isBackground) {
                getCurrentNetType();
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // currentNetType still holds the previous type here, so this logs where the
                // connection came from, not where it went.
                LogUtils.e(TAG, "==networkReceiver currentNetType = " + (currentNetType == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile"));
                // 网络可用的时候，进行重试
                if (netInfo != null && netInfo.isAvailable()) {

                    boolean replay = false;
                    int type = netInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        // Switch prompts fire only on a real mobile/wifi change. Comparing against
                        // currentNetType only works because it is overwritten after these checks.
                        if (currentNetType == ConnectivityManager.TYPE_MOBILE) {
                            LogUtils.e(TAG, "==networkReceiver networkReceiver=>mobile to wifif and isNetworkOk is " + isNetworkOk);
                            UiMessageSend(4, "");
                            CountlyUtil.recordEvent("12018");
                            SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                        }
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        if (currentNetType == ConnectivityManager.TYPE_WIFI) {
                            LogUtils.e(TAG, "==networkReceiver=>wifi to mobile and isNetworkOk is " + isNetworkOk);
                            UiMessageSend(5, getMetaInfoByKey("tips_change_wifi_to_4g"));
                            CountlyUtil.recordEvent("12017");
                            SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                        }
                    }
                    // isNetworkOk is cleared only by the no-network branch below, so a replay is
                    // queued only when the network returns after a loss. Message 0 resets the flag
                    // on the main thread.
                    if (!isNetworkOk) {
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                        replay = true;
                    }
                    if (replay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    // Any running speed test is stopped when the network type changes, because its
                    // result would mix two networks.
                    if (currentNetType != type && mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject countJson = new JSONObject();
                        try {
                            countJson.put("status", "stop");
                            countJson.put("stopByApp", "0");
                            countJson.put("msg", "network change");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", countJson.toString());
                    }
                    // Update the stored type only after all comparisons against the old value are
                    // done.
                    currentNetType = type;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // Mark the loss before notifying, so the next available-network broadcast
                    // takes the replay path.
                    isNetworkOk = false;
                    LogUtils.e(TAG, "==networkReceiver=>TYPE_WIFI==not ok and isNetworkOk:" + isNetworkOk);
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject countJson = new JSONObject();
                        try {
                            countJson.put("status", "stop");
                            countJson.put("stopByApp", "0");
                            countJson.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", countJson.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    };

    public Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replay is skipped only when the player state is above 3 and the network was
                // already fine. After a loss broadcast, isNetworkOk is false here, so rePlay
                // always runs. The flag is restored afterwards either way.
                case 0:
                    if (mPlayerState > 3 && isNetworkOk) {
                    } else {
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
                // msg.obj must be non-null because toString is called on it. The release happens
                // only after the cloud service was obtained, and the state is then forced to 4.
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                // First frame arrived. The view takes focus first. If the soft keyboard is
                // showing, focus then moves on to mHideView, so this order must stay.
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
                case 8:
                    // msg.obj must be a non-null Float, or the cast or the unboxing throws.
                    float fBrightness = (Float) msg.obj;
                    setScreenBrightness(fBrightness);
                    break;
                default:
                    break;
            }
        }
    };

    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {
        @Override
        public void onConnect(boolean isReconnect) {
            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2InstanceWsServer, screenUrl=" + screenUrl + "isReconnect=" + isReconnect);
            LogUtils.i(TAG, "====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            // Recording is started over the socket on every connect, including reconnects.
            // onDisconnect stops it again.
            sendWsMessageRecord("START_RECORD");
        }

        @Override
        public void onTextMessage(String message) {
            onInputMessageWsServer(message);
        }

        @Override
        public void onFirstDiffClockSuccess(long clockDiff) {

        }

        @Override
        public void onHeartBeatSuccess() {

        }

        @Override
        public void onDisconnect(int code, String reason, boolean showPrompt) {
            LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2InstanceWsServer, screenUrl=" + screenUrl + "reason=" + reason + "showPrompt=" + showPrompt);
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect====");

            // The stoken check runs before any early return below.
            boolean isNeedRefreshStoken = BaseRtcVideoView.this.isNeedRefreshStoken(1);
            // For example, a count of 2 gives "第 2 次重连失败". A count of 0 adds nothing to the
            // reported reason.
            String reconnectDesc = mInstanceWsReconnectCount > 0 ?
                    String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount) : "";
            ReportBaseError reportError = new ReportBaseError("" + code, reason + "," + reconnectDesc);
            // In the background a disconnect is neither reported nor retried.
            if (!isBackground){
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportError));
                if (isNetworkOk) {
                    // mVInputUrl must be non-null at this point, because it is URL-encoded for the
                    // report.
                    ReportInput rinput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(rinput));
                    if (SASS_SERVER_MAINTENANCE) {
                        return;
                    }
                    // State 5 on either the player or the view stops any reconnect.
                    if (mPlayerState == 5 || mCurrentState == 5) {
                        return;
                    }

                    // When the stoken needs refreshing, the state is reset and the socket.io link
                    // is dropped before requesting a new stoken. The socket reconnect below is
                    // then skipped.
                    if (isNeedRefreshStoken) {
                        resetState();
                        CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                        disconnectSocketIo(false, true, false);
                        refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                        LogUtils.d(TAG, "refresh token");
                        return;
                    }
                    disconnectSocketIo(false, true, false);
                    // The retry counter is only increased when the delayed reconnect actually
                    // runs, 30 ms later.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInstanceWsReconnectCount++;
                            connectWsServer(screenUrl);
                        }
                    }, 30);
                }else {
                    // With no network, only the loss is reported. The network receiver drives
                    // recovery once connectivity returns.
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(reportError));
                }
            }

        }

        @Override
        public void onClockDiffChange(long clockDiff, int requestTimes) {

        }
    };
    public int mClockDiffUse = 0;
    public Paint paint = new Paint();

    public BaseRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init runs after the superclass constructor, so the base view is fully set up first.
        init(context);
    }
}
