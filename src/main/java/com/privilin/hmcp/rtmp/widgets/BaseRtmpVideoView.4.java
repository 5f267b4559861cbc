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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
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
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpVideoView extends IjkVideoView {
    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public boolean isGetCloudServiceSuccess;
    public String mAppName;
    public FileDownloadUtil mFileDownloadUtil;
    public String mVInputUrl;
    public String screenUrl;

    /**手柄相关**/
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

    /**网络是否可用**/
    public boolean isNetworkOk = true;

    /**当前网络连接状态**/
    public int curConnectState = 0x0000;
    /**当前云连接服务状态**/
    public int curCloudServiceState = 0;

    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;
    public int mCurrentInputDevice = 0;

    /**网络权重探测相关**/
    public float mInternetSpeed = -1 ;
    public int waitingUsersNum = 0;

    public boolean mIsAhead = false ;//是否加速  true   加速    false  没加速
    public boolean SASS_SERVER_MAINTENANCE = false;
    /**
     * -1 means no network type has been seen yet.
     */
    public int currentNetType = -1;

    public float mSpeed = 0.0F;
    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;
    public int streamWidth = 0;
    public int streamHeight = 0;
    public float mouseX = -1.0F;
    public float mouseY = -1.0F;
    public boolean mIsAllowCompatibleIPV6 = false;


    public static class FPoint {
        /**x坐标**/
        public float x;
        /**y坐标**/
        public float y;

        public FPoint() {
        }

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FPoint) {
                FPoint point = (FPoint) obj;
                return x == point.x && y == point.y;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }



    public BaseRtmpVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Bound to the main looper, so the view calls below run on the UI thread whichever thread
     * posts the message.
     */
    public Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://重新播放

                    // A replay is skipped only while the player state is above 3 and the network
                    // is up. After a network loss `isNetworkOk` is false, so the replay always
                    // runs, and the flag is set back to true only afterwards.
                    if (mPlayerState > 3 && isNetworkOk) {
                        break;
                    }
                    rePlay();
                    isNetworkOk = true;
                    break;
                case 1://关闭释放
                    release(true);
                    break;
                case 4://重连
                    reconnection();
                    break;
                case 7:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();

                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // When the soft keyboard is showing, focus moves on to `mHideView` instead of
                    // staying on this view.
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 10:
                    hideScreenShot();
                    break;
                case 8:
                    // `msg.obj` must be a Float. Unboxing a null throws, and any other type fails
                    // the cast.
                    setScreenBrightness((float) msg.obj);
                    break;
                // This runs only once the cloud service was obtained. `msg.obj` must be non-null
                // because `toString()` is called on it, and the state is set to 4 only after
                // `release` returns.
                case 222:
                    if(isGetCloudServiceSuccess){
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }

                    break;
                default:
                    break;
            }
        }
    };



    //监听网络变化
    public BroadcastReceiver networkReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(TextUtils.isEmpty(mAppName)){
                LogUtils.d(TAG, "networkReceiver appName isEmpty -----");
                return;
            }

            // In the background only the current type is read. Loss and switch handling waits
            // until the view is in the foreground.
            if(isBackground){
                getCurrentNetType();
                return;
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo ActiveNetInfo = manager.getActiveNetworkInfo();
                LogUtils.e(TAG,  "currentNetType = " + currentNetType);
                // This path returns before `currentNetType` is updated. The next connected
                // broadcast is therefore compared against the type from before the outage.
                if (ActiveNetInfo == null || !ActiveNetInfo.isAvailable()) {
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI==not ok");
                    isNetworkOk = false;
                    notifyNetworkChanged();

                    if(mFileDownloadUtil != null){
                        mFileDownloadUtil.stopSpeedTest();

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "stop");
                            jsonObject.put("stopByApp", "0") ;
                            jsonObject.put("msg", "no network") ;
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", jsonObject.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                    return;
                }

                int netType = ActiveNetInfo.getType();
                LogUtils.e(TAG,   "networkReceiver=>TYPE_WIFI== ok ===>" + netType);
                // The switch callbacks fire only on a direct change between Wi-Fi and mobile. The
                // initial -1 matches neither, so the first broadcast never reports a switch.
                if (netType == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                    UiMessageSend(StatusCallbackUtil.getCallbackData(4,""));

                    CountlyUtil.recordEvent("12018");
                    SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                }else if(netType == ConnectivityManager.TYPE_MOBILE && currentNetType == ConnectivityManager.TYPE_WIFI){
                    UiMessageSend(StatusCallbackUtil.getCallbackData(5,getMetaInfoByKey("tips_change_wifi_to_4g")));

                    CountlyUtil.recordEvent("12017");
                    SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                }

                // Once a network is back after a loss, message 0 triggers a replay, because the
                // handler sees `isNetworkOk` still false.
                if(!isNetworkOk ){
                    mHmcpHandler.sendEmptyMessage(0);
                }

                // On the first broadcast `currentNetType` is -1, so any type counts as a change
                // and a running speed test is stopped.
                if(currentNetType != netType && mFileDownloadUtil != null){

                    mFileDownloadUtil.stopSpeedTest();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("status", "stop");
                        jsonObject.put("stopByApp", "0") ;
                        jsonObject.put("msg", "network change") ;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    CountlyUtil.recordEvent("13704", jsonObject.toString());
                }
                currentNetType = netType;
                ConfigUtil.updateNetInfo(getContext());

            }
        }
    };

    /**
     * The package name is inserted into the command string unchanged. Without a socket manager
     * nothing is sent and only an error event with the stack is recorded.
     */
    private void bringForeground(String pkgName) {
        LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            String obj = "udcmd:\"call=startapp&pkgname=" + pkgName + "\"";
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, obj);
        } else {
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : " + Log.getStackTraceString(new Throwable()));
        }

    }

    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();

        UiMessageSend(StatusCallbackUtil.getCallbackData(21,""));
    }




    private void callbackSdkDisplayInfo(PlayStreamPayloadData data) {

//        同时返回 idcId 和 idcName 或者  sdkDisplayInfo 字段且不为空 ，才会回调给游戏方
        if ((!TextUtils.isEmpty(data.idcId) && !TextUtils.isEmpty(data.idcName)) || data.sdkDisplayInfo != null){

            JSONObject jsonObject = new JSONObject();

            try {
                if (data.sdkDisplayInfo != null){

                    // If parsing throws, the assignment never happens and the callback sends the
                    // empty object "{}".
                    jsonObject = new JSONObject(data.sdkDisplayInfo);
                }else {
                    jsonObject.put("idcId", data.idcId) ;
                    jsonObject.put("idcName", data.idcName) ;
                }
            } catch (JSONException ex) {
            }

            UiMessageSend(StatusCallbackUtil.getCallbackData(44,jsonObject.toString()));
        }
    }

    /**根据测速结果上报速度统计数据**/
    private void choiceMaxResolution(float mSpeed, SpeedGather gather) {
        this.mSpeed = mSpeed;
        float std = 0.0F;
        float median;
        float quarter;
        String listString;
        if (gather != null) {
            listString = gather.getListString();
            std = gather.myStd(mSpeed);
            this.mSpeed = gather.getSpeed(mSpeed, std);
            median = gather.getMedian();
            quarter = gather.getQuarter();
        } else {
            quarter = 0.0F;
            median = 0.0F;
            listString = "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(mSpeed);
        builder.append(",");
        builder.append(this.mSpeed);
        builder.append(",");
        builder.append(std);
        builder.append(",");
        builder.append(median);
        builder.append(",");
        builder.append(quarter);
        builder.append(",");
        builder.append(currenteResolutionID).append(",").append("").append(",");
        String report = builder.append(listString).toString();
        // The cast to int truncates, so an adjusted speed of 7.9 is logged as 7.
        LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + (int) this.mSpeed);
        CountlyUtil.recordEvent("12031", report);
    }



    /**
     * Returns the same point that was sent, so the caller can keep it as the last position.
     */
    private FPoint calculateUpPointer(MotionEvent event) {
        FPoint point = calculatePoint(event);
        sendMotionEvent(3, point);
        LogUtils.d(TAG, "send movePoint : " + point);
        return point;
    }


    /**
     * instance连接操作Handler
     */
    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {
        @Override
        public void onConnect(boolean success) {
            LogUtils.i(TAG, " ====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");

            //连接成功发送 录制指令
            sendWsMessageRecord("START_RECORD");

        }

        @Override
        public void onDisconnect(int code, String reason, boolean byRemote) {
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect ====");
            if (isBackground) {
                return;
            }

            // This is evaluated before the failure report is sent, with argument 1.
            boolean isNeedRefreshToken = isNeedRefreshStoken(1);
            // The attempt number is added only after at least one reconnect. Example: a count of 2
            // appends "第 2 次重连失败".
            String reconnectReason =  mInstanceWsReconnectCount > 0 ? String.format(Locale.getDefault(),"第 %s 次重连失败", mInstanceWsReconnectCount) : "";
            ReportBaseError reportBaseError = new ReportBaseError("" + code, reason + "," + reconnectReason);
            CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));

            // With no network, the failure is reported and reconnection is left to the network
            // receiver's replay.
            if (!isNetworkOk) {
                CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(reportBaseError));
                return;
            }
            CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(mVInputUrl))));

            // During server maintenance or in player state 5 no reconnect is attempted.
            if (SASS_SERVER_MAINTENANCE){
                return;
            }

            if (mPlayerState == 5){
                return;
            }

            // The token refresh path resets state and drops the socket before refreshing. The
            // other path reconnects to `screenUrl` after 30 ms.
            if (isNeedRefreshToken){
                resetState();
                CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                disconnectSocketIo(false, true, false);
                refreshStoken(0, "InstanceWsServer Socket connect lost",false);
                LogUtils.d(TAG, "refresh token");
            }else {

                disconnectSocketIo(false, true, false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The count is increased inside the delayed task, so it counts attempts
                        // actually started.
                        mInstanceWsReconnectCount ++;
                        connectWsServer(screenUrl);
                    }
                }, 30L);
            }
        }

        @Override
        public void onTextMessage(String text) {
            onInputMessageWsServer(text);
        }

        @Override
        public void onHeartBeatSuccess() {
        }

        @Override
        public void onClockDiffChange(long diffClock, int offCount) {
        }

        @Override
        public void onFirstDiffClockSuccess(long diffClock) {

        }
    };



    public Paint paint = new Paint();

    public boolean isGetContron = false;
    public boolean isExchangeControl = false;
    public ELivingCapabilityStatus  mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    public TransferHelper mTransferHelper = null;
    public boolean isBackground = false;

}
