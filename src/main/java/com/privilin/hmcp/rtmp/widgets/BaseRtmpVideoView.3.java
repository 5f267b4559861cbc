package com.privilin.hmcp.rtmp.widgets;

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
import com.privilin.hmcp.utils.StatusCallbackUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>拉流控件</p>
 */
public class BaseRtmpVideoView extends IjkVideoView {
    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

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

    public PointCoord mTrackBallL = null, mTrackBallR = null;
    public PointCoord mTrackBallRZ = new PointCoord();
    public PointCoord buttonDirection = null;

    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<String, String>();
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<Integer, String>();
    public ArrayList<Integer> fnList = new ArrayList<Integer>();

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
    /**
     * 当前是否有网络<br>
     * 由 {@link BaseRtmpVideoView#networkReceiver} 中的网络状态变化监听到了之后设置，<br>
     * 然后交给 {@link BaseRtmpVideoView#mHmcpHandler} 处理,并设置为true.<br>
     * 通过当前网络状态做出相应的操作。（重新播放，上报网络状态等）
     */
    public boolean isNetworkOk = true;

    public int curConnectState = 0;
    public int curCloudServiceState = 0;
    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;
    public int mCurrentInputDevice = 0;
    public float mInternetSpeed = -1;
    public int waitingUsersNum = 0;
    public boolean mIsAhead = false;
    public boolean SASS_SERVER_MAINTENANCE = false;
    /**
     * Starts at -1, which matches no ConnectivityManager type, so the first connectivity broadcast
     * counts as a type change and stops any running speed test. It is overwritten only after the
     * switch checks have compared against it.
     */
    public int currentNetType = -1;
    public float mSpeed = 0;
    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;
    public int streamWidth = 0;
    public int streamHeight = 0;
    public float mouseX = -1;
    public float mouseY = -1;
    public String mAppName;

    public boolean mIsAllowCompatibleIPV6 = false;
    public boolean isGetContron = false;
    public boolean isExchangeControl = false;

    public ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    public FileDownloadUtil mFileDownloadUtil;
    public String screenUrl;
    public String mVInputUrl;
    public TransferHelper mTransferHelper = null;
    public boolean isGetCloudServiceSuccess;
    public boolean isBackground = false;

    public BaseRtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 接收 播放器的网络切换事件
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts are ignored until mAppName is set.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "networkReceiver appName isEmpty -----");
                return;
            }
            // In the background only the stored network type is refreshed. No switch notice,
            // speed-test stop or recovery replay happens for changes made while backgrounded.
            if (isBackground) {
                getCurrentNetType();
                return;
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //拿到ConnectivityManager对象
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                //调用ConnectivityManager的getActiveNetworkInfo方法得到一个NetworkInfo对象
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                LogUtils.e(TAG, "currentNetType = " + currentNetType);
                //判断NetworkInfo对象是否为空
                if (networkInfo != null && networkInfo.isAvailable()) {
                    //调用NetworkInfo对象getType方法获取网络类型，类型是int,查看ConnectivityManager可以知道现在支持的网络类型
                    int type = networkInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    //判断是否是连接的是否是wifi
                    if ((type == ConnectivityManager.TYPE_WIFI) && currentNetType == 0) {
                        UiMessageSend(StatusCallbackUtil.getCallbackData(4, ""));
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE && currentNetType == 1) {//切换到移动网络
                        UiMessageSend(StatusCallbackUtil.getCallbackData(5, getMetaInfoByKey("tips_change_wifi_to_4g")));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    // The recovery message is sent only while isNetworkOk is false. The flag goes
                    // back to true only inside the handler, so a second broadcast that arrives
                    // before the handler runs can queue another recovery.
                    if (!isNetworkOk) {
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    if (currentNetType != type) {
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
                    // Must stay after the comparisons above, which read the previous type.
                    currentNetType = type;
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

    public Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://网络恢复
                    // When sent from the receiver, isNetworkOk is still false here, so that path
                    // always calls rePlay(). The flag is set to true only after this check.
                    if (mPlayerState <= 3 || !isNetworkOk) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                case 1:// 停止推流，释放资源
                    release(true);
                    break;
                case 4:// 重新连接
                    reconnection();
                    break;
                case 7:
                    BaseRtmpVideoView.this.setVisibility(View.VISIBLE);
                    BaseRtmpVideoView.this.setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();

                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // After the first frame this view takes focus. If the soft keyboard is already
                    // showing, focus is handed to mHideView so typing keeps going there.
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 222:// 获取云服务成功后，释放实例
                    // The sender must put a non-null obj on this message; its toString() is passed
                    // to release. Nothing is released unless the cloud service was obtained.
                    // mPlayerState is set to 4 only after release returns.
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                case 8:
                    // msg.obj must be a boxed Float. Unboxing any other type throws
                    // ClassCastException.
                    setScreenBrightness((float) msg.obj);
                    break;
                case 10:
                    hideScreenShot();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 接受 屏幕链接(即 ws://) 连接情况的回调接口
     */
    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {
        @Override
        public void onConnect(boolean reConnect) {
            LogUtils.i(TAG, " ====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            sendWsMessageRecord("START_RECORD");
        }

        @Override
        public void onTextMessage(String msg) {
            onInputMessageWsServer(msg);
        }

        @Override
        public void onDisconnect(int code, String reason, boolean reconnect) {
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect ====");
            // The recorder is always stopped, but while backgrounded nothing is reported and no
            // reconnect is attempted.
            if (isBackground) {
                return;
            }

            boolean needRefreshStoken = isNeedRefreshStoken(1);
            String retryCountStr = "";
            // The retry note is added only after at least one reconnect attempt. Zero leaves it
            // empty.
            if (mInstanceWsReconnectCount > 0) {
                retryCountStr = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
            }
            ReportBaseError reportBaseError = new ReportBaseError("" + code, reason + "," + retryCountStr);
            CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
            if (isNetworkOk) {
                // mVInputUrl must be non-null whenever a disconnect arrives with the network up,
                // since URLEncoder.encode throws on null.
                CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(mVInputUrl))));
                // No reconnect happens during server maintenance or when mPlayerState is 5.
                // Without a network, the error is only reported, and recovery is left to the
                // network receiver.
                if (!SASS_SERVER_MAINTENANCE && (mPlayerState != 5)) {
                    // 刷新stoken
                    if (needRefreshStoken) {
                        // State is reset and socket.io is disconnected before the stoken is
                        // refreshed, so the refresh starts from a cleared session.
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
                                // The counter is raised just before each attempt, so the next
                                // disconnect reports this attempt's number. For example, a failure
                                // after the third attempt is reported as the third retry.
                                mInstanceWsReconnectCount++;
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
        public void onHeartBeatSuccess() {

        }

        @Override
        public void onFirstDiffClockSuccess(long diffTime) {

        }

        @Override
        public void onClockDiffChange(long diffTime, int webSocketDelay) {

        }
    };

    public Paint paint = new Paint();

}
