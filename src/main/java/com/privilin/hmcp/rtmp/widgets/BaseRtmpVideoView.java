/*
 * Plays a cloud game session over RTMP: a play bundle or a play call fills the session fields,
 * then playInternal builds a request through the request, message and socket managers. The request
 * manager calls back into onReceiveMetaInfos, onGetCloudServiceSuccess, playPreparation,
 * onResponse and handleMessage. Playback starts in syncSpeedVsPlay once the stream addresses
 * (curConnectState 1) and the cloud service (curCloudServiceState 2) are both ready, whichever
 * arrives last; start2Play then starts the player and opens the input, ws-server and transfer
 * sockets. Touch, key, joystick and mapped-button input becomes "mouse:action:x,y" or gamePad text
 * on the input socket, with release commands cached so held points can be lifted later. Countdown
 * timers made by startTimer drive stoken refresh, access reconnect and stream-address timeout,
 * while mPlayerState, curConnectState and curCloudServiceState gate the recovery paths.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.ReportScreenUrl;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.StateChangePayload;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.beans.WsUploadDownloadBean;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;


import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>拉流控件</p>
 *
 * VideoView,handle player
 *
 * Rtmp play view that turns request-manager callbacks, lifecycle events and play bundles into
 * stream state. It keeps the settings of the current play session in public fields.
 *
 * @ClassName: BaseRtmpVideoView
 * @Description: <视频显示控制器>
 */
public class BaseRtmpVideoView extends IjkVideoView {

    /**
     * Delayed release for the mapped left stick. processJoystickInput starts it when the stick
     * returns to centre after moving, setting mAxisStatus to 2 first. If the stick moves again
     * before the timer ends, the status goes back to 1 and the finger stays down; otherwise
     * onFinish lifts it.
     */
    public class TrackBallTask extends CountDownTimer {
        public TrackBallTask (long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Status 2 means the stick is still centred since the timer started. The up is sent at
            // the stick centre, the cached "trackBallL" slot is removed (action 2 removes in
            // cacheModeMapEvent) and the status returns to idle so the next deflection presses
            // again.
            if (mAxisStatus == 2) {
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    /**
     * Log tag used throughout; also the tag for stack traces recorded with error events.
     */
    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    /**
     * Key names matching the literal strings read from the play bundle in play(Bundle), written
     * into the request bundle in playRequest and into getQRCodeData and the status callbacks.
     */
    public static final String APP_ID = "appId", USER_ID = "userid",
            C_TOKEN = "cToken", C_ID = "", CLIENT_PROVINCE = "clientProvince",
            CLIENT_CITY = "clientCity", INPUT_URL = "inputUrl", VERTICAL_BACKGROUND = "verticalBackground",
            APP_CHANNEL = "appChannel", ALLOW_COMPATIBLE_IPV6 = "allowCompatibleIpv6",
            PRIORITY = "priority", SCREEN_RESOLUTION = "screenResolution",
            ORIENTATION = "orientation",APP_NAME = "appName", NO_INPUT_LIMIT_TIME = "noInputLimitTime",
            CLIENT_ISP = "clientISP", ARCHIVED = "archived", ARCHIVE_FROM_USER_ID = "archiveFromUserId", ARCHIVE_FROM_BID = "archiveFromBid",
            IS_SHOW_TIME = "isShowTime", SCREEN_SHOT_URL = "screenShotUrl",
            JSON_TAG_DATA = "data", JSON_TAG_MESSAGE = "msg", JSON_TAG_ERROR_MESSAGE = "errorMsg",
            JSON_TAG_ERROR_CODE = "errorCode", INTERNET_SPEED = "internetSpeed", JSON_TAG_OPERATION = "operation",
            JSON_TAG_STATE_CHANGE_REASON ="stateChangeReason", JSON_TAG_STATUS = "status";
    // 是否记录生命周期事件

    public static final boolean IS_RECORD_LIFE_CYCLE_EVENT = true;

    //连接ws服务端最大尝试次数
    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;
    /**
     * -1 is the same marker that mInternetSpeed uses for "no speed supplied"; playRequest then
     * sends mBitRate instead of the caller's speed.
     */
    public static final int NO_SELF_TEST_SPEED = -1;
    public static final int DELAY_TIME_TO_REFRESH_STOKEN = 5000;
    /**
     * The numeric order of these player states matters: rePlay is gated by mPlayerState <=
     * STATE_PLAYING in onRestart, restartGame and the access-disconnect branch of onResponse, and
     * the network replay in mHmcpHandler is skipped above STATE_PLAYING while the network is fine.
     */
    public static final int STATE_DEFAULT = 0;                  //默认的状态
    public static final int STATE_CONNECT_PREPARED = 1;         //连接准备就绪
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;  //请求云服务准备就绪
    public static final int STATE_PLAYING = 3;                  //播放成功
    public static final int STATE_SHOW_PROMPT = 4;              //显示提示
    public static final int STATE_GAME_OVER = 5;                //游戏结束

    /**
     * Device type values reported to the listener through sendInputDevice: mouse events report 2,
     * joystick motion reports 3, and a forwarded message whose payload status is 200 reports 4.
     */
    public static final int INPUT_DEVICE_NONE = 0;              //游戏手柄以外的输入设备
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;    //遥控器输入设备
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;         //鼠标键盘输入设备
    public static final int INPUT_DEVICE_GAMEPAD = 3;           //连接真实的游戏手柄
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;   //连接虚拟的游戏手柄

    /**
     * Payload status value that forwardMessageToApplication compares against to report the virtual
     * gamepad device.
     */
    public static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;       //虚拟输入设备

    /**
     * Values for mCurrentInputMode: init sets 1 and initButtonMappings sets 4 when mapping JSON
     * exists; the key and joystick handlers branch on 4 (mapped touch points) and 1 (raw gamepad
     * forwarding).
     */
    public static final int GAMEPAD_MODE_NONE = 1;           //无模式
    public static final int GAMEPAD_MODE_MOUSE = 2;          //鼠标模式
    public static final int GAMEPAD_MODE_MAP = 4;            //自定义MAP模式
    public static final int GAMEPAD_MODE_DPAD = 5;          //虚拟方向模式

    /**
     * Values of the "operation" field inside type-2 server messages, dispatched by the switch in
     * handleMessage; several cases there use the literal numbers instead of these names.
     */
    public static final int OPERATION_INTERVAL_TIME = 1;      //间隔
    public static final int OPERATION_KICKED = 2;             //踢人下线
    public static final int OPERATION_HMCP_ERROR = 3;         //SDK内部异常
    public static final int OPERATION_GAME_OVER = 4;          //游戏结束
    public static final int OPERATION_STREAM_URL = 5;         //播放地址
    public static final int OPERATION_QUEUE = 6;              //游戏角色排队中
    public static final int OPERATION_REFUSE_QUEUE = 7;       //拒绝排队
    public static final int OPERATION_INSTANCE_CRASH = 8;     //实例崩溃
    public static final int OPERATION_WAITING = 9;
    public static final int OPERATION_INSTANCE_INITIATING = 10;
    public static final int OPERATION_REFRESH_STOKEN = 11;    //刷新stoken
    public static final int OPERATION_SWITCHING_RESOLUTION = 12;    //电竞权益变动：切分辨率
    public static final int OPERATION_RESUME_SAAS_SERVER = 13;    //恢复服务
    public static final int OPERATION_READY_PAUSE_SAAS_SERVER = 14; //准备暂停服务
    public static final int OPERATION_PAUSE_SAAS_SERVER = 15;    //暂停服务
    public static final int OPERATION_PAUSED_SAAS_SERVER = 16;    //已暂停服务
    public static final int OPERATION_GAME_CRASH = 18;  //游戏中断
    public static final int OPERATION_GAME_RESTART = 19;  //游戏恢复
    public static final int OPERATION_OPEN_MORE_SAME_GAME = 21;  //打开另一个同步型游戏
    public static final int OPERATION_FORCED_OFFLINE = 22;//强制下线
    public static final int OPERATION_START_LIVING = 51;  //开始推流
    public static final int OPERATION_PIN_CODE = 52;  //用户推流信息
    public static final int OPERATION_STOP_LIVING = 53;  //停止推流
    public static final int OPERATION_LOST_CONTRON = 54;  //断流时，返回旧的主流（定时器）
    public static final int OPERATION_GET_CONTRON = 55;  //断流时，返回新的主流（定时器）
    public static final int OPERATION_GAME_EXIT = 56;  //游戏退出
    public static final int OPERATION_EXCHANGE_CONTROL = 57;
    public static final int OPERATION_STATE_CHANGE_REASON = 58;  //会话状态发生改变的原因
    public static final int OPERATION_GAME_ARCHIVING = 32;   //游戏存档中
    public static final int OPERATION_GAME_TIME_COUNT_DOWN = 35;  //游戏时长倒计时
    public static final int OPERATION_GAME_TIME_UPDATE = 36;  //刷新游戏时长倒计时标签
    public static final int OPERATION_GAME_TIME_HIGHLIGHT = 37;  //高亮游戏时长倒计时标签
    public static final int OPERATION_NO_INPUT_TIMEOUT = 40;  //无操作超时
    public static final int OPERATION_NET_TRACE_ROUTE = 45;  //获取traceroute数据
    public static final int OPERATION_TOAST_TIMEOUT = 99;  //倒计时提示
    public static final int OPERATION_TOAST_NO_INPUT = 50;  //无操作提示
    public static final int OPERATION_NETWORK_ERROR = 999;  //网络异常
    public static final int OPERATION_QUEUING = 1000;  //正在排队
    public static final int OPERATION_DEBUG_SWITCH = 100;
    /**
     * Message codes for mHmcpHandler; the handler also reacts to the literal 4 (reconnection),
     * FIRST_FRAME_ARRIVAL and TIMER_RUN.
     */
    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;
    /**
     * Posted by onFirstFrameArrival so focus and visibility change on the main looper.
     */
    public static final int FIRST_FRAME_ARRIVAL = 7;
    /**
     * Posted by TimeOutTask with the error JSON as the message object.
     */
    public static final int TIMER_RUN = 222;
    public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON  = 1;//相对坐标
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;//相对坐标
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;//绝对坐标
    public static final int CLICK_BUTTON_REPLAY = 4;//游戏结束重玩
    public static final int CLICK_BUTTON_NOINPUT = 6;//无操作超时重玩
    /**
     * Action numbers written into the "mouse:%d:x,y" touch commands: 1 presses, 2 lifts, 3 moves;
     * touch cancel is sent as a lift for each pointer.
     */
    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;//up和cancel都按此处理
    public static final int ACTION_MOVE_TYPE = 3;

    /**
     * Vendor and product id pairs that isGamePad accepts before falling back to the USB HID
     * interface-class check.
     */
    public static final GamePadId[] __GAME_PAD_LIST = new GamePadId[]{
            new GamePadId(8380, 21760)
    };

    /**手柄相关**/
    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";

    /**
     * Mode numbers for startTimer: 0 makes a RefreshStokenTask, 1 a ReconnectAccess and 2 a
     * TimeOutTask.
     */
    public static final int REFRESH_STOKEN_TASK = 0;
    public static final int TIME_OUT_TASK = 2;
    public static final int RECONNECT_ACCESS = 1;
    /**
     * Values of PointCoord2.keyType read by MorePointThread.processMorePoint: 0 lifts, 1 moves, 2
     * taps, 3 drags then taps at the end point.
     */
    public static final int MORE_POINT_END_TYPE = 0;
    public static final int MORE_POINT_MOVE_TYPE = 1;
    public static final int MORE_POINT_CLICK_TYPE = 2;
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;
    /**
     * Keys of downEventMap written in the raw gamepad branch of processJoystickInput while a stick
     * or hat is off centre.
     */
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    /**
     * 左摇杆事件处理
     */
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    /**
     * 右摇杆事件处理
     */
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    /**
     * 十字滚轮事件，方向键（上、下、左、右）处理
     */
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    /**
     * 键盘方向值
     */
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";
    /**
     * Slot in mapModeEventMap holding the current "x,y" of a running touch macro;
     * clearMapModeEvent formats it into move and lift commands.
     */
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    /**
     * Slot registered by TrackBallRMoveThread while the right stick drags continuously;
     * clearMapModeEvent lifts mTrackBallR for it.
     */
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    /**
     * Bundle keys read by play(Bundle) for statistics periods and view size; the periods are later
     * passed to startStastics.
     */
    public static final String BITE_RATE = "bitRate";
    public static final String FPS_PERIOD = "fpsPeriod";
    public static final String BAND_WIDTH_PERIOD = "bandWidthPeriod";
    public static final String DECODE_TIME_PERIOD = "decodeTimePeriod";
    public static final String BAND_WIDTH_PEAK = "bandWidthPeak";
    public static final String VIEW_RESOLUTION_WIDTH = "viewResolutionWidth";
    public static final String VIEW_RESOLUTION_HEIGHT = "viewResolutionHeight";
    public static final String PLAY_TIME = "playTime";
    public static final String TIPS_MSG = "message";
    public static final String PAY_STR = "payStr";
    public static final String PAY_PROTO_DATA = "protoData";
    public static final String EXTRA_ID = "extraId";
    public static final String CID_DATA = "encryption";

    /**
     * Static, so one CloudPlayInfo is shared by every instance of this view; it is reset at the
     * first frame, on release, on retry prompts and on failed control, and it receives the socket
     * manager in initManager and requestPrepare.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
    public UserInfo mUserInfo;
    /**
     * mUid comes from setUserInfo and is sent with instance messages; mToken comes from the bundle
     * "cToken" and is replaced after a successful updateGameUID; encryption comes from the stream
     * payload and is returned by getQRCodeData.
     */
    public String mUid, mToken, mAppChannel, encryption;
    /**
     * 提示信息
     */
    public String promptMsg;
    public int mAppId;
    /**
     * 无操作超时时间
     */
    public int mNoInputLimitTime;
    /**
     * When true, playRequest adds "is_change_stream_type" to the request bundle.
     */
    public boolean isChangeStreamType;
    public int mPriority;
    /**
     * Address of the instance input socket taken from the stream payload; connect2Instance retries
     * reconnect with the value stored here.
     */
    public String mVInputUrl;
    /**
     * rtmp 播放地址
     */
    public String mVideoUrl;
    /**
     * rtmp 音频播放地址
     */
    public String mAudioUrl;
    /**
     * Current input mode: 4 sends gamepad buttons and sticks as mapped touch points, 1 forwards
     * raw gamepad axes; setButtonMappingMode can override it.
     */
    public int mCurrentInputMode;
    /**
     * Orientation taken from the play bundle in play(Bundle).
     */
    public ScreenOrientation screen;
    /**
     * screenResolution is a "widthxheight" text from the stream payload, parsed into streamWidth
     * and streamHeight; screenUrl addresses the ws-server and transfer sockets and is returned as
     * the upload and download address.
     */
    public String screenResolution, screenUrl;
    /**
     * Filled by loadSwitchStreamTypeData and consumed by doSwitchStreamType when onResponse
     * reports code 4.
     */
    public SwitchStreamTypeData switchStreamTypeData;

    /**
     * Timer references kept so startTimer can cancel the previous timer of the same kind before
     * starting a new one.
     */
    public ReconnectAccess mReconnectAccess;
    public boolean mArchived;
    public long mHPlayTime;
    public TimeOutTask mTimeOutTask;
    public TrackBallTask mTrackBallTask;
    /**
     * Non-null while the right-stick drag thread runs; sendTrackBallRMove creates it on the first
     * deflection and drops it when the stick returns to centre.
     */
    public TrackBallRMoveThread moveThread;
    /**
     * startDpadTimer makes one only while this is null, and cleanDpadTimer nulls it again, so at
     * most one runs at a time.
     */
    public DpadTimer dpadtimer;
    /**
     * Last point sent by DpadTimer; clearMapModeEvent moves and lifts at this point for the
     * "dpadDirection" slot.
     */
    public FPoint dpadPoint;
    /**
     * Pending stoken refresh; cancelRefreshStokenTask cancels it together with the access
     * reconnect timer.
     */
    public RefreshStokenTask mRefreshStokenTask;

    /**
     * 接收 播放器的网络切换事件
     */
    //监听网络变化
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stop() clears mAppName, so broadcasts arriving outside a play session are ignored.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "networkReceiver appName isEmpty -----");
                return;
            }
            // While backgrounded the receiver only refreshes currentNetType and isNetworkOk
            // through getCurrentNetType, with no prompts or replays.
            if (isBackground){
                getCurrentNetType();
                return;
            }

            // The action compared here is the same connectivity action registered in
            // registerReceiver.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                LogUtils.e(TAG, "currentNetType = " + currentNetType);
                if (netInfo != null && netInfo.isAvailable()) {
                    int newNetType = netInfo.getType();

                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + newNetType);
                    // Compares the new type with the type saved from the previous broadcast: for
                    // example currentNetType TYPE_MOBILE followed by a TYPE_WIFI broadcast reports
                    // status 4, and the reverse reports status 5 with the mobile-data tip.
                    if (newNetType == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                        UiMessageSend(StatusCallbackUtil.getCallbackData(4, ""));
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (newNetType == ConnectivityManager.TYPE_MOBILE && currentNetType == ConnectivityManager.TYPE_WIFI) {
                        UiMessageSend(StatusCallbackUtil.getCallbackData(5, getMetaInfoByKey("tips_change_wifi_to_4g")));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    // isNetworkOk is false after a lost-network broadcast or a failed
                    // getCurrentNetType; the handler then runs rePlay even though the player is in
                    // the prompt state.
                    if (!isNetworkOk) {
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    // Any change of network type stops a running speed test and records why, since
                    // its result would mix two networks.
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
                    // Saved after the comparisons above so the next broadcast compares against
                    // this network.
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
     * Bound to the main looper so timers, socket callbacks and worker threads can post work that
     * touches the view.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HMCP_REPLAY://重新播放

                    // Example: notifyNetworkChanged leaves mPlayerState at STATE_SHOW_PROMPT (4)
                    // with isNetworkOk false, so when the network returns 4 > 3 but the network
                    // flag is false and the replay still runs; with the network fine, a prompt or
                    // game-over state blocks it.
                    if (mPlayerState > STATE_PLAYING && isNetworkOk) {
                        break;
                    }
                    rePlay();
                    // Set after rePlay so the flag describes the connection the replay started on.
                    isNetworkOk = true;
                    break;
                case MSG_HMCP_STOP://关闭释放
                    release(true);
                    break;
                // Literal code 4 runs the reconnection path, which resets the living status before
                // rePlay.
                case 4://重连
                    reconnection();
                    break;
                // First video frame: the view becomes visible and takes focus so key and motion
                // events reach it.
                case FIRST_FRAME_ARRIVAL:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();

                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // If the soft keyboard is showing, focus goes back to mHideView so typing
                    // continues there.
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                case MSG_SET_SCREEN_BRIGHTNESS:
                    setScreenBrightness((float) msg.obj);
                    break;
                case TIMER_RUN:
                    // The timeout only releases a session that had obtained its cloud service; the
                    // error JSON built by TimeOutTask becomes the release reason.
                    if(isGetCloudServiceSuccess){
                        release(msg.obj.toString());
                        mPlayerState = STATE_SHOW_PROMPT;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Singleton fetched again in init, playInternal and startPlay.
     */
    public HmcpManager mHmcpManager;
    public IWsMessage mWsMessageManager;
    public ButtonMappingUtil buttonMappingUtil;

    /*统计相关数据
    * */
    public int mFPSPeriod = 0;  //统计周期帧率
    public int mBandWidthPeriod = 0;  //统计周期带宽
    public int mDecodeTimePeriod = 0;  //统计周期解码时间
    public int mBandWidthPeak = 0;  //播放周期峰值带宽
    public int mViewResolutionWidth;
    public int mViewResolutionHeight;

    /**
     * Modifier keys currently held, in press order; processKey2 tries combinations from the most
     * recent one backwards and removes a modifier only when it is the oldest.
     */
    public ArrayList<Integer> fnList = new ArrayList<>();
    /**
     * Release commands for points pressed through fn-style mappings, keyed by mapping code; each
     * value is a "mouse:2:x,y" lift so the point can be lifted later.
     */
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    /**
     * Held mapped points: either a coordinate key mapped to its lift command, or a named slot such
     * as "trackBallL" mapped to coordinates; sendMorePointEvent lifts and clears the whole map
     * before a macro starts.
     */
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();//模拟自定义按键
    //key = keyCode 或者 修饰键Code*1000+keyCode
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;//映射键值MAP
    public PointCoord mTrackBallL = null; //左摇杆
    public PointCoord mTrackBallR = null; //右摇杆
    /**
     * Used when no right-stick mapping exists: the first mapped button held down becomes an anchor
     * (oX, oY) that the right stick drags, and keyCode records which button owns it (0 means
     * none).
     */
    public PointCoord mTrackBallRZ = new PointCoord(); // 右摇杆转换到映射坐标下
    /**
     * Direction button pressed by the hat in the unversioned mapping mode; released before another
     * direction is pressed.
     */
    public PointCoord mHatCoord = null;
    public PointCoord buttonDirection = null; //按键坐标

    public String mExtraId;
    public String mPayStr;
    public String mProtoData;
    public String mAppName;
    /**
     * True when the right-stick mapping has a non-zero speed, which makes the stick drag a point
     * continuously instead of offsetting it.
     */
    public boolean mTrackBallRMove = false;
    /**
     * Set once "startGamePad:" has been sent successfully, so later gamepad events do not announce
     * the pad again.
     */
    public boolean gamepadEventDetected = false;
    public boolean mFnDown = false;
    /**
     * Step added per 80 ms tick in TrackBallRMoveThread, scaled by the stick deflection; taken
     * from the right-stick mapping speed.
     */
    public float moveSpeed = 0.04F;
    /**
     * Left-stick touch state: 0 no finger down, 1 finger down and following the stick, 2 stick
     * centred and a TrackBallTask waiting to lift.
     */
    public int mAxisStatus = 0;
    /**
     * Right-stick touch state: 0 idle, 1 finger down, 2 released after centring; the next
     * deflection presses again.
     */
    public int mAxisStatusR = 0;
    //游戏手柄
    public int pointCode = 0;
    /**
     * Last axis values sent in raw gamepad mode; a message goes out only when one of them changes.
     */
    public float mLastX = 0.0F;
    public float mLastY = 0.0F;
    public float mLastZ = 0.0F;
    public float mLastRZ = 0.0F;
    public float mLastHatX = 0.0F;
    public float mLastHatY = 0.0F;
    /**
     * 当前是否有网络<br>
     * 由 {@link BaseRtmpVideoView#networkReceiver} 中的网络状态变化监听到了之后设置，<br>
     * 然后交给 {@link BaseRtmpVideoView#mHmcpHandler} 处理,并设置为true.<br>
     * 通过当前网络状态做出相应的操作。（重新播放，上报网络状态等）
     */
    public boolean isNetworkOk = true;
    //是否已成功获取云服务
    public boolean isGetCloudServiceSuccess = false; //标记云服务是否获取成功
    /**
     * play state连接状态
     */
    public int curConnectState = 0;
    /**当前云连接服务状态**/
    public int curCloudServiceState = 0;
    /**
     * ws 重连次数
     * Kept separate from mInstanceWsReconnectCount, which the instance socket handler increments.
     */
    public int mWsReconnectCount = 0;
    /**
     * 记录开始播放的时间
     * Base time in milliseconds for the elapsed seconds reported in stop and timeout scene
     * messages.
     */
    public long startPlayTime;
    /**
     * These limits are not read in this class.
     */
    public final int SAAS_WS_MAX_TIMES = 5;//SASS会话服务器最大重试次数
    public final int SAAS_WS_DELAY = 2; //SASS会话服务器间隔时间
    /**
     * 按键映射
     */
    public ButtonMappings mCurrentButtonMappings; //虚拟按键信息
    /**
     * Last device type reported to the listener; sendInputDevice reports only a change, and only
     * when a listener is set.
     */
    public int mCurrentInputDevice = 0;
    /**网络权重探测相关**/
    public float mInternetSpeed = -1;
    /**
     * Speed-test result after adjustment by SpeedGather; setResolutionBasedOnSpeed copies it into
     * mBitRate.
     */
    public float mSpeed = 0f;
    /**
     * 等待队列的位置
     */
    public int waitingUsersNum = 0;
    /**
     * Accumulates "(count:reason)" for each stoken refresh, e.g. "(0:MediaPlayer
     * onError)(1:InstanceSocket connect lost)"; sent as rootCause when the refresh limit is
     * reached and cleared at the first frame.
     */
    public String mResfreshStokenReasons = "";  //所有的刷新stoken原因
    /**
     * Passed to the request manager by startPlay(boolean) before rePlay.
     */
    public boolean mIsAhead = false ;//是否加速  true   加速    false  没加速
    public boolean isJoypad2Dpad;
    /**
     * 服务器维护
     */
    public boolean SASS_SERVER_MAINTENANCE = false;
    /**
     * ConnectivityManager network type of the last check, or -1 for no network.
     */
    public int currentNetType = -1;
    public int SHOW_MOUSE_TIME = 500;
    /**
     * Stream size parsed from screenResolution; onMeasure uses them for the portrait width.
     */
    public int streamWidth = 0;
    public int streamHeight = 0;
    /**
     * Empty selects the unversioned ButtonMappings path (processKey), non-empty the keyed
     * mappingEventMap path (processKey2).
     */
    public String mappingVersion;
    /**
     * True while a touch macro runs; mapped keys and joystick motion are ignored or dropped until
     * MorePointThread clears it.
     */
    public boolean morePointIsRun = false;
    public float mouseX = -1;
    public float mouseY = -1;
    /**
     * Sent as "allowCompatibleIpv6" in the request bundle.
     */
    public boolean mIsAllowCompatibleIPV6 = false;
    /**
     * 是否已获取控制权
     */
    public boolean isGetContron = false;
    /**
     * Set by a validated exchange-control reply (case 57): true on takeover, false on
     * restore; resetGetContron clears it.
     */
    public boolean isExchangeControl = false;
    /**
     * From the payload's supportLiving (1 supported, 0 unsupported); reset to UNKNOWN on stoken
     * refresh, reconnection and resolution switch.
     */
    public ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    /**
     * Created lazily by getTransferDelegate, and only when the request manager reports transfer
     * open.
     */
    public TransferHelper mTransferHelper = null;
    /**
     * 当前是否手机后台
     */
    public boolean isBackground = false;

    /**
     * Last normalized position of each touch pointer, keyed by pointer id; created in initView.
     */
    public HashMap<Integer, FPoint> mHistoryPoints;
    /**
     * Taken from the play bundle and forwarded unchanged in playRequest.
     */
    public String mComponentName, mAction, mConfigInfo, mUserDeviceInfo;
    public IntentExtraData mExtraData;
    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    /**
     * Last record-start command, kept so startRecord() can start recording after the audio
     * permission is granted.
     */
    public RecordCmdResult mRecordResult;
    public FileDownloadUtil mFileDownloadUtil;
    public int mComponentType;
    /**
     * Native bridge queried for frame delay data in getClockDiffVideoLatencyInfo.
     */
    public CcallJava ccallJava;
    public OnContronListener mOnContronListener;
    public String mArchiveFromUserId, mArchiveFromBid;
    /**
     * Receives start and stop living results from handleMessage; cleared in onDestroy.
     */
    public OnLivingListener mOnLivingListener;

    public Paint paint = new Paint();

    /**
     * instance连接操作Handler
     * 接受 屏幕链接(即 ws://) 连接情况的回调接口
     */
    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {
        @Override
        public void onConnect(boolean reConnect) {
            LogUtils.i(TAG, " ====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            // Once connected, the instance is asked to start audio recording; binary audio chunks
            // later go back over this socket.
            sendWsMessageRecord("START_RECORD");
        }

        @Override
        public void onTextMessage(String msg) {
            onInputMessageWsServer(msg);
        }

        @Override
        public void onDisconnect(int code, String reason, boolean reconnect) {
            // Recording stops on every disconnect, even in the background, before the background
            // check returns.
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect ====");
            if (isBackground) {
                return;
            }

            // The helper is called with 1 from this socket and with 0 from the input socket
            // handler.
            boolean needRefreshStoken = isNeedRefreshStoken(1);
            String retryCountStr = "";
            // The retry text is added only after at least one reconnect attempt has been counted.
            if (mInstanceWsReconnectCount > 0) {
                retryCountStr = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
            }
            ReportBaseError reportBaseError = new ReportBaseError("" + code, reason + "," + retryCountStr);
            CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
            // With no network the loss is only recorded; the network receiver's replay handles
            // recovery.
            if (isNetworkOk) {
                CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(mVInputUrl))));
                // Maintenance or game over ends recovery for this socket.
                if (!SASS_SERVER_MAINTENANCE && (mPlayerState != STATE_GAME_OVER)) {
                    // 刷新stoken
                    if (needRefreshStoken) {
                        resetState();
                        CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                        disconnectSocketIo(false, true, false);
                        refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                        LogUtils.d(TAG, "refresh token");
                    } else {
                        // Reconnect path: close this socket, then retry after 30 ms, counting the
                        // attempt before connecting.
                        disconnectSocketIo(false, true, false);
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

    /**
     * Touch point in normalized view coordinates, 0 to 1 on both axes, as sent in "mouse"
     * commands; equals compares the exact float values.
     */
    public static class FPoint {
        public float x;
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
                FPoint other = (FPoint) obj;
                return (x == other.x) && (y == other.y);
            }
            return false;
        }

        @Override
        public String toString() {
            return new StringBuilder("( x = ").append(x).append(" , y = ").append(y).append(")").toString();
        }
    }

    /**
     * Delayed stoken refresh started by startTimer mode 0, with the delay passed in by
     * refreshStoken.
     */
    public class RefreshStokenTask extends CountDownTimer {

        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            // Both fields are checked because game over is recorded in mPlayerState while onStop
            // and pauseGame write 5 into curConnectState.
            if (mPlayerState != STATE_GAME_OVER && curConnectState != STATE_GAME_OVER) {
                if (mRequestManager != null) {
                    // Every socket is closed before a new cloud service request, so the
                    // reconnection starts from a clean state.
                    disconnectSocketIo(true, true, true);
                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                    mRequestManager.getCloudService(0, 1);
                }
            } else {
                LogUtils.e(TAG, "===game over no refresh ====");
            }
        }
    }

    /**
     * Uses the index of the pointer that changed, as needed for down and pointer-down events.
     */
    private FPoint calculatePoint(MotionEvent event) {
        return calculatePoint(event, event.getActionIndex());
    }

    /**
     * Turns screen touches into "mouse" commands; returning false while not playing lets the touch
     * go to other views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPlaying()) {
            return false;
        }
        FPoint fPoint = null;
        int actionMasked = event.getActionMasked();
        int action = ACTION_DEFAULT_TYPE;
        switch (actionMasked) {
            // The first finger's point is stored by pointer id, and the down is sent after the
            // switch.
            case MotionEvent.ACTION_DOWN:
                LogUtils.d(TAG, "ACTION_DOWN");
                action = ACTION_DOWN_TYPE;
                fPoint = calculatePoint(event);
                int pIndex = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pIndex, fPoint);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                action = ACTION_DOWN_TYPE;
                fPoint = calculatePoint(event);
                int idIndex = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(idIndex, fPoint);
                break;

            // calculateUpPointer sends a move to the final position first, so the instance sees
            // move then lift.
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                action = ACTION_UP_TYPE;
                fPoint = calculateUpPointer(event, event.getActionIndex());
                break;

            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                action = ACTION_UP_TYPE;
                fPoint = calculateUpPointer(event, event.getActionIndex());

                break;


            // A cancel lifts each active pointer with move and up, as if every finger had left the
            // screen.
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    action = ACTION_UP_TYPE;
                    fPoint = calculateUpPointer(event, i);
                    sendMotionEvent(action, fPoint);
                }
                break;

            // Each pointer in a move event sends its own move; an exception stops the loop for
            // this event only.
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "ACTION_MOVE");
                action = ACTION_MOVE_TYPE;
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int pointerId = event.getPointerId(i);
                        fPoint = calculatePoint(event, i);
                        sendMotionEvent(action, fPoint);
                        mHistoryPoints.put(pointerId, fPoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        // move and cancel already sent their events per pointer above
        if (actionMasked != MotionEvent.ACTION_MOVE && actionMasked != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(action, fPoint);
        }
        return true;
    }

    /**
     * Maps a raw pointer position into the video frame through mRenderView, using the portrait or
     * landscape mapping for the current orientation, then clamps it with formatValue.
     */
    private FPoint calculatePoint(MotionEvent event, int pIndex) {
        float portaitX;
        float portaitY;

        float lastX = event.getX(pIndex);
        float lastY = event.getY(pIndex);

        if (mOrientation == ScreenOrientation.PORTRAIT) {
            portaitX = mRenderView.getPortaitX(lastX, lastY);
            portaitY = mRenderView.getPortaitY(lastX, lastY);
        } else {
            portaitX = mRenderView.getLandscapeX(lastX, lastY);
            portaitY = mRenderView.getLandscapeY(lastX, lastY);
        }

        LogUtils.d(TAG, lastX + ", " + lastY + ", " + portaitX + ", " + portaitY);
        FPoint fPoint = new FPoint();
        // Example: a mapped value of 1.2 becomes 0.9999 and -0.1 becomes 0, so the point stays
        // inside the frame.
        fPoint.x = formatValue(portaitX);
        fPoint.y = formatValue(portaitY);
        return fPoint;
    }

    /**
     * Every constructor runs init after the IjkVideoView setup.
     */
    public BaseRtmpVideoView(Context context) {
        super(context);
        init(context);
    }

    public BaseRtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRtmpVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Asks the instance to bring a package to the front by sending a "udcmd" start-app command
     * over the input socket.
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

    /**
     * Reports a failed resolution change both as a scene message and as status callback 21.
     */
    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();

        UiMessageSend(StatusCallbackUtil.getCallbackData(21,""));
    }

    /**
     * Sends status 44 when the payload has both idc fields or a display-info text; the
     * display-info text takes precedence, and if it cannot be parsed the callback carries an empty
     * object.
     */
    private void callbackSdkDisplayInfo(PlayStreamPayloadData data) {

//        同时返回 idcId 和 idcName 或者  sdkDisplayInfo 字段且不为空 ，才会回调给游戏方
        if ((!TextUtils.isEmpty(data.idcId) && !TextUtils.isEmpty(data.idcName)) || data.sdkDisplayInfo != null){

            JSONObject jsonObject = new JSONObject();

            try {
                if (data.sdkDisplayInfo != null){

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
        // Report fields in order: raw speed, adjusted speed, deviation, median, quarter,
        // resolution id, an empty field, then the sample list; with no gather and a speed of 8.0
        // it starts "8.0,8.0,0.0,0.0,0.0,".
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
        LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + (int) this.mSpeed);
        CountlyUtil.recordEvent("12031", report);
    }

    /**
     * Sends a move to the lifting position and returns it, so the caller's up lands where the
     * finger left.
     */
    private FPoint calculateUpPointer(MotionEvent event, int pIndex) {
        FPoint point = calculatePoint(event, pIndex);
        sendMotionEvent(3, point);
        LogUtils.d(TAG, "send movePoint : " + point);
        return point;
    }

    /**
     * Opens the instance input socket; does nothing if it is already connected, and records the
     * start time for the request manager's network report.
     */
    private void connect2Instance(String inputUrl) {
        if (this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
            return;
        }
        LogUtils.i(TAG, "====start2Play====start connect instance==");
        CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(inputUrl))));
        final long startTime = System.currentTimeMillis();
        if (this.mRequestManager != null) {
            this.mRequestManager.setStartNetData("input", inputUrl, startTime);
        }
        LogUtils.e(TAG, "start connect2Instance, retryTimes=" + this.mInstanceReconnectCount + ", inputUrl=" + inputUrl);
        this.mWebSocketManager.connect2Instance(inputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {
            public void onClockDiffChange(long clockDiff, int flag) {
            }


            // A successful connection hides the soft keyboard, reports success, announces a
            // connected joystick and ends maintenance mode.
            public void onConnect(boolean connected) {
                LogUtils.i(BaseRtmpVideoView.TAG, "====start2Play====onConnect==Success");
                InputMethodUtil.hideInput();
                if (BaseRtmpVideoView.this.mRequestManager != null) {
                    BaseRtmpVideoView.this.mRequestManager.setResultNetData("input", "success", "", startTime);
                }

                BaseRtmpVideoView.this.onInstanceConnected();
                CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - startTime));
                BaseRtmpVideoView.this.SASS_SERVER_MAINTENANCE = false;
            }


            @Override
            public void onDisconnect(int code, String reason, boolean remote) {
                LogUtils.i(BaseRtmpVideoView.TAG, "====start2Play===onDisconnect===");
                // Disconnects in the background are ignored entirely, with no retry or refresh.
                if (!BaseRtmpVideoView.this.isBackground) {
                    String replaceSpecialStr = StringUtils.replaceSpecialStr(reason);
                    if (BaseRtmpVideoView.this.mRequestManager != null) {
                        BaseRtmpVideoView.this.mRequestManager.setResultNetData("input", "fail", code + ":" + replaceSpecialStr, startTime);
                    }

                    boolean isNeedRefreshStoken = BaseRtmpVideoView.this.isNeedRefreshStoken(0);
                    String format = BaseRtmpVideoView.this.mInstanceReconnectCount > 0 ? String.format(Locale.getDefault(), "第 %s 次重连失败", BaseRtmpVideoView.this.mInstanceReconnectCount) : "";
                    ReportBaseError reportBaseError = new ReportBaseError(code + "", replaceSpecialStr + "," + format);
                    CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(reportBaseError));
                    CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(reportBaseError));
                    // Same recovery as the ws-server socket: refresh the stoken if the helper asks
                    // for it, otherwise close this socket and retry after 30 ms with the stored
                    // input address.
                    if (!BaseRtmpVideoView.this.SASS_SERVER_MAINTENANCE && BaseRtmpVideoView.this.mPlayerState != STATE_GAME_OVER) {
                        if (isNeedRefreshStoken) {
                            LogUtils.d(BaseRtmpVideoView.TAG, "start2Play disconnect and refreshStoken");
                            BaseRtmpVideoView.this.resetState();
                            CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");
                            BaseRtmpVideoView.this.disconnectSocketIo(true, false, false);
                            BaseRtmpVideoView.this.refreshStoken(0, "InstanceSocket connect lost", false);
                            return;
                        }
                        BaseRtmpVideoView.this.disconnectSocketIo(true, false, false);
                        BaseRtmpVideoView.this.mInstanceReconnectCount++;
                        BaseRtmpVideoView.this.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                BaseRtmpVideoView.this.connect2Instance(BaseRtmpVideoView.this.mVInputUrl);
                            }
                        }, (long) 30);
                    }
                }
            }

            @Override
            public void onFirstDiffClockSuccess(long clockDiff) {
                BaseRtmpVideoView.this.startReportClockDiffLatency();
            }

            public void onHeartBeatSuccess() {
            }


            @Override
            public void onTextMessage(String message) {
                if (BaseRtmpVideoView.this.mListener != null) {
                    BaseRtmpVideoView.this.mListener.onInputMessage(message);
                }
                BaseRtmpVideoView.this.onInputMessage(message);
            }
        });
    }

    /**
     * Opens the transfer socket on screenUrl; the helper is created lazily and only if the request
     * manager reports transfer open.
     */
    private void connectTransferServer() {
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (this.mWebSocketManager != null && !TextUtils.isEmpty(this.screenUrl)) {
            if (this.mTransferHelper == null) {
                getTransferDelegate();
            }
            this.mWebSocketManager.connect2Transfer(this.screenUrl, this.mTransferHelper);
        }
    }

    /**
     * Opens the ws-server socket, creating the socket manager if needed; an empty address is only
     * recorded.
     */
    private void connectWsServer(String wsUrl) {
        LogUtils.i(TAG, "==== start2Play > connectWsServer==== " + wsUrl);
        if (this.mWebSocketManager == null) {
            this.mWebSocketManager = new WebSocketManager(this.mAppContext);
        }
        if (this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "==== start2Play ==== already connect start play== !");
        } else if (TextUtils.isEmpty(wsUrl)) {
            CountlyUtil.recordEvent("12400");
        } else {
            CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(new ReportScreenUrl(URLEncoder.encode(wsUrl))));
            LogUtils.e(TAG, "start connect2InstanceWsServer, retryTimes=" + this.mInstanceWsReconnectCount + ", screenUrl=" + wsUrl);
            this.mWebSocketManager.connect2InstanceWsServer(wsUrl, this.simpleInstanceWsServerConnectionHandler);
        }
    }

    /**
     * Reports status 40 with the error text, then resets the shared play info and the player state
     * and tears the session down.
     */
    private void controlFailed(String errorMessage) {
        this.object = new JSONObject();
        try {
            this.object.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(StatusCallbackUtil.getCallbackData(40, this.object.toString()));
        cloudPlayInfo.reset();
        setPlayerState(0);
        onStopInternal();
    }

    /**
     * The listener hears about the lost control before playback stops; state 5 then blocks further
     * socket recovery and refreshes.
     */
    private void controlLost(PlayStreamPayload playStreamPayload) {
        OnContronListener onContronListener = this.mOnContronListener;
        if (onContronListener != null) {
            onContronListener.contronLost();
        }
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

    /**
     * Shared teardown used by release, stop, retry prompts and the refused-queue case; observers
     * are cleared before the manager disconnects.
     */
    private void disconnectWebSocket() {
        if (this.mWebSocketManager != null) {
            LogUtils.i(TAG, "==disconnectWebSocket===");
            this.mWebSocketManager.cleanOberver();
            this.mWebSocketManager.disconnect();
        }
    }

    /**
     * Expects JSON with stateChangeReason, errorMsg and errorCode. Status 42 goes out before
     * errorCode is added, so the callback lacks it while the release reason carries it; the
     * session then ends as game over.
     */
    private void doStateChangeReason(String stateJson) throws JSONException {
        com.alibaba.fastjson.JSONObject parseObject = JSON.parseObject(stateJson);
        this.object = new JSONObject();
        this.object.put("status", 42);
        this.object.put("stateChangeReason", parseObject.getString("stateChangeReason"));
        this.promptMsg = chooseMsg(parseObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
        this.object.put("errorMsg", this.promptMsg);
        UiMessageSend(StatusCallbackUtil.getCallbackData(42, this.object.toString()));
        this.object.put("errorCode", parseObject.getString("errorCode"));
        release(this.object.toString());
        this.mPlayerState = STATE_GAME_OVER;
        sendSceneStopMessage((System.currentTimeMillis() - this.startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    /**
     * Runs after onResponse code 4: reconnects access, marks the cloud service ready, prepares the
     * stream from the loaded switch data and sends status 43 with the default resolution id.
     */
    private void doSwitchStreamType() {
        PlayStreamPayloadData playStreamPayloadData;
        SwitchStreamTypeData switchData = this.switchStreamTypeData;
        if (switchData != null && (playStreamPayloadData = switchData.playData) != null) {
            int cloudServiceSuccess = this.isGetCloudServiceSuccess ? 1 : 0;
            if (this.mRequestManager != null) {
                this.mRequestManager.connect2Access(cloudServiceSuccess, false);
            }
            this.curCloudServiceState = 2;
            playPreparation(currentApkType, playStreamPayloadData);
            org.json.JSONObject jSONObject = new org.json.JSONObject();
            try {
                jSONObject.put("switchResolutionList", true);
                if (playStreamPayloadData.resolutionInfo != null) {
                    jSONObject.put("defaultChoiceId", playStreamPayloadData.resolutionInfo.id);
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(StatusCallbackUtil.getCallbackData(43, jSONObject.toString()));
        }
    }

    // Clamps the value into [0, 1).
    private float formatValue(float f) {
        if (f < 0.0f) {
            return 0.0f;
        }
        return f >= 1.0f ? 0.9999f : f;
    }

    /**
     * ack 0 marks a message from the server, which goes to the listener; a payload status of 200
     * also reports a virtual gamepad. Any other ack acknowledges one of our messages, which is
     * removed from the resend list.
     */
    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message message) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
        if (message.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (this.mListener != null) {
                this.mListener.onMessage(message);
            }
            if (!TextUtils.isEmpty(message.payload)) {
                try {
                    if (new org.json.JSONObject(message.payload).optInt("status", 0) == 200) {
                        sendInputDevice(4, 3);
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }
        LogUtils.i(TAG, "this message is send by server, remove message from resend list");
        if (this.mMessageManager != null) {
            this.mMessageManager.removeSendMessage(true, message);
        }
    }

    /**
     * Applies the device's dead zone: values within the flat range read as 0. Example: flat 0.05
     * turns 0.03 into 0 and keeps 0.4; historyPos below 0 reads the current sample instead of a
     * historical one.
     */
    public static float getCenteredAxis(MotionEvent motionEvent, InputDevice inputDevice, int axis, int historyPos) {
        float value;
        InputDevice.MotionRange motionRange = inputDevice.getMotionRange(axis, motionEvent.getSource());
        if (motionRange != null) {
            float flat = motionRange.getFlat();
            if (historyPos < 0) {
                value = motionEvent.getAxisValue(axis);
            } else {
                value = motionEvent.getHistoricalAxisValue(axis, historyPos);
            }
            if (Math.abs(value) > flat) {
                return value;
            }
            return 0.0f;
        }
        // A device with no range for this axis returns the raw value without a dead zone.
        return motionEvent.getAxisValue(axis);
    }

    /**
     * On failure the session is torn down before the listener gets the result.
     */
    private void getContronResult(boolean success, String message) {
        if (!success) {
            controlFailed(message);
        }
        OnContronListener onContronListener = this.mOnContronListener;
        if (onContronListener != null) {
            onContronListener.contronResult(success, message);
        }
    }

    private void hideLoopTips() {
    }

    /**
     * Runs for every constructor; the input mode starts at 1 (raw gamepad).
     */
    private void init(Context context) {
        LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
        this.mHmcpManager = HmcpManager.getInstance();
        initView(context);
        this.ccallJava = new CcallJava();
        this.mCurrentInputMode = 1;
    }

    /**
     * Mapping JSON switches to mapped input. Without a version it yields a ButtonMappings object;
     * with a version it fills mappingEventMap, where 999, 998 and 993 hold the left stick, right
     * stick and direction pad.
     */
    private void initButtonMappings(String mappingJson) {
        if (!TextUtils.isEmpty(mappingJson)) {
            this.mCurrentInputMode = 4;
            this.buttonMappingUtil = new ButtonMappingUtil();
            this.buttonMappingUtil.initButtonMappings(mappingJson);
            this.mappingVersion = this.buttonMappingUtil.getVersion();
            if (TextUtils.isEmpty(this.mappingVersion)) {
                setButtonMapping(this.buttonMappingUtil.getButtonMapping());
            } else {
                this.mappingEventMap = this.buttonMappingUtil.getMappingEventMap();
                this.mTrackBallL = this.mappingEventMap.get(999);
                this.mTrackBallR = this.mappingEventMap.get(998);
                this.buttonDirection = this.mappingEventMap.get(993);
                PointCoord pointCoord = this.mTrackBallL;
                if (pointCoord != null) {
                    // A radius of 0 would pin the touch point to the stick centre, so defaults of
                    // 0.1 and 0.18 are used.
                    if (pointCoord.rx == 0.0f) {
                        LogUtils.d(TAG, "init mTrackBallL.rx");
                        this.mTrackBallL.rx = 0.1f;
                    }
                    if (this.mTrackBallL.ry == 0.0f) {
                        LogUtils.d(TAG, "init mTrackBallL.ry");
                        this.mTrackBallL.ry = 0.18f;
                    }
                }
                PointCoord trackBallR = this.mTrackBallR;
                if (trackBallR != null) {
                    float speed = trackBallR.sp;
                    // A speed of 0 keeps the right stick as an offset; any other value makes it
                    // drag continuously at that speed.
                    if (speed == 0.0f) {
                        this.mTrackBallRMove = false;
                    } else {
                        this.mTrackBallRMove = true;
                        this.moveSpeed = speed;
                    }
                }
            }
        }
    }

    /**
     * Creates the socket, request, message and ws-message managers when missing, all sharing one
     * socket manager, and attaches the cloud file observer to the ws-server socket.
     */
    private void initManager() {
        LogUtils.i(TAG, "====initManager====");
        if (this.mWebSocketManager == null) {
            this.mWebSocketManager = new WebSocketManager(getContext());
        }
        if (this.mRequestManager == null) {
            this.mRequestManager = HmcpRequestManager.getInstance(getContext(), this, this.mWebSocketManager);
        }
        this.mRequestManager.setHmcpPlayerListener(this.mListener);
        if (this.mMessageManager == null) {
            this.mMessageManager = new MessageManager(getContext(), this.mWebSocketManager);
        }
        if (this.mWsMessageManager == null) {
            this.mWsMessageManager = new WsMessageManager(getContext(), this.mWebSocketManager);
        }
        cloudPlayInfo.setWebSocketManager((WebSocketManager) this.mWebSocketManager);
        this.mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, this.mCloudFileManager.getObserver());
    }

    /**
     * The listener is taken from the context when it implements HmcpPlayerListener; otherwise it
     * must be set through setHmcpPlayerListener.
     */
    private void initView(Context context) {
        if (context instanceof HmcpPlayerListener) {
            this.mListener = (HmcpPlayerListener) context;
        } else {
            LogUtils.e(TAG, "Notice：" + "SDK Need Implement HmcpPlayerListenerD");
        }
        this.mHistoryPoints = new HashMap<>();
    }

    /**
     * A play payload counts as valid only with non-empty video, audio and input addresses.
     */
    private boolean isRtmpValidate(PlayStreamPayload playStreamPayload) {
        if (playStreamPayload == null) {
            return false;
        }
        PlayStreamPayloadData playStreamPayloadData = playStreamPayload.data;
        if (playStreamPayloadData == null) {
            return false;
        }
        if (TextUtils.isEmpty(playStreamPayloadData.videoUrl) || TextUtils.isEmpty(playStreamPayloadData.audioUrl) || TextUtils.isEmpty(playStreamPayloadData.inputUrl)) {
            return false;
        }
        return true;
    }

    /**
     * Acts only while the network is marked down: reports error 100099011, with the cloud id
     * appended when known (e.g. "100099011-abc"), cancels downloads, stops playback and timers and
     * leaves the prompt state.
     */
    private void notifyNetworkChanged() {
        if (!this.isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            String cloudErrorCode = "100099011";
            if (!(this.mRequestManager == null || TextUtils.isEmpty(this.mRequestManager.getCloudId()))) {
                cloudErrorCode = cloudErrorCode + "-" + this.mRequestManager.getCloudId();
            }
            final String displayCode = cloudErrorCode;
            String errorMsg = getResources().getString(R.string.privilin_hmcp_net_timeout) + "[" + displayCode + "]";
            final ErrorInfo errorInfo = new ErrorInfo().put("errorCode", "100099011").put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout)).put("errorMsg", errorMsg);
            callbackHmcpError(errorInfo, 6);
            if (this.mListener != null) {
                this.mListener.onPlayerError(errorMsg, getResources().getString(R.string.privilin_hmcp_net_timeout));
            }
            if (this.mCloudFileManager != null) {
                this.mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            stopPlay(false);
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis() - this.startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_network_off));
            this.mPlayerState = STATE_SHOW_PROMPT;
        }
    }

    /**
     * Local teardown after control failure or loss: state, sockets, latency reports, timeout,
     * keyboard, recording and the cid cache timer.
     */
    private void onStopInternal() {
        resetState();
        disconnectWebSocket();
        stopReportClockDiffLatency();
        cleanTimer();
        InputMethodUtil.hideInput();
        RecordHelper.getsInstance().stop();
        CountDownUtil.cancel("cidCacheTimer");
    }

    /**
     * Sends cloud state 3, restores the resolution list to the current id, then reports the
     * failure.
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(this.mHmcpManager.getResolutionDatas(), this.currenteResolutionID, false);
        callbackSwitchResolutionFailed();
    }

    /**
     * Splits the text into brace groups without nested braces and handles each command in order: 0
     * recorder ready, 1 start (or ask for the audio permission), 2 stop, 3 error. A group that
     * fails to parse is recorded and the next one is tried.
     */
    private void parseRecordMessage(String message) {
        if (!TextUtils.isEmpty(message) && message.contains("cmd")) {
            Matcher matcher = Pattern.compile("\\{([^}])*\\}").matcher(message);
            while (matcher.find()) {
                try {
                    RecordCmdResult recordCmdResult = (RecordCmdResult) JSON.parseObject(matcher.group(), RecordCmdResult.class);
                    if (recordCmdResult.getCmd() == 0) {
                        RecordHelper.getsInstance().setPrepared(true);
                    }
                    if (recordCmdResult.getCmd() == 1) {
                        this.mRecordResult = recordCmdResult;
                        if (RecordHelper.isPermissionAllowed(getContext())) {
                            startRecord(recordCmdResult);
                        } else if (this.mListener != null) {
                            this.mListener.onPermissionNotGranted("android.permission.RECORD_AUDIO");
                        }
                    }
                    if (recordCmdResult.getCmd() == 2) {
                        RecordHelper.getsInstance().stop();
                    }
                    if (recordCmdResult.getCmd() == 3) {
                        LogUtils.e(TAG, "====RecordMessage Err=====" + recordCmdResult.getMsg());
                        RecordHelper.getsInstance().setPrepared(false);
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    CountlyUtil.recordErrorEvent("parseRecordMessage err: ".concat(message));
                }
            }
        }
    }

    /**
     * Convenience overloads fill in -1 for an unknown speed and "" for the pay string.
     */
    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String appName, String token, String extraId) {
        play(screenOrientation, playTime, priority, appId, appName, token, extraId, -1.0f, "");
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String appName, String token, String extraId, float internetSpeed) {
        play(screenOrientation, playTime, priority, appId, appName, token, extraId, internetSpeed, "");
    }

    /**
     * Acts only when no session is running (empty app name); stores the session settings and
     * starts the request.
     */
    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String appName, String token, String extraId, float internetSpeed, String payStr) {
        if (TextUtils.isEmpty(this.mAppName)) {
            setOrientationInit(screenOrientation);
            this.mHPlayTime = playTime;
            this.mPriority = priority;
            this.mAppId = appId;
            this.mAppName = appName;
            this.mToken = token;
            this.mExtraId = extraId;
            this.mPayStr = payStr;
            this.mInternetSpeed = internetSpeed;
            this.mArchived = true;
            playInternal();
        }
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String appName, String token, String extraId, String payStr) {
        play(screenOrientation, playTime, priority, appId, appName, token, extraId, -1.0f, payStr);
    }

    /**
     * Needs a successful manager init; stops any running speed test, initializes the managers,
     * clears control flags, refreshes the network state and sends the play request.
     */
    private void playInternal() {
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", getResources().getString(R.string.Error_000003));
            }
            return;
        }

        mHmcpManager = HmcpManager.getInstance();
        if (mHmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }

        CountlyUtil.mSEQ++;
        CountlyUtil.recordEvent("10012", StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.1.51.1-6f7ef3cb");

        // 初始化manager
        initManager();
        resetGetContron();

        CountlyUtil.mExtraId = mExtraId;
        // Reset so the first speed-test completion of this session only marks itself done.
        Constants.PLAY_PREPARE = false;

        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");

        }
        HmcpManager.getInstance().stopAdvertDownload();
        // start to request

        if (null != mRequestManager) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }

        setErrorListener();

    }

    /**
     * Builds the request bundle from the session fields; "bitRate" uses the caller's speed when
     * one was given, e.g. 6000.0 becomes 6000, otherwise mBitRate.
     */
    private void playRequest() {
        Bundle configBundle = new Bundle();
        configBundle.putSerializable("orientation", mOrientation);
        configBundle.putLong("playTime", mHPlayTime);
        configBundle.putInt("priority", mPriority);
        configBundle.putInt("appId", mAppId);
        configBundle.putString("appName", mAppName);
        configBundle.putString("appChannel", mAppChannel);
        configBundle.putString("cToken", mToken);
        configBundle.putString("extraId", mExtraId);
        configBundle.putString("payStr", mPayStr);
        configBundle.putInt("bitRate", mInternetSpeed == -1 ? mBitRate : (int) mInternetSpeed);
        configBundle.putBoolean("archived", mArchived);
        configBundle.putString("protoData", mProtoData);
        configBundle.putInt("noInputLimitTime", mNoInputLimitTime);
        configBundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        configBundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        configBundle.putInt("viewResolutionHeight", mViewResolutionHeight);
        configBundle.putString("streamType", "RTMP");
        configBundle.putString("archiveFromBid", mArchiveFromBid);
        configBundle.putString("archiveFromUserId", mArchiveFromUserId);
        configBundle.putInt("componentType", mComponentType);
        configBundle.putString("action", mAction);
        configBundle.putString("componentName", mComponentName);
        configBundle.putString("userDeviceInfo", mUserDeviceInfo);
        // The hook runs before the stream-type flag is added, so the flag is set last.
        specialPlayRequest(configBundle);
        if (isChangeStreamType) {
            configBundle.putBoolean("is_change_stream_type", true);
        }
        // The resolution id saved in CountlyUtil, e.g. from an earlier session, becomes the
        // request's resolution.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(configBundle);
    }

    /**
     * Share requests are checked to be JSON, then handed to the listener as text; parse errors are
     * recorded.
     */
    private void processShareMessage(String msg) {
        try {

            LogUtils.i(TAG, "cloud-file: request share message:" + msg);
            JSON result = JSON.parseObject(msg);
            if (result != null) {
                if (mListener != null) {
                    mListener.onCloudDeviceStatus(result.toJSONString());
                    LogUtils.i(TAG, "cloud-file: share content:" + result.toJSONString());
                    CountlyUtil.recordEvent("12621");
                }
            } else {
                CountlyUtil.recordErrorEvent("share message is empty data");
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            CountlyUtil.recordErrorEvent("share message format is error:" + e.getLocalizedMessage());
            LogUtils.e(TAG, "cloud-file: share content format error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Stops the managers and drops them, so the next initManager or requestPrepare creates fresh
     * ones; the sockets are disconnected last.
     */
    private void quitManager() {
        LogUtils.i(TAG, "====quitManager======");
        if (mRequestManager != null) {
            LogUtils.i(TAG, "====quitHmcpRequestManager==");
            mRequestManager.stopCloudService();
            mRequestManager.clearNetText();
            mRequestManager = null;
        }
        if (mMessageManager != null) {
            LogUtils.i(TAG, "====quitMessageManager==");
            mMessageManager.stopRetrySendMessage();
            mMessageManager = null;
        }
        if (mWsMessageManager != null) {
            LogUtils.i(TAG, "====quitWsMessageManager==");
            mWsMessageManager.stopRetrySendWsMessage();
            mWsMessageManager = null;
        }
        // 断开WebSocket
        disconnectWebSocket();
    }

    private void recordLifeCycleEvent(String methodName) {
        CountlyUtil.recordEvent("12301", methodName + " ; " + currentStatusInfo());
    }

    /**
     * stopByApp is 1 for stops requested by the app and 0 for errors.
     */
    private void recordStopGameError(String errorCode, int stopByApp) {
        JSONObject object = new JSONObject();
        try {
            object.put("eventDataVer", "1.0");
            object.put("version", "1.0");
            object.put("statusCode", cloudPlayInfo.reportStatusCode);
            object.put("stopByApp", stopByApp);
            object.put("errorCode", errorCode);
            LogUtils.i(TAG, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CountlyUtil.recordEvent("13053", object.toString());
    }

    /**
     * 刷新stoken
     */
    private void refreshStoken(final int status, final String errorCode, boolean sendStoken, boolean isOpenScreen) {
        LogUtils.i(TAG, "===start refresh stoken====");

        if (!isBackground && (mRequestManager == null || !mRequestManager.isStopPlay)) {
            // Playback stops first only when the game has started and the caller asked for it;
            // isOpenScreen is passed on to stopPlay.
            if (isGameStart && sendStoken) {
                stopPlay(isOpenScreen);
            }
            if (mPlayerState != STATE_GAME_OVER && curConnectState != 5) {
                if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
                    String callbackErrorCode = "100099010";

                    if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                        callbackErrorCode = callbackErrorCode + "-" + mRequestManager.getCloudId();
                    }

                    object = callbackHmcpError(new ErrorInfo().
                            put("errorCode", callbackErrorCode)
                            .put("rootCause", mResfreshStokenReasons)
                            .put("errorMessage", getResources().getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23);
                    release(object.toString());
                    mPlayerState = STATE_SHOW_PROMPT;
                    return;
                }

                mResfreshStokenReasons += "(" + mRefreshStokenCount + ":" + errorCode + ")";
                mRefreshStokenCount++;
                setSupportLiving(-1);


                // Mode 0 schedules RefreshStokenTask; status is used as both the delay and the
                // tick interval, so refreshStoken(0, ...) refreshes almost at once.
                startTimer(status, status, 0, errorCode);
            } else {
                LogUtils.e(TAG, "===game over no refresh ====");
                cleanTimer();
            }
        }
    }

    /**
     * 注册网络变化广播
     */
    private void registerReceiver() {
        if (networkReceiver == null) {
            return;
        }
        LogUtils.i(TAG, "=====registerReceiver===========");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().getApplicationContext().registerReceiver(networkReceiver, filter);
    }

    /**
     * Lighter setup for the control, pin-code and living requests: managers are created only when
     * missing, and the cloud file manager is attached only when the socket manager is new.
     */
    private void requestPrepare() {
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
            mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager);
        }

        if (mRequestManager == null) {
            mRequestManager = HmcpRequestManager.getInstance(getContext(), this, mWebSocketManager);
        }

        mRequestManager.setHmcpPlayerListener(mListener);

        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }

        cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
    }

    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }

    /**
     * A changed cache interval cancels the cid cache timer and expires the cached entry before the
     * new interval is saved.
     */
    private void saveAndResetCidCacheData(long newCidCaceInterval) {
        if (newCidCaceInterval != DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL)) {
            CountDownUtil.cancel("cidCacheTimer", getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time", 0L);
        }
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval", newCidCaceInterval);
    }

    /**
     * Scene report for a rejected resolution change: result 0, the requested resolution id and the
     * current peak bit rate (empty when unknown).
     */
    private void sendSceneCredError() {
        String bitrate = "";
        if (mCurResolution != null) {
            bitrate = mCurResolution.peakBitRate;
        }

        com.alibaba.fastjson.JSONObject ackObject = new com.alibaba.fastjson.JSONObject();
        ackObject.put(getContext().getString(R.string.privilin_hmcp_scene_result), 0);
        ackObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
        ackObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), bitrate);

        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), ackObject.toJSONString());
    }

    private void sendSceneTimeoutMessage(long interval) {
        com.alibaba.fastjson.JSONObject ackObject = new com.alibaba.fastjson.JSONObject();
        ackObject.put(getContext().getString(R.string.privilin_hmcp_scene_interval), interval);
        sendSceneChangedMessage(getContext().getString((R.string.privilin_hmcp_scene_timeout)), ackObject.toJSONString());
    }

    private void sendSceneGameRestart() {
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    private void sendSceneMaitMessage(String maitInfo) {
        com.alibaba.fastjson.JSONObject ackObject = new com.alibaba.fastjson.JSONObject();
        ackObject.put(getContext().getString(R.string.privilin_hmcp_scene_progress), maitInfo);
        sendSceneChangedMessage(getContext().getString((R.string.privilin_hmcp_scene_mait)), ackObject.toJSONString());
    }

    /**
     * A resource id above 0 becomes the parent's background; otherwise, or if the parent cannot
     * take it, the loading colour is used.
     */
    private void setBackground() {
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        if (verticalBackground > 0) {
            try {
                ((View) this.getParent()).setBackgroundResource(verticalBackground);
                LogUtils.d(TAG, "setVerticalBackground setBackgroundResource:" + verticalBackground);
            } catch (Exception e) {
                LogUtils.d(TAG, "setVerticalBackground exception:" + e.toString());
                setBackgroundColor(Constants.LOADING_BG);
                e.printStackTrace();
            }
        } else {
            LogUtils.d(TAG, "setVerticalBackground setBackgroundResource default:" + Constants.LOADING_BG);
            setBackgroundColor(Constants.LOADING_BG);
        }
    }

    /**
     * Starts the player on the stored addresses, then opens the input, ws-server and transfer
     * sockets; the start time is set only for the first cloud service of a session.
     */
    private void start2Play() {
        LogUtils.i(TAG, "==== start2Play =====");
        if (mWebSocketManager != null) {
            startPlay(mVideoUrl, mAudioUrl);
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();
            }
            if (mListener != null) {
                mListener.onSuccess();
            }
            isGameStart = true;
            connect2Instance(mVInputUrl);

            connectWsServer(screenUrl);

            connectTransferServer();
        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Runs a download speed test from the meta address; the resolution id reads "-1" while the
     * test runs.
     */
    private void speedTest() {
        LogUtils.i(TAG, "timeframe==start speedTest==== ");

        currenteResolutionID = "-1";
        String speedTestUrl = getMetaInfoByKey("bw_check_large_file_url");
        if (TextUtils.isEmpty(speedTestUrl)) {
            LogUtils.i(TAG, "==speedTest url isEmpty = ");
            return;
        }

        if (mRequestManager != null) {
            SendSceneState.speedTestStart(getContext(), mListener);
            CountlyUtil.recordEvent("12030");
            mRequestManager.speedTest(speedTestUrl, 0, new FileDownloadUtil.OnSpeedTestCompletionListener() {
                @Override
                public void onCompletion(final float speed, final SpeedGather gather) {
                    // The result is handled on the main handler, and dropped if stop() cleared the
                    // app name meanwhile.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 已调用stop()时不再处理
                            if (mAppName == null)
                                return;

                            setResolutionBasedOnSpeed(speed, gather);
                            SendSceneState.speedTestCompleted(getContext(), mListener, mSpeed);

                        }
                    });

                }
            });
        } else {
            CountlyUtil.recordErrorEvent("speedTest() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }

    }

    /**
     * The first completion after playInternal only marks PLAY_PREPARE. Later completions check the
     * speed: 0 or an allowed bit rate returns, while a speed below the minimum ends the session
     * with status 26 and error 100099003.
     */
    private synchronized boolean setResolutionBasedOnSpeed(float speed, SpeedGather gather) {

        boolean result = false;
        if (speed > 0) {
            choiceMaxResolution(speed, gather);
            result = true;
        } else {
            CountlyUtil.recordEvent("12032");
            LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", 0");
        }


        mBitRate = (int) mSpeed;
        LogUtils.e(TAG, "mBitRate = (int) mSpeed;" + mSpeed);

        if (!Constants.PLAY_PREPARE) {
            Constants.PLAY_PREPARE = true;
            return result;
        }

        if (mBitRate == 0
                || ConfigUtil.isAllowedPlay(mBitRate)) {
            return result;
        }

        UiMessageSend(StatusCallbackUtil.getCallbackData(26,
                getMetaInfoByKey("toast_speed_lower_bitrate")));
        sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
        CountlyUtil.recordEvent("12046", "100099003");
        mPlayerState = STATE_GAME_OVER;
        this.object = new JSONObject();
        try {
            this.object.put("errorMessage", getMetaInfoByKey("toast_speed_lower_bitrate"));
            this.object.put("errorCode", "100099003");
            this.object.put("status", 26);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        release(this.object.toString());

        return result;
    }

    /**
     * Starts recording with the server's parameters and streams audio chunks over the ws-server
     * socket.
     */
    private void startRecord(RecordCmdResult recordCmdResult) {
        RecordHelper.getsInstance().start(recordCmdResult.getParm());
        RecordHelper.getsInstance().setRecordDataListener(new RecordHelper.RecordDataListener() {

            @Override
            public void onData(byte[] data) {
                sendWsMessageRecord(data);
            }
        });
    }

    /**
     * Text is sent only while the ws-server socket is connected; otherwise it is dropped.
     */
    private void sendWsMessageRecord(String text) {
        WebSocketManager.WebSocketType socketType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(socketType)) {
            mWebSocketManager.sendTextMessage(socketType, text);
        }
        LogUtils.d("RecordHelper", "====sendWsMessageRecord=====" + text);
    }

    private void sendWsMessageRecord(byte[] data) {
        WebSocketManager.WebSocketType socketType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(socketType)) {
            mWebSocketManager.sendBinaryMessage(socketType, data);
        }
    }

    /**
     * Clearing the app name first makes late speed-test results and network broadcasts ignore this
     * session; access reconnects are disabled before the managers are dropped.
     */
    private void stop() {
        LogUtils.i(TAG, "timeframe====stop======");

        mAppName = null;
        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());

        recordStopGameError("", 1);
        if (mRequestManager != null) {
            mRequestManager.isAllowConnect2Access(false);
        }
        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
            JSONObject object = new JSONObject();
            try {
                object.put("status", "stop");
                object.put("stopByApp", "0");
                object.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", object.toString());
        }
        unregisterReceiver();
        stopPlay();

        sendWsMessageRecord("STOP_RECORD");

        if (getTransferDelegate() != null) {
            getTransferDelegate().disconnect();
        }

        quitManager();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }


    }

    private void showVideoDialog() {
        LogUtils.i(TAG, "timeframe==showVideoDialog = ");
        SendSceneState.startPlayingTitles(getContext(), mListener);
    }

    /**
     * Maps the payload flag: 1 supported, 0 unsupported, anything else unknown.
     */
    private void setSupportLiving(int supportLiving) {
        mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
        switch (supportLiving) {
            case 1:
                mLivingCapabilityStatus = ELivingCapabilityStatus.SUPPORTED;
                break;
            case 0:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNSUPPORTED;
                break;
            default:
        }
    }

    private void setTransferBack(boolean isBack) {
        if (mTransferHelper != null) {
            mTransferHelper.setBackground(isBack);
        }
    }

    /**
     * Needs an Activity context; any failure only prints its stack trace.
     */
    private void setScreenBrightness(float brightness) {
        try {
            WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
            attributes.screenBrightness = brightness;
            ((Activity) getContext()).getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only brightness values in (0, 1] are applied, through the handler on the main looper.
     */
    private void sendScreenBrightness() {
        if (Constants.SCREEN_BRIGHTNESS > 0 && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message msg = Message.obtain();
            msg.what = MSG_SET_SCREEN_BRIGHTNESS;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

    /**
     * 获取当前网络类型
     */
    public int getCurrentNetType() {
        ConnectivityManager conMan = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        int type;
        if (info != null && info.isAvailable()) {
            type = info.getType();
            isNetworkOk = true;
        } else {
            isNetworkOk = false;
            type = -1;
        }
        return type;
    }

    /**
     * Server text wins over the fallback, e.g. ("", "Game over") returns "Game over".
     */
    public String chooseMsg(String message, String msg) {
        return TextUtils.isEmpty(message) ? msg : message;
    }

    /**
     * Requests a pin code for the current cloud id; skipped in the background.
     */
    @Override
    public void getPinCode(OnContronListener listener) {
        if (isBackground){
            return;
        }
        mOnContronListener = listener;
        requestPrepare();
        mRequestManager.requestPinCode(HmcpManager.getInstance().getCloudId(), listener);
    }

    /**
     * 切换流类型
     */
    @Override
    public void changeStreamType(int resolution, PlayStreamPayloadData streamPayloadData) {
        if (mRequestManager!=null){
            SwitchStreamTypeData data = new SwitchStreamTypeData();
            data.type= "WEBRTC";
            data.apkType=resolution;
            data.playData=streamPayloadData;
            mOnStreamTypeChangeListener.onChange(data);
        }
    }

    /**
     * 获取切换流类型结果
     */
    @Override
    public void getSwitchStreamTypeResult() {

    }

    /**
     * Starts the control flow: checks init and parameters, resets state, marks isGetContron and
     * sends the control request with the client location.
     */
    @Override
    public void controlInternal(Control control, OnContronListener listener){
        if (isBackground){
            return;
        }
        String pinCode = "";
        boolean isSupportIPv6;
        //拦截控制
        if (!HmcpManager.getInstance().INIT_SUCCESS){
            if (listener!=null){
                listener.contronResult(false,getResources().getString(R.string.Error_000003));
            }
            return;
        }
        if (control == null){
            if (listener!=null){
                listener.contronResult(false, "Control parameters is null");
            }
            CountlyUtil.recordErrorEvent("Control parameters is null");
            return;
        }

        // State is reset before the flag is set, so this session starts from a clean cloud service
        // state.
        resetState();
        isGetContron = true;
        mOnContronListener = listener;
        requestPrepare();
        mRequestManager.setUserInfo(mUserInfo);
        HmcpRequestManager.clientISP = control.clientISP;
        HmcpRequestManager.clientProvince = control.clientProvince;
        HmcpRequestManager.clientCity = control.clientCity;
        isSupportIPv6 = !TextUtils.isEmpty(pinCode)&&control.isIPV6;
        mRequestManager.requestContron(control.cid, control.pinCode,control.accessKeyID,
                isSupportIPv6, listener, new OnGetContronResultListener() {
                    @Override
                    public void getContronResult(ContronResult contronResult) {
                        // The controlled package name becomes mAppName so later replays have a
                        // session name.
                        if (contronResult!=null){
                            mAppName= contronResult.pkgName;
                        }
                    }
                });
    }

    @Override
    public void disconnectWSTest() {
        if (mWebSocketManager!=null){
            mWebSocketManager.disconnect2Instance();
            mVInputUrl=mVInputUrl+"abc";
            connect2Instance(mVInputUrl);
        }
    }

    /**
     * 入队获取排队状态信息
     */
    @Override
    public void entryQueue() {
        if (mRequestManager!=null){
            final RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
            if (requestPreCheck.requestAllow) {
                mRequestManager.getCloudService(1,0);
                CountlyUtil.recordEvent("12019");
            } else {
                String pinCode = getCid();
                String errorCode = "100201005";
                if (!TextUtils.isEmpty(pinCode)) {
                    errorCode += "-" +pinCode;
                }
                String errorMsg = errorCode + "[enryQueue failed, cause: " + requestPreCheck.msg + "]";
                ErrorInfo errorInfo = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg);
                callbackHmcpError(errorInfo, 29);
                CountlyUtil.recordErrorEvent(errorMsg);
                LogUtils.e(TAG, errorCode);
            }
        }else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * 退出排队，仅上报事件
     */
    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }

    /**
     * Each flag closes one socket: the input socket, the ws-server socket or the transfer socket.
     */
    public void disconnectSocketIo(boolean disconnectInstance, boolean disconnectServer, boolean disconnectTransfer) {
        if (null != mWebSocketManager) {
            if (disconnectInstance) {
                mWebSocketManager.disconnect2Instance();
            }
            if (disconnectServer) {
                mWebSocketManager.disconnect2InstanceWsServer();
            }
            if (disconnectTransfer){
                mWebSocketManager.disconnect2Transfer();
            }
        }
    }

    public void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancels the refresh and access reconnect timers; the stream-address timeout is cancelled
     * separately by cleanTimer.
     */
    public void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mReconnectAccess);
    }

    /**
     * Unregistering twice throws, which is caught; the field is nulled only after a successful
     * unregister.
     */
    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
    }

    public boolean MappingEventMapIsEmpty(){
        if (mappingEventMap==null||mappingEventMap.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }

    /**
     * Starts the stream-address timeout (mode 2), with VIDEO_URL_TIMER_INTVAL seconds converted to
     * milliseconds.
     */
    public void createTimer(String msg){
        LogUtils.e("mTimeOutTask", "schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, 2, msg);
    }

    public void cleanTimer() {
        cancelTimer(mTimeOutTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    /**
     * Nulling the timer lets startDpadTimer create a new one.
     */
    public void cleanDpadTimer(){
        if (dpadtimer!=null){
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer=null;
        }
    }

    /**
     * Snapshot of the session state attached to recorded events.
     */
    public String currentStatusInfo() {
        return "mCloudId = " + mCloudId + "; isBackground = " + isBackground
                + "; isNetworkOk = " + isNetworkOk + "; currentNetType = " + currentNetType
                + "; closeStream = " + closeStream + "; mPlayerState = " + mPlayerState
                + "; curConnectState = " + curConnectState + "; curCloudServiceState = "
                + curCloudServiceState + "; mRefreshStokenCount = " + mRefreshStokenCount
                + "; mAppName = " + mAppName + "; mWebSocketManager = " + mWebSocketManager
                + "; mRequestManager = " + mRequestManager + "; mMessageManager = "
                + mMessageManager + "; mWsMessageManager = " + mWsMessageManager + "; ";
    }

    @Override
    public ScreenOrientation getScreenOrientation() {

        return mOrientation;

    }

    /**
     * Return the screen url
     *
     * @return String
     */
    @Override
    public String getDownloadUrl() {
        return screenUrl;
    }

    /**
     * Return current appName
     *
     * @return appName
     */
    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public int getBitRate() {
        return mBitRate;
    }

    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }

    /**
     * Returns null until a clock difference is known; otherwise averages fps and bit rate over the
     * statistics periods when they are above 0.
     */
    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if (mRequestManager != null && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0L) {
            FrameDelayInfo frameDelayInfo = ccallJava.getFrameDelayInfoNow();
            LogUtils.d(TAG, "frameDelayInfo :" + frameDelayInfo);
            VideoDelayInfo info = new RtmpVideoDelayInfo(frameDelayInfo);
            if (mFPSPeriod > 0) {
                info.setVideoFps(mPlayerFPS / mFPSPeriod);
            }
            if (mBandWidthPeriod > 0) {
                info.setBitRate(mPlayerBitRate / mBandWidthPeriod);
            }
            return info;
        }
        return null;
    }

    @Override
    public ArrayList getNetText() {
        if (mRequestManager != null) {
            return mRequestManager.getNetText();
        }
        return null;
    }

    @Override
    public String getInputUrl() {
        // The input address is exposed only when GET_INPUT is enabled.
        return Constants.GET_INPUT ? this.mVInputUrl : null;
    }

    public Bitmap getLastCapture() {
        return mLastCapture;
    }

    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        }
        return 0L;
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return mLivingCapabilityStatus;
    }

    /**
     * Host part of the video address, or null when there is no address or parsing fails.
     */
    @Override
    public String getStreamingDomain() {
        if (!TextUtils.isEmpty(mVideoUrl)) {
            Uri uri;
            try {
                uri = Uri.parse(mVideoUrl);
                return uri.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Return the screen url
     *
     * @return String
     */
    @Override
    public String getUploadUrl() {
        return screenUrl;
    }

    /**
     * Address fields are added only when GET_QR_CODE_DATA is set; orientation is 0 for landscape
     * and 1 otherwise.
     */
    @Override
    public String getQRCodeData() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (Constants.GET_QR_CODE_DATA){
                jsonObject.put("screenShotUrl", screenUrl);
                jsonObject.put("screenResolution", screenResolution);
                jsonObject.put("inputUrl", mVInputUrl);
            }
            jsonObject.put("encryption", encryption);
            jsonObject.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return jsonObject.toString();
    }

    @Override
    public VideoDelayInfo getReportDelayInfo() {
        VideoViewDelayReportManager reportManager = videoViewDelayReportManager;
        if (reportManager == null) {
            return null;
        }
        return reportManager.getReportDelayInfo();
    }

    /**
     * 读取系统屏幕亮度，换算为 0~1
     */
    public float getScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(contentResolver, "screen_brightness");
            LogUtils.i(TAG, "setLight.screenBrightness = " + brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness / 255.0F;
    }

    /**
     * Return the meta information, stored as key-value pairs
     *
     * @return HashMap<String, String>
     */
    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    @Override
    public String getCloudPlayStatusCode() {
        return cloudPlayInfo.toStatusCode();
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    /**
     * Creates the transfer helper on first use when transfer is open, otherwise returns the
     * current value, which may be null.
     */
    @Override
    public TransferHelper getTransferDelegate() {

        if (mTransferHelper==null){
            if (mRequestManager != null && mRequestManager.getTransferOpen()) {
                mTransferHelper = new TransferHelper(mAppContext);
                mTransferHelper.setVideoView(this);
            }
        }
        return mTransferHelper;
    }

    /**
     * Network delay from the report manager, clamped to 0 or more, and 0 while not playing or
     * before a clock difference is known.
     */
    @Override
    public int getVideoLatency() {
        if (isPlaying() && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0L) {
            VideoViewDelayReportManager reportManager = videoViewDelayReportManager;
            int netDelay = reportManager != null && reportManager.getReportDelayInfo() != null
                    ? reportManager.getReportDelayInfo().getNetDelay() : 0;
            return Math.max(0, netDelay);
        }
        return 0;
    }

    @Override
    public IWebSocket getWebSocket(){
        return  mWebSocketManager;
    }

    /**
     * 缓存映射模式下的按键事件，action 为 1 时记录，为 2 时移除
     */
    public void cacheModeMapEvent(int action, float x, float y, PointCoord pointCoord) {
        String mapKey = "" + x + y;
        if (action == 1) {
            if (pointCoord == null) {
                String mapValue = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
                mapModeEventMap.put(mapKey, mapValue);
            } else if (pointCoord == buttonDirection) {
                mapModeEventMap.put("dpadDirection", mapKey);
            } else if (pointCoord == mTrackBallL) {
                mapModeEventMap.put("trackBallL", mapKey);
            } else if (pointCoord == mTrackBallR) {
                mapModeEventMap.put("trackBallR", mapKey);
            }
        } else if (action == 2) {
            if (pointCoord == null) {
                mapModeEventMap.remove(mapKey);
            } else if (pointCoord == buttonDirection) {
                mapModeEventMap.remove("dpadDirection");
            } else if (pointCoord == mTrackBallL) {
                mapModeEventMap.remove("trackBallL");
            } else if (pointCoord == mTrackBallR) {
                mapModeEventMap.remove("trackBallR");
            }
        }
    }

    /**
     * fn按键映射：action 为 1 时记录按键对应的点，为 2 时移除
     */
    public void cacheModeMapEvent2(int action, float x, float y, int keycode) {
        if (action == 1) {
            int key = keycode;
            String mapValue = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
            mapFnModeEventMap.put(key, mapValue);
        } else if (action == 2) {
            int key = keycode;
            mapFnModeEventMap.remove(key);
        }
    }

    /**
     * 清除fn模式下与按键相关的映射事件；键值除以1000为fn键，对1000取余为按键码
     */
    public void cleanFnModeMapEvent(int keycode, boolean isFn) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isFn);
        List<Integer> keys = new ArrayList<>();
        for (Integer key : mapFnModeEventMap.keySet()) {
            int code = key;
            if (keycode == (isFn ? code / 1000 : code % 1000) && !isFn) {
                keys.add(code);
            }
        }
        if (keys.size() < 1) {
            return;
        }
        for (Integer key : keys) {
            int code = key;
            sendMappingEvent(mappingEventMap.get(code), 2, code);
        }
    }

    /**
     * 清除对应按键映射的移动点(模拟手指抬起效果)
     */
    public void clearMapModeEvent(String mapKey){
        String str;
        if ("dpadDirection".equals(mapKey)){
            sendMotionEvent(3,this.dpadPoint);
            sendMotionEvent(2,this.dpadPoint);
        }else if("trackBallL".equals(mapKey)){
            sendMotionEvent(3,this.mTrackBallL);
            sendMotionEvent(2,this.mTrackBallL);
        }else if("trackBallR".equals(mapKey) || "trackBallRMove".equals(mapKey)){
            sendMotionEvent(3,this.mTrackBallR);
            sendMotionEvent(2,this.mTrackBallR);
        }else if("morePointMove".equals(mapKey)){
            str=String.format(Locale.US,"mouse:%d:%s",3,mapModeEventMap.get(mapKey));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,str);

            str=String.format(Locale.US,"mouse:%d:%s",2,mapModeEventMap.get(mapKey));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,str);
        }else {
            str= mapModeEventMap.get(mapKey);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,str);
        }
    }

    /**
     * 清除对应fn按键映射的移动点
     */
    public void clearMapModeEvent2(int keycode) {
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,
                mapFnModeEventMap.get(keycode));
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }

    /**
     * 获取按键映射设置(标准按键)
     * mapNum:按键的枚举值
     */
    public PointCoord getMapPointCoord(int mapNum) {
        PointCoord start = null;
        switch (mapNum) {
            case KeyEvent.KEYCODE_BUTTON_A:
                start = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                start = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                start = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                start = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                start = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                start = mCurrentButtonMappings.buttonR1;
                break;
            case 997:
                start = mCurrentButtonMappings.buttonUp;
                break;
            case 996:
                start = mCurrentButtonMappings.buttonDown;
                break;
            case 995:
                start = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                start = mCurrentButtonMappings.buttonRight;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                start = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                start = mCurrentButtonMappings.buttonR2;
                break;
            default:
                break;
        }
        return start;
    }

    /**
     * Dispatches server messages on the access channel; any parse or field error ends in the catch
     * and is recorded as -1000.
     */
    @Override
    public void handleMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }
        try {
            final com.privilin.hmcp.beans.Message parseMsg = JSON.parseObject(msg, com.privilin.hmcp.beans.Message.class);
            LogUtils.e(TAG, "handleMessage: " + msg);
            // Defaults reported when a message lacks these fields.
            Integer operation = -1;
            String errorCode = "";
            String errorMsg = "";
            // Messages of any type other than 2 are only recorded and forwarded to the
            // application, with operation reported as -1 when the payload is no JSON object or
            // lacks it. They never change player state here.
            if (parseMsg.type != 2) {
                // A payload that is no JSON object becomes an empty object, so operation stays -1.
                final com.alibaba.fastjson.JSONObject jsonObject = JSON.isValidObject(parseMsg.payload) ? JSON.parseObject(parseMsg.payload) : new com.alibaba.fastjson.JSONObject();
                operation = -1;
                if (jsonObject.containsKey("operation")) {
                    operation = jsonObject.getInteger("operation");
                }
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", String.valueOf(operation),
                        StringUtils.encodeToBase64String(parseMsg.payload))));
                forwardMessageToApplication(parseMsg);
            } else {
                final String payload = parseMsg.payload;
                // Type-2 payloads must be JSON; anything else throws into the catch.
                final com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(payload);
                // Messages without an operation are ignored.
                if (!jsonObject.containsKey("operation")) {
                    return;
                }
                operation = jsonObject.getInteger("operation");
                errorCode = jsonObject.getString("errorCode");
                String serverMsg = jsonObject.getString("msg");
                errorMsg = jsonObject.getString("errorMsg");
                LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage(parseMsg.type + "", operation + "",
                        StringUtils.encodeToBase64String(parseMsg.payload))));
                switch (operation) {
                    //等待
                    case 1: {

                        // Queue status: the prompt uses the time text when present, otherwise the
                        // plain waiting message, and server text wins; status 13 carries the queue
                        // details.
                        SendSceneState.startWait(getContext(), mListener);
                        final CommonPayload memberPayload = JSON.parseObject(payload, CommonPayload.class);
                        if (memberPayload == null || memberPayload.data == null) {
                            return;
                        }
                        waitingUsersNum = memberPayload.data.index;
                        String promptMessage = "";
                        String tips = "";
                        if (!TextUtils.isEmpty(memberPayload.data.timeStr)) {
                            promptMessage = getMetaInfoByKey("prompt_wait_man_time",
                                    String.valueOf(waitingUsersNum));
                            tips = StringUtils.replaceString(chooseMsg(errorMsg, promptMessage), memberPayload.data.timeStr);
                        } else {
                            promptMessage = getMetaInfoByKey("prompt_wait_message",
                                    String.valueOf(waitingUsersNum));
                            tips = chooseMsg(errorMsg, promptMessage);
                        }
                        // A queue answer ends the stream-address timeout.
                        mPlayerState = STATE_SHOW_PROMPT;
                        cleanTimer ();
                        object = new JSONObject();
                        object.put("time", memberPayload.data.time);
                        object.put("index", memberPayload.data.index);
                        object.put("message", tips);
                        object.put("index", memberPayload.data.index);
                        object.put("time", memberPayload.data.time);
                        object.put("timeStr", memberPayload.data.timeStr);
                        if (memberPayload.data.queues != null) {
                            object.putOpt("queues", JSON.toJSONString(memberPayload.data.queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(13,
                                object.toString()));
                        break;
                    }

                    //无操作
                    case 2: {
                        // Operation 2 ends the session: error callback 11 becomes the release
                        // reason, the cloud service flag clears and a stop scene message reports
                        // the elapsed seconds.
                        mPlayerState = STATE_SHOW_PROMPT;
                        isGetCloudServiceSuccess = false;
                        release((object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                .put("errorMessage", errorMsg), 11)).toString());
                        resetState();
                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_no_operation);
                        sendSceneStopMessage(time, desc);
                        return;
                    }

                    //排队超过限制
                    case OPERATION_REFUSE_QUEUE: {
                        // Queue refused: status 10 with the queue list, then the sockets close.
                        mPlayerState = STATE_SHOW_PROMPT;
                        isGetCloudServiceSuccess = false;
                        cleanTimer ();
                        final CommonPayload commonPayload = JSON.parseObject(payload, CommonPayload.class);
                        String promptMessage = getMetaInfoByKey("toast_wait_tooMany");
                        promptMessage = chooseMsg(errorMsg, promptMessage);
                        object = new JSONObject();
                        object.put("message", promptMessage);
                        if (commonPayload.data != null && commonPayload.data.queues != null) {
                            object.putOpt("queues", JSON.toJSONString(commonPayload.data.queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(10,
                                object.toString()));
                        disconnectWebSocket();
                        break;
                    }

                    //云游戏错误
                    case OPERATION_HMCP_ERROR: {
                        // showRetryPrompt tears down the session and reports callback 29; a stop
                        // scene message follows.
                        LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                        showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);

                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                        sendSceneStopMessage(time, desc);
                        return;
                    }

                    //排队中
                    case OPERATION_QUEUE: {
                        // Queued: the prompt shows the position, status 7 carries the queue list,
                        // and the state ends at STATE_SHOW_PROMPT.
                        SendSceneState.needWait(getContext(), mListener);
                        mPlayerState = STATE_DEFAULT;
                        isGetCloudServiceSuccess = false;
                        cleanTimer ();
                        final CommonPayload commonPayload = JSON.parseObject(payload, CommonPayload.class);
                        if (commonPayload == null || commonPayload.data == null) {
                            return;
                        }
                        String promptMessage = getMetaInfoByKey("toast_wait_choose",
                                String.valueOf(commonPayload.data.index));
                        object = new JSONObject();
                        object.put("message", promptMessage);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        if (commonPayload.data != null && commonPayload.data.queues != null) {
                            object.putOpt("queues", JSON.toJSONString(commonPayload.data.queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(7,
                                object.toString()));
                        mPlayerState = STATE_SHOW_PROMPT;
                        break;
                    }

                    //游戏存档
                    case OPERATION_GAME_ARCHIVING: {
                        // Archiving is handled the same way as an instance error.
                        LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                        showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);

                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                        sendSceneStopMessage(time, desc);
                        return;
                    }

                    //关闭
                    case 4: {
                        // Game end: status 15 goes out first; with finishByServer the session is
                        // released as game over, otherwise only a timeout scene message is sent
                        // and playback continues.
                        final PlayStreamPayload payloadClass = JSON.parseObject(payload, PlayStreamPayload.class);
                        final PlayStreamPayloadData data = payloadClass.data;
                        if (data != null) {
                            promptMsg = getMetaInfoByKey("prompt_game_over");
                            promptMsg = chooseMsg(errorMsg, promptMsg);
                            object = new JSONObject();
                            object.put("errorMessage", promptMsg);
                            object.put("finishByServer", data.finishByServer);
                            object.put("finishTip", data.finishTip);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(15,
                                    object.toString()));
                            if (data.finishByServer) {
                                mPlayerState = STATE_GAME_OVER;
                                object.put("status", 15);
                                object.put("errorCode", errorCode);
                                release(object.toString());
                                final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                                String desc = getContext().getString(R.string.privilin_hmcp_scene_time_limit);
                                sendSceneStopMessage(time, desc);
                                return;
                            } else {
                                sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime) / 1000);
                            }
                        }
                        return;
                    }
                    //游戏断开异常
                    case OPERATION_GAME_CRASH: {
                        // A game crash and a restart both send the restart scene message.
                        LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                        sendSceneGameRestart();
                        return;
                    }
                    //游戏已重新启动
                    case OPERATION_GAME_RESTART: {
                        LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                        sendSceneGameRestart();
                        return;
                    }
                    //多个云游戏同时开启
                    case OPERATION_OPEN_MORE_SAME_GAME: {
                        // Another instance of the game is open: error 27, then release as game
                        // over.
                        mPlayerState = STATE_GAME_OVER;
                        promptMsg = chooseMsg(errorMsg,
                                getMetaInfoByKey("toast_open_same_game"));
                        object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg),
                                27);
                        release(object.toString());
                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_multi_inst);
                        sendSceneStopMessage(time, desc);
                        return;
                    }
                    //token过期
                    case OPERATION_FORCED_OFFLINE: {
                        // Forced offline: error 24, then release as game over.
                        mPlayerState = STATE_GAME_OVER;
                        promptMsg = chooseMsg(errorMsg,
                                getMetaInfoByKey("tips_forced_offline_action"));
                        release((object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg),
                                24)).toString());
                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_token_expire);
                        sendSceneStopMessage(time, desc);
                        return;
                    }
                    //生成实例测试流程
                    case OPERATION_WAITING: {
                        // Instance being prepared: status 16 and a wait scene; the current
                        // resolution is forgotten until the new stream arrives.
                        mPlayerState = STATE_SHOW_PROMPT;
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                        UiMessageSend(StatusCallbackUtil.getCallbackData(16,
                                promptMsg));
                        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                        mCurResolution = null;
                        return;
                    }
                    //生成实例测试流程
                    case OPERATION_INSTANCE_INITIATING: {
                        LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---10");
                        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                        mCurResolution = null;
                        return;
                    }
                    case 11: {
                        // Stoken refresh requested by the server: status 8 and a wait scene.
                        mPlayerState = STATE_DEFAULT;
                        UiMessageSend(StatusCallbackUtil.getCallbackData(8,
                                ""));
                        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                        mCurResolution = null;
                        return;
                    }
                    //分辨率切换
                    case OPERATION_SWITCHING_RESOLUTION: {

                        LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                        return;
                    }
                    //暂停服务
                    case OPERATION_READY_PAUSE_SAAS_SERVER: {
                        // Pause announced: while playing only the notice is shown; otherwise the
                        // prompt state is entered too.
                        final PauseServicePayload memberPayload = JSON.parseObject(payload, PauseServicePayload.class);
                        String timeStr = "";
                        if (memberPayload != null && memberPayload.data != null) {
                            timeStr = memberPayload.data.timeStr;
                        }
                        object = new JSONObject();
                        if (mPlayerState == STATE_PLAYING) {
                            String promptAnnouncement = getMetaInfoByKey("toast_saas_ready_to_stop",
                                    timeStr);
                            object.put("errorMessage", promptAnnouncement);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(17,
                                    object.toString()));
                        } else {
                            promptMsg = chooseMsg(errorMsg,
                                    getMetaInfoByKey("tips_saas_to_stop"));
                            object.put("errorMessage", promptMsg);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(17,
                                    object.toString()));
                            mPlayerState = STATE_SHOW_PROMPT;
                        }
                        String des = getContext().getString(R.string.privilin_hmcp_scene_soon);
                        sendSceneMaitMessage(des);
                        return;
                    }
                    //即将结束  提示，非强制操作
                    case OPERATION_PAUSE_SAAS_SERVER: {
                        // Pause in progress: status 18; the prompt state is entered only when not
                        // playing.
                        promptMsg = chooseMsg(errorMsg,
                                getMetaInfoByKey("tips_saas_to_stop"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(18,
                                object.toString()));
                        if(mPlayerState != STATE_PLAYING){
                            mPlayerState = STATE_SHOW_PROMPT;
                            String des = getContext().getString(R.string.privilin_hmcp_scene_soon);
                            sendSceneMaitMessage(des);

                        }
                        return;
                    }
                    //服务已经终止   提示
                    case OPERATION_PAUSED_SAAS_SERVER: {
                        // Service stopped: maintenance mode blocks socket recovery; with payload
                        // data the end time is filled into the prompt, status 19 is sent and
                        // playback stops.
                        SASS_SERVER_MAINTENANCE = true;
                        final StopServicePayload stopServicePayload = JSON.parseObject(payload, StopServicePayload.class);
                        if (stopServicePayload != null && stopServicePayload.data != null) {
                            String promptAnnouncement = getMetaInfoByKey("tips_saas_already_stopped");
                            promptMsg = StringUtils.replaceString(promptAnnouncement,
                                    stopServicePayload.data.endTimeText);
                            promptMsg = chooseMsg(errorMsg, promptMsg);
                            mPlayerState = STATE_SHOW_PROMPT;
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    19,
                                    promptMsg));
                            stopPlay();
                        }
                        String des = getContext().getString(R.string.privilin_hmcp_scene_start);
                        sendSceneMaitMessage(des);
                        return;
                    }
                    //唤醒saas
                    case OPERATION_RESUME_SAAS_SERVER: {
                        LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                        return;
                    }
                    //进入操作状态
                    case 8: {
                        // Operation 8 marks the cloud service ready, cancels refresh and reconnect
                        // timers and stops playback.
                        curCloudServiceState = 2;
                        CloudStateSend(curCloudServiceState);
                        cancelRefreshStokenTask();
                        stopPlay();
                        return;
                    }

                    //超过无操作指定时间，提醒用户,如超时将断开连接
                    case OPERATION_NO_INPUT_TIMEOUT: {
                        // No-input warning: status 36 carries the remaining time and the reminder
                        // text with it filled in.
                        final PlayStreamPayload payloadClass = JSON.parseObject(payload, PlayStreamPayload.class);
                        final PlayStreamPayloadData data = payloadClass.data;
                        object = new JSONObject();
                        if (data != null) {
                            object.put("noInputRemainingTime", data.ahead);
                            String reminderNoInput = getMetaInfoByKey("toast_reminder_no_input");
                            reminderNoInput = StringUtils.replaceString(reminderNoInput, data.ahead + "");
                            object.put("message", reminderNoInput);
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(
                                36,
                                object.toString()));
                        return;
                    }

                    //自动点开倒计时引导游戏内按钮
                    case OPERATION_GAME_TIME_COUNT_DOWN: {
                        // Countdown guide data forwarded as status 30.
                        final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                        if (data != null) {
                            object = new JSONObject();
                            object.put("ahead", data.ahead);
                            object.put("countDown", data.countDown);
                            object.put("formatter", data.formatter);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    30,
                                    object.toString()));
                        }
                        return;
                    }

                    //自动点开倒计时引导游戏内按钮
                    case 36: {
                        // Tip forwarded as status 31 only when non-empty.
                        final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                        if (data != null) {
                            if (TextUtils.isEmpty(data.tip)) {
                                return;
                            }
                            object = new JSONObject();
                            object.put("tip", data.tip);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    31,
                                    object.toString()));
                        }
                        return;
                    }
                    //游戏时长
                    case 37: {
                        // Playing time forwarded as status 32 only when isShowTime is set.
                        if (isShowTime) {
                            final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                            if (data != null) {
                                object = new JSONObject();
                                object.put("playingTime", data.playingTime);
                                UiMessageSend(StatusCallbackUtil.getCallbackData(
                                        32,
                                        object.toString()));
                            }
                        }
                        return;
                    }
                    //云端控 视频播放
                    case OPERATION_STREAM_URL:
                    case OPERATION_GET_CONTRON: {
                        // Stream address (5) or control granted (55): state returns to default and
                        // the timeout ends.
                        mPlayerState = STATE_DEFAULT;
                        TimeUtil.StreamUrl = System.currentTimeMillis();
                        cleanTimer ();
                        object = new JSONObject();
                        object.put("currentNetType", currentNetType);
                        object.put("currentApkType", currentApkType);
                        PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                        if (operation == OPERATION_GET_CONTRON) {
                            // code 0 means success; a failure replaces the text with the pin-code
                            // error string before the listener hears it.
                            boolean pinCode = jsonObject.getInteger("code") == 0;
                            if (pinCode) {
                                CountlyUtil.recordEvent("13313");
                            } else {
                                CountlyUtil.recordEvent("13314", errorCode);
                                serverMsg = getString(R.string.pin_code_error);
                            }
                            getContronResult(pinCode, serverMsg);
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id,
                                        false);
                            }
                        }
                        // A session started with apkType 1 had sound and video off; this message
                        // turns them on, switches to type 2 and reports the first frame.
                        if (currentApkType == 1) {
                            turnOnSound();
                            turnOnVideo();
                            currentApkType = 2;
                            CountlyUtil.recordEvent("12045");
                            SendSceneState.firstFrameArrival(getContext(), mListener);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    102, ""));
                        }
                        if (playStreamPayload != null && playStreamPayload.data != null) {
                            // Only an idle connection (state 0) prepares the new stream; states 1,
                            // 3 and 5 keep the current one.
                            if (curConnectState == 0) {
                                playPreparation(2, playStreamPayload.data);
                            }
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(
                                14, object.toString()));
                        break;
                    }

                    case OPERATION_STATE_CHANGE_REASON: {
                        // Repacks the reason fields as JSON and ends the session through
                        // doStateChangeReason.
                        final StateChangePayload stateChangePayload = JSON.parseObject(payload, StateChangePayload.class);
                        String stateChangeReason = "";
                        if (stateChangePayload.data != null) {
                            stateChangeReason = stateChangePayload.data.stateChangeReason;
                        }
                        JSONObject object = new JSONObject();
                        object.put("errorCode", errorCode);
                        object.put("errorMsg", errorMsg);
                        object.put("stateChangeReason", stateChangeReason);
                        doStateChangeReason(object.toString());
                        return;
                    }
                    /**
                     * 开启 云控 视频回复结果
                     */
                    case OPERATION_EXCHANGE_CONTROL: {
                        // Exchange-control reply: a valid payload swaps the stream, an invalid one
                        // reports failure and keeps playing.
                        mPlayerState = STATE_DEFAULT;
                        TimeUtil.StreamUrl = System.currentTimeMillis();
                        object = new JSONObject();
                        object.put("currentNetType", currentNetType);
                        object.put("currentApkType", currentApkType);
                        PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                        boolean validate = isRtmpValidate(playStreamPayload);
                        if (validate) {
                            //操作成功
                            if (!playStreamPayload.data.restore) {
                                isExchangeControl = true;
                                CountlyUtil.recordEvent("13321");
                                SendSceneState.exchangeControlSuccess(getContext(), mListener);
                            } else {
                                isExchangeControl = false;
                                CountlyUtil.recordEvent("13323");
                                SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                                mPlayerState = STATE_PLAYING;
                            }
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id,
                                        false);
                            }

                            if (playStreamPayload.data != null) {
                                // The old player and every socket close before the new addresses
                                // are prepared.
                                release(true);
                                disconnectSocketIo(true, true, true);

                                playPreparation(2, playStreamPayload.data);
                            }


                        } else {
                            if (playStreamPayload != null && playStreamPayload.data != null) {
                                if (!playStreamPayload.data.restore) {
                                    CountlyUtil.recordEvent("13322");
                                    SendSceneState.exchangeControlFail(getContext(), mListener);
                                } else {
                                    CountlyUtil.recordEvent("13324");
                                    SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                                }
                            } else {
                                //其他错误
                                CountlyUtil.recordEvent("13317");
                                SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                            }

                            mPlayerState = STATE_PLAYING;
                            return;
                        }

                        UiMessageSend(StatusCallbackUtil.getCallbackData(
                                14, object.toString()));
                        break;
                    }
                    case OPERATION_DEBUG_SWITCH: {
                        LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                        return;
                    }

                    //网络检测
                    case OPERATION_NET_TRACE_ROUTE: {
                        // Network trace needs a video address: ping the payload host, then trace
                        // the route to the video address.
                        if (TextUtils.isEmpty(mVideoUrl)) {
                            return;
                        }
                        final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                        int traceTime = 0;
                        int tracePack = 0;
                        int pingTime = 0;
                        String mConnIP = "";
                        if (data != null) {
                            traceTime = data.traceTimes;
                            mConnIP = data.host;
                            pingTime = data.pingTimes;
                            tracePack = data.pingSize;
                        }

                        final String finalMConnIP = mConnIP;
                        final int finalPingTime = pingTime;
                        final int finalTracePack = tracePack;
                        HmcpManager.getInstance().doNetPing(finalMConnIP, finalPingTime, finalTracePack, null);
                        HmcpManager.getInstance().doTraceRoute(mAppContext, mVideoUrl, traceTime, null);
                        return;
                    }
                    case OPERATION_LOST_CONTRON: {
                        // Lost control tears down playback and moves to state 5.
                        CountlyUtil.recordEvent("13315");
                        controlLost(JSON.parseObject(payload, PlayStreamPayload.class));
                        return;
                    }

                    case OPERATION_START_LIVING: {
                        // code 0 means success; the listener receives the result and the error
                        // text.
                        boolean success = jsonObject.getInteger("code") == 0;
                        if (success) {
                            CountlyUtil.recordEvent("13302");
                        } else {
                            CountlyUtil.recordEvent("13303", errorCode);
                        }
                        if (mOnLivingListener != null) {
                            mOnLivingListener.start(success, errorMsg);
                        }
                        break;
                    }

                    case OPERATION_STOP_LIVING: {
                        boolean success = jsonObject.getInteger("code") == 0;
                        if (success) {
                            CountlyUtil.recordEvent("13305");
                        } else {
                            CountlyUtil.recordEvent("13306", errorCode);
                        }
                        if (mOnLivingListener != null) {
                            mOnLivingListener.stop(success, errorMsg);
                        }
                        break;
                    }

                    case OPERATION_PIN_CODE: {
                        // A successful pin-code reply carries the master id and pin; a failure
                        // reports empty values.
                        boolean success = jsonObject.getInteger("code") == 0;
                        String masterId = "", pinCode = "";
                        if (success) {
                            CountlyUtil.recordEvent("13308");
                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            final PlayStreamPayloadData playStreamPayloadData = playStreamPayload.data;
                            masterId = playStreamPayloadData.masterId;
                            pinCode = playStreamPayloadData.pin;
                        } else {
                            CountlyUtil.recordEvent("13309", errorCode);
                        }

                        if (mOnContronListener != null) {
                            mOnContronListener.pinCodeResult(success, masterId, pinCode, errorMsg);
                        }
                        break;
                    }

                    default: {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", e.getMessage())));
        }
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData data) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = data;
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    /**
     * Playback starts here when the stream addresses came first (curConnectState 1); otherwise the
     * service is marked ready (2) and playPreparation starts playback later.
     */
    @Override
    public void onGetCloudServiceSuccess(String resolution, boolean isNeedShowToast,
                                         String currentResolutionID) {
        LogUtils.i(TAG,curConnectState+"==onGetCloudServiceSuccess===" + resolution + "====isNeedShowToast===" + isNeedShowToast
                + " ===mBitRate = " + mBitRate);

        isGetCloudServiceSuccess = true;
        mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        }else{
            curCloudServiceState = 2;
            CloudStateSend(2);
        }

        // A new resolution id is saved both here and in CountlyUtil so the next request uses it.
        if (!TextUtils.isEmpty(currentResolutionID)) {
            this.currenteResolutionID = currentResolutionID;
            CountlyUtil.mResolutionID = currenteResolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public boolean isSwitchAuto() {
        return mSwitchAuto;
    }

    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public void handlePermissionResult(String permission, boolean granted) {
    }

    /**
     * True when a connected USB device passes isGamePad.
     */
    public boolean hidDeviceInsert() {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> hashMap = manager.getDeviceList();
        for (UsbDevice device : hashMap.values()) {
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));

            if (isGamePad(device)) return true;
        }

        return false;
    }

    /**
     * Listed vendor and product ids match first; any device with a HID interface also counts.
     */
    public boolean isGamePad(UsbDevice device) {
        for (GamePadId gid : __GAME_PAD_LIST) {
            if (gid.vendorId == device.getVendorId() && gid.productId == device.getProductId())
                return true;
        }

        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_HID)
                return true;
        }

        return false;
    }

    /**
     * A device counts when all SOURCE_JOYSTICK bits are set in its sources.
     */
    public boolean isJoystick(InputDevice inputDevice) {
        if (inputDevice == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, new StringBuilder("isJoystick: ").append(inputDevice.getName())
                .append(", source: ").append(inputDevice.getSources()).toString());
        return (inputDevice.getSources() & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK;
    }

    public boolean joyStickInsert() {
        InputManager im = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] deviceIds = im.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            if (isJoystick(im.getInputDevice(deviceId))) return true;
        }

        return false;
    }

    /**
     * The network receiver lives while the view is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        LogUtils.i(TAG,"=====onAttachedToWindow===========");
        //注册监听器
        registerReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG,"=====onDetachedFromWindow===========");
        //解注册监听器
        unregisterReceiver();
    }

    @Override
    public void onDraw(Canvas canvas) {/* NOP */}

    /**
     * In portrait with a known resolution the width shrinks to the stream's aspect. Example:
     * stream 1280x720 in a 1080x1600 view gives 720 * 1600 / 1280 = 900, and min(900, 1080) = 900.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOrientation == ScreenOrientation.PORTRAIT && !TextUtils.isEmpty(screenResolution)) {
            LogUtils.i(TAG, new StringBuilder("setMeasuredDimension : ").append(screenResolution).toString());
            int measuredHeight = getMeasuredHeight();
            int measuredWidth = getMeasuredWidth();
            int width;
            // scale the width from the stream's aspect ratio when it is known, never wider than measured
            if (streamWidth != 0 && streamHeight != 0) {
                width = Math.min(streamHeight * measuredHeight / streamWidth, measuredWidth);
            } else {
                width = Math.min(measuredHeight * measuredHeight / measuredWidth, measuredWidth);
            }
            setMeasuredDimension(width, measuredHeight);
        }
    }

    /**
     * A screenshot and hiding the keyboard happen every time; sound and the wake lock are handled
     * only when closeStream is set.
     */
    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        internalScreenShot();
        InputMethodUtil.hideInput();

        if (!closeStream) return;

        LogUtils.i(TAG, "===onPause====");
        UiMessageSend((StatusCallbackUtil.getCallbackData(35, "")));
        turnOffSound();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Ends the session: timers and count-downs are cancelled, stop() tears everything down, then
     * network probes stop and listeners are dropped.
     */
    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");
        curConnectState = 0;
        cleanTimer();
        CountDownUtil.cancelAll();
        stop();
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        mOnLivingListener = null;
        mOnContronListener = null;
    }

    /**
     * First frame: the screenshot is hidden, the timeout cancelled, the state becomes playing and
     * the refresh reasons clear; statistics, ping and brightness start before the focus message.
     */
    @Override
    public void onFirstFrameArrival() {
        mHmcpHandler.sendEmptyMessage(MSG_HIDE_SCREEN_SHOT);
        cloudPlayInfo.reset();

        cleanTimer();
        mPlayerState = STATE_PLAYING;
        mResfreshStokenReasons = "";

        startStastics(mFPSPeriod,mBandWidthPeriod, mBandWidthPeak, mDecodeTimePeriod);
        ((WebSocketManager) mWebSocketManager).sendPing2();
        sendScreenBrightness();

        mHmcpHandler.sendEmptyMessage(FIRST_FRAME_ARRIVAL);
        super.onFirstFrameArrival();
    }

    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
    }

    @Override
    public void onPlayerRelease() {
        super.onPlayerRelease();
        stopReportClockDiffLatency();
    }

    /**
     * Only the status value matched below stores the meta data, keeps the RTMP resolution list and
     * the first intro image, starts the speed test and loads the key mapping.
     */
    @Override
    public void onReceiveMetaInfos(int status, HashMap<String, String> mMetaInfos, List<TipsInfo> mTipsInfo,
                                   Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImages) {
        LogUtils.i(TAG,"--------------onReceiveMetaInfos--------"+mAppName);
        super.onReceiveMetaInfos(status, mMetaInfos, mTipsInfo, resolutionMap, introImages);
        switch (status) {
            case -16711936:
                this.mMetaInfos = mMetaInfos;
                this.mTipsInfo = mTipsInfo;
                mResolutionList = resolutionMap.get("RTMP");

                if (introImages != null && introImages.size() > 0)
                    mIntroImageInfo = introImages.get(0);

                speedTest();
                UiMessageSend((StatusCallbackUtil.getCallbackData(33, "")));
                String metaInfoByKey = getMetaInfoByKey("key_map_content_tv");
                LogUtils.d(TAG, "--------------onReceiveMetaInfos--------" + metaInfoByKey);
                initButtonMappings(metaInfoByKey);
                break;

            default:
                break;
        }
    }

    /**
     * Mapped mode sends gamepad buttons as touch points; other modes send keys as keyboard events,
     * using the mapped code when one exists and the key name otherwise. Every path returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, new StringBuilder("onKeyDown -----------: ").append(keyCode).append(", ").append(event.getKeyCode())
                .append("\n event: ").append(event.getKeyCharacterMap())
                .append("\n characters: ").append(event.getCharacters())
                .append("\n unicode: ").append(event.getUnicodeChar())
                .append("\n source: ").append(event.getSource())
                .append("\n string: ").append(event.toString())
                .append("\n scan: ").append(event.getScanCode())
                .append("\n number: ").append(event.getNumber())
                .toString());

        if (mCurrentInputMode == 4) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected) {
                    if (sendMessageToInstance("startGamePad:"))
                        gamepadEventDetected = true;
                }

                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 1);
            } else {
                return false;
            }
        } else {
            // DEL down clears isDelListen and DEL up sets it again.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = false;
            }

            if (interceptKey(keyCode)) return false;

            int passKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (passKeyCode != 0)
                sendKeyboardEvent("keyDown", passKeyCode);
            else
                sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == 4) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected) {
                    if (sendMessageToInstance("startGamePad:"))
                        gamepadEventDetected = true;
                }
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 2);
            } else {
                return false;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }

            if (interceptKey(keyCode)) return false;

            int passKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (passKeyCode != 0)
                sendKeyboardEvent("keyUp", passKeyCode);
            else
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
        }

        return false;
    }

    /**
     * Chooses the unversioned or versioned mapping path by mappingVersion.
     */
    public void mappingProcessKey(KeyEvent event, int type) {
        LogUtils.e(TAG, new StringBuilder("onKeyDown -----------:mappingProcessKey  mappingVersion")
                .append(mappingVersion).toString());
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event,type);
        } else {
            processKey2(event,type);
        }
    }

    /**
     * Mouse input reports device 2; joystick motion replays historical samples first, then the
     * current one, and is consumed. While a macro runs, motion is not handled here.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
            sendInputDevice(2, 1);

        if (morePointIsRun) return false;

        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:"))
                    gamepadEventDetected = true;
            }
            sendInputDevice(3, 1);
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            return true;
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onExitGame() {
        recordLifeCycleEvent("onExitGame");
        if (mListener != null) {
            com.privilin.hmcp.beans.Message message = new com.privilin.hmcp.beans.Message();
            message.type = 4;
            MessagePayload messagePayload = new MessagePayload();
            messagePayload.code = 100;
            messagePayload.uid = mUid;
            messagePayload.description = "Exit Privilin cloud";
            message.payload = messagePayload.toString();
            mListener.onMessage(message);
        }
    }

    /**
     * Dispatches ws-server messages by their "type": file and camera requests go to the listener,
     * intent, clipboard and gps messages to the ws-message manager, share messages to
     * processShareMessage, and anything else is read as a record command.
     */
    public void onInputMessageWsServer(String message) {
        LogUtils.d("RecordHelper", "====onInputMessageWsServer=====" + message);
        WsUploadDownloadBean wsDownloadBean = null;
        try {
            wsDownloadBean = JSON.parseObject(message, WsUploadDownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (wsDownloadBean != null) {

            if (TextUtils.equals(wsDownloadBean.type, "share_link")) {//云向终端发送的共享请求
                LogUtils.i(TAG,"cloud-file: " + message);
                if (TextUtils.isEmpty(parseShare(message))) {
                    CountlyUtil.recordErrorEvent("onShare is empty data");
                    return;
                }
                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12621");
                mListener.onCloudDeviceStatus(message);
            }else if (TextUtils.equals(wsDownloadBean.type, "open_camera")) {//打开摄像头
                LogUtils.d(TAG, "cloud-file: " + message);

                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12622");
                mListener.onCloudDeviceStatus(message);
            }else if (TextUtils.equals(wsDownloadBean.type, "open_gallery")) {//打开相册
                LogUtils.d(TAG, "cloud-file: " + message);
                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12623");
                mListener.onCloudDeviceStatus(message);
            } else if(TextUtils.equals(wsDownloadBean.type, "screen_cap")) { //云截屏
                LogUtils.d(TAG, "cloud-file: " + message);
                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12624");
                mListener.onCloudDeviceStatus(message);
            }else if (TextUtils.equals(wsDownloadBean.type, "image_list")){
                LogUtils.d(TAG, "cloud-file: " + message);
                if (mListener == null) {
                    return;
                }
                CountlyUtil.recordEvent("12626", message);

                if (mCloudImageListListener != null) {
                    if (!isRequestImageListTimeout){
                        mCloudImageListListener.onSuccess(message);
                    }else {
                        LogUtils.e(TAG, "cloud-file: request image list time out:" + message);
                        CountlyUtil.recordEvent("12626", "request image list time out");
                    }
                }
            } else if (TextUtils.equals(wsDownloadBean.type, "intent")
                    || TextUtils.equals(wsDownloadBean.type, "clipboard")
                    || TextUtils.equals(wsDownloadBean.type, "gps")) {
                LogUtils.i(TAG,"====onInputMessageWsServer====="+message);
                CountlyUtil.recordEvent("12904", getMessage("===receive WsMessage===" + message));

                if (mRequestManager == null) {
                    return;
                }

                BaseWsMessage baseWsMessage = parseData(message);
                if (baseWsMessage == null || mListener == null) {
                    return;
                }

                // A response clears our pending intent or clipboard message; a new intent is
                // acknowledged before the listener sees it.
                if (baseWsMessage instanceof ResponseWsMessage && mWsMessageManager != null) {
                    if ("intent".equals(baseWsMessage.type)) {
                        mWsMessageManager.removeSendWsMessage(true, baseWsMessage.mid);
                    } else if ("clipboard".equals(baseWsMessage.type)) {
                        mWsMessageManager.cancelCountDownTimer(true, baseWsMessage.mid);
                    }
                } else if (baseWsMessage instanceof IntentWsMessage) {
                    mWsMessageManager.notifyResponse(mRequestManager.getCloudId(),
                            mRequestManager.getAccessKeyId(), baseWsMessage.mid);

                    IntentWsMessage intentWsMsg = (IntentWsMessage) baseWsMessage;
                    mListener.onInterceptIntent(intentWsMsg.data);
                } else if (baseWsMessage instanceof ClipBoardWsMessage) {
                    notifyClipBoard(((ClipBoardWsMessage) baseWsMessage).data);
                } else if (baseWsMessage instanceof GPSAuthWsMessage) {
                    notifyGPSAuth(((GPSAuthWsMessage) baseWsMessage).data);
                }
            } else if (TextUtils.equals(wsDownloadBean.type, "android_share")
                    || TextUtils.equals(wsDownloadBean.type, "weixin_share")){
                processShareMessage(message);
            } else {
                parseRecordMessage(message);
            }

        }
    }

    /**
     * A joystick already plugged in is announced as soon as the input socket opens.
     */
    public void onInstanceConnected() {
        // As on the key and motion paths, the flag is set only when the send succeeds.
        if (joyStickInsert()) {
            gamepadEventDetected = sendMessageToInstance("startGamePad:");
        }
    }

    /**
     * Turns hat values into pad presses with a 0.5 threshold; y overrides x, e.g. x 0.8 with y
     * -0.7 presses up. The previous direction is lifted before a new one is pressed, and a centred
     * hat lifts it.
     */
    public void mappingProcessDpad(float x, float y) {
        if (TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }

            PointCoord buttonCoord = null;
            if (x > 0.5) {
                buttonCoord = mCurrentButtonMappings.buttonRight;
            } else if (x < -0.5) {
                buttonCoord = mCurrentButtonMappings.buttonLeft;
            }

            if (y > 0.5) {
                buttonCoord = mCurrentButtonMappings.buttonDown;
            } else if (y < -0.5) {
                buttonCoord = mCurrentButtonMappings.buttonUp;
            }

            PointCoord preHatCoord = mHatCoord;

            if (buttonCoord != null) {
                if (preHatCoord != null) {
                    sendMotionEvent(2, preHatCoord);

                    mHatCoord = null;
                }
                sendMotionEvent(1, buttonCoord);

                mHatCoord = buttonCoord;
            } else if (preHatCoord != null) {
                sendMotionEvent(2, preHatCoord);

                mHatCoord = null;
            }
        } else {
            // Versioned mode uses pad codes 994 right, 995 left, 996 down and 997 up through
            // processKey2.
            int ukey = 0;
            if (x > 0.5) {
                ukey = 994;
            } else if (x < -0.5) {
                ukey = 995;
            }

            if (y > 0.5) {
                ukey = 996;
            } else if (y < -0.5) {
                ukey = 997;
            }

            int prePointCode = pointCode;

            if (ukey != 0) {
                if (prePointCode != 0) {
                    processKey2(prePointCode, 2);
                    pointCode = 0;
                }

                processKey2(ukey, 1);
                pointCode = ukey;

            } else if (prePointCode != 0) {
                processKey2(prePointCode, 2);
                pointCode = 0;
            }
        }
    }

    /**
     * Results from the request manager: 102 with the minimum-bitrate text ends with status 26, 201
     * is a failed resolution switch, and the switch below handles access events.
     */
    @Override
    public void onResponse(final int code, final String msg) {
        if (code == 102) {
            if (msg.equals(Constants.MINIMUM_BITRATE)) {
                UiMessageSend(StatusCallbackUtil.getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                sendSceneStopMessage(0L, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
            }
            return;
        }
        if (code == 201) {
            onSwitchResolutionError();
            return;
        }
        switch (code) {
            case -1:
                if (!isBackground) {
                    // Fewer than 5 attempts: retry in 2 seconds while not past playing. Example:
                    // the fifth failure with mWsReconnectCount at 5 reports error 100099001
                    // instead.
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState
                                + " mWsReconnectCount = " + mWsReconnectCount);
                        if (mPlayerState <= STATE_PLAYING) {
                            reconnectAccess("access disconnect " + msg);
                        }
                        break;
                    }
                    // reconnect attempts exhausted: report the timeout
                    String errorCode = "100099001";
                    if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                        errorCode = "100099001" + "-" + mRequestManager.getCloudId();
                    }
                    if (isGetContron) {
                        getContronResult(false, errorCode);
                    } else {
                        showRetryPrompt("prompt_hmcp_error", errorCode,
                                getResources().getString(R.string.privilin_hmcp_net_timeout));
                    }
                    CountlyUtil.recordEvent("12050");
                }
                break;
            // Access reconnected: refresh the stoken to reopen the stream.
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 1:
                if (!isGameStart) {
                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                }
                break;
            case 2:
                // A heartbeat proves access works, so the retry count restarts.
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;
            case 3:
                try {
                    doStateChangeReason(msg);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 5:
                setRender(HmcpManager.getInstance().getVideoViewType());
                break;
            default:
                break;
        }
    }

    public void processDpadInput(final int keyCode, final int operation) {
    }

    /**
     * Only with closeStream set: the connection state resets, the play time is passed on, a
     * screenshot covers the view and playback restarts unless the session is over.
     */
    @Override
    public void onRestart(final int playTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) {//设置不占用流 直接return
            return;
        }

        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;


        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(playTime);
        }
        showScreenShot();
        if (mPlayerState <= STATE_PLAYING) {
            rePlay();
        }
    }

    /**
     * Only with closeStream set: sound and wake lock return and recording resumes.
     */
    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) {//设置不占用流 直接return
            return;
        }
        LogUtils.i(TAG, "===onResume====");

        turnOnSound();
        if (mWakeLock != null)
            mWakeLock.acquire();
        RecordHelper.getsInstance().resume(getContext());
    }

    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");
        isBackground = false;
        CountlyUtil.recordEvent("12040");
    }

    /**
     * Background flag first; with closeStream the player is released and curConnectState 5 marks
     * the stop.
     */
    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) {//设置不占用流 直接return
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;

        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();

        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    /**
     * A switch by id needs a started connection or service (state 3) and a playing player;
     * otherwise a scene error is sent.
     */
    @Override
    public void onSwitchResolution(final String resId) {
        recordLifeCycleEvent("onSwitchResolution_resId");
        if (curCloudServiceState != 3
                && curConnectState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
            return;
        }
        if (mPlayerState != STATE_PLAYING) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
            return;
        }
        switchResolutionId(resId, true);
    }

    /**
     * Refused during exchange control, without a request manager or when preCheck(201) fails.
     * Otherwise all sockets close and the switch is requested; a manual switch keeps the current
     * bit rate in mBitRate.
     */
    @Override
    public boolean onSwitchResolution(final int level, final ResolutionInfo resolutionInfo, final int switchMode) { //切换分辨率,连接新的流
        recordLifeCycleEvent("onSwitchResolution_level");
        if (isExchangeControl) {
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }

        if (mRequestManager == null) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            return false;
        }

        final RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
        if (!requestPreCheck.requestAllow) {
            callbackSwitchResolutionFailed();
            final String failMessage = "onSwitchResolution() failed, cause: quest pre check " + requestPreCheck;
            CountlyUtil.recordErrorEvent(failMessage);
            return false;
        }

        if (resolutionInfo != null) {
            setSupportLiving(-1);// 切换到新分辨率后 重置 supportLiving = -1;
            resetState();

            mSetResolution = resolutionInfo;
            disconnectSocketIo(true, true, true);
            isNeedShowSwitchSuccess = true;

            mRequestManager.switchResolution(resolutionInfo.id, switchMode);
            String resBefore = "";
            String dotResBQn = "";
            String resId = "";
            if (mCurResolution != null) {
                resBefore = mCurResolution.bitRate;
                resId = mCurResolution.id;
                dotResBQn = mCurResolution.peakBitRate;
            }
            final com.alibaba.fastjson.JSONObject jsonobject = new com.alibaba.fastjson.JSONObject();
            jsonobject.put(getContext().getString(R.string.privilin_hmcp_scene_source), dotResBQn);
            jsonobject.put(getContext().getString(R.string.privilin_hmcp_scene_des), resolutionInfo.peakBitRate);
            jsonobject.put(getContext().getString(R.string.privilin_hmcp_scene_method), mSwitchAuto ? 1 : 0);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crst), jsonobject.toJSONString());

            //记录上一次的码率
            if (!mSwitchAuto) {
                mBitRate = getCurrentBitRate();
            }
            mSwitchAuto = false;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Mutes, releases the wake lock and the player, and marks curConnectState 5.
     */
    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(StatusCallbackUtil.getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        curConnectState = 5;
        release(true);
    }

    @Override
    public void play() {
        recordLifeCycleEvent("play");
        playInternal();
    }

    /**
     * Reads the session settings only when no session is running (empty app name); status 1 is
     * sent at the end.
     */
    @Override
    public void play(final Bundle bundle) {
        recordLifeCycleEvent("play_bundle");
        super.play(bundle);
        if (bundle != null) {
            screen = (ScreenOrientation) bundle.getSerializable("orientation");
            LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);
        }
        if (mAppName != null && !TextUtils.isEmpty(mAppName)) {
            return;
        }

        if (bundle != null) {
            handleSpecialBundle(bundle);
            setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
            // Bundle.getInt returns the -1 default when playTime was stored as a long, e.g.
            // 3600000L, so the long read follows.
            final int playTimeInt = bundle.getInt("playTime", -1);  // 按int来读
            if (playTimeInt != -1) {
                mHPlayTime = playTimeInt;
                LogUtils.d(TAG, "play time date type int");
            } else {   // 再按long来读
                LogUtils.d(TAG, "play time date type long");
                mHPlayTime = bundle.getLong("playTime");
            }
            mPriority = bundle.getInt("priority");
            mAppId = bundle.getInt("appId");
            mAppName = bundle.getString("appName");
            mAppChannel = bundle.getString("appChannel");
            mArchiveFromBid = bundle.getString("archiveFromBid");
            mArchiveFromUserId = bundle.getString("archiveFromUserId");
            CountlyUtil.setAppInfo(mAppName, mAppChannel);

            mToken = bundle.getString("cToken");
            mExtraId = bundle.getString("extraId");
            mProtoData = bundle.getString("protoData");
            isShowTime = bundle.getBoolean("isShowTime", true);
            CountlyUtil.mLastCloudID = bundle.getString("cid");
            // The cid cache interval defaults to DEFAULT_CID_CACHE_INTERVAL when absent.
            saveAndResetCidCacheData(bundle.getLong("cidCacheInterval", Constants.DEFAULT_CID_CACHE_INTERVAL));
            Constants.DEMO_TEST_INTERFACE_ID = bundle.getInt("demoTestInterfaceId");
            Constants.DEMO_TEST_INSTANCE_ID = bundle.getInt("demoTesInstanceId");

            HmcpRequestManager.clientISP = bundle.getString("clientISP", "");
            HmcpRequestManager.clientProvince = bundle.getString("clientProvince", "");
            HmcpRequestManager.clientCity = bundle.getString("clientCity", "");
            mComponentType = bundle.getInt("componentType");
            mAction = bundle.getString("action");
            mComponentName = bundle.getString("componentName");
            mUserDeviceInfo = bundle.getString("userDeviceInfo");

            // -1 means no background resource, so setBackground uses the loading colour.
            verticalBackground = bundle.getInt("verticalBackground", -1);
            LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
            setBackground();

            if (bundle.containsKey("payStr")) {
                mPayStr = bundle.getString("payStr");
            } else {
                mPayStr = "";
            }

            // A missing speed is stored as -1 so playRequest falls back to mBitRate.
            if (bundle.containsKey("internetSpeed")) {
                mInternetSpeed = bundle.getInt("internetSpeed");
            } else {
                mInternetSpeed = -1;
            }

            // Archiving defaults to on when the bundle does not say.
            if (bundle.containsKey("archived")) {
                mArchived = bundle.getBoolean("archived");
            } else {
                mArchived = true;
            }

            mFPSPeriod = bundle.getInt("fpsPeriod");
            mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
            mBandWidthPeak = bundle.getInt("bandWidthPeak");
            mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
            mViewResolutionWidth = bundle.getInt("viewResolutionWidth");
            mViewResolutionHeight = bundle.getInt("viewResolutionHeight");
            mNoInputLimitTime = bundle.getInt("noInputLimitTime");
            decodeType = bundle.getInt("decodeType", 1);
            if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
                mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
            }
            LogUtils.e(TAG, bundle.toString());
            UiMessageSend(StatusCallbackUtil.getCallbackData(1, ""));
            showVideoDialog();
        }
    }

    // demo 测试接口播放
    @Override
    public void playForTesting(final ScreenOrientation orientation, final String videoUrl, final String audioUrl, final String inputUrl) {
        LogUtils.i(TAG, "===playForTesting====");

        initManager();
        UiMessageSend(StatusCallbackUtil.getCallbackData(34, ""));
        mVideoUrl = videoUrl;
        mAudioUrl = audioUrl;
        mVInputUrl = inputUrl;
        setOrientationInit(orientation);
        // 测试地址直接播放 不进行判断
        Constants.PLAY_PREPARE = false;
        start2Play();
    }

    /**
     * 播放准备条件
     */
    @Override
    public void playPreparation(final int apkType, final PlayStreamPayloadData playStreamPayloadData) {
        if (playStreamPayloadData == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        }
        cloudPlayInfo.isGetStreamUrlSuccess = true;
        //reset mRefreshStokenCount mInstanceReconnectCount mInstanceWsReconnectCount
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> " + 0 +
                "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> " + 0
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> " + 0);
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;
        // Only "RTMP" matches; any other type is handed off for a stream-type switch.
        cloudPlayInfo.isMatchStreamType = "RTMP".equals(playStreamPayloadData.streamType);
        if (!cloudPlayInfo.isMatchStreamType) {
            changeStreamType(apkType, playStreamPayloadData);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            final String message = "play preparation error, cause sdk stream type is RTMP, saas return stream type is "
                    + playStreamPayloadData.streamType + ", is not match";
            CountlyUtil.recordErrorEvent(message);
            if (mRequestManager != null) {
                mRequestManager.dis2Access();
            }
            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UiMessageSend(StatusCallbackUtil.getCallbackData(40, object.toString()));
            return;
        }
        currentApkType = apkType;
        mVideoUrl = playStreamPayloadData.videoUrl;
        mAudioUrl = playStreamPayloadData.audioUrl;
        mVInputUrl = playStreamPayloadData.inputUrl;
        screenUrl = playStreamPayloadData.screenUrl;
        callbackSdkDisplayInfo(playStreamPayloadData);

        markWebSocketUrlTimeStamp();
        checkHangUpTask();


        setSupportLiving(playStreamPayloadData.supportLiving);
        // "1280x720" gives width 1280 and height 720; text without exactly one "x" leaves the
        // previous size.
        screenResolution = playStreamPayloadData.resolutionInfo == null ? "" : playStreamPayloadData.resolutionInfo.resolution;
        if (!TextUtils.isEmpty(screenResolution)) {
            final String[] sizes = screenResolution.split("x");
            if (sizes.length == 2) {
                streamHeight = Integer.parseInt(sizes[1]);
                streamWidth = Integer.parseInt(sizes[0]);
            }
        }
        encryption = playStreamPayloadData.encryption;


        final String encode = URLEncoder.encode(mVideoUrl);
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(new ReportGetStreamSuc("videoUrl=" + encode + "; apkType = " + apkType + "; " + currentStatusInfo(), "rtmp")));
        // curConnectState 5 (stopped) is kept, otherwise the addresses are marked ready.
        if (curConnectState != 5) {
            curConnectState = 1;
        }
        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);

        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
        }

        // apkType 1 plays muted and hidden until the stream-address case turns sound and video on.
        if (apkType == 1) {
            turnOffSound();
            turnOffVideo();
        } else {
            cleanTimer();
        }
    }

    /**
     * 摇杆按键处理
     *
     * @param motionEvent
     * @param historyPos
     */
    public void processJoystickInput(MotionEvent motionEvent, int historyPos) {
        InputDevice mInputDevice = motionEvent.getDevice();

        if (mInputDevice == null) {
            return;
        }

        // All six axes pass through the device dead zone.
        float posX = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float hatX = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float posZ = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_Z, historyPos);

        float posY = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float hatY = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float posRZ = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_RZ, historyPos);

        if (mCurrentInputMode == 4) {
            String message = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", posX, posY, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + message);
            if (mTrackBallL != null) {
                // Centred left stick: if the finger was following, move it back to the centre and
                // start the delayed lift.
                if (posX == 0 && posY == 0) {
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(3, mTrackBallL);
                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    FPoint point2;
                    // First deflection after idle or a pending lift: press at the centre only from
                    // idle (status 0).
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + message);
                        // The finger goes down at the centre, unless it is still down there waiting
                        // for the delayed release (status 2), which status 1 then skips.
                        if (mAxisStatus == 0) {
                            sendMotionEvent(1, mTrackBallL);
                            cacheModeMapEvent(1, 0, 0, mTrackBallL);
                        }
                        mAxisStatus = 1;
                        // When TrackBallUtil rejects the values, they are replaced by its adjusted
                        // pair.
                        if (!TrackBallUtil.distencePC(posX, posY)) {
                            String[] stringPC = TrackBallUtil.getPCdistence(posX, posY);
                            posX = Float.parseFloat(stringPC[0]);
                            posY = Float.parseFloat(stringPC[1]);
                        }

                        // Example in landscape: centre x 0.3 with rx 0.1 and posX 0.5 moves to
                        // 0.35. Portrait swaps axes: x follows posY and y follows -posX.
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            point2 = new FPoint(mTrackBallL.x + posY * mTrackBallL.rx,
                                    mTrackBallL.y - posX * mTrackBallL.ry);
                            sendMotionEvent(3, point2);
                        } else {
                            point2 = new FPoint(mTrackBallL.x + posX * mTrackBallL.rx,
                                    mTrackBallL.y + posY * mTrackBallL.ry);
                            sendMotionEvent(3, point2);
                        }
                    } else {
                        // In portrait the axes are first turned as for the first sample above, so
                        // the landscape mapping below gives the same point.
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            float turned = posX;
                            posX = posY;
                            posY = -turned;
                        }
                        if (!TrackBallUtil.distencePC(posX, posY)) {
                            String[] stringPC = TrackBallUtil.getPCdistence(posX, posY);
                            posX = Float.parseFloat(stringPC[0]);
                            posY = Float.parseFloat(stringPC[1]);
                            FPoint point1 = new FPoint(mTrackBallL.x + posX * mTrackBallL.rx,
                                    mTrackBallL.y + posY * mTrackBallL.ry);
                            sendMotionEvent(3, point1);
                        } else {
                            point2 = new FPoint(mTrackBallL.x + posX * mTrackBallL.rx,
                                    mTrackBallL.y + posY * mTrackBallL.ry);
                            sendMotionEvent(3, point2);
                        }
                    }
                }
            }
            // Right stick: centred after moving lifts it, or stops the drag thread; a first
            // deflection presses at the centre; later samples offset or steer the drag.
            if (mTrackBallR != null) { //第二个摇杆
                if (posZ == 0 && posRZ == 0) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false, posZ, posRZ);
                        } else {
                            sendMotionEvent(3, mTrackBallR);
                            sendMotionEvent(2, mTrackBallR);
                            cacheModeMapEvent(2, 0, 0, mTrackBallR);
                        }
                    }
                } else {
                    if (mAxisStatusR == 1) {
                        // A radius of 0 is replaced by 0.18 before use.
                        if (mTrackBallR.rx == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if (mTrackBallR.ry == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(true, posZ, posRZ);
                        } else {
                            FPoint point3 = new FPoint(mTrackBallR.x + posZ * mTrackBallR.rx,
                                    mTrackBallR.y + posRZ * mTrackBallR.ry);
                            sendMotionEvent(3, point3);
                        }
                    } else {
                        mAxisStatusR = 1;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(1, mTrackBallR);
                        } else {
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, posZ, posRZ);
                        }
                        cacheModeMapEvent(1, 0, 0, mTrackBallR);
                    }
                }
            }
            // With an anchor held, the right stick drags it: x by 0.06 and y by 0.11 per unit.
            // Example: anchor (0.5, 0.5), posZ 1 and posRZ -1 give (0.56, 0.39).
            if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0) {
                if (posRZ != 0 || posZ != 0) {
                    if (!TrackBallUtil.distencePC(posZ, posRZ)) {
                        String[] stringPC = TrackBallUtil.getPCdistence(posZ, posRZ);
                        posZ = Float.parseFloat(stringPC[0]);
                        posRZ = Float.parseFloat(stringPC[1]);
                    }
                    mTrackBallRZ.x = mTrackBallRZ.oX + posZ * 0.06f;
                    mTrackBallRZ.y = mTrackBallRZ.oY + posRZ * 0.11f;
                    sendMotionEvent(3, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                }
            }

            mappingProcessDpad(hatX,hatY);
        } else if (mCurrentInputMode == 1) {
            if (this.mWebSocketManager != null) {
                boolean isX = false, isRZ = false;
                //x与y是模拟摇杆的左边轮盘,z与rz表示摇杆右边轮盘
                if (mLastX != posX) {
                    isX = true;
                    mLastX = posX;
                }
                if (mLastY != posY) {
                    isX = true;
                    mLastY = posY;
                }
                if (mLastZ != posZ) {
                    isRZ = true;
                    mLastZ = posZ;
                }
                if (mLastRZ != posRZ) {
                    isRZ = true;
                    mLastRZ = posRZ;
                }

                if (isX || isRZ) {
                    String message = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", posX, posY, posZ, posRZ);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, message);

                    // downEventMap keeps, for an off-centre stick, the message that would centre
                    // it while keeping the other stick; a centred stick removes its entry.
                    if (isX && posX == 0 && posY == 0) {
                        downEventMap.remove("gamePadTrackBallL");
                    } else if(isX) {

                        //string.format会根据本地化语言生成不同的字符串,需要设置locale US确保一致输出,例如阿拉伯语字符串为٠٫۰۰۰۰:٠٫۰۰۰۰:٠٫۰۰۰۰:٠٫۰۰۰۰
                        downEventMap.put("gamePadTrackBallL",
                                String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0f, 0f, posZ, posRZ));
                    }


                    if (isRZ && posZ == 0 && posRZ == 0) {
                        downEventMap.remove("gamePadTrackBallR");
                    } else if(isRZ) {
                        downEventMap.put("gamePadTrackBallR",
                                String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", posX, posY, 0f, 0f));
                    }
                }

                // Hat changes send both hat axes, and the "gamePadABS" entry marks a hat off
                // centre.
                isX = false;
                if (mLastHatX != hatX) {
                    isX = true;
                    mLastHatX = hatX;
                }
                if (mLastHatY != hatY) {
                    isX = true;
                    mLastHatY = hatY;
                }
                if (isX) {
                    String message = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, message);
                    message = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, message);

                    if (hatX == 0 && hatY == 0) {
                        downEventMap.remove("gamePadABS");
                    } else {
                        downEventMap.put("gamePadABS", "");
                    }
                }
            }
        }
    }

    /**
     * 方向键 和普通按键处理
     */
    public boolean processKey(KeyEvent event, int inOrOut) {
        if (event.getRepeatCount() != 0 || mCurrentButtonMappings == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        PointCoord mPointCoord;
        if (mCurrentButtonMappings.buttonFn == keyCode) {
            if (inOrOut == 1) {
                mFnDown = true;
            } else {
                mFnDown = false;
            }
            return true;
        }
        mPointCoord = getMapPointCoord(keyCode);
        if (mPointCoord == null) {
            return false;
        }
        // With no right-stick mapping, the first held button becomes the right-stick anchor; its
        // release lifts at the dragged position instead of the original point.
        if (mTrackBallR == null) {
            if (inOrOut == 1) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = mPointCoord.x;
                    mTrackBallRZ.oY = mPointCoord.y;
                    mTrackBallRZ.x = mPointCoord.x;
                    mTrackBallRZ.y = mPointCoord.y;
                    mTrackBallRZ.keyCode = keyCode;
                }
            } else if (inOrOut == 2
                    && mTrackBallRZ.keyCode == keyCode) {
                mTrackBallRZ.keyCode = 0;
                sendMotionEvent(inOrOut, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                cacheModeMapEvent(inOrOut, mTrackBallRZ.x, mTrackBallRZ.y, null);
                return true;
            }
        }
        boolean sendFlag = sendMotionEvent(inOrOut, mPointCoord);
        if (sendFlag) {
            cacheModeMapEvent(inOrOut, mPointCoord.x, mPointCoord.y, null);
        }
        return sendFlag;
    }

    /**
     * 注意事项：
     * 1.重复key
     * 2.修饰键
     * 3.连续键
     */
    public void processKey2(int keyCode, int keyStatus) {
        processKey2(new KeyEvent(keyStatus, keyCode), keyStatus);
    }

    /**
     * Versioned mapping: modifier keys build fnList, combinations are tried from the most recent
     * modifier back (e.g. fnList [59, 57] with 29 tries 57029, then 59029), point lists start
     * macros and a key release lifts every point cached for it. The method returns false.
     */
    public boolean processKey2(KeyEvent event, int inOrOut) {
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();
            PointCoord pointCoord = mappingEventMap.get(keyCode);//先取出第一组点
            if (pointCoord == null) {
                return false;
            }
            if (pointCoord.isFn) { //如果是修饰键
                if (inOrOut == 1) { //如果是down
                    mFnDown = true;
                    fnList.add(keyCode); //把这个修饰键加入到列表当中去
                } else { // 若不是down 看为up
                    if (fnList.size() > 0) {
                        // A modifier is removed only when it is the oldest held one.
                        if (fnList.get(0) == keyCode) { // 松开的修饰键是列表中第一个时,就清除
                            fnList.remove(0);
                            cleanFnModeMapEvent(keyCode, true); // 把down发送 up函数
                        }
                    }
                    if (fnList.isEmpty()) {
                        mFnDown = false;
                    }
                }
            } else { //不是修饰键
                if (inOrOut == 1) { //普通键的down
                    if (mFnDown) { //如果是修饰键已经点击
                        boolean sended = false;
                        for (int i = fnList.size(); i > 0; i--) {
                            int current = fnList.get(i - 1) * 1000 + keyCode;
                            if (mappingEventMap.containsKey(current)) {
                                pointCoord = mappingEventMap.get(current);
                                if (pointCoord.pointList != null && pointCoord.pointList.size() > 0 && !morePointIsRun) {
                                    sendMorePointEvent(pointCoord, inOrOut);
                                } else if (!morePointIsRun) {
                                    sendMappingEvent(pointCoord, inOrOut, current);
                                    sended = true;
                                }
                            }
                        }
                        // A sent combination or a started macro stops here; otherwise the plain
                        // mapping is sent.
                        if (sended || morePointIsRun) {
                            return false;
                        }
                    } else { //普通按键down
                        if (pointCoord.pointList != null && pointCoord.pointList.size() > 0 && !morePointIsRun) {
                            sendMorePointEvent(pointCoord, inOrOut);
                            return false;
                        }
                        if (morePointIsRun) {
                            return false;
                        }
                        // The mapping's own key code becomes the cache key.
                        keyCode = pointCoord.keyCode;
                    }
                    // 发送对应的映射到地址
                    sendMappingEvent(pointCoord, inOrOut, keyCode);
                } else { // 普通按键的UP
                    if (!morePointIsRun) {
                        cleanFnModeMapEvent(keyCode, false); // 把down发送 up函数
                    }
                }
            }
        }
        return false;
    }

    /**
     * Skipped while a cloud service request is pending, without network (error 6) or without a
     * session name. Otherwise state resets, sockets close and the service is requested again, the
     * control flow also reconnecting access.
     */
    @Override
    public void rePlay() {
        LogUtils.e(TAG, "===rePlay ====");
        if (mRequestManager != null && mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            // 上一个211没返回时取消rePlay
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }

        if (getCurrentNetType() < 0) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.put("errorCode", "100099011");
            errorInfo.put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error));
            callbackHmcpError(errorInfo, 6);
            return;
        }

        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "===rePlay mAppName==null ==");
            return;
        }

        if (mWebSocketManager != null) {
            LogUtils.e(TAG, new StringBuilder("===rePlay mWebSocketManager====")
                    .append(mWebSocketManager
                            .isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)).append(":")
                    .append(mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)).append(":")
                    .append(mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER))
                    .toString());
            resetState();
            mPlayerState = STATE_DEFAULT;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);
            if (mRequestManager != null) {
                if (isGetContron) {
                    mRequestManager.getCloudService(0, 1);
                    if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        // connect access
                        mRequestManager.connect2Access(1, false);
                    }
                } else {
                    mRequestManager.getReCloudServiceRequestV2();
                }
            }
        }
    }

    /**
     * Schedules ReconnectAccess (mode 1) 2 seconds ahead.
     */
    public void reconnectAccess(String reason) {
        LogUtils.e(TAG, "===reconnectAccess ====");
        startTimer(2000L, 2000L, 1, reason);
    }

    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, new StringBuilder("===reconnection ====").append(curConnectState).toString());
        setSupportLiving(-1);
        rePlay();
    }

    // 刷新媒体服务器token
    public void refreshStoken(int reason, String errorMsg) {
        refreshStoken(reason, errorMsg, true);
    }

    //刷新媒体服务器token
    @Override
    public void refreshStoken(int reconnect, String reason, boolean notifyTransfer) {
        refreshStoken(reconnect, reason, notifyTransfer, true);
    }

    /**
     * Refreshes after a transfer socket loss, but only while the input socket is up and the
     * session is neither in maintenance nor over.
     */
    @Override
    public void refreshTransferToken() {
        if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER
                && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            resetState();
            disconnectSocketIo(false, false, true);
            // refresh media server stoken
            refreshStoken(0, "Transfer Socket connect lost");
            LogUtils.d(TAG, "refresh token");
        }
    }

    @Override
    public void release() {
        release("null");
    }

    /**
     * errorReason is error JSON or "null"; "null" records the stop as app-requested (1) and JSON
     * as an error (0) with its errorCode.
     */
    @Override
    public void release(String errorReason) {
        cloudPlayInfo.reset();
        recordLifeCycleEvent("release: " + errorReason);
        LogUtils.i(TAG, "==release===");

        CountlyUtil.recordEvent("12053","1 ; "+currentStatusInfo());
        String errorCode = "";
        try {
            JSONObject jsonObject = new JSONObject(errorReason);
            errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recordStopGameError(errorCode,"null".equals(errorReason)?1:0);

        cancelRefreshStokenTask();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        cleanTimer();
        stopPlay();
        resetState();
    }

    /**
     * Like release but without records and without stopping the cloud service.
     */
    @Override
    public void releaseNotStop() {
        cloudPlayInfo.reset();
        cancelRefreshStokenTask();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
    }

    @Override
    public void reportFinishInfo(int status, String cid, String pkgName, String channel, String version, String imei, String deviceId, String gameId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("finishCode",status);
        jsonObject.put("cid",cid);
        jsonObject.put("pkgName",pkgName);
        jsonObject.put("appChannel",channel);
        jsonObject.put("appVersion",version);
        jsonObject.put("imei",imei);
        jsonObject.put("deviceId",deviceId);
        jsonObject.put("gameId",gameId);
        CountlyUtil.recordEvent("15000",jsonObject.toJSONString());
    }

    /**
     * Returns 1 when a socket manager exists to carry the reset, otherwise 0.
     */
    @Override
    public int resetInputTimer() {
        LogUtils.i(TAG, "====resetInputTimer=====");
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer",true);
            return 1;
        }
        return 0;
    }

    @Override
    public int resetInputTimer(boolean open) {
        LogUtils.i(TAG, "====resetInputTimer=====" + open);
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", open);
            return 1;
        }
        return 0;
    }

    /**
     * The new device type is stored only after a listener receives it.
     */
    public void sendInputDevice(int deviceType, int keyDevice) {
        LogUtils.d(TAG, "sendInputDevice: " + deviceType + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        if (mCurrentInputDevice != deviceType) {
            if (mListener != null) {
                mListener.onInputDevice(deviceType, keyDevice);
                mCurrentInputDevice = deviceType;
            }
        }
    }

    @Override
    public void setConfigInfo(String configInfo) {
        LogUtils.d(TAG, "===setConfigInfo====" + configInfo);
        mConfigInfo = configInfo;
    }

    /**
     * Copies stick and direction points from the mappings, with the same radius and speed defaults
     * as initButtonMappings.
     */
    @Override
    public void setButtonMapping(ButtonMappings mappingList) {
        if (null != mappingList) {
            mCurrentButtonMappings = mappingList;
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;

            if (mTrackBallL != null) {
                if (mTrackBallL.rx == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1f;
                }
                if (mTrackBallL.ry == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18f;
                }
            }

            if (mTrackBallR != null) {
                float s = mTrackBallR.sp;
                if (0f == s) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = s;
                }
            }
        }
    }

    /**
     * Refused only while the game has not started and a macro runs.
     */
    @Override
    public boolean setButtonMappingMode(int mode) {
        //游戏未开始且多点触控进行中时不切换模式
        if (!isGameStart && morePointIsRun) {
            return false;
        }

        mCurrentInputMode = mode;
        LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
        return true;
    }

    /**
     * Same anchor handling as processKey for versioned mappings; sent presses and lifts are cached
     * by mapping code.
     */
    public boolean sendMappingEvent(PointCoord event, int type, int cleanFnModeMapEvent) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + cleanFnModeMapEvent + " coord: " + event + " actionType" + type +" mTrackBallR==null：" + (mTrackBallR == null));

        // 处理方向2轴位置映射
        if (event != null) {
            if (mTrackBallR == null) {
                if (type == 1) {
                    if (mTrackBallRZ.keyCode == 0) {
                        mTrackBallRZ.oX = event.x;
                        mTrackBallRZ.oY = event.y;
                        mTrackBallRZ.x = event.x;
                        mTrackBallRZ.y = event.y;
                        mTrackBallRZ.keyCode = event.keyCode;
                    }
                } else if (type == 2) {
                    if (mTrackBallRZ.keyCode == event.keyCode) {
                        mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(type, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                        cacheModeMapEvent(type, mTrackBallRZ.x, mTrackBallRZ.y, null);
                        cacheModeMapEvent2(type, event.x, event.y, cleanFnModeMapEvent);
                        LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                        return true;
                    }
                }
            }
        }
        boolean sendFlag = sendMotionEvent(type, event);
        if (sendFlag) {
            cacheModeMapEvent2(type, event.x, event.y, cleanFnModeMapEvent);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return sendFlag;
    }

    /**
     * An 80 ms timer with 20 ms ticks steps the touch toward the pad direction.
     */
    public void startDpadTimer(int direction, PointCoord pointCoord) {
        LogUtils.e(TAG, "===startTimer ====");
        if(dpadtimer == null) {
            dpadtimer = new DpadTimer(80, 20, direction, pointCoord);
            dpadtimer.start();
        }
    }

    /**
     * 多点触控按下时清除已缓存的映射事件，并启动多点事件发送线程
     */
    public boolean sendMorePointEvent(PointCoord point, int force) {
        if (force == 1) {
            setMorePointIsRun(true); //开始多点触控
            for (String keyCode : mapModeEventMap.keySet()) {
                clearMapModeEvent(keyCode);
            }
            mapModeEventMap.clear();
            for (Integer mode : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(mode);
            }
            mapFnModeEventMap.clear();

            new MorePointThread(point).start();
        }
        return false;
    }

    public void setMorePointIsRun(boolean morePointIsRun) {
        this.morePointIsRun = morePointIsRun;
    }

    @Override
    public void sendSceneStopMessage(long timeInterval, String reason) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(this.getContext().getString(R.string.privilin_hmcp_scene_interval), timeInterval);
        jsonObject.put(this.getContext().getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(this.getContext().getString(R.string.privilin_hmcp_scene_stop), jsonObject.toJSONString());
    }

    /**
     * A null point sends nothing and returns false.
     */
    public boolean sendMotionEvent(int action, PointCoord point) {
        if (point != null) {
            sendMotionEvent(action, new FPoint(point.x, point.y));
            return true;
        }
        return false;
    }

    public boolean sendKeboardEvent(PointCoord event, int type, int cleanFnModeMapEvent) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" + cleanFnModeMapEvent + " coord: " + event + " actionType" + type +" mTrackBallR==null：" + (mTrackBallR == null));
        boolean sendFlag = sendMotionEvent(type, event);
        if (sendFlag) {
            cacheModeMapEvent2(type, event.x, event.y, cleanFnModeMapEvent);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return sendFlag;
    }

    /**
     * 发送触屏事件，坐标限制在 0~1 之间
     */
    public void sendMotionEvent(int action, FPoint fPoint) {
        if (null != mWebSocketManager) {
            if (fPoint.x > 1.0) {
                fPoint.x = 1.0f;
            }
            if (fPoint.x < 0) {
                fPoint.x = 0;
            }
            if (fPoint.y > 1.0) {
                fPoint.y = 1.0f;
            }
            if (fPoint.y < 0) {
                fPoint.y = 0;
            }

            String sendEventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", action, fPoint.x, fPoint.y);

            LogUtils.i(TAG, "==sendEventContent = " + sendEventContent);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
        } else {
            CountlyUtil.recordErrorEvent(new StringBuilder("sendMotionEvent() mWebSocketManager == null; ")
                    .append(currentStatusInfo())
                    .append(Log.getStackTraceString(new Throwable()))
                    .toString());
        }
    }

    /**
     * A deflection starts the drag thread at the right-stick centre or updates its speed; centring
     * stops it, and the thread lifts the point when it ends.
     */
    public void sendTrackBallRMove(boolean isMove,float pointX,float pointY) {
        if (isMove) {
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(pointX, pointY);
                moveThread.start();
            } else {
                moveThread.setMoveSp(pointX, pointY);
            }
        }
        else {
            if(null != moveThread) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    /**
     * curConnectState 5 survives the reset.
     */
    public void resetState() {
        LogUtils.i(TAG, "==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(curCloudServiceState);
        if (curConnectState != 5) {
            curConnectState = 0;
        }
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        LogUtils.i(TAG, "===setUserInfo====" + userInfo.toString());
        mUid = userInfo.userId;
        CountlyUtil.mUID = mUid;
        this.mUserInfo = userInfo;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "setExtraData = " + extraData + " mRequestManager is " + (mRequestManager == null));
        this.mExtraData = extraData;
    }

    /**
     * Full teardown, then callback 29 with the message (or the meta text when empty), a stop
     * record and a stop scene with the elapsed seconds.
     */
    @Override
    public void showRetryPrompt(String title, String code, String msg) {
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation);
        mPlayerState = STATE_SHOW_PROMPT; //播放失败
        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }
        CountlyUtil.recordEvent("12053", "2 ; " + currentStatusInfo());
        cancelRefreshStokenTask();
        resetState();
        stopPlay();
        disconnectWebSocket();
        isNeedShowSwitchSuccess = false;
        isGetCloudServiceSuccess = false;
        cloudPlayInfo.reset();
        cleanTimer();
        if (null != mRequestManager) {
            mRequestManager.stopCloudService();
        }
        promptMsg = TextUtils.isEmpty(msg) ? getMetaInfoByKey("prompt_hmcp_error") : msg;
        callbackHmcpError(new ErrorInfo().put("errorCode", code).put("errorMessage", promptMsg), 29);
        recordStopGameError(code, 0);
        long duration = System.currentTimeMillis() - startPlayTime;
        sendSceneStopMessage(duration / 1000, getContext().getString(R.string.privilin_hmcp_scene_request_err));
    }

    /**
     * Returns whether the input socket accepted the text, or false without a manager.
     */
    public boolean sendMessageToInstance(String message) {
        CountlyUtil.recordEvent("13001", "startGamePad:".equals(message) ? "1" : "0");
        if (null != mWebSocketManager) {
            return mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, message);
        }
        return false;
    }

    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mOnStreamTypeChangeListener = listener;
    }

    @Override
    public void setChangeStreamStatus(boolean mIsChangeStreamType) {
        this.isChangeStreamType = mIsChangeStreamType;
    }

    /**
     * Resets the connection, passes the play time on, replays unless the session is over, then
     * restores sound and the wake lock.
     */
    @Override
    public void restartGame(int playTime) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(playTime);
        }
        if (mPlayerState <= STATE_PLAYING) {
            rePlay();
        }
        turnOnSound();

        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    // ------------------------------分辨率相关业务逻辑------------------------------
    /**
     * 分辨率列表请求
     *
     * @param selectResolution 选中分辨率
     */
    public void setResolutionList(List<ResolutionInfo> resolutionInfos, String selectResolution, boolean isClickEvent) {
        if (null != resolutionInfos && resolutionInfos.size() > 0) {
            mResolutionList = resolutionInfos; //分辨率列表
        }

        mSetResolution = getResolution(mResolutionList, null, selectResolution);

        JSONObject resultObj = new JSONObject();

        try {
            resultObj.put("switchResolution", isClickEvent);
            resultObj.put("defaultChoiceId", selectResolution);
            resultObj.put("resolutionList", resolutionInfos != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = resultObj.toString();
        String callbackData = StatusCallbackUtil.getCallbackData(20, result);
        UiMessageSend(callbackData);
    }

    /**
     * Sends only over a connected ws-server socket; otherwise the listener gets a failure message.
     */
    @Override
    public void sendWsMessage(String cmd, WsMessageType type, OnSendWsMessageListener l) {
        WebSocketManager.WebSocketType wsType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;

        if (mWebSocketManager != null && mWebSocketManager.isConnect(wsType) && mRequestManager != null && mWsMessageManager != null) {
            BaseWsMessage message = obtainWsMessage(type, mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), cmd);
            mWsMessageManager.sendWsMessage(message, type, l);
        } else {
            CountlyUtil.recordErrorEvent(new StringBuilder("sendWsMessage() mWsMessageManager == null or wsServer is not connect")
                    .append(currentStatusInfo())
                    .append(Log.getStackTraceString(new Throwable()))
                    .toString());

            if (null != l) {
                l.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
            }
        }
    }

    /**
     * 发送实例事件
     *
     * @param content 事件内容
     * @param type    事件类型
     * @param l       回调
     */
    @Override
    public void sendMessage(String content, MessageType type, OnSendMessageListener l) {
        LogUtils.i(TAG, "====sendMessage=====");
        if (null != mMessageManager) {
            String cloudId = mRequestManager == null ? "" : mRequestManager.getCloudId();
            mMessageManager.sendMessage(content, cloudId, mUid, type, l);
        } else {
            CountlyUtil.recordErrorEvent(new StringBuilder("sendMessage() mMessageManager == null; ")
                    .append(currentStatusInfo())
                    .append(Log.getStackTraceString(new Throwable()))
                    .toString());
        }
    }

    @Override
    public void startLiving(String userId, String gameId, OnLivingListener l) {
        if (isBackground) {
            return;
        }
        mOnLivingListener = l;
        requestPrepare();
        String uid = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStartLiving(uid, userId, gameId, l);
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener l) {
        mListener = l;
    }

    @Override
    public void setLoadingShow(boolean loadingShow) {
        this.mLodingShow = loadingShow;
    }

    @Override
    public void setPlayerState(int state) {
        this.mPlayerState = state;
    }

    @Override
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation orientation) {
        this.mOrientation = orientation;
    }

    /**
     * Changes only on a real orientation change: rotates the video and requests the matching
     * activity orientation.
     */
    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation orientation) {
        if (orientation == mOrientation) {
            LogUtils.i(TAG, "====键盘方向====不变:" + orientation);
        } else {
            LogUtils.i(TAG, "====键盘方向====更改:" + orientation);
            SoftKeyBoardListener.clearVisibleHeight();// 清除屏幕偏移
            if (orientation == ScreenOrientation.PORTRAIT) {
                mOrientation = ScreenOrientation.PORTRAIT;
                mRenderView.setVideoRotation(90);
                ((Activity) (mAttachContext instanceof Activity ? mAttachContext : getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);  // 切换成竖屏
            } else {
                mOrientation = ScreenOrientation.LANDSCAPE;
                mRenderView.setVideoRotation(0);
                ((Activity) (mAttachContext instanceof Activity ? mAttachContext : getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  // 切换成横屏

            }
            LogUtils.i(TAG, "====键盘方向====更改:" + orientation + ",横竖屏切换：代码执行完成;");
        }
    }

    /**
     * Player errors refresh the stoken after REFRESH_STOKEN_DELAY seconds; network connectivity is
     * passed on to stopPlay.
     */
    public void setErrorListener() {

        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
                return false;
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.i(TAG, "=====play======onError=====");
                resetState();
                boolean isNetworkConnected = NetworkUtil.isNetworkConnected(getContext());
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", true, isNetworkConnected);
                return true;
            }
        });
    }

    /**
     * Checks the network, creates the managers and initializes the manager before play.
     */
    @Override
    public void startPlay() {

        recordLifeCycleEvent("startPlay");
        UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
        int curNetType = getCurrentNetType();
        if (curNetType < 0) {//网络未连接没有网络
            callbackHmcpError(new ErrorInfo()
                            .put("errorCode", "100099011")
                            .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)),
                    6);
            return;
        }


        if (mRequestManager == null) {
            initManager();
        }
        mHmcpManager = HmcpManager.getInstance();


        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {

                // The name is cleared so that play, which returns while a name is set, runs and
                // sets it again from the saved value.
                String appName = mAppName;
                mAppName = "";
                play(mOrientation, mHPlayTime, mPriority, mAppId, appName, mToken, mExtraId, -1.0f);
            }

            @Override
            public void fail(String errorMsg) {

                LogUtils.d(TAG, "HmcpManager.init fail " + errorMsg);

            }
        });
    }

    /**
     * With a request manager the ahead flag is passed on and playback restarts; otherwise a fresh
     * start.
     */
    @Override
    public void startPlay(boolean isAhead) {
        mIsAhead = isAhead;
        if (mRequestManager != null) {
            mRequestManager.setIsAhead(isAhead);
            rePlay();
        } else {
            startPlay();
        }
    }

    /**
     * Drags the right-stick touch point from the stick centre in steps while isSend is true,
     * stopping early when a macro starts.
     */
    public class TrackBallRMoveThread extends Thread {
        public float x;
        public float y;
        public float mx;
        public float my;
        public float z;
        public float rz;
        public volatile boolean isSend = true;

        public TrackBallRMoveThread(float x, float y) {
            this.mx = x;
            this.my = y;
            this.x = mx;
            this.y = my;
        }

        /**
         * Clamps to [0, 1].
         */
        private float chooseNo(float no) {
            return Math.max(Math.min(no, 1.0f), 0f);

        }

        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }

        /**
         * Portrait swaps the axes like the left stick.
         */
        public void setMoveSp(float deltaX, float deltaY) {
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.z = deltaY;
                this.rz = -deltaX;
            } else {
                this.z = deltaX;
                this.rz = deltaY;
            }

        }

        @Override
        public void run() {
            super.run();

            mapModeEventMap.put("trackBallRMove", "" + x + y);

            // Example: moveSpeed 0.04 with z 1 from 0.5 reaches 0.98 after 12 ticks and clamps at
            // 1.0 on the 13th; the touch then lifts and presses again at the start.
            while (isSend) {
                if (morePointIsRun) {
                    break;
                }

                x = chooseNo(x + moveSpeed * z);
                y = chooseNo(y + moveSpeed * rz);

                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    // hit the edge: lift, then press again at the start point and keep moving
                    sendMotionEvent(3, new FPoint(x, y));
                    sendMotionEvent(2, new FPoint(x, y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);
                    sendMotionEvent(1, new FPoint(x, y));

                    x = chooseNo(x + moveSpeed * z);
                    y = chooseNo(y + moveSpeed * rz);
                    sendMotionEvent(3, new FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
                    sendMotionEvent(3, new FPoint(x, y));
                }

                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LogUtils.e("sendMotionEvent", ":" + x + " , " + y);

            // A stop through setIsSend lifts here; a macro stop leaves lifting to
            // sendMorePointEvent.
            if (!morePointIsRun) {

                sendMotionEvent(3, new FPoint(x, y));
                sendMotionEvent(2, new FPoint(x, y));

                mapModeEventMap.remove("trackBallRMove");
            }

        }
    }

    /**
     * Steps a touch away from a direction point on each tick.
     */
    public class DpadTimer extends CountDownTimer {


        public int keycode, i = 0;
        public PointCoord coord;

        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
            super(millisInFuture, countDownInterval);

            // Portrait rotates the pad keys; other keys leave keycode 0, so no tick moves.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                }

            } else {
                this.keycode = keycode;
            }
            this.coord = coord;

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            float xValue, yValue;


            // The step grows up to 4, e.g. UP with y 0.6 and ry 0.2 moves to 0.55, 0.5, 0.45, then
            // 0.4.
            i = Math.min(++i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:

                    xValue = coord.x;
                    yValue = coord.y + i * (-0.25f) * coord.ry;

                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);

                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    xValue = coord.x;
                    yValue = coord.y + i * (0.25f) * coord.ry;
                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    xValue = coord.x + i * (-0.25f) * coord.rx;
                    yValue = coord.y;
                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);


                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    xValue = coord.x + i * (0.25f) * coord.rx;
                    yValue = coord.y;
                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);

                    break;
            }

        }
    }

    /**
     * Plays a mapped touch macro: each point's keyType acts on the path to the next point.
     */
    public class MorePointThread extends Thread {

        public long clickTime = 50;// 点击时间间距
        public int moveTime = 18;// 移动速度
        public boolean isDown;
        public PointCoord2 hisPoint;
        public PointCoord coord;

        public MorePointThread(PointCoord coord) {
            super();
            this.coord = coord;

        }

        /**
         * Interpolates every moveTime ms over runTime ms. Example: (0.2, 0.2) to (0.4, 0.2) over
         * 100 ms sends x 0.2, 0.236, 0.272, 0.308, 0.344, 0.38, then 0.4.
         */
        private void pointMove(PointCoord2 curPoint) throws InterruptedException {

            float xSpace = (curPoint.x - hisPoint.x) / hisPoint.runTime;
            float ySpace = (curPoint.y - hisPoint.y) / hisPoint.runTime;

            int k = 0;
            while (k < hisPoint.runTime) {
                sendMotionEvent(3, new FPoint(hisPoint.x + k * xSpace, hisPoint.y + k * ySpace));
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                k = k + moveTime;
                k = Math.min(k, hisPoint.runTime);//每个点路径小于 移动间隔
                Thread.sleep(moveTime);


            }
            sendMotionEvent(3, new FPoint(curPoint.x, curPoint.y));
            mapModeEventMap.put("morePointMove", curPoint.x + "," + curPoint.y);
        }

        private void processMorePoint(PointCoord2 curPoint) throws
                InterruptedException {

            switch (hisPoint.keyType) {
                case 0://抬起
                    reMovePoint();
                    break;
                case 1://移动
                    if (curPoint == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(curPoint);

                    break;
                // A tap lifts any held touch, presses for 50 ms, lifts, then waits runTime.
                case 2://点击
                    if (isDown) {
                        sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                    }

                    sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    Thread.sleep(hisPoint.runTime);

                    break;
                // A drag moves to the next point, lifts, then taps there.
                case 3://拖动
                    if (curPoint == null) {
                        reMovePoint();
                        return;
                    }

                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(curPoint);
                    sendMotionEvent(2, new FPoint(curPoint.x, curPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    Thread.sleep(clickTime);
                    sendMotionEvent(1, new FPoint(curPoint.x, curPoint.y));
                    mapModeEventMap.put("morePointMove", curPoint.x + "," + curPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(curPoint.x, curPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
                default:
                    break;
            }

        }

        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
                isDown = false;
            }
            setMorePointIsRun(false);
        }

        /**
         * A runTime of 0 becomes 100; the last point is closed by the null call.
         */
        @Override
        public void run() {
            super.run();
            try {

                for (PointCoord2 curPoint : coord.pointList) {

                    if (curPoint.runTime == 0) {
                        curPoint.runTime = 100;
                    }
                    if (hisPoint != null) {
                        processMorePoint(curPoint);
                    }
                    hisPoint = curPoint;
                }
                processMorePoint(null);
                setMorePointIsRun(false);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startRecord() {

        if (mRecordResult != null && mRecordResult.getParm() != null) {
            startRecord(mRecordResult);
        }
    }

    /**
     * Starts native statistics only with non-negative periods.
     */
    public void startStastics(int fpsPeriod, int bandWidthPeriod, int bandWidthPeak, int decodeTimePeriod) {
        if (fpsPeriod >= 0 && bandWidthPeriod >= 0 && bandWidthPeak >= 0) {
            IjkMediaPlayer.native_startStastics(fpsPeriod, bandWidthPeriod, bandWidthPeak, decodeTimePeriod);
        }
    }

    public void stopStastics() {
        mFPSPeriod = 0;
        mBandWidthPeriod = 0;
        mBandWidthPeak = 0;
        mDecodeTimePeriod = 0;
        IjkMediaPlayer.native_startStastics(0, 0, 0, 0);
    }

    @Override
    public void stopLiving(String recordToken, OnLivingListener listener) {
        if (isBackground) {
            return;
        }
        mOnLivingListener = listener;
        requestPrepare();
        String cloudId = HmcpManager.getInstance().getCloudId();

        mRequestManager.requestStopLiving(cloudId, recordToken, listener);
    }

    /**
     * Updates the list selection for the id without a request.
     */
    public void switchResolutionId(String resolutionId, boolean isRotate) {
        setResolutionList(null, resolutionId, isRotate);
    }

    // Starts playback once the connection is ready and the game is not over
    public void syncSpeedVsPlay() {
        // Marks the service started even when playback cannot start yet.
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate
                + "=curConnectState=" + curConnectState);
        if (curConnectState != 1) {
            return;
        }
        if (mPlayerState == STATE_GAME_OVER) {
            return;
        }
        start2Play();
        curConnectState = 3;
    }

    public void turnOffVideo() {
        turnOffVideo = true;
        showScreenCover();
    }

    public void turnOnVideo() {
        turnOffVideo = false;
        hideScreenCover();
    }

    /**
     * A successful update stores the new token when given.
     */
    @Override
    public void updateGameUID(Bundle params, final OnUpdataGameUIDListener listener) {
        if (null != mRequestManager) {
            mRequestManager.updateGameUID(params, new OnUpdataGameUIDListener() {
                @Override
                public void fail(String msg) {
                    if (null != listener) {
                        listener.fail(msg);
                    }
                }

                @Override
                public void success(boolean isAutoReconnect) {
                    if (null != listener) {
                        listener.success(isAutoReconnect);
                    }
                    if (!TextUtils.isEmpty(params.getString("cToken"))) {
                        mToken = params.getString("cToken");
                    }
                }
            });

        } else {
            CountlyUtil.recordErrorEvent(new StringBuilder("updateGameUID() mRequestManager == null : ").append(Log.getStackTraceString(new Throwable())).toString());
        }
    }

    /**
     * Replaces the running timer of the chosen kind; an unknown mode starts nothing.
     */
    public void startTimer(long millisInFuture, long countDownInterval, int mode, String url) {
        CountDownTimer countDownTimer = null;
        switch (mode) {
            case 0://刷stoken
                cancelTimer(mRefreshStokenTask);
                countDownTimer = new RefreshStokenTask(millisInFuture, countDownInterval);
                mRefreshStokenTask = (RefreshStokenTask) countDownTimer;
                break;
            case 1:
                cancelTimer(mReconnectAccess);
                countDownTimer = new ReconnectAccess(millisInFuture, countDownInterval);
                mReconnectAccess = (ReconnectAccess) countDownTimer;
                break;
            case 2:

                cancelTimer(mTimeOutTask);
                countDownTimer = new TimeOutTask(millisInFuture, countDownInterval, url);
                mTimeOutTask = (TimeOutTask) countDownTimer;
                break;

            default:
                return;
        }

        countDownTimer.start();
    }

    /**
     * The archive minimum is stored before release.
     */
    @Override
    public void stopAndDismiss(Activity activity, int mArchiveMinSeconds) {
        HmcpRequestManager.mArchiveMinSeconds = mArchiveMinSeconds;
        release();
        if (activity != null) activity.finish();
    }

    /**
     * The timeout is started only in the foreground.
     */
    @Override
    public void waitStreamUrl(String url) {
        if (!isBackground) {
            createTimer(url);
        }

    }

    /**
     * @ClassName: TimeOutTask
     * @Description: <超时处理>
     */
    public class TimeOutTask extends CountDownTimer {

        public String rootCause = "";

        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String rootCause) {
            super(millisInFuture, countDownInterval);
            this.rootCause = rootCause;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (null == mRequestManager) {
                return;
            }

            if (!isGetContron) {
                mRequestManager.getReCloudServiceRequestV2();
            } else {
                String cloudErrorCode = "100099009";
                // The code changes when ping-pong is not normal.
                if (!cloudPlayInfo.isPingPongNormal()) {
                    cloudErrorCode = "100099099";
                }

                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    cloudErrorCode = new StringBuilder(cloudErrorCode).append("-").append(mRequestManager.getCloudId()).toString();
                }

                object = callbackHmcpError(new ErrorInfo().put("errorCode", cloudErrorCode).put("rootCause", rootCause)
                        .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout)), 23);
                if (null != mHmcpHandler) {
                    Message message = mHmcpHandler.obtainMessage();
                    message.what = TIMER_RUN;
                    message.obj = object.toString();
                    mHmcpHandler.sendMessage(message);
                }

                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            }
        }
    }

    /**
     * @ClassName: ReconnectAccess
     * @Description: 重连ws
     */
    public class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            //游戏已经退出
            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "===game over no ReconnectAccess ====");
                return;
            }

            LogUtils.e(TAG, "===ReconnectAccess  run====");
            // curConnectState 5 is kept.
            if (curConnectState != 5) {
                curConnectState = 0;
            }

            int cloudServiceFlag = isGetCloudServiceSuccess ? 1 : 0;
            mWsReconnectCount++;
            if (mRequestManager != null) {
                mRequestManager.connect2Access(cloudServiceFlag, true);
            }
        }
    }
}
