/*
 * Runs one cloud-play session over WebRTC inside an Android view. Start parameters saved by
 * play(Bundle) or the play overloads go to the request manager through playInternal and
 * playRequest. Server pushes come back through handleMessage and request results through
 * onResponse. Play starts only after both halves of a handshake have arrived. A stream payload run
 * through playPreparation sets curConnectState to 1, and a ready cloud service sets
 * curCloudServiceState to 2. Whichever of the two arrives second calls syncSpeedVsPlay, and that
 * opens the RTC stream and the instance, instance-ws and transfer sockets in start2Play. Touch,
 * key, mouse and gamepad input becomes "mouse:", "gamePad:" or keyboard text on the instance
 * socket, optionally remapped to screen points by a button mapping table. Recovery uses three
 * countdown timers created by startTimer, and the state fields read by every handler decide
 * whether a disconnect retries, refreshes the stream token or ends the session.
 */
package com.privilin.hmcp.rtc.widgets;

import android.Manifest;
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
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;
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
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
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
import com.privilin.hmcp.beans.WebRtcInfo;
import com.privilin.hmcp.beans.WsUploadDownloadBean;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.DevDebugManager;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.widgets.CountDownTimer;
import tv.privilin.ijk.media.player.IMediaPlayer;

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
import org.webrtc.haima.HmFrameDelayInfo;

/**
 * Base video view for the RTC path. It holds gamepad, network and socket state, and reacts to
 * connectivity broadcasts and instance socket events, all on top of the IjkVideoView playback.
 *
 * rtc的视频播放器
 *
 * Holds the cloud-play session state for the RTC view and handles starting play, network loss,
 * manager setup and teardown, and server record and share messages.
 *
 * Description: Rtc View对外部基类，集成需要暴露的相关接口方法
 *
 * Adds handling of server push messages on top of IjkVideoView. Results go out as UI messages,
 * scene states and listener callbacks.
 *
 * WebRTC variant of IjkVideoView. It holds the signalling, TURN and room values from the play
 * payload and the per-play parameters read from the start bundle. Most lifecycle callbacks touch
 * the stream only while closeStream is true.
 *
 * VideoView
 */
@SuppressWarnings("unused")
public class BaseRtcVideoView extends IjkVideoView {

    /**
     * Delayed release for the mapped left stick. When the stick returns to centre,
     * processJoystickInput sets mAxisStatus to 2 and starts this timer. If the stick has not been
     * pushed again by the time it runs out, onFinish sends the up event at the stick's mapped
     * point and drops its cache entry.
     */
    public class TrackBallTask extends CountDownTimer {

        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Status 2 means the stick was released but its remote touch is still held. If it is 1
            // here, the stick moved again before the timer ran out, so the touch must stay down
            // and nothing is sent.
            if (mAxisStatus == 2) {
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0.0f, 0.0f, mTrackBallL);
                // Back to idle, so the next deflection sends a fresh down event at the stick
                // centre instead of only moving.
                mAxisStatus = 0;
            }
        }
    }

    /**
     * Normalized point used in every "mouse:" message. The FPoint overload of sendMotionEvent
     * clamps both coordinates into 0 to 1 in place, so a caller's instance can change after it is
     * sent.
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

        /**
         * Equal only when both float coordinates match exactly, with no tolerance; 0.5 and 0.50001
         * are different points.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof FPoint) {
                FPoint p = (FPoint) o;
                if (x == p.x && y == p.y) return true;
            }
            return false;
        }

        @Override
        public String toString() {
            // Example output for x 0.5 and y 0.25: "( x = 0.5 , y = 0.25)".
            return new StringBuilder("( x = ").append(x).append(" , y = ").append(y).append(")").toString();
        }
    }

    /**
     * Single-shot timer for a stream token refresh. refreshStoken starts it through startTimer
     * with action 0, and the delay is the localType value in milliseconds, so 0 runs it at once.
     * onTick does nothing.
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
            LogUtils.i(TAG,"===RefreshStokenTask implements Runnable====");
            // Either state field marking game over stops the refresh. A timer that was already
            // counting when a game-over or kick message arrived therefore asks for nothing.
            if (curConnectState == STATE_GAME_OVER || mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG,"===game over no refresh ====");
            }else {
                if (mRequestManager != null){
                    // Shows UI message 8, which onResponse type 1 and operation 11 also send. It
                    // then asks for the cloud service with the pair 0 and 1, the same call rePlay
                    // makes while in control mode.
                    UiMessageSend(8,"");
                    mRequestManager.getCloudService(0,1);
                }
            }
        }
    }

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    /**
     * Action numbers written straight into "mouse:%d:x,y" messages: 1 press, 2 release, 3 move.
     * Several callers pass the bare numbers instead of these names.
     */
    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    /**
     * 返回码
     */

    public static final String JSON_TAG_STATUS = "status";
    /**
     * Key names for status JSON passed to the UI. Many methods below write the same keys as string
     * literals.
     */
    public static final String JSON_TAG_OPERATION = "operation";
    public static final String JSON_TAG_DATA = "data";
    public static final String JSON_TAG_MESSAGE = "msg";

    public static final String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";

    public static final String JSON_TAG_ERROR_CODE = "errorCode";

    public static final String JSON_TAG_ERROR_MESSAGE = "errorMsg";

    /**
     * Bundle keys. play(Bundle) reads most of them and playRequest writes a subset back into the
     * request bundle.
     */
    public static final String ORIENTATION = "orientation";
    public static final String CID_DATA = "encryption";
    public static final String PLAY_TIME = "playTime";
    public static final String IS_SHOW_TIME = "isShowTime";
    public static final String NO_INPUT_LIMIT_TIME = "noInputLimitTime";
    public static final String VERTICAL_BACKGROUND = "verticalBackground";
    public static final String TIPS_MSG = "message";
    public static final String VIEW_RESOLUTION_WIDTH = "viewResolutionWidth";
    public static final String VIEW_RESOLUTION_HEIGHT = "viewResolutionHeight";
    public static final String SCREEN_RESOLUTION = "screenResolution";

    public static final String SCREEN_SHOT_URL = "screenShotUrl";

    /**
     * 统计上报
     */

    public static final String BAND_WIDTH_PEAK = "bandWidthPeak";
    public static final String BAND_WIDTH_PERIOD = "bandWidthPeriod";
    public static final String FPS_PERIOD = "fpsPeriod";
    public static final String DECODE_TIME_PERIOD = "decodeTimePeriod";
    public static final String INTERNET_SPEED = "internetSpeed";
    public static final String CLIENT_CITY = "clientCity";
    public static final String CLIENT_PROVINCE = "clientProvince";
    public static final String CLIENT_ISP = "clientISP";

    /**
     * 归档
     */

    public static final String ARCHIVED = "archived";
    public static final String ARCHIVE_FROM_BID = "archiveFromBid";
    public static final String ARCHIVE_FROM_USER_ID = "archiveFromUserId";

    /**
     * INPUT_URL
     */

    public static final String INPUT_URL = "inputUrl";

    public static final String PAY_PROTO_DATA = "protoData";
    public static final String PAY_STR = "payStr";

    /**
     * MSG
     */
    public static final int MSG_HMCP_REPLAY = 0;
    /**
     * Message.what values for mHmcpHandler. Only the replay, stop, brightness and hide-screenshot
     * codes have cases there, next to the bare 4, FIRST_FRAME_ARRIVAL and TIMER_RUN.
     */
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3; // 刷新流Token
    /**
     * The message carries a boxed Float brightness in obj, posted by sendScreenBrightness only
     * when it lies in (0, 1].
     */
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    public static final int DELAY_TIME_TO_REFRESH_STOKEN = 5 * 1000;
    public static final String C_TOKEN = "cToken";
    public static final String EXTRA_ID = "extraId";
    public static final String APP_ID = "appId";
    public static final String USER_ID = "userid";
    public static final String C_ID = "cid";
    public static final String APP_CHANNEL = "appChannel";
    public static final String APP_NAME = "appName";
    public static final String PRIORITY = "priority";
    public static final String BITE_RATE = "bitRate";
    public static final String ALLOW_COMPATIBLE_IPV6 = "allowCompatibleIpv6";

    public static final boolean IS_RECORD_LIFE_CYCLE_EVENT = true;

    /**
     * OPERATION CODE
     */
    public static final int OPERATION_INTERVAL_TIME = 1;
    /**
     * Values of the "operation" field in type-2 server payloads, switched on in handleMessage.
     * Several cases there use bare numbers equal to these constants: 2 kicked, 4 game over, 8
     * instance crash, 11 token refresh, 36 and 37 game time.
     */
    public static final int OPERATION_KICKED = 2;
    public static final int OPERATION_HMCP_ERROR = 3;//未知错误
    public static final int OPERATION_GAME_OVER = 4;
    public static final int OPERATION_STREAM_URL = 5;
    public static final int OPERATION_QUEUE = 6;
    public static final int OPERATION_REFUSE_QUEUE = 7;
    public static final int OPERATION_INSTANCE_CRASH = 8;
    public static final int OPERATION_WAITING = 9;
    public static final int OPERATION_INSTANCE_INITIATING = 10;
    public static final int OPERATION_REFRESH_STOKEN = 11;
    public static final int OPERATION_SWITCHING_RESOLUTION = 12;
    public static final int OPERATION_RESUME_SAAS_SERVER = 13;
    public static final int OPERATION_READY_PAUSE_SAAS_SERVER = 14;
    public static final int OPERATION_PAUSE_SAAS_SERVER = 15;
    public static final int OPERATION_PAUSED_SAAS_SERVER = 16;
    public static final int OPERATION_GAME_CRASH = 18;
    public static final int OPERATION_GAME_RESTART = 19;
    public static final int OPERATION_FORCED_OFFLINE = 22;
    public static final int OPERATION_OPEN_MORE_SAME_GAME = 21;
    public static final int OPERATION_GAME_ARCHIVING = 32;
    public static final int OPERATION_NO_INPUT_TIMEOUT = 40;
    public static final int OPERATION_NET_TRACE_ROUTE = 45;
    public static final int OPERATION_DEBUG_SWITCH = 100;

    public static final int OPERATION_NETWORK_ERROR = 999;
    public static final int OPERATION_TOAST_TIMEOUT = 99;

    public static final int OPERATION_QUEUING = 1000;
    /**直播相关operate*/
    public static final int OPERATION_START_LIVING = 51;
    /**
     * Control and living operations. Their payloads carry a "code" field where 0 means success,
     * checked in the matching handleMessage cases.
     */
    public static final int OPERATION_PIN_CODE = 52;
    public static final int OPERATION_STOP_LIVING = 53;
    public static final int OPERATION_LOST_CONTRON = 54;
    public static final int OPERATION_GET_CONTRON = 55;
    public static final int OPERATION_EXCHANGE_CONTROL = 57;

    public static final int OPERATION_STATE_CHANGE_REASON = 58;

    public static final int OPERATION_TOAST_NO_INPUT = 50;

    public static final int CLICK_BUTTON_REPLAY = 4;
    public static final int CLICK_BUTTON_NOINPUT = 6;

    /**
     * Also reused as a Message.what for mHmcpHandler. onFirstFrameArrival posts it so that view
     * focus is taken on the main looper.
     */
    public static final int FIRST_FRAME_ARRIVAL = 7;


    /**
     * PLAYER STATE
     */
    public static final int STATE_DEFAULT = 0;
    /**
     * The order matters: checks such as mPlayerState <= STATE_PLAYING pick every state before a
     * prompt or game over, which limits the replay paths to live sessions.
     */
    public static final int STATE_CONNECT_PREPARED = 1;
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_SHOW_PROMPT = 4;
    /**
     * 游戏结束 避免请求刷新token
     */
    public static final int STATE_GAME_OVER = 5;


    public static final int NO_SELF_TEST_SPEED = -1;

    public static final int RTC_CONNECT_TIMEOUT_ERROR = -2;

    /**
     * Return values of checkBitmap: 1 a single repeated colour, 2 transparent, 3 normal picture, 4
     * black.
     */
    public static final int BITMAP_PURE_COLOR = 1;
    public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
    public static final int BITMAP_NORMAL_COLOR = 3;
    public static final int BITMAP_PURE_BLACK_COLOR = 4;

    /**
     * First argument to sendInputDevice. Mouse events pass 2, joystick motion passes 3 and a
     * status-200 server message passes 4. The listener is told only when the value changes.
     */
    public static final int INPUT_DEVICE_NONE = 0;
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;
    public static final int INPUT_DEVICE_GAMEPAD = 3;
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;

    /**
     * Second argument to sendInputDevice. Mouse and joystick paths pass 1; the virtual gamepad
     * path passes 3.
     */
    public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;

    //game gamepad
    public final String GAMEPAD_CONNECTED = "startGamePad:";//手柄正常工作
    /**
     * The connected string is the command that switches the instance into gamepad mode. The call
     * sites below send the same literal rather than this field.
     */
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";//手柄异常
    public final String GAMEPAD_STATUS_CONNECTED = "1";//手柄正常工作
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";//手柄异常
    /**
     * Cache keys for mapModeEventMap and downEventMap. clearMapModeEvent switches on the
     * direction, stick, right-move and more-point keys to release a held press. The gamePad* keys
     * are written only in direct mode.
     */
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";//方向轮
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";//摇杆左
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";//摇杆右
    //游戏手柄的ZR
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";//摇杆左发送数值
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";//摇杆右边发送数值
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";//方向键

    /**
     * Message.what that TimeOutTask posts in control mode. mHmcpHandler then releases with the
     * error JSON in obj, but only if a cloud service had been obtained.
     */
    public static final int TIMER_RUN = 222;

    /**
     * 键值映射过来的用户触屏事件映射到的位置
     */
    public PointCoord mTrackBallL = null;
    /**
     * Left and right stick points from the active mapping. Null means that stick is not mapped,
     * and processJoystickInput then skips it.
     */
    public PointCoord mTrackBallR = null;
    /**
     * Unlike the other stick points, this one starts non-null.
     */
    //ZR的数据
    public PointCoord mTrackBallRZ = new PointCoord();
    /**
     * Direction pad point from mapping entry 993 or from ButtonMappings.buttonDirection.
     * cacheModeMapEvent compares against it by reference to choose the cache key.
     */
    public PointCoord buttonDirection = null;
    /**
     * 将事件由type的方式存储
     */
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<String, String>();
    /**
     * 将事件由keycode的方式存储
     */
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<Integer, String>();
    /**
     * Fn keys in press order. processKey2 combines each held one with the next key pressed, and on
     * release it removes only the first entry.
     */
    public ArrayList<Integer> fnList = new ArrayList<Integer>();
    /**
     * True when the right stick entry has a nonzero sp. Right-stick motion then becomes a
     * continuous drag run by TrackBallRMoveThread instead of a fixed offset from the stick centre.
     */
    public boolean mTrackBallRMove = false;
    /**
     * Distance per 80 ms drag step, multiplied by the stick deflection. The mapping's sp replaces
     * the default. Example: 0.04 with full deflection 1.0 moves 0.04 per step.
     */
    public float moveSpeed = 0.04f;
    // 键盘右摇杆移动线程
    public TrackBallRMoveThread moveThread;
    /**
     * 第一次收到gamePad事件
     */
    public boolean gamepadEventDetected = false;
    /**
     * True while any Fn key is held, in either mapping path; processKey2 clears it when fnList
     * empties.
     */
    public boolean mFnDown = false;
    // 控制轨迹球
    public int mAxisStatus = 0;
    /**
     * Right-stick state: 0 idle, 1 deflected, 2 released. mAxisStatus uses the same values for the
     * left stick, which also has a timed release.
     */
    public int mAxisStatusR = 0;
    public boolean isJoypad2Dpad;

    // 游戏手柄模式下上一次上报的摇杆和方向键的值
    public float mLastX = 0.0f;
    /**
     * Last axis values sent in direct mode (input mode 1). A gamePad message goes out only when
     * one of these differs from the new reading.
     */
    public float mLastY = 0.0f;
    public float mLastZ = 0.0f;
    public float mLastRZ = 0.0f;
    public float mLastHatX = 0.0f;
    public float mLastHatY = 0.0f;

    /**
     * 网络是否可用
     */
    public boolean isNetworkOk = true;

    /**
     * 当前连接状态
     * Case 5/55 prepares a new stream only when this is 0.
     */
    public int curConnectState = 0;    //ws连接状态
    /**
     * 0 after resetState, 2 once a cloud service is ready, 3 after syncSpeedVsPlay.
     * onSwitchResolution accepts a switch only when this or curConnectState is 3.
     */
    public int curCloudServiceState = 0;

    /**
     * These equal the action argument of startTimer: 0 refresh, 1 access reconnect, 2 timeout.
     * startTimer itself switches on the bare numbers.
     */
    public static final int REFRESH_STOKEN_TASK = 0;
    public static final int TIME_OUT_TASK = 2;
    public static final int RECONNECT_ACCESS = 1;
    public TrackBallTask mTrackBallTask;

    /**
     * Match hisPoint.keyType in MorePointThread.processMorePoint: 0 ends the macro, 1 moves, 2
     * clicks, 3 moves and then clicks at the target.
     */
    public static final int MORE_POINT_END_TYPE = 0;
    public static final int MORE_POINT_MOVE_TYPE = 1;
    /*点击类事件*/
    public static final int MORE_POINT_CLICK_TYPE = 2;
    /*移动的过程中点击类事件*/
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;
    /**
     * True while a MorePointThread replays a macro. Stick drags, generic motion and further key
     * presses back off while it is set, and setMorePointIsRun clears it.
     */
    public boolean morePointIsRun = false;
    public long mHPlayTime;//试用时长

    /**
     * Parsed from the "WxH" resolution text in playPreparation. onMeasure uses them to size the
     * portrait view; zero means unknown.
     */
    public int streamWidth = 0;
    public int streamHeight = 0;

    public float mouseX = -1f;
    public float mouseY = -1f;

    /**
     * USB vendor and product id pairs accepted as gamepads before isGamePad falls back to the HID
     * interface check.
     */
    public static final GamePadId[] __GAME_PAD_LIST = {
            new GamePadId(0x20BC, 0x5500),
    };

    /**
     * 获取云手机服务成功
     */
    //state
    public boolean  isGetCloudServiceSuccess;

    //interact & mouse & touch result
    public int mCurrentInputDevice = 0; //当前输入设备

    /**
     * Package name of the game. Besides naming it, a non-empty value marks a running session: the
     * play methods return early while it is set, and stop() clears it.
     */
    public String mAppName;	//游戏名称
    public String mAppChannel;
    public int mAppId;  //游戏ID
    public String mUid;//hmcp 的uid
    public String mToken;
    public String mConfigInfo;
    /**
     * Latest diffUse reported by the instance socket's clock-diff callback. It is passed into
     * RtcVideoDelayInfo when latency info is requested.
     */
    public int mClockDiffUse = 0;
    public int mPriority;
    public String screenResolution;
    public String mExtraId;
    public IntentExtraData mExtraData;
    /**
     * Copied from the payload's webRtcInfo together with mSignalUrl and mRoomId. All three go to
     * startPlay in start2Play, and getStreamingDomain extracts the host from this one.
     */
    public String mCoTurnUrl;
    public String mSignalUrl;

    public float mSpeed = 0.0f; //当前网速
    /**
     * Caller-given speed from the bundle's internetSpeed, or -1. With -1, playRequest sends the
     * measured mBitRate as bitRate; otherwise it sends this value.
     */
    public float mInternetSpeed = -1;

    /**
     * The values match ConnectivityManager.TYPE_MOBILE (0) and TYPE_WIFI (1).
     * -1 means no type recorded yet. The first broadcast from -1 fires neither the mobile-to-wifi
     * nor the wifi-to-mobile branch, but it does count as a type change below, so a running speed
     * test is stopped.
     */
    public int currentNetType = -1;//当前网络模式 -1:未初始化 0:手机网络 1:wifi网络

    /**
     * Queue position taken from the last operation 1 payload and put into the waiting prompt text.
     */
    public int waitingUsersNum = 0;

    /**
     * 服务重连
     */
    public int mWsReconnectCount = 0;  //ws重连次数

    // saas failed
    public String mResfreshStokenReasons = "";

    /**
     * The onResponse retry check uses the literal 5 for the same limit, and ReconnectAccess waits
     * 2 seconds.
     */
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2; // WS重连间隔

    /**
     * Set to true by operation 16; a successful input socket connect sets it back to false.
     */
    public boolean SASS_SERVER_MAINTENANCE = false;

    // 房间号
    public String mRoomId;

    /**
     * Defaults to true when the start bundle has no "archived" key. The overloaded play path sets
     * it to true every time.
     */
    public boolean mArchived ;
    public String mArchiveFromBid;//存档来自区域ID，游戏存档会用到
    public String mArchiveFromUserId;//存档来自用户ID，游戏存档会用到

    //背景跑标志位
    public boolean isBackground = false;

    /**
     * Last prompt text chosen for the user. Server text wins over the meta text through chooseMsg.
     */
    public String promptMsg;

    public String mUserDeviceInfo;
    public int mFPSPeriod;

    // ws instance data
    public boolean mIsAllowCompatibleIPV6 = false;

    /**
     * 是否等待排队
     */
    public boolean mIsAhead = false;

    /**
     * True while a control request started by controlInternal is active. It changes the behaviour
     * of rePlay, of access failure in onResponse, and of TimeOutTask.
     */
    public boolean isGetContron = false;

    /**
     * True after this client handed control to another in an exchange. onSwitchResolution refuses
     * to switch while it is set.
     */
    public boolean isExchangeControl = false;

    /**
     * Main-looper handler for work that touches the view or window: brightness, focus after the
     * first frame, replay after a network return and release after a timeout.
     */
    public Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // 4 has no named constant here. It restarts the session through reconnection,
                    // which also resets the living status.
                    reconnection();
                    break;
                case MSG_HMCP_STOP:
                    release(true);
                    break;
                case MSG_HMCP_REPLAY:
                    // Replays only before a prompt or game over, or when the network had been
                    // marked down. networkReceiver posts this message while isNetworkOk is still
                    // false, so a session that failed on network loss is replayed. Afterwards the
                    // flag is set back to true.
                    if (mPlayerState <= STATE_PLAYING || !isNetworkOk) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;

                case MSG_SET_SCREEN_BRIGHTNESS:
                    // Unboxes the Float that sendScreenBrightness stored in obj; a non-Float obj
                    // would fail here.
                    float screenBrightness = (float) msg.obj;
                    setScreenBrightness(screenBrightness);
                    break;
                case MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                case FIRST_FRAME_ARRIVAL:
                    // Makes the view focusable so hardware keys reach onKeyDown. If the soft
                    // keyboard is showing, the hidden input view takes the focus back so typing
                    // continues.
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (InputMethodUtil.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case TIMER_RUN:
                    // Release happens only when a cloud service had been obtained. Before that the
                    // timeout message is ignored.
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = STATE_SHOW_PROMPT;
                    }

                    break;
            }
        }
    };

    public ScreenOrientation screen;

    public UserInfo mUserInfo;

    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    public OnLivingListener mOnLivingListener;
    public OnContronListener mOnContronListener;

    /**
     * Previous capture passed to checkBitmap. It is recycled when the next one arrives, so a
     * bitmap from getLastCapture becomes unusable after the following check.
     */
    public Bitmap mLastCapture;


    /**
     * Stored by loadSwitchStreamTypeData and consumed by doSwitchStreamType when onResponse gets
     * type 4.
     */
    public SwitchStreamTypeData switchStreamTypeData;

    /**
     * When true, playRequest adds is_change_stream_type to the request bundle.
     * setChangeStreamStatus sets it.
     */
    public boolean isChangeStreamType;

	/**
	 * HmcpManager manager
	 */
    public HmcpManager mHmcpManager ;

    public int mViewResolutionWidth;//vew原始分辨率
    public int  mViewResolutionHeight;

    /**
     * Start time in milliseconds, used to compute play time in seconds for stop and timeout
     * reports.
     */
    // 开始游戏的时间
    public long startPlayTime;

    /**
     * 实例ws连接回调
     */
    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {

        // Instance-ws socket (screenUrl) is up. The only action besides logging is telling the
        // server to start audio recording, which parseRecordMessage then answers.
        @Override
        public void onConnect(boolean isReconnected) {
            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2InstanceWsServer, " +
                    "screenUrl=" + screenUrl + "isReconnect=" + isReconnected);
            LogUtils.i(TAG, "====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            // START_RECORD goes out only on this socket and is dropped if the socket closed again
            // in the meantime.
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

        // Stops recording and reports, then retries unless the app is in background, the network
        // is down, maintenance is on, the game is over or mCurrentState is 5. A retry either
        // refreshes the stream token or reconnects this socket after 30 ms.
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
            // Retry text such as "第 2 次重连失败" is added to the report only after at least one
            // reconnect attempt.
            if (mInstanceWsReconnectCount > 0) {
                wrongTimeStr = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
            }
            ReportBaseError errorInfo = new ReportBaseError("" + code, reason + "," + wrongTimeStr);
            // In background nothing is reported or retried; the teardown done by onStop owns the
            // sockets then.
            if (!isBackground) {
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(errorInfo));
                // With the network down only a different event is recorded. networkReceiver drives
                // recovery when the network returns.
                if (isNetworkOk) {
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                    //连接失败后重连，socket连接,进行释放操作
                    if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER
                            && mCurrentState != 5) {
                        if (isRefreshStoken) {
                            // Resets state and closes only this socket before asking for a new
                            // token. The third false keeps the stream running during the refresh.
                            resetState();
                            CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                            disconnectSocketIo(false, true, false);
                            refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                            LogUtils.d(TAG, "refresh token");
                        } else {
                            disconnectSocketIo(false, true, false);
                            // The counter is incremented inside the delayed task, so the next
                            // failure report shows the attempt number.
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
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(errorInfo));
                }
            }
        }

        @Override
        public void onTextMessage(String payload) {
            // Every text frame on this socket goes to onInputMessageWsServer, which dispatches on
            // its JSON type field.
            onInputMessageWsServer(payload);
        }

    };

    public FileDownloadUtil mFileDownloadUtil;


    /**
     * Set from the payload's supportLiving by setSupportLiving. Resolution switch, token refresh
     * and reconnection put it back to UNKNOWN.
     */
    public ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    public TimeOutTask mTimeOutTask;
    public RefreshStokenTask mRefreshStokenTask;
    public ReconnectAccess mReconnectAccess;

    /**
     * Last record start command, kept so that startRecord() can begin recording once the
     * microphone permission has been granted.
     */
    public RecordCmdResult mRecordResult;

    /**
     * Created lazily by getTransferDelegate, and only when the request manager reports transfer as
     * open.
     */
    public TransferHelper mTransferHelper = null;

    public IWsMessage mWsMessageManager;

    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;
    /**
     * Instance socket URL from the play payload. connect2Instance always connects with this field,
     * and parseBoardType reads the board type from it.
     */
    public String mVInputUrl;

    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    public int mDecodeTimePeriod;

    /**
     * Copied from the play payload and returned as "encryption" by getQRCodeData.
     */
    public String encryption;

    public String mAction;//播放的游戏AppchannelDialog，游戏存档会用到

    public String mProtoData;

    public String mPayStr;

    /**
     * Cleared to an empty string whenever webRtcInfo is present, then passed as the fourth value
     * to startPlay.
     */
    public String mInstanceIP;

    public int mComponentType;//播放的游戏方式类型，游戏存档会用到
    public String mComponentName;//播放的游戏ComponentName，游戏存档会用到
    // 网络变化监听：切换 wifi/手机网络时提示并上报，断网时停止测速
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            // An empty name means no session has started or stop() has run, so the broadcast
            // changes nothing.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }

            // In background only the network type is re-read. getCurrentNetType also updates
            // isNetworkOk and may fire the no-network scene, but no replay or prompt follows.
            if (isBackground) {
                getCurrentNetType();
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                LogUtils.e(TAG, "==networkReceiver currentNetType = " + (currentNetType == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile"));
                // 网络可用的时候，进行重试
                if (netInfo != null && netInfo.isAvailable()) {

                    boolean replay = false;
                    int type = netInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    // The toast and scene event need a real switch between the two types. When
                    // currentNetType is -1 or another type, neither branch fires, even for a wifi
                    // connection.
                    if (type == ConnectivityManager.TYPE_WIFI) {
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
                    // A network that returns after a loss replays the session through
                    // mHmcpHandler, which handles the state check.
                    if (!isNetworkOk) {
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                        replay = true;
                    }
                    if (replay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    // Any change of type, including the first from -1, stops a running speed test
                    // and records the stop with the network-change reason.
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
                    // Saved only after the comparisons above, so they compare against the previous
                    // type.
                    currentNetType = type;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // Marked down before notifyNetworkChanged, which acts only while this flag is
                    // false.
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
    /**
     * Direction point held by the hat in unversioned mapping mode. It is released before another
     * direction is pressed or when the hat centres.
     */
    public PointCoord mHatCoord = null;
    /**
     * Last point reached by DpadTimer. clearMapModeEvent releases the direction pad at this point.
     */
    public FPoint dpadPoint;
    /**
     * 方向键Timer
     */
    public DpadTimer dpadtimer;
    /** 多指id **/
    public int pointCode = 0;
    // more point
    public int SHOW_MOUSE_TIME = 500;
    public Paint paint = new Paint();
    /**
     * Values for mCurrentInputMode. init sets 1 (direct axes) and initButtonMappings sets 4
     * (mapped touch points); onKeyDown and processJoystickInput branch on these two.
     */
    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;
    public int mCurrentInputMode;//当前按键映射模式(自动匹配、直接映射、编辑模式等)
    /**
     * Non-empty when the mapping JSON has a version. It selects processKey2 and keycode-based
     * direction handling over processKey and the ButtonMappings points.
     */
    public String mappingVersion;
    public ButtonMappingUtil buttonMappingUtil;
    /**
     * Keycode to point for versioned mappings. An Fn combination is stored as fnKey * 1000 + key;
     * for example Fn 102 with key 96 gives 102096.
     */
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;//映射事件
    /**
     * Last normalized point per touch pointer id. Presses and moves add entries, and
     * calculateUpPointer removes them.
     */
    public HashMap<Integer, FPoint> mHistoryPoints;

    /**
     * Instance-ws server URL from the play payload, also returned by getUploadUrl and
     * getDownloadUrl.
     */
    public String screenUrl;

    /**
     * Unversioned mapping set by setButtonMapping. getMapPointCoord, processKey and
     * mappingProcessDpad read it.
     */
    public ButtonMappings mCurrentButtonMappings;

    public  static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;

    /**游戏没有交互 多少s后退出*/
    public int mNoInputLimitTime;

    /**
     * The two following values appear in handleMessage as the bare 36 (billing failure tip) and 37
     * (playing time).
     */
    public static final int OPERATION_GAME_TIME_COUNT_DOWN = 35;

    public static final int OPERATION_GAME_TIME_UPDATE = 36;

    public static final int OPERATION_GAME_TIME_HIGHLIGHT = 37;

    /**
     * Uses the index of the pointer that changed, as given by getActionIndex.
     */
    private FPoint calculatePoint(MotionEvent event) {
        return calculatePoint(event, event.getActionIndex());
    }

    /**
     * Forwards touch input as motion events while playing; move and cancel
     * send their pointers one by one, other actions send a single event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while not playing, so touches pass to other views and nothing is sent.
        if (!isPlaying()) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        FPoint point = null;
        int action = ACTION_DEFAULT_TYPE;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, actionMasked == MotionEvent.ACTION_DOWN ? "ACTION_DOWN" : "ACTION_POINTER_DOWN");
                // A press stores its point under the pointer id so the history matches the
                // pointers that are down.
                point = calculatePoint(event);
                int pointerId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointerId, point);
                action = ACTION_DOWN_TYPE;
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                // calculateUpPointer already sends a move to the lift position; the shared send
                // below then sends the up.
                point = calculateUpPointer(event, event.getActionIndex());
                action = ACTION_UP_TYPE;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "ACTION_MOVE");
                try {
                    // Each pointer gets its own move message, so a two-finger drag sends two
                    // messages per event. An exception from a pointer lookup is caught and ends
                    // the loop.
                    for (int index = 0; index < event.getPointerCount(); index++) {
                        int movePointerId = event.getPointerId(index);
                        point = calculatePoint(event, index);
                        sendMotionEvent(ACTION_MOVE_TYPE, point);
                        mHistoryPoints.put(movePointerId, point);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                action = ACTION_MOVE_TYPE;
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, new StringBuilder("ACTION_CANCEL ").append(event.getActionIndex()).toString());
                // Cancel sends its up events inside this loop, one for each pointer.
                for (int index = 0; index < event.getPointerCount(); index++) {
                    point = calculateUpPointer(event, index);
                    sendMotionEvent(ACTION_UP_TYPE, point);
                }
                action = ACTION_UP_TYPE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                point = calculateUpPointer(event, event.getActionIndex());
                action = ACTION_UP_TYPE;
                break;
            default:
                break;
        }
        // Move and cancel already sent their messages in their loops; every other action sends one
        // message here.
        if (actionMasked != MotionEvent.ACTION_MOVE && actionMasked != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(action, point);
        }
        return true;
    }

    // 计算点相对于视频的坐标
    private FPoint calculatePoint(MotionEvent event, int pointIndex) {
        // Raw view coordinates are mapped into the stream's normalized space by the render view's
        // portrait or landscape mapping, then kept inside 0 to 0.9999 by formatValue.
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

    /**
     * Every constructor runs init after the superclass, so the listener and mHistoryPoints exist
     * before any touch arrives.
     */
    public BaseRtcVideoView(Context context) {
        super(context);
        init(context);
    }

    public BaseRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public BaseRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Asks the instance to start an app by sending udcmd:"call=startapp&pkgname=<name>" on the
     * instance socket. backToGame passes mAppName. Without a socket manager only an error event is
     * recorded.
     */
    private void bringForeground(String packageName) {
        LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            String command = "udcmd:\"call=startapp&pkgname=" + packageName + "\"";
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, command);
        } else {
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : "
                    + Log.getStackTraceString(new Throwable()));
        }
    }

	/**
	 * Creates neither sockets nor request managers; initManager or requestPrepare does that later.
	 * Only the view state, the Ping context and input mode 1 are set here.
	 */
	private void init(Context context) {
		LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
		mHmcpManager = HmcpManager.getInstance();
		// Must come first: it takes the listener from the context and creates mHistoryPoints,
		// which onTouchEvent writes to.
		initView(context);

		/**
		 * Initialize Ping manager
		 */
		PingManager.getInstance().setContext(context.getApplicationContext());
		/**
		 Default input mode
		 */
		mCurrentInputMode = 1;
	}

	/**
	 * Creates each manager only when missing, so repeated play calls reuse them. The request
	 * manager gets the current listener each time.
	 */
	private void initManager() {
		LogUtils.i(TAG, "====initManager====");
		if (mWebSocketManager == null) {
			mWebSocketManager = new WebSocketManager(getContext());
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
		cloudPlayInfo.setWebSocketManager((WebSocketManager)mWebSocketManager);
		// The cloud file observer receives messages from the instance-ws socket type.
		mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager.getObserver());
	}

	/**
	 * A context that does not implement HmcpPlayerListener leaves mListener null until
	 * setHmcpPlayerListener is called, which is why most callbacks below check it.
	 */
	private void initView(Context context) {
		Object objectLog = context;
		if (objectLog instanceof HmcpPlayerListener) {
			mListener = (HmcpPlayerListener) context;
		} else {
			LogUtils.e(TAG,
					"Notice：SDK Need Implement HmcpPlayerListenerD");
		}
		mHistoryPoints = new HashMap<>();
	}

	/**
	 * Any mapping text switches to input mode 4. The text is then loaded either as legacy
	 * ButtonMappings or as a versioned keycode table.
	 */
	private void initButtonMappings(String mappings) {
		if (TextUtils.isEmpty(mappings)) {
			return;
		}
		mCurrentInputMode = 4;
		buttonMappingUtil = new ButtonMappingUtil();
		buttonMappingUtil.initButtonMappings(mappings);
		mappingVersion = buttonMappingUtil.getVersion();
		// No version means the legacy format, and setButtonMapping fills the stick and direction
		// points from it.
		if (TextUtils.isEmpty(mappingVersion)) {
			setButtonMapping(buttonMappingUtil.getButtonMapping());
		} else {
			// Trackball and direction entries of the versioned mapping table
			mappingEventMap = buttonMappingUtil.getMappingEventMap();
			// Entries 999, 998 and 993 hold the left stick, right stick and direction pad; other
			// keycodes are looked up by processKey2.
			mTrackBallL = mappingEventMap.get(999);
			mTrackBallR = mappingEventMap.get(998);
			buttonDirection = mappingEventMap.get(993);
			if (mTrackBallL != null) {
				// Zero radii fall back to 0.1 horizontal and 0.18 vertical, the same defaults
				// setButtonMapping uses; otherwise stick deflection would not move the touch
				// point.
				if (mTrackBallL.rx == 0.0F) {
					LogUtils.d(TAG, "init mTrackBallL.rx");
					mTrackBallL.rx = 0.1F;
				}
				if (mTrackBallL.ry == 0.0F) {
					LogUtils.d(TAG, "init mTrackBallL.ry");
					mTrackBallL.ry = 0.18F;
				}
			}
			if (mTrackBallR != null) {
				// An sp of zero keeps the right stick as a fixed-offset drag. Any other value
				// turns on continuous movement at that step size.
				if (mTrackBallR.sp == 0.0F) {
					mTrackBallRMove = false;
				} else {
					mTrackBallRMove = true;
					moveSpeed = mTrackBallR.sp;
				}
			}
		}
	}

	/**
	 * Closes the whole socket manager at once. disconnectSocketIo closes single sockets instead.
	 * release, showRetryPrompt, quitManager and the queue-full case use this method.
	 */
	private void disconnectWebSocket() {
		if (mWebSocketManager != null) {
			LogUtils.i(TAG, "==disconnectWebSocket===");
			mWebSocketManager.cleanOberver();//在disconnect之前禁止回调
			mWebSocketManager.disconnect();
		}
	}

	/**
	 * Runs on onResponse type 4. It reconnects access (client type 1 if a cloud service was
	 * obtained, else 0) and replays the stored payload through playPreparation. It then sends UI
	 * message 43 with switchResolutionList true and the payload's resolution id as
	 * defaultChoiceId.
	 */
	private void doSwitchStreamType() {
		if (switchStreamTypeData != null) {
			if (switchStreamTypeData.playData != null) {
				int clientType = isGetCloudServiceSuccess ? 1 : 0;
				if(mRequestManager != null) {
					mRequestManager.connect2Access(clientType, false);
				}
				PlayStreamPayloadData playData = switchStreamTypeData.playData;
				// Marked ready before playPreparation, so that method goes straight on to
				// syncSpeedVsPlay.
				curCloudServiceState = 2;
				playPreparation(currentApkType, playData);
				JSONObject object = new JSONObject();
				try {
					object.put("switchResolutionList", true);
					if (playData.resolutionInfo != null) {
						object.put("defaultChoiceId", playData.resolutionInfo.id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UiMessageSend(43, object.toString());
			}
		}
	}

	/**
	 * Records the speed test result. mSpeed becomes the raw rate, or the gatherer's adjusted speed
	 * when samples exist. One CSV line of rate, speed, std, median, quarter, resolution id, an
	 * empty field and the sample list is reported.
	 */
	private void choiceMaxResolution(float codeRate, SpeedGather resultSpeedGather) {
		StringBuilder result = new StringBuilder();
		String speedList = "";
		float std = 0;
		float median = 0;
		float q = 0;
		mSpeed = codeRate;
		if (resultSpeedGather != null) {
			speedList = resultSpeedGather.getListString();
			std = resultSpeedGather.myStd(codeRate);
			mSpeed = resultSpeedGather.getSpeed(codeRate, std);
			median = resultSpeedGather.getMedian();
			q = resultSpeedGather.getQuarter();
		}

		result.append(codeRate).append(",")
				.append(mSpeed).append(",") // 网络测速值
				.append(std).append(",")
				.append(median).append(",")
				.append(q).append(",")
				.append(currenteResolutionID).append(",")      // 当前测速时，清晰度的ID
				.append("").append(",")
				.append(speedList);
		LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + (int) mSpeed);

		CountlyUtil.recordEvent("12031", result.toString());
	}

	/**
	 * Sends UI message 44 when the payload has display info or both idc fields. Raw sdkDisplayInfo
	 * takes precedence; if it is not valid JSON, the exception is swallowed and "{}" is sent.
	 */
	private void callbackSdkDisplayInfo(PlayStreamPayloadData playData) {
		if ((!TextUtils.isEmpty(playData.idcId) && !TextUtils.isEmpty(playData.idcName)) || playData.sdkDisplayInfo != null) {
			JSONObject object = new JSONObject();
			try {
				if (playData.sdkDisplayInfo != null) {
					object = new JSONObject(playData.sdkDisplayInfo);
				} else {
					object.put("idcId", playData.idcId);
					object.put("idcName", playData.idcName);
				}
			} catch (JSONException e) {
			}
			UiMessageSend(44, object.toString());
		}
	}

	/**
	 * Opens the instance socket unless it is already connected. A disconnect either refreshes the
	 * stream token or retries after 30 ms, with the same gates as the instance-ws handler.
	 */
	private void connect2Instance(final String inputUrl) {
		if (mWebSocketManager != null) {
			if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
				LogUtils.i(TAG, "====start2Play====already connect start play==");
				return;
			}
		} else {
			CountlyUtil.recordErrorEvent("connect2Instance mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
			// Without a socket manager nothing can connect; the stack is recorded and the method
			// returns.
			return;
		}
		LogUtils.i(TAG, "====start2Play====start connect instance==");

		CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(inputUrl))));
		// Start time shared by the success and failure net-data reports and by the connect
		// duration event.
		final long time = System.currentTimeMillis();
		if (mRequestManager != null) {
			mRequestManager.setStartNetData("input", inputUrl, time);
		}
		LogUtils.e(WebSocketConnection.TAG,"start connect2Instance, retryTimes="+mInstanceReconnectCount+", inputUrl="+inputUrl);
		// Connects with the field rather than the argument, so a delayed retry uses whatever URL
		// the newest playPreparation stored.
		mWebSocketManager.connect2Instance(mVInputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {
			@Override
			public void onClockDiffChange(long diffClock, int diffUse) {
				// Kept so that getClockDiffVideoLatencyInfo can pass it into RtcVideoDelayInfo.
				mClockDiffUse = diffUse;
			}

			@Override
			public void onConnect(boolean success) {
				LogUtils.e(WebSocketConnection.TAG,"onConnect connect2Instance, inputUrl="+inputUrl);
				LogUtils.i(TAG, "====start2Play====onConnect==Success");
				InputMethodUtil.hideInput();
				if (mRequestManager != null) {
					mRequestManager.setResultNetData("input", "success", "", time);
				}
				// Switches the instance into gamepad mode if a joystick is already attached.
				onInstanceConnected();
				CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));
				// A successful connect ends maintenance, re-enabling the retry paths that check
				// this flag.
				SASS_SERVER_MAINTENANCE = false;
			}

			@Override
			public void onTextMessage(String res) {
				// Each message goes to the app listener first, then to this view's onInputMessage.
				if (mListener != null) {
					mListener.onInputMessage(res);
				}
				BaseRtcVideoView.this.onInputMessage(res);
			}

			@Override
			public void onFirstDiffClockSuccess(long diffClock) {
				LogUtils.i(TAG, "==start2Play first diff clock success");
			}

			@Override
			public void onHeartBeatSuccess() {
			}

			@Override
			public void onDisconnect(int code, String reason, boolean wasClean) {
				LogUtils.e(WebSocketConnection.TAG,"onDisconnect connect2Instance, inputUrl="+inputUrl);
				LogUtils.i(TAG, "====start2Play===onDisconnect===");
				// Background disconnects are ignored entirely, including reports; onStop has
				// already released the stream.
				if(isBackground){
					return;
				}

				reason = StringUtils.replaceSpecialStr(reason);

				if (mRequestManager != null) {
					mRequestManager.setResultNetData("input", "fail", code + ":" + reason, time);
				}
				boolean refreshToken = isNeedRefreshStoken(0);

				String retryInfo = "";
				if (mInstanceReconnectCount > 0) {
					retryInfo = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount);
				}
				ReportBaseError reportError = new ReportBaseError(code + "", reason + "," + retryInfo);
				CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(reportError));
				CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(reportError));

				// curConnectState 5 means stopped or paused, so no retry happens until onRestart
				// resets it.
				if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER && curConnectState != 5) {
					if (refreshToken) {
						LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
						resetState();
						CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");
						disconnectSocketIo(true, false, false);
						refreshStoken(0, "InstanceSocket connect lost", false);
					} else {
						// This path counts before scheduling the retry, while the instance-ws path
						// counts inside the delayed task.
						mInstanceReconnectCount ++;
						disconnectSocketIo(true, false, false);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								connect2Instance(mVInputUrl);
							}
						},30L);
					}
				}
			}
		});
	}

	/**
	 * Creates the transfer helper on demand and connects to screenUrl. Nothing happens without a
	 * socket manager or with an empty URL.
	 */
	private void connectTransferServer() {
		LogUtils.i(TAG, "==== connect Transfer Server ====");
		if (mWebSocketManager != null && !TextUtils.isEmpty(screenUrl)) {
			if(mTransferHelper == null){
				getTransferDelegate();
			}
			mWebSocketManager.connect2Transfer(screenUrl,mTransferHelper);
		}
	}

	/**
	 * Shared by operation 58 and onResponse type 3. The input is JSON with stateChangeReason,
	 * errorMsg and errorCode. It shows a status-42 object, releases with errorCode added, marks
	 * game over so no refresh or reconnect follows, and sends a stop scene.
	 */
	private void doStateChangeReason(String msg) throws JSONException {
		com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
		object = new JSONObject();
		object.put("status", 42);
		object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
		// Server text wins; the game-over meta prompt is the fallback.
		promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
		object.put("errorMsg", promptMsg);
		UiMessageSend(42, object.toString());
		// errorCode is added after the UI message, so only the release report carries it.
		object.put("errorCode", jsonObject.getString("errorCode"));
		release(object.toString());
		mPlayerState = STATE_GAME_OVER;
		sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
	}

	/**
	 * Failure of a control request: sends UI message 40 with the error, resets play info and sets
	 * the player state to default. onStopInternal then drops sockets, timers, ping, record and the
	 * permission handler.
	 */
	private void controlFailed(String errorMsg) {
		object = new JSONObject();
		try {
			object.put("errorMessage", errorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UiMessageSend(40, object.toString());
		cloudPlayInfo.reset();
		setPlayerState(0);
		this.onStopInternal();
	}

	/**
	 * The listener hears the loss first. Player state 5 is game over, which blocks token refresh
	 * and reconnects before the internal stop.
	 */
	private void controlLost(PlayStreamPayload playStreamPayload) {
		if (mOnContronListener != null) {
			mOnContronListener.contronLost();
		}
		stopPlay();
		setPlayerState(5);
		this.onStopInternal();
	}

	/**
	 * Sends a move to the lift position before the caller sends the up, so the remote touch ends
	 * where the finger left. The pointer is then removed from the history.
	 */
	private FPoint calculateUpPointer(MotionEvent motionEvent, int pointIndex) {
		FPoint point = calculatePoint(motionEvent, pointIndex);
		sendMotionEvent(3, point);
		LogUtils.d(TAG, "send movePoint : " + point);
		Integer pointerId = motionEvent.getPointerId(pointIndex);
		mHistoryPoints.remove(pointerId);
		return point;
	}

	/**
	 * Examples: -0.1 becomes 0; 1.0 and 1.2 become 0.9999; 0.5 stays 0.5.
	 */
	private float formatValue(float value) {
		// Clamp into the range [0, 0.9999]
		float min = 0.0F;
		float max = 0.9999F;
		if (value < min) {
			value = min;
		} else if (value >= 1.0F) {
			value = max;
		}
		return value;
	}

	/**
	 * historyPos -1 reads the current value; other values read that history sample. A device
	 * without a range for the axis returns the raw current value even when historyPos selects
	 * history.
	 */
	public static float getCenteredAxis(MotionEvent event,
										InputDevice device, int axis, int historyPos) {
		final InputDevice.MotionRange range =
				device.getMotionRange(axis, event.getSource());

		// A joystick at rest does not always report an absolute position of
		// (0,0). Use the getFlat() method to determine the range of values
		// bounding the joystick axis center.
		if (range != null) {
			// Example: with a flat of 0.1, a reading of 0.05 returns 0 and -0.3 returns -0.3.
			final float flat = range.getFlat();
			final float value =
					historyPos < 0 ? event.getAxisValue(axis):
							event.getHistoricalAxisValue(axis, historyPos);

			// Ignore axis values that are within the 'flat' region of the
			// joystick axis center.
			if (Math.abs(value) > flat) {
				return value;
			}
		} else {
			return event.getAxisValue(axis);
		}
		return 0;
	}

	/**
	 * A failure tears the session down through controlFailed before the listener hears the result.
	 */
	private void getContronResult(boolean result, String des) {
		if (!result) {
			controlFailed(des);
		}
		if (mOnContronListener != null) {
			mOnContronListener.contronResult(result, des);
		}
	}

	/**
	 * ack 0 marks a message for the app. Any other ack is the server confirming a message this
	 * client sent, which is then removed from the resend list.
	 */
	private void forwardMessageToApplication(com.privilin.hmcp.beans.Message message) {
		LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
		if (message.ack == 0) {
			LogUtils.i(TAG, "notify application");
			if (mListener != null) {
				mListener.onMessage(message);
			}
			/**
			 * When the payload reports status 200, send an input device event
			 */
			if (!TextUtils.isEmpty(message.payload)) {
				try {
					JSONObject jsonObject = new JSONObject(message.payload);
					int status = jsonObject.optInt("status", 0);
					// Status 200 equals INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED. The input device
					// becomes the virtual gamepad (4) with operation type 3. Payloads that are not
					// JSON are only logged.
					if (status == 200) {
						sendInputDevice(4, 3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			LogUtils.i(TAG, "this message is send by server, remove message from resend list");
			if (mMessageManager != null) {
				mMessageManager.removeSendMessage(true, message);
			}
		}
	}

	/**
	 * Sends the failed-switch scene, then UI message 21.
	 */
	private void callbackSwitchResolutionFailed() {
		sendSceneCredError();
		UiMessageSend(21, "");
	}

	private void hideLoopTips() {}

    /**
     * True only when signal URL, TURN URL and room id are all non-empty. A null payload, data or
     * webRtcInfo gives false.
     */
    private boolean isRtcValidate(PlayStreamPayload payloadResp) {
        boolean isValidate = false;
        if (payloadResp == null) {
            return false;
        }
        PlayStreamPayloadData obj = payloadResp.data;
        if (obj != null) {
            WebRtcInfo info = obj.webRtcInfo;
            if (info != null) {
                String signalUrl = info.signalUrl;
                String coTurnUrl = info.coTurnUrl;
                String roomId = info.roomId;
                isValidate = !TextUtils.isEmpty(signalUrl) && !TextUtils.isEmpty(coTurnUrl) && !TextUtils.isEmpty(roomId);
            }
        }
        return isValidate;
    }

    /**
     * 网络变化的处理
     */
    private void notifyNetworkChanged() {
        // Acts only while the flag is down. It reports error 100099011, cancels downloads, stops
        // the stream, resets state, stops token refresh and sends a stop scene.
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            // The cloud id is appended when known; for example, cloud id c1 gives "100099011-c1"
            // inside the message.
            String cloudId = mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId()) ? "100099011" + "-" + mRequestManager.getCloudId() : "100099011";
            String errMsg = getResources().getString(R.string.privilin_hmcp_net_timeout) + "[" + cloudId + "]";
            callbackHmcpError(new ErrorInfo()
                    .put("errorCode", "100099011")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout))
                    .put("errorMsg", errMsg), 6);
            CountlyUtil.recordEvent("13506", errMsg + ",notifyNetworkChanged");

            if (mListener != null) {
                mListener.onPlayerError(errMsg, getResources().getString(R.string.privilin_hmcp_net_timeout));
            }
            if (mCloudFileManager != null) {
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            stopPlay(false);
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_network_off));
            // Prompt state alone would stop MSG_HMCP_REPLAY from replaying. The flag stays false
            // until the network returns, so networkReceiver's replay still runs.
            mPlayerState = STATE_SHOW_PROMPT;
        }
    }

    /**
     * 停止云游戏
     */
    private void onStopInternal() {
        // 清空页面状态
        resetState();
        // 断开 websocket 连接
        disconnectWebSocket();

        // stop log
        stopReportClockDiffLatency();

        // 清理timer
        cleanTimer();
        //停止获取ping值
        PingManager.getInstance().stop();
        // 隐藏输入框
        InputMethodUtil.hideInput();


        //stop record
        RecordHelper.getsInstance().stop();
        // The RTC adapter stops sending permission requests to this view; onAttachedToWindow
        // registers it again.
        mHmRtcAdapter.unRegisterPermissionHandler();

        //清理cid过期时间
        CountDownUtil.cancel("cidCacheTimer");
    }

    /**
     * Tells the UI the cloud state is 3, re-sends the list with the current id and reports the
     * failed switch.
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);//当前清晰度是否可用
        callbackSwitchResolutionFailed();
    }

    /**
     * Reads the text between "url=" and "st=" in the input URL. If either marker is missing, or no
     * host and port is found, boardType becomes null.
     */
    private void parseBoardType(String url) {
        String tmp = url;
        int idx = tmp.indexOf("url=");
        int idx2 = tmp.indexOf("st=");
        if (idx < 0 || idx2 < 0) {
            boardType = null;
            return;
        }
        tmp = tmp.substring(idx, idx2);

        if (TextUtils.isEmpty(tmp)) {
            boardType = null;
            return;
        }

        // Four dot-separated digit groups, a colon and digits. Only the port decides the board
        // type.
        Matcher m = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)\\:(\\d+)").matcher(tmp);
        if (!m.find()) {
            boardType = null;
            return;
        }

        m.group(1);
        String port = m.group(2);

        if (TextUtils.isEmpty(port)) {
            return;
        }

        // Port 7681 selects one board-type resource string; any other port selects the other.
        boardType = "7681".equals(port) ?
                getResources().getString(R.string.privilin_hmcp_board_type_i_ii) :
                getResources().getString(R.string.privilin_hmcp_board_type_iii);
    }

    /**
     * A message mentioning cmd may hold several flat JSON objects. Each {...} block without nested
     * braces is parsed on its own.
     */
    private void parseRecordMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (message.contains("cmd")) {
            RecordCmdResult result;
            String pattern = "\\{([^}])*\\}";
            Pattern blockPattern = Pattern.compile(pattern);
            Matcher matcher = blockPattern.matcher(message);
            while (matcher.find()) {
                try {
                    String txt = matcher.group();
                    result = JSON.parseObject(txt, RecordCmdResult.class);
                    // cmd 0 marks the recorder ready; 1 starts recording, or asks the app for
                    // microphone permission and keeps the command; 2 stops; 3 is an error that
                    // clears readiness.
                    if (result.getCmd() == 0) {
                        RecordHelper.getsInstance().setPrepared(true);
                    }
                    if (result.getCmd() == 1) {
                        mRecordResult = result;
                        if (RecordHelper.isPermissionAllowed(getContext())) {
                            startRecord(result);
                        } else {
                            if (mListener != null) {
                                mListener.onPermissionNotGranted(Manifest.permission.RECORD_AUDIO);
                            }
                        }
                    }
                    if (result.getCmd() == 2) {
                        RecordHelper.getsInstance().stop();
                    }
                    if (result.getCmd() == 3) {
                        LogUtils.e(TAG, "====RecordMessage Err=====" + result.getMsg());
                        RecordHelper.getsInstance().setPrepared(false);
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    // A malformed block is recorded together with the whole message, and parsing
                    // moves on to the next block.
                    CountlyUtil.recordErrorEvent("parseRecordMessage err: " + message);
                }

            }
        }
    }

    /**
     * The overloads fill defaults: internet speed -1 and an empty pay string.
     */
    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String sceneId, String token, String extraId, String payStr) {
        play(screenOrientation, playTime, priority, appId, sceneId, token, extraId, -1.0f, payStr);
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String sceneId, String token, String extraId) {
        play(screenOrientation, playTime, priority, appId, sceneId, token, extraId, -1.0f, "");
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String sceneId, String token, String extraId, float internetSpeed) {
        play(screenOrientation, playTime, priority, appId, sceneId, token, extraId, internetSpeed, "");
    }

    /**
     * Returns while an app name is set, which keeps a second session from starting. startPlay
     * clears the name before calling here.
     */
    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String sceneId, String token, String extraId, float internetSpeed, String payStr) {
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        setOrientationInit(screenOrientation);
        mHPlayTime = playTime;
        mPriority = priority;
        mAppId = appId;
        mAppName = sceneId;
        mToken = token;
        mExtraId = extraId;
        mPayStr = payStr;
        mInternetSpeed = internetSpeed;
        // This path always asks for archiving, unlike play(Bundle), where the bundle may turn it
        // off.
        mArchived = true;
        playInternal();
    }

    /**
     * 开始游戏
     */
    private void playInternal() {
        // Records the caller's stack for each play attempt.
        CountlyUtil.recordEvent("10012", StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        // Play needs HmcpManager.init to have finished. Otherwise the listener gets error
        // 100000003, a failure event is recorded, and nothing else happens.
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", getResources().getString(R.string.Error_000003));
            }
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "HmcpManager.INIT_SUCCESS is false", 0, "", 0)));
            return;
        }
        mHmcpManager = HmcpManager.getInstance();
        // A running global speed test is stopped before the session's own speed test and request.
        if (mHmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }
        CountlyUtil.mSEQ++;
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.1.51.1-6f7ef3cb");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        // Cleared so that the first speed result after this call only sets the flag instead of
        // enforcing the minimum bitrate; see setResolutionBasedOnSpeed.
        Constants.PLAY_PREPARE = false;
        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        // Also updates isNetworkOk. A missing network is only logged, and the request still goes
        // out.
        currentNetType = getCurrentNetType();// 获取当前网络类型
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");
        }
        // 停止下载预加载图片
        HmcpManager.getInstance().stopAdvertDownload();

        if (mRequestManager != null) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }
        // Installs the media error listener after the request is sent.
        setErrorListener();
    }

    /**
     * Passes the re-serialized JSON to the listener. An empty parse result or malformed JSON is
     * recorded as an error and nothing reaches the listener.
     */
    private void processShareMessage(String message) {
        try {
            LogUtils.i(TAG, "cloud-file: request share message:" + message);
            JSON jsonObject = JSON.parseObject(message);
            if (jsonObject != null) {
                if (mListener != null) {
                    mListener.onCloudDeviceStatus(jsonObject.toJSONString());
                    LogUtils.i(TAG, "cloud-file: share content:" + jsonObject.toJSONString());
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
     * 释放资源
     */
    private void quitManager() {
        // Stops the cloud service and both message retry loops and nulls all three managers so the
        // next play creates fresh ones, then closes the sockets. The socket manager object itself
        // is kept.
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
        disconnectWebSocket();

    }

    /**
     * 日志封装
     */
    private void recordLifeCycleEvent(String msg) {
        // Each lifecycle call is logged with its name and currentStatusInfo joined by " ; ".
        CountlyUtil.recordEvent("12301", new StringBuilder().append(msg).append(" ; ").append(currentStatusInfo()).toString());
    }

    /**
     * stopByApp is 1 for an app-initiated stop (stop, or release with "null") and 0 for error
     * endings such as showRetryPrompt.
     */
    private void recordStopGameError(String reason, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventDataVer", "1.0");
            jsonObject.put("version", "1.0");
            jsonObject.put("statusCode", IjkVideoView.cloudPlayInfo.reportStatusCode);
            jsonObject.put("stopByApp", type);
            jsonObject.put("errorCode", reason);
            LogUtils.i(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("13053", jsonObject.toString());
    }

    /**
     * 注册网络监听
     */
    private void registerReceiver() {
        // Registered on the application context. Once unregisterReceiver has nulled the field,
        // later attach calls register nothing.
        if (networkReceiver != null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            IntentFilter intentFilter = new IntentFilter();
            // 3g 2g 4g wifi 的状态
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().getApplicationContext().registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * 管理类初始化
     */
    private void requestPrepare() {
        // Lighter setup used by control and living requests: it creates missing managers and
        // points cloudPlayInfo at the socket manager. The listener is set only on a newly created
        // request manager.
        if (mWebSocketManager == null) {
            (mWebSocketManager = new WebSocketManager(getContext()))
                    .addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager);
        }
        if (mRequestManager == null) {
            mRequestManager = HmcpRequestManager.getInstance(getContext(), this, mWebSocketManager);
            mRequestManager.setHmcpPlayerListener(mListener);
        }
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }
        IjkVideoView.cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
    }

    /**
     * Both control flags go back to false at the start of each playInternal.
     */
    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }

    /**
     * A changed interval cancels the cid cache countdown and zeroes the stored expiry time. The
     * new interval is stored on every call, changed or not.
     */
    private void saveAndResetCidCacheData(long cid_cache_interval) {
        long oldValue = DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        if (cid_cache_interval != oldValue) {
            //新的时间和老的时间不一样则清空倒计时和缓存时间
            CountDownUtil.cancel("cidCacheTimer", getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time", 0L);
        }
        //保存cid缓存间隔
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval", cid_cache_interval);
    }

    private void sendSceneGameRestart() {
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    /**
     * The scene payload holds the elapsed seconds under the resource-named interval key.
     */
    private void sendSceneTimeoutMessage(long duration) {
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        obj.put(getContext().getString(R.string.privilin_hmcp_scene_interval), duration);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_timeout), obj.toJSONString());
    }

    /**
     * Reports a failed switch with result 0, the target resolution id and the current peak
     * bitrate, or an empty string when no resolution is current.
     */
    private void sendSceneCredError() {
        String peakBitRate = mCurResolution != null ? mCurResolution.peakBitRate : "";
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        obj.put(getContext().getString(R.string.privilin_hmcp_scene_result), 0);
        obj.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
        obj.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), peakBitRate);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), obj.toJSONString());
    }

    private void sendSceneMaitMessage(String progress) {
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        obj.put(getContext().getString(R.string.privilin_hmcp_scene_progress), progress);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_mait), obj.toJSONString());
    }

    /**
     * Only values in (0, 1] are applied; 0 or anything above 1 leaves the window brightness as it
     * is.
     */
    private void sendScreenBrightness() {
        //正确范围0~1：屏幕亮度改变
        if ((Constants.SCREEN_BRIGHTNESS > 0) && (Constants.SCREEN_BRIGHTNESS <= 1f)) {
            Message msg = Message.obtain();
            msg.what = MSG_SET_SCREEN_BRIGHTNESS;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

    /**
     * Binary frames carry encoded audio from RecordHelper. They are dropped without notice while
     * the instance-ws socket is down.
     */
    private void sendWsMessageRecord(byte[] data) {
        WebSocketManager.WebSocketType type = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendBinaryMessage(type, data);
        }
    }

    /**
     * Text commands such as START_RECORD and STOP_RECORD. They are also dropped when not connected
     * but are logged either way.
     */
    private void sendWsMessageRecord(String data) {
        WebSocketManager.WebSocketType type = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendTextMessage(type, data);
        }
        LogUtils.e("RecordHelper", "====sendWsMessageRecord=====" + data);
    }

    /**
     * A positive resource id goes on the parent view. If that fails, or no id was given (the
     * default is -1), this view gets Constants.LOADING_BG instead.
     */
    private void setBackground() {
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        if (verticalBackground > 0) {
            try {
                ((View) getParent()).setBackgroundResource(verticalBackground);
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
     * 开启播放器开始连接流媒体
     */
    private void start2Play() {
        // Opens the RTC stream first, then the instance socket. The instance-ws socket follows
        // unless the dev config skips or delays it, and the transfer socket comes last.
        LogUtils.i(TAG, "====start2Play=====");
        if (mWebSocketManager == null) {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
            return;
        }
        startPlay(mSignalUrl, mCoTurnUrl, mRoomId, mInstanceIP);
        // The play clock starts only on the first cloud service, so elapsed time in stop reports
        // counts from the original start across refreshes.
        if (mIsFirstGetCloudService) {
            startPlayTime = System.currentTimeMillis();
        }
        if (mListener != null) {
            mListener.onSuccess();
        }
        // Lets refreshStoken stop the stream before refreshing, and stops onResponse type 1 from
        // showing the loading message again.
        isGameStart = true;
        connect2Instance(mVInputUrl);

        if (!DevDebugManager.getInstance().getDevDebugConfig().isNotConnectWsService()) {
            if (DevDebugManager.getInstance().getDevDebugConfig().isDelayConnectWsService()) {
                mHmcpHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectWsServer(screenUrl);
                    }
                }, DevDebugManager.getInstance().getDevDebugConfig().getDelayConnectWsServiceTime());
            } else {
                connectWsServer(screenUrl);
            }
        }

        connectTransferServer();
    }

    private void unregisterReceiver() {

        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                // Unregistering twice throws; the exception is only logged.
                getContext().getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
    }

    /**
     * 停止时需要做的动作
     */
    private void stop() {
        // Full stop used by onDestroy. Clearing the app name makes broadcasts and late speed
        // results do nothing. Access connections are forbidden, then the stream, recording,
        // transfer, managers and pending handler work are torn down.
        LogUtils.i(TAG, "timeframe====stop======");

        mAppName = null;

        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());

        recordStopGameError("", 1);

        // After a stop, the request manager may not reconnect access even if a late callback asks
        // it to.
        if (mRequestManager != null) {
            //在停止游戏后，不在允许连接access
            mRequestManager.isAllowConnect2Access(false);
        }

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
            JSONObject objStop = new JSONObject();
            try {
                objStop.put("status", "stop");
                objStop.put("stopByApp", "0");
                objStop.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", objStop.toString());
        }

        // No further network broadcasts reach this view; a later attach cannot register again
        // because the field becomes null.
        unregisterReceiver();

        stopPlay();

        sendWsMessageRecord("STOP_RECORD");

        if (getTransferDelegate() != null) {
            getTransferDelegate().disconnect();
        }

        // Managers are dropped after the record stop command, since sendWsMessageRecord still
        // needs the socket.
        quitManager();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);

        }

        //取消下载
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }

    }

    public void cancelTimer(CountDownTimer counter) {
        if (counter != null) {
            counter.cancel();
        }
    }

    /**
     * Cancels token refresh and access reconnect but leaves the stream-URL timeout running, unlike
     * cleanTimer.
     */
    public void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mReconnectAccess);
    }

    /**
     * 1 supported, 0 unsupported, anything else unknown. Callers pass -1 while a switch, refresh
     * or reconnection is in progress.
     */
    private void setSupportLiving(int isSupportLiving) {
        switch (isSupportLiving) {
            case 0:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNSUPPORTED;
                break;
            case 1:
                mLivingCapabilityStatus = ELivingCapabilityStatus.SUPPORTED;
                break;
            default:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
                break;
        }
    }

    // 设置当前窗口亮度
    private void setScreenBrightness(float screenBrightness) {
        // Needs an Activity context. Any failure, including a non-Activity context, is only
        // printed.
        try {
            WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
            attributes.screenBrightness = screenBrightness;
            ((Activity) getContext()).getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when already connected. An empty URL only records an event and is not retried.
     */
    public void connectWsServer(String screenUrl) {

        LogUtils.i(TAG, "====connectWsServer====");
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
        } else {
            // An empty screen URL means the payload had no instance-ws address.
            if (TextUtils.isEmpty(screenUrl)) {
                CountlyUtil.recordEvent("12400");
            } else {
                CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(new ReportScreenUrl(URLEncoder.encode(screenUrl))));

                LogUtils.e(WebSocketConnection.TAG, "start connect2InstanceWsServer, screenUrl=" + screenUrl);
                mWebSocketManager.connect2InstanceWsServer(screenUrl, simpleInstanceWsServerConnectionHandler);
            }
        }
    }

    /**
     * Starts RecordHelper with the command's parameters. Each encoded chunk it produces is sent as
     * a binary frame on the instance-ws socket.
     */
    private void startRecord(RecordCmdResult tCloudParamData) {
        RecordHelper.getsInstance().start(tCloudParamData.getParm());
        RecordHelper.getsInstance().setRecordDataListener(new RecordHelper.RecordDataListener() {
            @Override
            public void onData(byte[] encodeData) {
                sendWsMessageRecord(encodeData);
            }
        });
    }

    /**
     * Examples: chooseMsg(null, "x") and chooseMsg("", "x") return "x"; chooseMsg("srv", "x")
     * returns "srv".
     */
    public String chooseMsg(String old, String newMsg) {
        return TextUtils.isEmpty(old) ? newMsg : old;
    }

    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }

    /**
     * Called when the payload's stream type is not WEBRTC. An RTMP switch request carrying the
     * payload goes to mOnStreamTypeChangeListener, which must be set whenever a request manager
     * exists.
     */
    @Override
    public void changeStreamType(int apkType, PlayStreamPayloadData playData) {
        if (mRequestManager != null) {
            SwitchStreamTypeData data = new SwitchStreamTypeData();
            data.mCloudId = mRequestManager.getCloudId();
            data.type = "RTMP";
            data.apkType = apkType;
            data.playData = playData;
            mOnStreamTypeChangeListener.onChange(data);
        }
    }

    // 每隔10个像素采样，按连续相同像素所占比例判断画面状态
    @Override
    public int checkBitmap(Bitmap capture, float percent) {
        // Takes the capture and recycles the previous one, so callers must not reuse an earlier
        // result of getLastCapture.
        if (this.mLastCapture != null) {
            this.mLastCapture.recycle();
        }
        this.mLastCapture = capture;
        int height = capture.getHeight();
        int width = capture.getWidth();
        int transparentCount = 0;
        int blackCount = 0;
        int sameCount = 0;
        int lastPixel = 0;
        // Samples every tenth pixel, column by column. transparentCount and sameCount reset
        // whenever a sample differs from the one before it.
        for (int x = 0; x < width; x += 10) {
            for (int y = 0; y < height; y += 10) {
                int pixel = capture.getPixel(x, y);
                String hex = Integer.toHexString(pixel);
                // The first sample compares against 0, so a transparent first pixel already counts
                // as a repeat.
                if (pixel == lastPixel) {
                    if (pixel == 0) {
                        transparentCount++;
                    }
                    if ("ff000000".equals(hex)) {
                        blackCount++;
                    }
                    sameCount++;
                } else {
                    transparentCount = 0;
                    sameCount = 0;
                }
                // Ratios are taken against all pixels, not against samples. A 1920x1080 capture
                // has 192x108 = 20736 samples against 2073600 pixels, so a uniform frame reaches 1
                // percent.
                float total = height * width;
                // The checks run transparent first, then black, then any repeated colour,
                // returning 2, 4 or 1. If the loop ends without reaching a threshold, 3 is
                // returned.
                if (transparentCount * 100.0F / total >= percent) {
                    return 2;
                }
                if (blackCount * 100.0F / total >= percent) {
                    return 4;
                }
                if (sameCount * 100.0F / total >= percent) {
                    return 1;
                }
                lastPixel = pixel;
            }
        }
        return 3;
    }

    // 根据测速结果选择分辨率，速度过低时停止播放
    private synchronized boolean setResolutionBasedOnSpeed(float speed, final SpeedGather speedGather) {

        // A speed above 0 is recorded as the test result. Otherwise mSpeed keeps its last value,
        // which is 0 on the first run.
        boolean bSucceed = false;
        if (speed > 0) {

            choiceMaxResolution(speed, speedGather);
            bSucceed = true;
        } else {
            CountlyUtil.recordEvent("12032");
            LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + 0);
        }
        // The bitrate follows the measured speed even after a failed test; a zero bitrate skips
        // the minimum check below.
        mBitRate = (int) mSpeed;
        LogUtils.e(TAG, "mBitRate = (int) mSpeed;" + mSpeed);
        // The first result after playInternal only sets the flag. Later results below the
        // configured minimum end the session with error 100099003 and game over.
        if (Constants.PLAY_PREPARE) {
            if (mBitRate != 0 && !ConfigUtil.isAllowedPlay(mBitRate)) {
                UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
                CountlyUtil.recordEvent("12046", "100099003");
                mPlayerState = STATE_GAME_OVER;
                object = new JSONObject();
                try {
                    object.put("errorMessage", getMetaInfoByKey("toast_speed_lower_bitrate"));
                    object.put("errorCode", "100099003");
                    object.put("status", 26);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                release(object.toString());

            }
        } else {
            Constants.PLAY_PREPARE = true;
        }
        return bSucceed;
    }

    // 开始测速，用于下载测速文件
    private void speedTest() {
        // Resolution id "-1" marks a test run before any resolution is chosen. Without the meta
        // URL no test runs and no result is delivered.
        LogUtils.i(TAG, "timeframe==start speedTest==== ");
        currenteResolutionID = "-1";
        String server = getMetaInfoByKey("bw_check_large_file_url");
        if (TextUtils.isEmpty(server)) {
            LogUtils.i(TAG, "==speedTest url isEmpty = ");
        } else {
            if (mRequestManager != null) {
                SendSceneState.speedTestStart(getContext(), mListener);
                CountlyUtil.recordEvent("12030");
                mRequestManager.speedTest(server, 0, new FileDownloadUtil.OnSpeedTestCompletionListener() {
                    @Override
                    public void onCompletion(final float speed, final SpeedGather speedGather) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // stop() clears mAppName, so a result arriving after a stop is
                                // dropped.
                                if (mAppName == null) {
                                    return;
                                }

                                setResolutionBasedOnSpeed(speed, speedGather);
                                SendSceneState.speedTestCompleted(getContext(), mListener, mSpeed);
                            }
                        });
                    }
                });
            } else {
                CountlyUtil.recordErrorEvent("speedTest() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            }
        }
    }

    private void showVideoDialog() {
        LogUtils.i(TAG, "timeframe==showVideoDialog = " + "");
        SendSceneState.startPlayingTitles(getContext(), mListener);
    }

    private void setTransferBack(boolean back) {
        if (mTransferHelper != null) {
            mTransferHelper.setBackground(back);
        }

    }

    public boolean MappingEventMapIsEmpty() {
        return mappingEventMap == null || mappingEventMap.isEmpty();
    }

    // 对mapFnModeEventMap中匹配的按键发送抬起事件
    public void cleanFnModeMapEvent(int keycode, boolean isfn) {
        // Releases presses cached in mapFnModeEventMap for a key. Packed keys are fnKey * 1000 +
        // key. For key 96 with isfn false, both 96 and a combo such as 102096 match (102096 % 1000
        // = 96), and each gets an up event through sendMappingEvent.
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isfn);
        ArrayList<Integer> list = new ArrayList<>();
        for (int packedKey : mapFnModeEventMap.keySet()) {
            // With isfn true, keys are matched on the Fn part (102096 / 1000 = 102), but only the
            // non-Fn branch adds them to the list.
            if (keycode == (isfn ? packedKey / 1000 : packedKey % 1000)) {
                if (!isfn)
                    list.add(packedKey);
            }
        }
        if (list.size() < 1)
            return;
        for (int packedKey : list)
            sendMappingEvent(mappingEventMap.get(packedKey), 2, packedKey);
    }

    /**
     * Stores the ready-made up message at the key's point under its keycode, for example
     * "mouse:2:0.5000,0.2500". sendMorePointEvent sends every stored message before a macro
     * starts, and key up removes the entry.
     */
    public void cacheModeMapEvent2(int actionType, float mouseX, float mouseY, int keyCode) {
        if (actionType == 1) {//按下
            String touchmousMessage = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, mouseX, mouseY);
            mapFnModeEventMap.put(keyCode, touchmousMessage);
        } else if (actionType == 2) {//抬起
            mapFnModeEventMap.remove(keyCode);
        }
    }

    /**
     * Tracks what is currently pressed. A plain point stores its up message; stick and direction
     * points store the key under their fixed name. The choice is made by comparing the point
     * reference.
     */
    public void cacheModeMapEvent(int actionType, float mouseX, float mouseY, PointCoord point) {
        // The key joins x and y as text without a separator: 0.5 and 0.25 give "0.50.25".
        String key = "" + mouseX + mouseY;
        if (actionType == 1) {//按下
            if (point == null) {
                String touchmousMessage = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, mouseX, mouseY);
                mapModeEventMap.put(key, touchmousMessage);
            } else if (point == buttonDirection) {
                mapModeEventMap.put("dpadDirection", key);
            } else if (point == mTrackBallL) {
                mapModeEventMap.put("trackBallL", key);
            } else if (point == mTrackBallR) {
                mapModeEventMap.put("trackBallR", key);
            }
        } else if (actionType == 2) {//抬起
            if (point == null) {
                mapModeEventMap.remove(key);
            } else if (point == buttonDirection) {
                mapModeEventMap.remove("dpadDirection");
            } else if (point == mTrackBallL) {
                mapModeEventMap.remove("trackBallL");
            } else if (point == mTrackBallR) {
                mapModeEventMap.remove("trackBallR");
            }
        }
    }

    /**
     * Cancels and forgets the timer so that startDpadTimer can create a new one.
     */
    public void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }

    /**
     * Cancels all three timers. cleanTimerNoAccess leaves the access reconnect running.
     */
    public void cleanTimer() {

        cancelTimer(mTimeOutTask);
        cancelTimer(mReconnectAccess);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    /**
     * Used after the first frame and before refreshes, where an access reconnect in progress must
     * not be cancelled.
     */
    public void cleanTimerNoAccess() {

        cancelTimer(mTimeOutTask);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimerNoAccess");
    }

    /**
     * Releases one cached press. Stick and direction names send a move and then an up at their
     * point. The macro key sends both at its stored coordinates, and any other key sends its
     * stored up message.
     */
    public void clearMapModeEvent(String onlyDivName) {
        if ("dpadDirection".equals(onlyDivName)) {
            sendMotionEvent(3, dpadPoint);
            sendMotionEvent(2, dpadPoint);
        } else if ("trackBallL".equals(onlyDivName)) {
            sendMotionEvent(3, mTrackBallL);
            sendMotionEvent(2, mTrackBallL);
        } else if ("trackBallR".equals(onlyDivName) || "trackBallRMove".equals(onlyDivName)) {
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("morePointMove".equals(onlyDivName)) {
            // The stored value is "x,y" text, so the message becomes, for example,
            // "mouse:3:0.3,0.4" without four-decimal formatting.
            String touchmousMessage = String.format(Locale.US, "mouse:%d:%s", 3, mapModeEventMap.get(onlyDivName));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, touchmousMessage);
            touchmousMessage = String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(onlyDivName));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, touchmousMessage);
        } else {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(onlyDivName));
        }
    }

    /**
     * Sends the stored up message for the keycode or packed Fn code.
     */
    public void clearMapModeEvent2(int keycode) {
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(keycode));
    }

    /**
     * controlInternal 发起云机控制权请求
     *
     * @param control           控制参数
     * @param onContronListener 控制结果回调
     */
    @Override
    public void controlInternal(Control control, final OnContronListener onContronListener) {
        // Requests control of a cloud device. It resets state, marks control mode, prepares
        // managers, copies location fields and passes cid, pin code and access key to the request
        // manager. The package name in the result becomes mAppName.
        if (isBackground) {
            return;
        }

        HmcpManager.getInstance();
        // Without a finished init, the listener gets the not-initialized message and nothing is
        // sent.
        if (!HmcpManager.INIT_SUCCESS) {
            if (onContronListener != null) {
                onContronListener.contronResult(false, getResources().getString(R.string.Error_000003));
            }
            return;
        }
        if (control == null) {
            if (onContronListener != null) {
                onContronListener.contronResult(false, "Control parameters is null");
            }
            CountlyUtil.recordErrorEvent("Control parameters is null");
            return;
        }
        // Reset before the request so a payload for the controlled device can be prepared when
        // curConnectState is 0.
        resetState();
        isGetContron = true;
        //保存接口回调
        mOnContronListener = onContronListener;

        requestPrepare();
        mRequestManager.setUserInfo(mUserInfo);
        HmcpRequestManager.clientISP = control.clientISP;
        HmcpRequestManager.clientProvince = control.clientProvince;
        HmcpRequestManager.clientCity = control.clientCity;
        final boolean encryption = !TextUtils.isEmpty("") && control.isIPV6;

        // The camera permission check per session follows the control parameters.
        mCameraConfig.permissionCheckEachTimeLocal = control.cameraOpenPermissionCheck;
        //发起请求
        mRequestManager.requestContron(control.cid, control.pinCode, control.accessKeyID, encryption, onContronListener, new OnGetContronResultListener() {
            @Override
            public void getContronResult(ContronResult result) {
                if (result != null) {
                    mAppName = result.pkgName;
                }
            }
        });
    }

    /**
     * entryQueue 排队服务：添加用户到等待队列
     */
    @Override
    public void entryQueue() {
        // Pre-check 201 decides. On success the cloud service is requested with the pair 1, 0.
        // Otherwise the app gets error 100201005 (with "-cid" when known) and status 29.
        if (mRequestManager != null) {
            RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
            if (requestPreCheck.requestAllow) {
                //请求最新状态
                mRequestManager.getCloudService(1,0);
                //排队开始
                CountlyUtil.recordEvent("12019");
            } else {
                String cid = getCid();
                String errorCode = "100201005";
                if (!TextUtils.isEmpty(cid)) {
                    errorCode = "100201005" + "-" + cid;
                }
                String errorMessage = errorCode + "[enryQueue failed, cause: " + requestPreCheck.msg + "]";
                //请求错误消息回调至客户
                callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                        .put("errorMessage", errorMessage), 29);
                //排队失败
                CountlyUtil.recordErrorEvent(errorMessage);
                LogUtils.e(TAG, errorCode);
            }
        } else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * exitQueue 用户从等待队列中退出.
     */
    @Override
    public void exitQueue() {
        // Only records an event.
        CountlyUtil.recordEvent("10039");
    }

    /**
     * 游戏包名
     *
     * @return 返回应用的包名
     */
    @Override

    public String getAppName() {
        return mAppName;
    }

    /**
     * 获取当前按键映射模式
     *
     * @return 当前输入模式
     */
    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }

    /**
     * getClockDiffVideoLatencyInfo 返回与clock diff相关的延时信息，不可用时返回null.
     *
     * @return 延时信息
     */
    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        // Needs a request manager and frame info from the RTC adapter; otherwise it returns null.
        // The result adds the last clock diff and the board type.
        RtcVideoDelayInfo videoDelayInfo;
        if (mRequestManager != null) {
            HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
            if (hmFrameDelayInfo == null) {
                return null;
            }
            LogUtils.d(TAG, "hmFrameDelayInfo :" + hmFrameDelayInfo);
            videoDelayInfo = new RtcVideoDelayInfo(hmFrameDelayInfo, mClockDiffUse);
            videoDelayInfo.setBoardType(boardType);
            return videoDelayInfo;
        }
        return null;
    }

    /**
     * getCloudPlayInfo 相关描述：获取当前视频播放状态信息
     *
     * @return com.privilin.hmcp.beans.CloudPlayInfo 返回类型
     */
    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    /**
     * getCloudPlayStatusCode 相关描述：获取当前视频播放状态码
     *
     * @return java.lang.String 返回类型
     */
    @Override
    public String getCloudPlayStatusCode() {
        return cloudPlayInfo.toStatusCode();
    }

    /**
     * getCurResolution 获取当前分辨率.
     *
     * @return 当前分辨率信息
     */
    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }

    /**
     * getCurrentNetType 相关描述：获取当前网络类型
     *
     * @return 网络类型，无可用网络时为-1
     */
    public int getCurrentNetType() {
        // Returns the ConnectivityManager type (0 mobile, 1 wifi, other types as given) or -1, and
        // sets isNetworkOk. With no network, every call also sends the no-network scene.
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        int type;
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            //如果当前网络可用
            isNetworkOk = true;
            LogUtils.d(TAG, "==isNetworkOk is ture by getCurrentNetType");
            type = activeNetwork.getType();
        } else {
            isNetworkOk = false;
            LogUtils.d(TAG, "==isNetworkOk is false by getCurrentNetType");
            SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
            type = -1;
        }
        return type;
    }

    /**
     * getDownloadUrl 相关描述：显示指定图片时指定的图片地址URL.
     *
     * @return 图片地址
     */
    @Override
    public String getDownloadUrl() {
        return screenUrl;
    }

    /**
     * getHmcpPlayerListener 相关描述：获取当前回调接口
     *
     * @return listener
     */
    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    /**
     * getInputUrl 获取播放串流地址
     *
     * @return 串流地址，未开启时返回null
     */
    @Override
    public String getInputUrl() {
        // The URL is returned only when Constants.GET_INPUT is on; otherwise null.
        return Constants.GET_INPUT ? mVInputUrl : null;
    }

    /**
     * 获取引导图信息
     *
     * @return 引导图信息
     */
    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    /**
     * 获取截取的vew 图
     *
     * @return 图片
     */
    public Bitmap getLastCapture() {
        return mLastCapture;
    }

    /**
     * Returns 0 when there is no socket manager.
     */
    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        }
        return 0;
    }

    /**
     * 获得直播能力状态
     *
     * @return 直播禁/开启/不支持
     */
    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        // An h265 stream is reported as unsupported whatever the payload said; no frame info or no
        // codec name gives UNKNOWN.
        HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
        if (hmFrameDelayInfo == null) {
            return ELivingCapabilityStatus.UNKNOWN;
        }
        String codecName = hmFrameDelayInfo.getCodecName();
        if (TextUtils.isEmpty(codecName)) {
            return ELivingCapabilityStatus.UNKNOWN;
        } else if (codecName.toLowerCase().equals("h265")) {
            return ELivingCapabilityStatus.UNSUPPORTED;
        } else {
            return mLivingCapabilityStatus;
        }
    }

    /**
     * 获取按键码对应的映射坐标
     *
     * @param event 按键码
     * @return 映射坐标，未映射时返回null
     */
    public PointCoord getMapPointCoord(int event) {
        // Keycode to legacy mapping point: 994 to 997 are right, left, down, up; 96, 97, 99, 100
        // are A, B, X, Y; 102 to 105 are L1, R1, L2, R2. mCurrentButtonMappings must be set when a
        // listed code arrives.
        PointCoord pointCoord = null;
        switch (event) {
            case 995:
                pointCoord = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                pointCoord = mCurrentButtonMappings.buttonRight;
                break;
            case 996:
                pointCoord = mCurrentButtonMappings.buttonDown;
                break;
            case 997:
                pointCoord = mCurrentButtonMappings.buttonUp;
                break;
            case 97:
                pointCoord = mCurrentButtonMappings.buttonB;
                break;
            case 96:
                pointCoord = mCurrentButtonMappings.buttonA;
                break;
            case 99:
                pointCoord = mCurrentButtonMappings.buttonX;
                break;
            case 100:
                pointCoord = mCurrentButtonMappings.buttonY;
                break;
            case 102:
                pointCoord = mCurrentButtonMappings.buttonL1;
                break;
            case 103:
                pointCoord = mCurrentButtonMappings.buttonR1;
                break;
            case 104:
                pointCoord = mCurrentButtonMappings.buttonL2;
                break;
            case 105:
                pointCoord = mCurrentButtonMappings.buttonR2;
                break;
            default:
                break;
        }
        return pointCoord;
    }

    /**
     * getMetaInfos 获取云端自定义的meta信息.
     *
     * @return meta信息
     */
    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    /**
     * getNetText 获取网络信息文本.
     *
     * @return java.util.ArrayList
     */
    @Override
    public ArrayList getNetText() {
        return mRequestManager != null ? mRequestManager.getNetText() : null;
    }

    /**
     * getPinCode 注册监听获取云机验证码 PinCode.
     *
     * @param onContronListener 结果回调
     */
    @Override
    public void getPinCode(OnContronListener onContronListener) {
        // Like the living requests, this ignores calls in background and uses HmcpManager's cloud
        // id.
        if (isBackground) {
            return;
        }
        //保存接口回调
        mOnContronListener = onContronListener;

        // requestPrepare creates the request manager when missing, so the call below has one.
        requestPrepare();
        mRequestManager.requestPinCode(HmcpManager.getInstance().getCloudId(), onContronListener);
    }

    /**
     * getQRCodeData 获取二维码的数据,屏幕图，屏幕分辨率,输入流地址等等.
     *
     * @return JSON字符串
     */
    @Override
    public String getQRCodeData() {

        // Builds a JSON string. The screen URL, resolution and input URL are included only when
        // Constants.GET_QR_CODE_DATA is on.
        JSONObject data = new JSONObject();
        try {

            if (Constants.GET_QR_CODE_DATA) {
                data.put("screenShotUrl", screenUrl);
                data.put("screenResolution", screenResolution);
                data.put("inputUrl", mVInputUrl);
            }
            data.put("encryption", encryption);
            // 0 for landscape, 1 for anything else.
            data.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return data.toString();
    }

    /**
     * getReportDelayInfo 返回用于上传延时信息接口的相关数据.
     *
     * @return 延时信息，不可用时返回null
     */
    @Override
    public VideoDelayInfo getReportDelayInfo() {
        return videoViewDelayReportManager == null ?
                null : videoViewDelayReportManager.getReportDelayInfo();
    }

    /**
     * getResolutionInfo  获取当前分辨率信息
     *
     * @return com.privilin.hmcp.beans.ResolutionInfo 返回类型
     */
    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    /**
     * getResolutionList 获取分辨率列表.
     *
     * @return 分辨率列表
     */
    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    /**
     * getScreenBrightness 获取当前屏幕亮度
     *
     * @return 亮度比例，0~1
     */
    public float getScreenBrightness(Activity activity) {
        // Reads the system brightness on its 0 to 255 scale and returns it as a fraction.
        ContentResolver resolver = activity.getContentResolver();
        float percent = 0f;
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + screenBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: 128 gives about 0.502. A failed read leaves 0, giving 0.
        percent = screenBrightness * 1 / 255f;
        return percent;
    }

    /**
     * 返回云手机视频流的真实高度（像素点）, 0 or negtive 表示不支持, 单位px
     *
     * @return 云手机视频流的真实高度
     */
    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * getScreenOrientation 获取屏幕方向.
     *
     * @return ScreenOrientation 屏幕方向
     */
    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    /**
     * 返回云手机视频流的真实宽度（像素点）, 0 or negtive 表示不支持, 单位px
     *
     * @return 云手机视频流的真实宽度
     */
    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * getSetResolution 获取当前设置分辨率信息.
     *
     * @return 设置的分辨率信息
     */
    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    /**
     * getStreamingDomain 获取串流服务器的域名地址，如果解析失败，则返回null.
     *
     * @return java.lang.String
     */
    @Override
    public String getStreamingDomain() {
        // Takes the host from a TURN URL of the form scheme:host:port.
        if (!TextUtils.isEmpty(mCoTurnUrl)) {
            String[] splitString = mCoTurnUrl.split(":");
            // Example: "turn:host1:3478" splits into three parts and returns "host1".
            if (splitString.length == 3) {
                return  splitString[1];
            } else if (splitString.length > 1){
                // With more than three parts, the first "scheme:" and the last ":port" are cut.
                // For example, "turn:a:b:c:3478" gives "a:b:c". With no colon at all, null is
                // returned.
                return  mCoTurnUrl.replace(splitString[0] + ":", "").replace(":" + splitString[splitString.length - 1], "");
            }
        }

        return null;
    }

    /**
     * getSwitchStreamTypeResult 调用云端接口获取当前流类型
     */
    @Override
    public void getSwitchStreamTypeResult() {

        // Asks the server for the stream type, ignored in background. The result is turned into a
        // status for the listener and the display info callback.
        if (!isBackground && mRequestManager != null) {
            mRequestManager.getSwitchStreamTypeRequest(new OnGetSwitchStreamTypeResultListener() {
                @Override
                public void getSwitchStremTypeResult(GetSwitchStreamTypeResult result) {
                    int status;
                    // PooledWithRestart gives 1, PooledWithoutRestart gives 2, NotPooled, any
                    // other value or none give 3.
                    if (result.apkType != null) {
                        if (result.apkType.equals("PooledWithRestart")) {
                            //带重启的单包转多包
                            status = 1;
                        } else if (result.apkType.equals("PooledWithoutRestart")) {
                            //不带重启的单包转多包
                            status = 2;
                        } else if (result.apkType.equals("NotPooled")) {
                            //未升级成多包
                            status = 3;
                        } else {
                            //失败
                            status = 3;
                        }
                    } else {
                        //失败
                        status = 3;
                    }

                    if (mOnStreamTypeChangeListener != null) {
                        SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
                        switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
                        switchStreamTypeData.type = "RTMP";
                        switchStreamTypeData.apkType = status;
                        switchStreamTypeData.playData = result.addressInfo;

                        mOnStreamTypeChangeListener.onChange(switchStreamTypeData);

                    }

                    PlayStreamPayloadData playStreamPayloadData = result.addressInfo;
                    if (playStreamPayloadData != null) {
                        callbackSdkDisplayInfo(playStreamPayloadData);
                    }

                }
            });
        }
    }

    /**
     * 获取小贴士数据.
     *
     * @return 小贴士列表
     */
    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public TransferHelper getTransferDelegate() {
        // Created on first request, and only when transfer is open. Until then this returns null.
        if (mTransferHelper == null && mRequestManager != null &&
                mRequestManager.getTransferOpen()) {
            mTransferHelper = new TransferHelper(mAppContext);
            mTransferHelper.setVideoView(BaseRtcVideoView.this);
        }
        return mTransferHelper;
    }

    /**
     * getUploadUrl 显示图片是图片的URL.
     *
     * @return java.lang.String 图片地址
     */
    @Override
    public String getUploadUrl() {
        return screenUrl;
    }

    /**
     * getBitRate 相关描述：获取视频码率
     *
     * @return 码率
     */
    @Override
    public int getBitRate() {
        return mBitRate;
    }

    /**
     * getVideoLatency 获取上报延时信息中的网络延时，未播放时返回0.
     *
     * @return int
     */
    @Override
    public int getVideoLatency() {
        // Returns 0 while not playing.
        if (!isPlaying()) {
            return 0;
        }
        int netDelay = (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null)
                ? videoViewDelayReportManager.getReportDelayInfo().getNetDelay() : 0;

        // A negative net delay is reported as 0.
        return Math.max(0, netDelay);
    }

    @Override
    public IWebSocket getWebSocket() {
        return mWebSocketManager;
    }

    /**
     * createTimer 创建定时器.
     */
    public void createTimer(String timerTag) {
        // Timeout timer (action 2) of VIDEO_URL_TIMER_INTVAL seconds with the tag as root cause.
        // waitStreamUrl passes the IP as the tag.
        LogUtils.e("mTimeOutTask", "==time out of timer is schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000,
                2, timerTag);
    }

    /**
     * disconnectSocketIo 相关描述：断开连接websocket
     *
     * @param disconnectInstance 相关描述：instance
     * @param disconnectServer 相关描述：wsServer
     * @param disconnectTransfer 相关描述：transfer
     */
    public void disconnectSocketIo(boolean disconnectInstance, boolean disconnectServer, boolean disconnectTransfer) {
        // Each flag closes one socket: instance, instance-ws, transfer. Callers close only the one
        // that failed so the others keep running.
        if (mWebSocketManager != null) {
            if(disconnectInstance) {
                mWebSocketManager.disconnect2Instance();
            }
            if(disconnectServer) {
                mWebSocketManager.disconnect2InstanceWsServer();
            }
            if(disconnectTransfer) {
                mWebSocketManager.disconnect2Transfer();
            }
        }
    }

    /**
     * 测试用：断开实例连接后以改动过的地址重新连接
     */
    @Override
    public void disconnectWSTest() {
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            String testUrl = "abc";
            mVInputUrl += testUrl;
            connect2Instance(mVInputUrl);
        }
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }

    /**
     * One-line dump of session state, appended to lifecycle and release reports.
     */
    public String currentStatusInfo() {
        return "mCloudId = " + mCloudId +
                "; isBackground = " + isBackground +
                "; isNetworkOk = " + isNetworkOk +
                "; currentNetType = " + currentNetType +
                "; closeStream = " +closeStream +
                "; mPlayerState = " + mPlayerState +
                "; curConnectState = " + curConnectState +
                "; curCloudServiceState = " + curCloudServiceState +
                "; mRefreshStokenCount = " + mRefreshStokenCount +
                "; mAppName = " + mAppName +
                "; mWebSocketManager = " + mWebSocketManager +
                "; mRequestManager = " + mRequestManager +
                "; mMessageManager = " + mMessageManager +
                "; mWsMessageManager = " + mWsMessageManager +
                "; ";
    }

    // 解析服务端推送的消息，type 为 2 时按 operation 分发处理，其余转交给应用
    @Override
    public void handleMessage(String message) {
        // Empty input reports code -1000 and returns.
        if (TextUtils.isEmpty(message)) {
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }

        try {
            // Parse or JSON errors anywhere below are caught at the end and reported with code
            // -1000 and the exception text.
            com.privilin.hmcp.beans.Message msg = JSON.parseObject(message, com.privilin.hmcp.beans.Message.class);

            LogUtils.e(TAG, "handleMessage: " + message);

            // Messages whose type is not 2 are still parsed to read operation for the report. The
            // report uses -1 when the payload is no JSON object or lacks the key, and the payload
            // is sent Base64-encoded. The message is then forwarded to the application without
            // being handled here.
            if (msg.type != 2) {

                // For non-type-2 messages the operation is read only for the report. It is -1 when
                // the payload is not a JSON object or has no key.
                com.alibaba.fastjson.JSONObject result = JSON.isValidObject(msg.payload) ? JSON.parseObject(msg.payload) : new com.alibaba.fastjson.JSONObject();
                Integer operation = -1;
                if (result.containsKey("operation")) {
                    operation = result.getInteger("operation");
                }
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", "" + operation, StringUtils.encodeToBase64String(msg.payload))));

                forwardMessageToApplication(msg);
                return;
            }

            // Type-2 payloads without an operation key are ignored.
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg.payload);
            if (!jsonObject.containsKey("operation")) {
                return;
            }
            // The error and message fields are read once here and shared by the cases below. Any
            // of them may be null.
            Integer operation = jsonObject.getInteger("operation");

            String errorCode = jsonObject.getString("errorCode");
            String serverMsg = jsonObject.getString("msg");
            String errorMsg = jsonObject.getString("errorMsg");
            LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);

            CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("2", "" + operation, StringUtils.encodeToBase64String(msg.payload))));

            // A null operation would fail on unboxing here and end up in the catch below.
            switch (operation) {
                case 1: //排队中
                    // Queue progress (1). If the payload has a time string, it is substituted into
                    // the waiting-time prompt. Timers are cancelled so waiting does not time out,
                    // and the queue details go out as UI message 13.
                    SendSceneState.startWait(getContext(), mListener);
                    CommonPayload payload = JSON.parseObject(msg.payload, CommonPayload.class);
                    if (payload == null || payload.data == null) {
                        return;
                    }
                    waitingUsersNum = payload.data.index;
                    String timeStr = payload.data.timeStr;
                    String waitMsg;
                    if (!TextUtils.isEmpty(timeStr)) {
                        // The position is passed as the meta argument and the time text then
                        // replaces the placeholder; server text still wins through chooseMsg.
                        waitMsg = StringUtils.replaceString(chooseMsg(errorMsg, getMetaInfoByKey("prompt_wait_man_time", String.valueOf(waitingUsersNum))), timeStr);
                    } else {
                        waitMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_wait_message", String.valueOf(waitingUsersNum)));
                    }
                    mPlayerState = STATE_SHOW_PROMPT;
                    // Stops the timeout and reconnect timers while the user waits.
                    cleanTimer();
                    object = new JSONObject();
                    object.put("message", waitMsg);
                    object.put("time", payload.data.time);
                    object.put("index", payload.data.index);
                    if (payload.data.queues != null) {
                        object.putOpt("queues", JSON.toJSONString(payload.data.queues));
                    } else {
                        object.putOpt("queues", new ArrayList<>());
                    }
                    LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                    UiMessageSend(13, object.toString());
                    break;

                case OPERATION_QUEUE: //进入排队状态
                    // The user may choose to queue. The state is set to default and the service
                    // flag is cleared, and the queue details go out as UI message 7 before the
                    // state becomes prompt.
                    SendSceneState.needWait(getContext(), mListener);
                    mPlayerState = STATE_DEFAULT;
                    isGetCloudServiceSuccess = false;

                    cleanTimer();
                    CommonPayload queue = JSON.parseObject(msg.payload, CommonPayload.class);
                    if (queue == null || queue.data == null) {
                        return;
                    }
                    // The toast text gets the queue position; the server errorMsg is not used
                    // here.
                    String toastStr = getMetaInfoByKey("toast_wait_choose", "" + queue.data.index);
                    object = new JSONObject();
                    object.put("message", toastStr);
                    object.put("time", queue.data.time);
                    object.put("index", queue.data.index);
                    if (queue.data.queues != null) {
                        object.putOpt("queues", JSON.toJSONString(queue.data.queues));
                    } else {
                        object.putOpt("queues", new ArrayList());
                    }
                    LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                    UiMessageSend(7, object.toString());
                    mPlayerState = STATE_SHOW_PROMPT;
                    break;

                case OPERATION_REFUSE_QUEUE: //超出排队阈值，结束服务
                    // Queue full. The prompt shows and the sockets close directly through
                    // disconnectWebSocket instead of a full release.
                    mPlayerState = STATE_SHOW_PROMPT;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    CommonPayload queueError = JSON.parseObject(msg.payload, CommonPayload.class);
                    String tooManyMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                    object = new JSONObject();
                    object.put("message", tooManyMsg);
                    if (queueError.data != null && queueError.data.queues != null) {
                        object.putOpt("queues", JSON.toJSONString(queueError.data.queues));
                    } else {
                        object.putOpt("queues", new ArrayList());
                    }
                    UiMessageSend(10, object.toString());
                    // queueError itself is not null-checked before data is read; a payload that
                    // does not parse fails into the catch.
                    disconnectWebSocket();
                    break;

                case 8:
                    // Instance crash (8). The cloud state becomes 2 and the UI is told; refresh
                    // timers and the stream stop.
                    curCloudServiceState = 2;
                    CloudStateSend(2);
                    cancelRefreshStokenTask();
                    stopPlay();
                    break;

                case OPERATION_WAITING:
                    // The instance is being allocated. The prompt shows, the wait scene is sent
                    // and the current resolution is cleared.
                    mPlayerState = STATE_SHOW_PROMPT;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                    UiMessageSend(16, promptMsg);
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;

                //分配实例，云机申请中
                case OPERATION_INSTANCE_INITIATING:
                    // Operation 10 only sends the wait scene and clears the current resolution.
                    LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---10");
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;

                case 11:
                    // Token refresh notice (11). Back to default state with the loading message
                    // and wait scene.
                    mPlayerState = STATE_DEFAULT;
                    UiMessageSend(8, "");
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;

                case OPERATION_STREAM_URL:
                case OPERATION_GET_CONTRON:
                    // Stream URL (5) and control granted (55) share this path. The payload
                    // prepares play only when curConnectState is 0, after a resetState or
                    // onRestart.
                    mPlayerState = STATE_DEFAULT;
                    TimeUtil.StreamUrl = System.currentTimeMillis();

                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    PlayStreamPayload response = JSON.parseObject(msg.payload, PlayStreamPayload.class);

                    // A complete WebRTC payload stops the pending timeout and reconnect timers.
                    if (isRtcValidate(response)) {
                        cleanTimer();
                    }

                    if (operation == OPERATION_GET_CONTRON) {
                        boolean success;
                        String resultMsg = serverMsg;
                        // For control, code 0 is success. Any other code replaces the server text
                        // with the pin code error string. A missing code field fails on unboxing
                        // into the catch.
                        int code = jsonObject.getInteger("code");
                        if (code == 0) {
                            success = true;
                        } else {
                            success = false;
                            resultMsg = getString(R.string.pin_code_error);
                        }
                        if (success) {
                            CountlyUtil.recordEvent("13313");
                        } else {
                            CountlyUtil.recordEvent("13314", errorCode);
                        }
                        getContronResult(success, resultMsg);
                        curCloudServiceState = 2;
                        CloudStateSend(2);//重新获取到saas
                        if (response.data != null && response.data.resolutionInfo != null) {
                            setResolutionList(mHmcpManager.getResolutionDatas(), response.data.resolutionInfo.id, false);
                        }
                    }

                    // apkType 1 means play was prepared muted and hidden. This message turns sound
                    // and video on and signals the first frame to the app and UI.
                    if (currentApkType == 1) {
                        turnOnSound();
                        turnOnVideo();
                        currentApkType = 2;
                        CountlyUtil.recordEvent("12045");
                        SendSceneState.firstFrameArrival(getContext(), mListener);
                        UiMessageSend(102, "");
                    }
                    if (response != null && response.data != null) {
                        // curConnectState 1 or 3 means a stream is already prepared or playing, so
                        // the payload is ignored.
                        if (curConnectState == 0) {
                            playPreparation(2, response.data);
                        }
                    }
                    UiMessageSend(14, object.toString());
                    break;

                case OPERATION_GAME_CRASH:
                    LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                    // Game crash (18) and restart (19) only send the restart scene; the stream is
                    // left running.
                    sendSceneGameRestart();
                    break;

                case OPERATION_GAME_RESTART:
                    LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                    sendSceneGameRestart();
                    break;

                case OPERATION_GAME_ARCHIVING:
                    LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                    // Archiving (32) ends the session through showRetryPrompt, like a server
                    // error, with the instance-error reason.
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    long useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    String reason = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case OPERATION_PAUSED_SAAS_SERVER:
                    //游戏服务器维护中(维护时间之前）
                    SASS_SERVER_MAINTENANCE = true;
                    // Maintenance has started. The flag blocks socket retries until an instance
                    // socket connects again. The stream stops only when the payload has data, with
                    // the end time in the prompt.
                    StopServicePayload maintenance = JSON.parseObject(msg.payload, StopServicePayload.class);
                    if (maintenance != null && maintenance.data != null) {
                        // The end time text replaces the placeholder in the meta tip; server text
                        // still wins.
                        String str = chooseMsg(errorMsg, StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"), maintenance.data.endTimeText));
                        mPlayerState = STATE_SHOW_PROMPT;
                        promptMsg = str;
                        UiMessageSend(19, str);
                        stopPlay();
                    }
                    sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_start));
                    break;

                case OPERATION_PAUSE_SAAS_SERVER:
                    //状态：游戏服务器维护中(维护时间点到时)
                    object = new JSONObject();
                    // Maintenance is starting (15). A prompt only; a playing session continues.
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                    object.put("errorMessage", promptMsg);
                    UiMessageSend(18, object.toString());
                    // Outside play the state becomes prompt and the scene says maintenance is
                    // soon.
                    if (mPlayerState != STATE_PLAYING) {
                        mPlayerState = STATE_SHOW_PROMPT;
                        sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                    }
                    break;

                case OPERATION_READY_PAUSE_SAAS_SERVER:
                    //游戏服务器即将维护
                    PauseServicePayload pausePayload = JSON.parseObject(msg.payload, PauseServicePayload.class);
                    String pauseTimeStr = "";
                    if (pausePayload != null && pausePayload.data != null) {
                        pauseTimeStr = pausePayload.data.timeStr;
                    }
                    object = new JSONObject();
                    // Maintenance ahead (14). While playing, a toast with the time shows;
                    // otherwise a prompt shows and the state moves to prompt.
                    if (mPlayerState == STATE_PLAYING) {
                        String notifyMsg = getMetaInfoByKey("toast_saas_ready_to_stop", pauseTimeStr);
                        object.put("errorMessage", notifyMsg);
                        UiMessageSend(17, object.toString());
                    } else {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(17, object.toString());
                        mPlayerState = STATE_SHOW_PROMPT;
                    }
                    sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                    break;

                case OPERATION_FORCED_OFFLINE:
                    //踢人下线
                    mPlayerState = STATE_GAME_OVER;
                    // Kicked offline (22). Game over was set first, so the release below starts no
                    // refresh, and the error callback uses status 24.
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 24);
                    release(object.toString());
                    // Elapsed seconds since startPlayTime; for example, a start 90 s ago gives 90.
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_token_expire);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case OPERATION_OPEN_MORE_SAME_GAME:
                    //开启多个游戏沙盒
                    mPlayerState = STATE_GAME_OVER;
                    // Same game open elsewhere (21). Same ending as the kick, with status 27 and
                    // the multi-instance reason.
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 27);
                    release(object.toString());
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_multi_inst);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case 4:
                    //计时
                    PlayStreamPayloadData newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    // Game time over (4). The UI always gets message 15 with the finish flags.
                    if (newData != null) {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        object.put("finishByServer", newData.finishByServer);
                        object.put("finishTip", newData.finishTip);
                        UiMessageSend(15, object.toString());
                        // A server-ended session releases with status 15 and returns. Otherwise
                        // only a timeout scene with the elapsed seconds follows.
                        if (newData.finishByServer) {
                            //【游戏时长结束通知】
                            mPlayerState = STATE_GAME_OVER;

                            object.put("status", 15);
                            object.put("errorCode", errorCode);
                            release(object.toString());
                            useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                            reason = getContext().getString(R.string.privilin_hmcp_scene_time_limit);
                            sendSceneStopMessage(useTime, reason);
                            // Returns directly instead of breaking; nothing follows the switch
                            // anyway.
                            return;
                        }
                        useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                        sendSceneTimeoutMessage(useTime);
                    }
                    break;

                case OPERATION_RESUME_SAAS_SERVER:
                    LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                    break;

                case OPERATION_SWITCHING_RESOLUTION:
                    LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                    break;
                case OPERATION_DEBUG_SWITCH:
                    LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                    break;
                case OPERATION_LOST_CONTRON:
                    // Control lost (54). The listener is told and the session stops in game-over
                    // state.
                    CountlyUtil.recordEvent("13315");
                    controlLost(JSON.parseObject(msg.payload, PlayStreamPayload.class));
                    break;
                case OPERATION_START_LIVING: {
                    boolean success;
                    // Living start (51). code 0 is success; other codes pass errorMsg to the
                    // listener.
                    if (jsonObject.getInteger("code") == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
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
                case OPERATION_PIN_CODE: {
                    boolean success;
                    if (jsonObject.getInteger("code") == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                    String masterId = "";
                    String pin;
                    // On success, masterId and pin come from the payload. On failure the pin is
                    // empty, masterId stays empty and errorMsg explains.
                    if (success) {
                        CountlyUtil.recordEvent("13308");
                        PlayStreamPayloadData data = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                        masterId = data.masterId;
                        pin = data.pin;
                    } else {
                        CountlyUtil.recordEvent("13309", errorCode);
                        pin = "";
                    }
                    if (mOnContronListener != null) {
                        mOnContronListener.pinCodeResult(success, masterId, pin, errorMsg);
                    }
                    break;
                }
                case OPERATION_STOP_LIVING: {
                    boolean success;
                    if (jsonObject.getInteger("code") == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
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
                case OPERATION_EXCHANGE_CONTROL:
                    // Exchange control (57). The state returns to default while the outcome is
                    // handled.
                    mPlayerState = STATE_DEFAULT;
                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    PlayStreamPayload switchResponse = JSON.parseObject(msg.payload, PlayStreamPayload.class);

                    // A full WebRTC payload means the exchange happened: restore false means this
                    // client gave control away, true means it got control back.
                    if (isRtcValidate(switchResponse)) {
                        if (!switchResponse.data.restore) {//交出权限
                            isExchangeControl = true;
                            CountlyUtil.recordEvent("13321");
                            SendSceneState.exchangeControlSuccess(getContext(), mListener);

                        } else {//获取权限成功
                            isExchangeControl = false;
                            CountlyUtil.recordEvent("13323");
                            SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                            mPlayerState = STATE_PLAYING;
                        }
                        // Either way the cloud state becomes ready and the stream is rebuilt from
                        // the new payload.
                        curCloudServiceState = 2;
                        CloudStateSend(2);//重新获取到saas
                        if (switchResponse.data != null && switchResponse.data.resolutionInfo != null) {
                            setResolutionList(mHmcpManager.getResolutionDatas(), switchResponse.data.resolutionInfo.id, false);
                        }
                        if (switchResponse.data != null) {
                            // Everything is released and all three sockets are closed before
                            // playPreparation reconnects with the new URLs.
                            release(true);
                            disconnectSocketIo(true, true, true);
                            playPreparation(2, switchResponse.data);
                        }
                        UiMessageSend(14, object.toString());
                    } else {
                        // Without a full payload, the failure kind follows the restore flag, and
                        // the player returns to playing on the old stream.
                        if (switchResponse == null || switchResponse.data == null) {
                            CountlyUtil.recordEvent("13317");
                            SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                        } else if (!switchResponse.data.restore) {
                            CountlyUtil.recordEvent("13322");
                            SendSceneState.exchangeControlFail(getContext(), mListener);
                        } else {
                            CountlyUtil.recordEvent("13324");
                            SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                        }
                        mPlayerState = STATE_PLAYING;
                    }
                    break;
                case OPERATION_STATE_CHANGE_REASON: {
                    // State change (58). The reason from the payload, or "" without data, is
                    // handed to doStateChangeReason with the error fields.
                    StateChangePayload stateChange = JSON.parseObject(msg.payload, StateChangePayload.class);
                    String stateChangeReason = stateChange.data != null ? stateChange.data.stateChangeReason : "";
                    JSONObject stateJson = new JSONObject();
                    stateJson.put("errorCode", errorCode);
                    stateJson.put("errorMsg", errorMsg);
                    stateJson.put("stateChangeReason", stateChangeReason);
                    doStateChangeReason(stateJson.toString());
                    break;
                }

                case 37:
                    //显示播放时间
                    if (isShowTime) {
                        // Playing time (37), shown only when the bundle's isShowTime was true (the
                        // default).
                        PlayStreamPayloadData newData1 = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                        if (newData1 != null) {
                            object = new JSONObject();
                            object.put("playingTime", newData1.playingTime);
                            UiMessageSend(32, object.toString());
                        }
                    }
                    break;
                case OPERATION_HMCP_ERROR:
                    //服务端错误，可直接终止运行游戏
                    LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                    // Server error (3). Ends the session through showRetryPrompt and a stop scene.
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case 2:
                    // Kicked (2). Prompt state, status-11 error callback, release, reset and a
                    // stop scene with the no-operation reason.
                    mPlayerState = STATE_SHOW_PROMPT;
                    isGetCloudServiceSuccess = false;
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg), 11);
                    release(object.toString());
                    resetState();
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_no_operation);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case OPERATION_NO_INPUT_TIMEOUT:
                    //无操作剩余时间通知
                    newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    // No-input warning (40). The remaining time in data.ahead is both sent as a
                    // number and substituted into the meta toast.
                    if (newData != null) {
                        object = new JSONObject();
                        object.put("noInputRemainingTime", newData.ahead);
                        String noInputMsg = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), "" + newData.ahead);
                        object.put("message", noInputMsg);
                        UiMessageSend(36, object.toString());
                    }
                    break;

                case OPERATION_GAME_TIME_COUNT_DOWN:
                    //显示计费前的倒计时
                    newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    // Countdown before billing (35). ahead, countDown and formatter are passed to
                    // the UI unchanged.
                    if (newData != null) {
                        object = new JSONObject();
                        object.put("ahead", newData.ahead);
                        object.put("countDown", newData.countDown);
                        object.put("formatter", newData.formatter);
                        UiMessageSend(30, object.toString());
                    }
                    break;

                case 36:
                    //计费失败提示
                    newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    // Billing failure (36). Shown only when the tip is non-empty.
                    if (newData != null && !TextUtils.isEmpty(newData.tip)) {
                        object = new JSONObject();
                        object.put("tip", newData.tip);
                        UiMessageSend(31, object.toString());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Parse failures of any case end here. Fields already changed by the failed case stay
            // changed.
            LogUtils.e(TAG, e.getLocalizedMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", e.getMessage())));
        }
    }

    @Override
    public void handlePermissionResult(String permission, boolean granted) {
        // Each callback runs once and is then removed. A second result for the same permission
        // only logs.
        synchronized (mPermissionCBs) {
            HmPermissionCallback callback = mPermissionCBs.get(permission);
            if (callback == null) {
                Log.e(TAG, "Permission of " + permission + " callback is null.");
                return;
            }
            callback.handlePermissionResult(granted);
            mPermissionCBs.remove(permission);
        }
    }

    //第一个满足条件的手柄
    public boolean hidDeviceInsert() {
        // True as soon as any attached USB device passes isGamePad.
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (isGamePad(device)) {
                return true;
            }
        }
        return false;
    }

    //判断是否是手柄
    public boolean isGamePad(UsbDevice device) {

        // Listed ids match first. Otherwise any interface of USB class 3 (HID) counts, which also
        // includes keyboards and mice.
        for (GamePadId id : __GAME_PAD_LIST) {
            if (id.vendorId == device.getVendorId()
                    && id.productId == device.getProductId()) {
                return true;
            }
        }

        // 接口类 3 为 HID 设备
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any input device has the joystick source bits.
     */
    public boolean joyStickInsert() {
        InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] inputDeviceIds = inputManager.getInputDeviceIds();

        for (int i = 0; i < inputDeviceIds.length; i++) {
            InputDevice inputDevice = inputManager.getInputDevice(inputDeviceIds[i]);
            if (isJoystick(inputDevice)) {
                return true;
            }
        }
        return false;
    }

    public boolean isJoystick(InputDevice inputDevice) {
        if (inputDevice == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + inputDevice.getName() + ", source: " + inputDevice.getSources());

        // All joystick bits must be set; a partial class match does not count.
        return (inputDevice.getSources()
                & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public boolean isSwitchAuto() {
        return mSwitchAuto;
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        // Marks the cloud service ready, so doSwitchStreamType's playPreparation starts play
        // directly.
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
    }

    /**
     * Hat values beyond ±0.5 select a direction. The vertical axis wins when both are pushed; for
     * example (0.8, -0.9) picks up.
     */
    public void mappingProcessDpad(float x, float y) {
        // Legacy mapping presses the direction's touch point and releases the previous one first.
        // Centring releases it.
        if (TextUtils.isEmpty(mappingVersion)) {
            // 无映射版本：按自定义映射坐标发送触摸事件
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord curPointCoord = null;
            // At exactly ±0.5 no direction is chosen.
            if (x > 0.5) {//右
                curPointCoord = mCurrentButtonMappings.buttonRight;
            } else if (x < -0.5) {//左
                curPointCoord = mCurrentButtonMappings.buttonLeft;
            }

            if (y > 0.5) {//下
                curPointCoord = mCurrentButtonMappings.buttonDown;
            } else if (y < -0.5) {//上
                curPointCoord = mCurrentButtonMappings.buttonUp;
            }

            // Releasing before pressing means a diagonal change sends up then down, never two held
            // directions.
            if (curPointCoord != null) {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, curPointCoord);
                mHatCoord = curPointCoord;
            } else {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        } else {
            // 有映射版本：发送方向键对应的按键码
            int curCode = 0;
            // Versioned tables use the same codes as getMapPointCoord: 994 right, 995 left, 996
            // down, 997 up. They go through processKey2 as synthetic key presses.
            if (x > 0.5) {//右
                curCode = 994;
            } else if (x < -0.5) {//左
                curCode = 995;
            }

            if (y > 0.5) {//下
                curCode = 996;
            } else if (y < -0.5) {//上
                curCode = 997;
            }

            // pointCode keeps the held code, so centring sends its release once and resets it to
            // 0.
            if (curCode != 0) {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
                processKey2(curCode, 1);
                pointCode = curCode;
            } else {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
            }
        }
    }

    /**
     * Without a mapping version the legacy ButtonMappings path is used; with one, the keycode
     * table path.
     */
    public void mappingProcessKey(KeyEvent keyEvent, int action) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(keyEvent, action);
        } else {
            processKey2(keyEvent, action);
        }
    }

    /**
     * Empty override: the view draws nothing itself.
     */
    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onAttachedToWindow() {
        // Registers the network receiver and the RTC permission handler; onDetachedFromWindow
        // undoes both.
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();
        mHmRtcAdapter.registerPermissionHandler(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering after a detach means no network recovery runs while the view is off
        // screen.
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        unregisterReceiver();
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.unRegisterPermissionHandler();
        } else {
            LogUtils.i(TAG, "mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
            CountlyUtil.recordErrorEvent("mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
        }
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled before stop() so none fires during teardown.
        recordLifeCycleEvent("onDestroy");
        //销毁VideoView
        cleanTimer();
        // The full stop clears the app name and managers before the UI handler and RTC are
        // dropped.
        stop();
        PingManager.getInstance().release();
        //销毁UI
        mHmcpHandler.removeCallbacksAndMessages(null);
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        mOnLivingListener = null;
        mOnContronListener = null;

        //销毁rtcAdpter
        disconnectRtc(true);
        // The frame callback is cleared and the proxy reset last, after the RTC disconnect.
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }

    @Override
    public void onExitGame() {
        // Builds a type 4 message with code 100 and the user id locally and hands it to the app;
        // nothing is sent to the server.
        recordLifeCycleEvent("onExitGame");
        if (mListener != null) {
            com.privilin.hmcp.beans.Message mLMessage = new com.privilin.hmcp.beans.Message();
            // Type 4 sets this apart from server messages, which handleMessage receives as type 2
            // or other types.
            mLMessage.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = mUid;
            payload.description = "Exit Privilin cloud";
            mLMessage.payload = payload.toString();
            mListener.onMessage(mLMessage);
        }
    }

    @Override
    public void onFirstFrameArrival() {
        // The stream is live. Timeout and refresh timers stop while an access reconnect keeps
        // running, ping starts, and the state becomes playing.
        LogUtils.d(TAG, "==HmcpRtcVideoView onFirstFrameArrival");
        mHmcpHandler.sendEmptyMessage(MSG_HIDE_SCREEN_SHOT);
        cloudPlayInfo.reset();
        // The access reconnect timer may still be running and is kept.
        cleanTimerNoAccess();
        PingManager.getInstance().start();

        // Playing state allows resolution switches and limits replays to live sessions.
        mPlayerState = STATE_PLAYING;
        mResfreshStokenReasons = "";

        ((WebSocketManager) mWebSocketManager).sendPing2();

        sendScreenBrightness();

        mHmcpHandler.sendEmptyMessage(FIRST_FRAME_ARRIVAL);

        super.onFirstFrameArrival();
        startReportClockDiffLatency();


    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Any mouse event switches the reported input device to key-mouse (2) before other checks.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }
        // While a macro runs, generic motion is not consumed.
        if (morePointIsRun) {
            return false;
        }
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            // Gamepad mode is started on the instance once. The flag is set only if the send
            // succeeded, so a failed send is retried on the next event.
            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }
            sendInputDevice(3, 1);
            // Batched history samples are processed oldest first, then the current one with -1.
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }
            // -1 表示当前（非历史）坐标
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onGetCloudServiceSuccess(String newServer, boolean isNeedShowToast, String currenteResolutionID) {
        // Second half of the start handshake.
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + newServer + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate);
        isGetCloudServiceSuccess = true;
        this.mIsFirstGetCloudService = isNeedShowToast;
        // If a payload was already prepared (curConnectState 1), play starts now. Otherwise the
        // ready state waits for playPreparation to call syncSpeedVsPlay.
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            // 云服务成功
            curCloudServiceState = 2;
            CloudStateSend(2);
        }
        // A non-empty resolution id updates the view, the report id and the UI list.
        if (!TextUtils.isEmpty(currenteResolutionID)) {
            this.currenteResolutionID = currenteResolutionID;
            CountlyUtil.mResolutionID = currenteResolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only portrait views with a known resolution are resized; the width shrinks to the
        // stream's aspect at full height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Landscape or unknown resolution keeps the measured size.
        if (mOrientation != ScreenOrientation.PORTRAIT || TextUtils.isEmpty(screenResolution)) {
            return;
        }

        LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        int newWidth;
        if (streamWidth != 0 && streamHeight != 0) {
            // Example: stream 1280x720 and measured 1080x1920 give 720 * 1920 / 1280 = 1080, equal
            // to the width.
            newWidth = streamHeight * height / streamWidth;
            if (newWidth > width) {
                newWidth = width;
            }
        } else {
            // Without a stream size, height squared over width is used; 1920 and 1080 give 3413,
            // capped to 1080.
            newWidth = height * height / width;
            if (newWidth > width) {
                newWidth = width;
            }
        }

        setMeasuredDimension(newWidth, height);
    }

    /**
     * Dispatches instance-ws JSON by type. Four device events go to the listener, image_list to
     * its listener, intent, clipboard and gps through parseData, and share types to
     * processShareMessage. Anything else goes to parseRecordMessage.
     */
    public void onInputMessageWsServer(String message) {
        LogUtils.d(TAG, "====onInputMessageWsServer=====" + message);
        WsUploadDownloadBean rtcFileDownloadBean = null;
        try {
            rtcFileDownloadBean = JSON.parseObject(message, WsUploadDownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Text that does not parse as one JSON object returns here.
        if (rtcFileDownloadBean == null) {
            return;
        }
        String eventId = null;
        // share_link needs a parsed URL; an empty one is recorded and dropped.
        if (TextUtils.equals(rtcFileDownloadBean.type, "share_link")) {
            LogUtils.i(TAG, "cloud-file: " + message);
            String shareUrl = parseShare(message);
            if (TextUtils.isEmpty(shareUrl)) {
                CountlyUtil.recordErrorEvent("onShare is empty data");
                return;
            }
            if (mListener == null) {
                return;
            }
            eventId = "12621";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "open_camera")) {
            LogUtils.d(TAG, "cloud-file: " + message);
            if (mListener == null) {
                return;
            }
            eventId = "12622";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "open_gallery")) {
            LogUtils.d(TAG, "cloud-file: " + message);
            if (mListener == null) {
                return;
            }
            eventId = "12623";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "screen_cap")) {
            LogUtils.d(TAG, "cloud-file: " + message);
            if (mListener == null) {
                return;
            }
            eventId = "12624";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "image_list")) {
            LogUtils.i(TAG, "cloud-file: " + message);
            // The image list timer is cancelled first; a reply after its timeout is only recorded.
            cancelRequestImageListTimer();
            CountlyUtil.recordEvent("12626", message);
            if (mCloudImageListListener != null) {
                if (!isRequestImageListTimeout) {
                    mCloudImageListListener.onSuccess(message);
                } else {
                    LogUtils.e(TAG, "cloud-file: request image list time out:" + message);
                    CountlyUtil.recordEvent("12626", "request image list time out");
                }
            }
            return;
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "intent") || TextUtils.equals(rtcFileDownloadBean.type, "clipboard") ||
                TextUtils.equals(rtcFileDownloadBean.type, "gps")) {
            LogUtils.i(TAG, "====onInputMessageWsServer=====" + message);
            CountlyUtil.recordEvent("12904", getMessage("===receive WsMessage===" + message));
            if (mRequestManager == null) {
                return;
            }

            BaseWsMessage baseWsMessage = parseData(message);
            if (baseWsMessage == null || mListener == null) {
                return;
            }
            // Response messages only settle this client's own sends: intent replies leave the
            // resend list and clipboard replies cancel their timer.
            if (baseWsMessage instanceof ResponseWsMessage && mWsMessageManager != null) {
                //不需要用户处理，只需要sdk自己处理
                if ("intent".equals(baseWsMessage.type)) {
                    mWsMessageManager.removeSendWsMessage(true, baseWsMessage.mid);
                } else if ("clipboard".equals(baseWsMessage.type)) {
                    mWsMessageManager.cancelCountDownTimer(true, baseWsMessage.mid);
                }
            } else if (baseWsMessage instanceof IntentWsMessage) {
                IntentWsMessage intentWsMsg = (IntentWsMessage) baseWsMessage;
                // An intent request is acknowledged to the server with cloud id and access key
                // before the app sees it.
                mWsMessageManager.notifyResponse(mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), baseWsMessage.mid);
                mListener.onInterceptIntent(intentWsMsg.data);
            } else if (baseWsMessage instanceof ClipBoardWsMessage) {
                ClipBoardWsMessage clipBoardWsMsg = (ClipBoardWsMessage) baseWsMessage;
                // Clipboard and GPS requests go to notifyClipBoard and notifyGPSAuth.
                notifyClipBoard(clipBoardWsMsg.data);
            } else if (baseWsMessage instanceof GPSAuthWsMessage) {
                GPSAuthWsMessage gpsAuthWsMsg = (GPSAuthWsMessage) baseWsMessage;
                notifyGPSAuth(gpsAuthWsMsg.data);
            }

            return;
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "android_share") ||
                TextUtils.equals(rtcFileDownloadBean.type, "weixin_share")) {

            // Share messages are handled and the method returns without the device-status event.
            processShareMessage(message);
            return;
        } else {
            // Record commands arrive on this socket under other types and end here.
            parseRecordMessage(message);
            return;
        }
        // Only share_link, open_camera, open_gallery and screen_cap reach this point, each with
        // its own event id.
        CountlyUtil.recordEvent(eventId);
        mListener.onCloudDeviceStatus(message);


    }

    public void onInstanceConnected() {
        //尝试启动手柄代码
        if (joyStickInsert()) {
            // Sets the flag from the send result, so a failed send is retried by the next gamepad
            // event.
            gamepadEventDetected = sendMessageToInstance("startGamePad:");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so the key is also seen by other handlers.
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", "
                + event.getKeyCode()
                + "\n event: " + event.getKeyCharacterMap()
                + "\n characters: " + event.getCharacters()
                + "\n unicode: " + event.getUnicodeChar()
                + "\n source: " + event.getSource()
                + "\n string: " + event.toString()
                + "\n scan: " + event.getScanCode()
                + "\n number: " + event.getNumber());

        // Mapping mode handles only gamepad buttons; all other keys return without being sent.
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            // The first gamepad button starts gamepad mode on the instance.
            if (!gamepadEventDetected) {
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }

            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 1);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = false;
            }
            // Keys that interceptKey claims are not sent.
            if (interceptKey(keyCode)) {
                return false;
            }

            // Keys with a mapped code go out as "keyDown" with that code; others go out as "1"
            // with the Android key name.
            int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (key != 0) {
                sendKeyboardEvent("keyDown", key);
            } else {
                // Example: a key without a mapped code sends its name, such as "KEYCODE_F13", with
                // "1".
                sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }

        // False lets the activity see the key as well.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        // Key up mirrors onKeyDown: mapping mode handles gamepad buttons, other modes send "keyUp"
        // or "0".
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            // Unlike onKeyDown, the flag is set only when the send succeeds.
            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }

            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 2);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }
            if (interceptKey(keyCode)) {
                return false;
            }

            int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (key != 0) {
                sendKeyboardEvent("keyUp", key);
            } else {
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }
        // False for every key, as in onKeyDown.
        return false;
    }

    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData playData) {
        // A null payload only marks the stream URL as missing.
        if (playData == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        }
        cloudPlayInfo.isGetStreamUrlSuccess = true;
        LogUtils.i(TAG, "reset mRefreshStokenCount: "
                + mRefreshStokenCount + " -> 0"
                + "reset mInstanceReconnectCount: "
                + mInstanceReconnectCount + " -> 0"
                + "reset mInstanceWsReconnectCount: "
                + mInstanceWsReconnectCount + " -> 0");
        // A new payload gives all three retry counters a fresh budget.
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;

        // A stream type other than WEBRTC is handed to the stream type listener and preparation
        // stops.
        cloudPlayInfo.isMatchStreamType = "WEBRTC".equals(playData.streamType);
        if (!cloudPlayInfo.isMatchStreamType) {
            changeStreamType(apkType, playData);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            cleanTimer();
            CountlyUtil.recordErrorEvent("play preparation error, cause " + "sdk stream type is WEBRTC"
                    + ", saas return stream type is " + playData.streamType + ", is not match");


            if (mRequestManager != null) {
                mRequestManager.dis2Access();

            }
            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(40, object.toString());

            return;
        }

        currentApkType = apkType;
        // Stored before start2Play reads them; connect2Instance connects with this field.
        mVInputUrl = playData.inputUrl;
        //解析授权码中是否含有TV板信息
        parseBoardType(mVInputUrl);
        screenUrl = playData.screenUrl;
        callbackSdkDisplayInfo(playData);

        // Marks the URL time and checks the hang-up task before play starts.
        markWebSocketUrlTimeStamp();
        checkHangUpTask();
        // Without webRtcInfo the previous signalling values stay and are used again.
        WebRtcInfo webRtcInfo = playData.webRtcInfo;
        if (webRtcInfo != null) {
            mSignalUrl = webRtcInfo.signalUrl;
            mCoTurnUrl = webRtcInfo.coTurnUrl;
            mRoomId = webRtcInfo.roomId;
            mInstanceIP = "";
        }
        setSupportLiving(playData.supportLiving);

        ResolutionInfo resolutionInfo = playData.resolutionInfo;
        // Resolution text such as "1280x720" gives streamWidth 1280 and streamHeight 720. Other
        // shapes keep the old values, and non-numeric parts would throw.
        screenResolution = resolutionInfo != null ? resolutionInfo.resolution : "";
        if (!TextUtils.isEmpty(screenResolution)) {
            String[] sizes = screenResolution.split("x");
            if (sizes.length == 2) {
                streamHeight = Integer.parseInt(sizes[1]);
                streamWidth = Integer.parseInt(sizes[0]);
            }
        }
        encryption = playData.encryption;
        // Reported URL-encoded together with apkType and the status dump.
        String param = mSignalUrl + "," + mCoTurnUrl + "," + mRoomId;
        String paramUrlCount = URLEncoder.encode(param);
        ReportGetStreamSuc reportGetStream = new ReportGetStreamSuc("SignalUrl,CoTurnUrl,mRoomId = " + paramUrlCount
                + "; apkType = " + currentApkType + "; " + currentStatusInfo(), "webrtc");
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(reportGetStream));

        // A stopped or paused session keeps 5, so no play starts until onRestart or restartGame
        // resets it.
        if (curConnectState != 5) {
            curConnectState = 1;
        }

        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + currentApkType);
        // If the cloud service is already ready, play starts now; otherwise
        // onGetCloudServiceSuccess starts it.
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
            updateRenderView();
        }

        // apkType 1 prepares muted and hidden; operation 5 turns sound and video back on. Other
        // types stop the timeout and refresh timers here.
        if (currentApkType == 1) {
            turnOffSound();
            turnOffVideo();
        } else {
            cleanTimerNoAccess();
        }
    }

    @Override
    public void onResponse(int type, String message) {
        // Results from the request manager: 5 render type, 0 token refresh, 2 heartbeat, -1 access
        // lost, 1 loading, 3 state change, 4 stream switch, 102 minimum bitrate, 201 failed
        // resolution switch.
        switch (type) {
            case 5:
                setRender(HmcpManager.getInstance().getVideoViewType());
                break;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;
            case -1:
                if (isBackground) {
                    break;
                }
                // Fewer than 5 failures retry after 2 s through ReconnectAccess, which raises the
                // count, and only for states up to playing. A heartbeat resets the count.
                if (mWsReconnectCount < 5) {
                    LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                    // Sessions in prompt or game-over state do not reconnect, but the count still
                    // limits the fall-through.
                    if (mPlayerState <= STATE_PLAYING)
                        reconnectAccess("access disconnect " + message);
                    break;
                }
                String str = "100099001";
                if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId()))
                    str = str + "-" + mRequestManager.getCloudId();
                // At the limit, error 100099001 (with "-cid" when known) fails a control request,
                // or ends normal play through showRetryPrompt.
                if (isGetContron) {
                    getContronResult(false, str);
                } else {
                    showRetryPrompt("prompt_hmcp_error", str, getResources()
                            .getString(R.string.privilin_hmcp_net_timeout));
                }
                CountlyUtil.recordEvent("12050");
                return;
            case 1:
                // Before the game has started, type 1 shows the loading message.
                if (!isGameStart) {
                    UiMessageSend(8, "");
                }
                break;
            case 3:
                try {
                    doStateChangeReason(message);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 102:
                // Only the minimum-bitrate marker stops play; other text is ignored.
                if (message.equals(Constants.MINIMUM_BITRATE)) {
                    UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                    sendSceneStopMessage(0L, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
            case 201:
                onSwitchResolutionError();
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        // Only clears the background flag; the stream restarts in onRestart.
        recordLifeCycleEvent("onStart");

        // Clearing the flag lets socket handlers report and retry again.
        isBackground = false;
        CountlyUtil.recordEvent("12040");

    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        // closeStream false means the stream kept running in background, so nothing needs
        // resuming.
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onResume====");
        // Sound comes back, the wake lock is taken again and recording resumes.
        turnOnSound();
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        RecordHelper.getsInstance().resume(getContext());
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        // A screenshot is taken and the keyboard hidden whatever closeStream says.
        internalScreenShot();
        InputMethodUtil.hideInput();
        // The rest only applies when the stream is closed in background.
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    }

    @Override
    public void onRestart(int playTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) {
            return;
        }
        // Restarts a stream closed by onStop.
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);

        // Back from 5 to 0, so a new payload can prepare play.
        curConnectState = 0;

        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(playTime);
        }

        // The screenshot covers the view until the first frame hides it.
        showScreenShot();

        // Replays only sessions before prompt or game over.
        if (mPlayerState <= STATE_PLAYING) {
            rePlay();
        }
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");


        // Set before the closeStream check, so socket handlers stop retrying in background either
        // way.
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");

        // State 5 before the release makes refresh, reconnect and payload preparation stand down
        // until onRestart.
        curConnectState = 5;
        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();

        // The cid cache countdown stops while in background.
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    @Override
    public void pauseGame() {
        // Like onStop without the background flag, timer cleanup or closeStream check; resume with
        // restartGame.
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();

        // State 5 blocks retries until restartGame resets it.
        curConnectState = 5;
        release(true);
    }

    @Override
    public void onPlayerRelease() {
        // Clock diff latency reporting stops with the player.
        super.onPlayerRelease();
        stopReportClockDiffLatency();
    }

    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
    }

    @Override
    public void onReceiveMetaInfos(int code, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfo,
            Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImageInfos) {
        // Continues only for the one success code.
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(code, metaInfos, tipsInfo, resolutionMap, introImageInfos);
        // For any other code the meta data stays as it was and no speed test or mapping load runs.
        if (code != -16711936) {
            return;
        }
        mMetaInfos = metaInfos;
        mTipsInfo = tipsInfo;
        // Only the WEBRTC list is used. The UI list updates when a resolution id is already known.
        List<ResolutionInfo> webRtcResolutions = resolutionMap.get("WEBRTC");
        mResolutionList = webRtcResolutions;
        if (webRtcResolutions != null && currenteResolutionID != null) {
            setResolutionList(webRtcResolutions, currenteResolutionID, false);
        }
        if (introImageInfos != null && introImageInfos.size() > 0) {
            mIntroImageInfo = introImageInfos.get(0);
        }
        // The speed test runs for each meta delivery, and its result feeds the bitrate check.
        speedTest();
        UiMessageSend(33, "");
        String keyMapContent = getMetaInfoByKey("key_map_content_tv");
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + keyMapContent);
        // Key mapping loads from the meta key key_map_content_tv; empty text keeps the current
        // mode.
        initButtonMappings(keyMapContent);
    }

    @Override
    public void onSwitchResolution(String resolutionID) {
        // Switches by id, but only while playing.
        recordLifeCycleEvent("onSwitchResolution_resId");
        // Needs cloud state or connect state 3, and playing state below; otherwise a failed-switch
        // scene is sent.
        if (curCloudServiceState != 3 && curConnectState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
            return;
        }
        // A session past the first frame has STATE_PLAYING.
        if (mPlayerState != STATE_PLAYING) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
            return;
        }
        switchResolutionId(resolutionID, true);
    }

    @Override
    public boolean onSwitchResolution(int resolutionLevel, ResolutionInfo resolutionInfo, int currentResolution) {
        // Refused during exchanged control, without a request manager, or when pre-check 201
        // fails.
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
        // Pre-check 201 is also used by entryQueue.
        RequestPreCheck check = mRequestManager.preCheck(201);
        if (!check.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check " + check);

            return false;
        }
        // A null resolution returns false with nothing changed.
        if (resolutionInfo != null) {
            setSupportLiving(-1);
            resetState();
            mSetResolution = resolutionInfo;
            // All sockets close so the new stream reconnects them after the server answers.
            disconnectSocketIo(true, true, true);
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(mSetResolution.id, currentResolution);

            String beforeResolution = "";
            String beforeBitRate = "";
            String beforeDefinition = "";
            if (mCurResolution != null) {
                beforeBitRate = mCurResolution.bitRate;
                beforeResolution = mCurResolution.id;
                beforeDefinition = mCurResolution.peakBitRate;
            }

            // swType is 1 for an automatic switch, 0 for a manual one.
            int swType = mSwitchAuto ? 1 : 0;
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put(getContext().getString(R.string.privilin_hmcp_scene_source), beforeDefinition);
            object.put(getContext().getString(R.string.privilin_hmcp_scene_des), mSetResolution.peakBitRate);
            object.put(getContext().getString(R.string.privilin_hmcp_scene_method), swType);

            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crst), object.toJSONString());

            // A manual switch takes the bitrate from getCurrentBitRate; the auto flag is cleared
            // after every switch.
            if (!mSwitchAuto) {
                mBitRate = getCurrentBitRate();
            }
            mSwitchAuto = false;

            return true;
        }

        return false;
    }

    @Override
    public void play() {
        // Uses the fields already set, usually by play(Bundle).
        recordLifeCycleEvent("play");
        playInternal();
    }

    @Override
    public void play(Bundle bundle) {
        // Reads the start parameters from the bundle.
        recordLifeCycleEvent("play_bundle");
        // The superclass sees the bundle first, even for a running session.
        super.play(bundle);
        if (bundle != null) {
            screen = (ScreenOrientation) bundle.getSerializable("orientation");
            LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);

        }
        // A running session or a null bundle returns after the orientation read.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        if (bundle == null) {
            return;
        }
        handleSpecialBundle(bundle);
        setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
        // playTime may be an int or a long. An int default of -1 falls back to getLong; for
        // example an int 600 gives 600.
        int play = bundle.getInt("playTime", -1);
        if (play != -1) {
            mHPlayTime = play;
            LogUtils.d(TAG, "play time date type int");
        } else {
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
        // The cid cache interval defaults to Constants.DEFAULT_CID_CACHE_INTERVAL when absent.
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
        // -1 by default, which makes setBackground use the loading colour.
        verticalBackground = bundle.getInt("verticalBackground", -1);
        LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
        setBackground();
        // An absent key gives an empty string rather than null.
        mPayStr=bundle.containsKey("payStr")?bundle.getString("payStr"):"";
        // Read as an int; absent gives -1, meaning playRequest sends the measured bitrate.
        mInternetSpeed=bundle.containsKey("internetSpeed") ? bundle.getInt("internetSpeed"):-1;

        // Absent means true.
        mArchived=bundle.containsKey("archived")?bundle.getBoolean("archived"):true;

        mFPSPeriod = bundle.getInt("fpsPeriod");
        mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
        mBandWidthPeak = bundle.getInt("bandWidthPeak");
        mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
        mViewResolutionWidth=bundle.getInt("viewResolutionWidth");
        mViewResolutionHeight=bundle.getInt("viewResolutionHeight");

        mNoInputLimitTime = bundle.getInt("noInputLimitTime");
        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
            mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
        }
        // Per-session camera permission check, false when absent.
        mCameraConfig.permissionCheckEachTimeLocal = bundle.getBoolean("openCameraPermissionCheck", false);

        // only the keys are logged, the values hold the user's token and payment data
        LogUtils.e(TAG, bundle.keySet().toString());
        // The bundle only fills fields; the request goes out later through play() or startPlay().
        UiMessageSend(1, "");
        showVideoDialog();
    }

    @Override
    public void playForTesting(ScreenOrientation orientation, String streamUrl, String inputUrl, String testParams) {
        // RTC has no test play. A toast shows and only the orientation is applied.
        Toast.makeText(getContext(), "RTC not supprot", Toast.LENGTH_SHORT).show();
        setOrientationInit(orientation);
    }

    @Override
    public void playRequest() {
        // Rebuilds the request from fields, fixing streamType to WEBRTC.
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation",mOrientation);
        bundle.putLong("playTime",mHPlayTime);
        bundle.putInt("priority",mPriority);
        bundle.putInt("appId",mAppId);
        bundle.putString("appName",mAppName);
        bundle.putString("appChannel",mAppChannel);
        bundle.putString("cToken",mToken);
        bundle.putString("extraId",mExtraId);
        bundle.putString("payStr",mPayStr);
        int bitRate;
        // Example: mInternetSpeed -1 with mBitRate 8000 sends 8000; mInternetSpeed 5000 sends
        // 5000.
        if (mInternetSpeed == -1) {
            bitRate = mBitRate;
        } else {
            bitRate = (int) mInternetSpeed;
        }
        bundle.putInt("bitRate",bitRate);
        bundle.putBoolean("archived",mArchived);
        bundle.putString("protoData",mProtoData);
        bundle.putInt("noInputLimitTime",mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6",mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth",mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight",mViewResolutionHeight);
        bundle.putString("streamType","WEBRTC");
        bundle.putString("archiveFromBid",mArchiveFromBid);
        bundle.putString("archiveFromUserId",mArchiveFromUserId);
        bundle.putInt("componentType",mComponentType);
        bundle.putString("action",mAction);
        bundle.putString("componentName",mComponentName);
        bundle.putString("userDeviceInfo",mUserDeviceInfo);
        specialPlayRequest(bundle);
        if (isChangeStreamType) {
            bundle.putBoolean("is_change_stream_type",true);
        }
        // The resolution id is the last one recorded in reports.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        // Sends the request; results arrive through onResponse and server messages.
        mRequestManager.requestData(bundle);
    }

    /**
     * 有的外设可能是上报方向键作为摇杆
     *
     * @param keyCode keycode
     * @param action  action
     */
    public void processDpadInput(int keyCode, int action) {

    }

    /**
     * 摇杆 方向键摇杆输入，如果有
     * @param event event
     * @param source 传给 getCenteredAxis 的历史位置
     */
    public void processJoystickInput(MotionEvent event, int source) {
        // Get the device of the event.
        InputDevice device = event.getDevice();
        // Events without a device are dropped.
        if (device == null) {
            // We don't have the device, so we can't do anything with the event.
            return;
        }
        // Read the axis values of the event.
        float x = getCenteredAxis(event, device, MotionEvent.AXIS_X, source);
        // Each axis passes through getCenteredAxis, so values inside the flat zone read as 0.
        float y = getCenteredAxis(event, device, MotionEvent.AXIS_Y, source);

        float z = getCenteredAxis(event, device, MotionEvent.AXIS_Z, source);
        float rotateZ = getCenteredAxis(event, device, MotionEvent.AXIS_RZ, source);
        float mHatX = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_X, source);
        float mHatY = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_Y, source);
        // Mode 4 moves mapped touch points; mode 1 forwards raw axes as gamePad messages; other
        // modes send nothing.
        if (mCurrentInputMode == 4) {
            String touchEvent = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f",x,y,mHatX,mHatY);
            LogUtils.d(TAG, "processJoystickInput: " + touchEvent);
            // Left stick, only when mapped.
            if (mTrackBallL!=null) {
                //左摇杆
                if (x==0 && y==0) {
                    // A centred stick that was deflected moves back to its centre point and starts
                    // the timed release.
                    if (mAxisStatus==1) {
                        mAxisStatus = 2;
                        sendMotionEvent(3,mTrackBallL);
                        cancelTimer(mTrackBallTask);
                        //延时松手
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    float x1 = 0.0f;
                    float y1 = 0.0f;
                    // First deflection from idle or from a pending release.
                    if (mAxisStatus!=1) {//touch down
                        LogUtils.d("ButtonMapp","mAxisStatus == ACTION_DOWN_TYPE: "+touchEvent);
                        // A stick pushed again before the delayed release still holds its press.
                        if (mAxisStatus==0) {
                            // A press is sent only from idle; during a pending release (2) the
                            // touch is still down.
                            sendMotionEvent(1,mTrackBallL);
                            cacheModeMapEvent(1,0,0,mTrackBallL);
                        }
                        mAxisStatus = 1;
                        // Values beyond the allowed distance are replaced by
                        // TrackBallUtil.getPCdistence results.
                        if (!TrackBallUtil.distencePC(x,y)) {
                            String p[] = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(p[0]);
                            y = Float.parseFloat(p[1]);
                        }
                        // Portrait swaps the axes. Example in landscape with centre (0.2, 0.7), rx
                        // 0.1, ry 0.18 and stick (0.5, 0): the move goes to (0.25, 0.7).
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            x1 = mTrackBallL.x + y * mTrackBallL.rx;
                            y1 = mTrackBallL.y - x * mTrackBallL.ry;
                        } else {
                            x1 = mTrackBallL.x + x * mTrackBallL.rx;
                            y1 = mTrackBallL.y + y * mTrackBallL.ry;
                        }
                        sendMotionEvent(3,new FPoint(x1,y1));
                    } else {//touch move
                        // Later deflections move with the same formula.
                        if (!TrackBallUtil.distencePC(x,y)) {
                            String p[] = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(p[0]);
                            y = Float.parseFloat(p[1]);
                            x1 = mTrackBallL.x + (mOrientation == ScreenOrientation.PORTRAIT ? y : x) * mTrackBallL.rx;
                            y1 = mTrackBallL.y + (mOrientation == ScreenOrientation.PORTRAIT ? -x : y) * mTrackBallL.ry;
                            sendMotionEvent(3,new FPoint(x1,y1));
                        } else {//touch move
                            x1 = mTrackBallL.x + (mOrientation == ScreenOrientation.PORTRAIT ? y : x) * mTrackBallL.rx;
                            y1 = mTrackBallL.y + (mOrientation == ScreenOrientation.PORTRAIT ? -x : y) * mTrackBallL.ry;
                            sendMotionEvent(3,new FPoint(x1,y1));
                        }
                    }
                }
            }
            // Right stick, only when mapped.
            if (mTrackBallR!=null) {
                //右摇杆
                if (z==0 && rotateZ==0) {
                    // Centring ends the drag thread or sends a move and up at the centre,
                    // depending on mTrackBallRMove.
                    if (mAxisStatusR==1) {
                        mAxisStatusR = 2;

                        // The drag thread sends its own final up.
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false,z,rotateZ);
                        } else {
                            sendMotionEvent(3,mTrackBallR);
                            sendMotionEvent(2,mTrackBallR);

                            cacheModeMapEvent(2,0,0,mTrackBallR);
                        }
                    }
                } else {
                    // First deflection presses at the centre, then starts the drag or waits for
                    // the next reading.
                    if (mAxisStatusR!=1) {
                        mAxisStatusR = 1;
                        if (mTrackBallRMove) {
                            sendMotionEvent(1,mTrackBallR);
                            sendTrackBallRMove(true,z,rotateZ);
                        } else {
                            sendMotionEvent(1,mTrackBallR);
                        }

                        cacheModeMapEvent(1,0,0,mTrackBallR);
                    } else {
                        // Zero radii default to 0.18 on both axes at the first move.
                        if (mTrackBallR.rx==0) {
                            LogUtils.d(TAG,"init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if (mTrackBallR.ry==0) {
                            LogUtils.d(TAG,"init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(true,z,rotateZ);
                        } else {
                            // Example: centre (0.7, 0.6), radii 0.18, z 0.5 and rotateZ 0 move the
                            // press to (0.79, 0.6).
                            float x2 = mTrackBallR.x+z*mTrackBallR.rx;
                            float y2 = mTrackBallR.y+rotateZ*mTrackBallR.ry;
                            sendMotionEvent(3, new FPoint(x2, y2));
                        }
                    }
                }
            }
            // Legacy ZR drag. While a mapped key holds mTrackBallRZ, the right stick moves that
            // press around its origin.
            if (mTrackBallRZ!=null && mTrackBallRZ.keyCode!=0) {
                //右摇杆
                if (z!=0 || rotateZ !=0) {
                    // Stick values beyond the allowed distance are replaced first, as for the left
                    // stick.
                    if (!TrackBallUtil.distencePC(z,rotateZ)) {
                        String p[] = TrackBallUtil.getPCdistence(z, rotateZ);
                        z = Float.parseFloat(p[0]);
                        rotateZ = Float.parseFloat(p[1]);
                    }
                    // Scale 0.06 horizontally and 0.11 vertically. Example: origin (0.5, 0.5) with
                    // z 0.5 gives x 0.53.
                    mTrackBallRZ.x = mTrackBallRZ.oX+z*0.06f;
                    mTrackBallRZ.y = mTrackBallRZ.oY+rotateZ*0.11f;
                    sendMotionEvent(3, new FPoint(mTrackBallRZ.x,mTrackBallRZ.y));
                }

            }
            // The hat is handled in mapping mode too.
            mappingProcessDpad(mHatX,mHatY);
        } else if (mCurrentInputMode == 1) {
            if (mWebSocketManager == null) {
                return;
            }
            // Direct mode sends a message only when a value changed.
            boolean lscreendown = false;
            if (mLastX!=x) {
                mLastX = x;
                lscreendown = true;
            }
            if (mLastY!=y) {
                mLastY = y;
                lscreendown = true;
            }

            boolean rscreendown = false;
            if (mLastZ!=z) {
                mLastZ = z;
                rscreendown = true;
            }
            if (mLastRZ!=rotateZ) {
                mLastRZ = rotateZ;
                rscreendown = true;
            }

            // Both sticks go in one message, for example
            // "gamePad:MOVE_EVENT:0.5000:0.0000:0.0000:0.0000".
            if (lscreendown || rscreendown) {
                String touchEvent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f",x,y,z,rotateZ);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,touchEvent);
                // downEventMap keeps a message that zeroes the left stick while it is deflected,
                // for example with the right stick at 0.3. It is removed once the stick centres.
                if (lscreendown && x==0 && y==0) {
                    downEventMap.remove("gamePadTrackBallL");
                } else if (lscreendown) {
                    String tmp = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f",0.0f,0.0f,z,rotateZ);
                    downEventMap.put("gamePadTrackBallL", tmp);
                }
                if (rscreendown && z==0 && rotateZ==0) {
                    downEventMap.remove("gamePadTrackBallR");
                } else if (rscreendown) {
                    String tmp = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f",x,y,0.0f,0.0f);
                    downEventMap.put("gamePadTrackBallR", tmp);
                }
            }

            // Hat values go out as two messages, X then Y, whenever either changes.
            boolean updown = false;
            if (mLastHatX!=mHatX) {
                mLastHatX = mHatX;
                updown = true;
            }
            if (mLastHatY!=mHatY) {
                mLastHatY = mHatY;
                updown = true;
            }
            // The gamePadABS entry marks a non-centred hat.
            if (updown) {
                String touchEvent = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f",mHatX);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,touchEvent);
                touchEvent = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f",mHatY);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,touchEvent);
                if (mHatY==0 && mHatX==0) {
                    downEventMap.remove("gamePadABS");
                } else {
                    downEventMap.put("gamePadABS", "");
                }
            }
        }
    }

    /**
     * 按键事件处理
     *
     * @param event  键盘事件 {@link KeyEvent}
     * @param action 键盘行为 1 按下，2 抬起
     * @return 是否消耗该键盘事件
     */
    public boolean processKey(KeyEvent event, int action) {
        // Repeats are ignored, so holding a key sends one press.
        if (event.getRepeatCount() != 0)
            return false;
        if (mCurrentButtonMappings == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        // The Fn key only sets or clears mFnDown; nothing is sent.
        if (mCurrentButtonMappings.buttonFn == keyCode) {
            if (action == 1) {
                mFnDown = true;
            } else {
                mFnDown = false;
            }
            return true;
        }
        // Unmapped keys return false and the caller does nothing more.
        PointCoord pointCoord = getMapPointCoord(keyCode);
        if (pointCoord == null) {
            return false;
        }
        // Without a right-stick mapping, the first mapped key pressed becomes the ZR anchor, and
        // its release ends the drag at the moved point.
        if (mTrackBallR==null) {
            if (action == 1) {
                if (mTrackBallRZ.keyCode==0) {
                    mTrackBallRZ.x = mTrackBallRZ.oX = pointCoord.x;
                    mTrackBallRZ.y = mTrackBallRZ.oY = pointCoord.y;
                    mTrackBallRZ.keyCode = keyCode;
                }
            } else if (action == 2) {
                if (mTrackBallRZ.keyCode==keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(action, new FPoint(mTrackBallRZ.x,mTrackBallRZ.y));
                    cacheModeMapEvent(action,mTrackBallRZ.x,mTrackBallRZ.y,null);
                    return true;
                }
            }
        }
        // A sent event is cached under its coordinates so a macro can release it.
        boolean rst = sendMotionEvent(action, pointCoord);
        if (rst) {
            cacheModeMapEvent(action, pointCoord.x, pointCoord.y, null);
        }
        return rst;
    }

    public void processKey2(int keyCode, int action) {
        // Only the keycode of this synthetic event is read later, and its repeat count is 0.
        KeyEvent keyEvent = new KeyEvent(action,keyCode);
        processKey2(keyEvent,action);
    }

    public boolean processKey2(KeyEvent event, int action) {
        // Works only with a versioned table that is not empty; repeats are ignored.
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();
            PointCoord pointCoord = this.mappingEventMap.get(keyCode);
            if (pointCoord == null) {
                return false;
            }
            // Fn keys are tracked and never sent.
            if (pointCoord.isFn) {
                if (action == 1) {
                    this.mFnDown = true;
                    this.fnList.add(keyCode);
                } else {
                    // Only releasing the first pressed Fn key removes it and releases its combos.
                    // Another Fn key released first stays in the list.
                    if (this.fnList.size() > 0 && this.fnList.get(0) == keyCode) {
                        this.fnList.remove(0);
                        cleanFnModeMapEvent(keyCode, true);
                    }
                    // mFnDown clears once no Fn key is left.
                    if (this.fnList.isEmpty()) {
                        this.mFnDown = false;
                    }
                }
                return false;
            } else if (action == 1) {
                // With Fn held, the combos are tried before the plain mapping.
                if (this.mFnDown) {
                    boolean isOk = false;
                    int size = this.fnList.size();
                    // Tries every held Fn key from latest to first. Each combo found is sent or
                    // starts a macro, so two held Fn keys can send two combos.
                    while (size > 0) {
                        // combined key code of a held Fn key and this key
                        int newKeyCode = this.fnList.get(size - 1) * 1000 + keyCode;
                        if (this.mappingEventMap.containsKey(newKeyCode)) {
                            pointCoord = this.mappingEventMap.get(newKeyCode);
                            // Entries without a point list are sent as a single press; entries
                            // with one start a macro.
                            if (pointCoord.pointList == null || pointCoord.pointList.size() <= 0 || this.morePointIsRun) {
                                if (!this.morePointIsRun) {
                                    sendMappingEvent(pointCoord, action, newKeyCode);
                                    isOk = true;
                                }
                            } else {
                                sendMorePointEvent(pointCoord, action);
                            }
                        }
                        size--;
                    }
                    // A combo that was sent, or a running macro, ends here. Otherwise the plain
                    // mapping below is sent with the original keycode.
                    if (isOk || this.morePointIsRun) {
                        return false;
                    }
                } else {
                    // While a macro runs, plain presses are dropped.
                    if (pointCoord.pointList == null || pointCoord.pointList.size() <= 0 || this.morePointIsRun) {
                        if (this.morePointIsRun) {
                            return false;
                        }
                        // A plain key is sent under the entry's own keycode.
                        keyCode = pointCoord.keyCode;
                    } else {
                        sendMorePointEvent(pointCoord, action);
                        return false;
                    }
                }
                // The press is cached under the keycode used, so key up can find it.
                sendMappingEvent(pointCoord, action, keyCode);
            } else if (!this.morePointIsRun) {
                // Key up releases cached presses for this key and its combos.
                cleanFnModeMapEvent(keyCode, false);
            }
        }
        return false;
    }

    @Override
    public void rePlay() {
        LogUtils.e(TAG, "==rePlay ====");
        //上次切流逻辑没有回应，直接返回不切流
        if (null != mRequestManager && mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            // A previous cloud service request without a reply cancels this replay.
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        // Without network the app gets error 100099011 and nothing is retried.
        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            CountlyUtil.recordEvent("13506", "100099011,rePlay");
            return;
        }

        // No app name means no session to replay.
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "==rePlay mAppName==null ==");
            return;
        }
        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "==rePlay mWebSocketManager===="
                    + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)
                    + ":" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)
                    + ":" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
            // Default state and no success toast for a coming switch.
            resetState();
            mPlayerState = STATE_DEFAULT;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);

            // The RTC connection closes so the next payload builds a new one.
            disconnectRtc(false);
            CountlyUtil.recordEvent("13232", "rePlay");
            if (mRequestManager != null) {
                // Control mode re-requests the service with 0, 1 and reconnects access if needed;
                // normal play uses getReCloudServiceRequestV2.
                if (isGetContron) {
                    mRequestManager.getCloudService(0, 1);
                    if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        this.mRequestManager.connect2Access(1, false);
                    }
                } else {
                    // The reply goes through onGetCloudServiceSuccess and a new payload.
                    mRequestManager.getReCloudServiceRequestV2();
                }
            }
        }
    }

    public void reconnectAccess(String rootCause) {
        LogUtils.e(TAG, "===reconnectAccess ====");
        // Waits 2 s, then ReconnectAccess reconnects.
        startTimer(2000L, 2000L, 1, rootCause);
    }

    @Override
    public void reconnection() {
        // Logs, resets the living status and replays.
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===reconnection ====" + curConnectState);
        setSupportLiving(-1);
        rePlay();
    }

    public void refreshStoken(final int localType, String rootCause) {
        // The default overload stops the stream when the game has started.
        refreshStoken(localType, rootCause, true);
    }

    @Override
    public void refreshStoken(final int localType, String rootCause, boolean disConnectTrans) {
        // Schedules a token refresh after localType milliseconds.
        LogUtils.e(WebSocketConnection.TAG, "refresh Stoken, rootCause=" + rootCause);
        LogUtils.i(TAG, "===start refresh stoken====");
        // Pending timeouts and first-frame waits are cancelled, since a new stream follows.
        cleanTimerNoAccess();
        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();

        // Background or a stopped request manager ends the refresh.
        if (isBackground || (mRequestManager != null && mRequestManager.isStopPlay)) {
            return;
        }
        // The stream stops only when disConnectTrans is true; the socket handlers pass false.
        if (isGameStart && disConnectTrans) {
            stopPlay();
        }
        // Game over or state 5 ends the refresh.
        if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            return;
        }

        // At the limit, error 100099010 with the collected reasons ends the session.
        // playPreparation resets the count, so the limit applies per payload.
        if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
            String errorInfo = "100099010";
            if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorInfo += "-" + mRequestManager.getCloudId();
            }
            release(callbackHmcpError(new ErrorInfo().put("errorCode", errorInfo).put("rootCause", mResfreshStokenReasons).put("errorMessage", getResources().getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23).toString());
            mPlayerState = STATE_SHOW_PROMPT;
            return;
        }

        // Reasons add up, for example "(0:MediaPlayer onError)(1:InstanceSocket connect lost)".
        mResfreshStokenReasons = mResfreshStokenReasons
                + "(" + mRefreshStokenCount + ":" + rootCause + ")";
        mRefreshStokenCount++;

        setSupportLiving(-1);

        // RefreshStokenTask runs after the delay.
        startTimer(localType, localType, 0, rootCause);
    }

    @Override
    public void refreshTransferToken() {
        // Maintenance or game over stops the refresh.
        if (SASS_SERVER_MAINTENANCE || mPlayerState == STATE_GAME_OVER) {
            return;
        }
        // Refreshes only while the instance socket is up. Only the transfer socket is closed, and
        // the default refreshStoken stops the stream when the game has started.
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            resetState();
            disconnectSocketIo(false, false, true);
            refreshStoken(0, "Transfer Socket connect lost");
            LogUtils.d(TAG, "refresh token");
        }
    }

    @Override
    public void release() {
        // "null" marks an app-initiated stop in recordStopGameError.
        release("null");
    }

    @Override
    public void release(String error) {
        // The call stack is recorded with the error text.
        String stack = Log.getStackTraceString(new Throwable());
        CountlyUtil.recordErrorEvent("release(error) " + (TextUtils.isEmpty(error) ? "error" : error) + "; " + StringUtils.replaceSpecialStr(stack));
        IjkVideoView.cloudPlayInfo.reset();
        recordLifeCycleEvent("release: " + error);
        LogUtils.i(TAG, "==release===");
        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());

        // The error is usually JSON with errorCode; other text leaves the code empty.
        String code = "";
        try {
            JSONObject errorJSONObj = new JSONObject(error);
            code = errorJSONObj.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // stopByApp is 1 only for the "null" text.
        recordStopGameError(code, "null".equals(error) ? 1 : 0);

        // Release sends no error callback and leaves mPlayerState as it is; callers set it.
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
        // The stream stops after the sockets close and timers are cancelled.
        stopPlay();
        resetState();

        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();

    }

    @Override
    public void releaseNotStop() {
        // Same teardown as release without reports, without stopping the cloud service and without
        // cancelling downloads.
        IjkVideoView.cloudPlayInfo.reset();
        cancelRefreshStokenTask();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }

    @Override
    public void reportFinishInfo(int finishCode, String cid, String pkgName, String appChannel, String appVersion, String imei, String deviceId, String gameId) {
        // The fields are forwarded as one JSON event.
        com.alibaba.fastjson.JSONObject finishJson = new com.alibaba.fastjson.JSONObject();
        finishJson.put("finishCode", finishCode);
        finishJson.put("cid", cid);
        finishJson.put("pkgName", pkgName);
        finishJson.put("appChannel", appChannel);
        finishJson.put("appVersion", appVersion);
        finishJson.put("imei", imei);
        finishJson.put("deviceId", deviceId);
        finishJson.put("gameId", gameId);
        CountlyUtil.recordEvent("15000", finishJson.toJSONString());
    }

    @Override
    public int resetInputTimer() {
        LogUtils.i(TAG, "====resetInputTimer=====");
        // Returns 1 when the command was handed to the socket manager, 0 without one; this
        // overload asks for an ack.
        if (null != mWebSocketManager) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", true);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int resetInputTimer(boolean needAck) {
        // The caller decides whether the instance acknowledges.
        LogUtils.i(TAG, "====resetInputTimer=====" + needAck);
        if (null != mWebSocketManager) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", needAck);
            return 1;
        } else {
            return 0;
        }
    }

    public void resetState() {
        // Clears the cloud state to 0 and tells the UI.
        LogUtils.i(TAG, "==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(curCloudServiceState);
        // curConnectState returns to 0 except from 5; only onRestart and restartGame reset 5.
        if (curConnectState != 5) {
            curConnectState = 0;
        }
    }

    @Override
    public void restartGame(int playTime) {
        // Like onRestart without the closeStream check or screenshot, and it also takes the wake
        // lock.
        recordLifeCycleEvent("restartGame");
        // Back to 0 so a new payload can prepare play.
        curConnectState = 0;
        if (mRequestManager != null)
            mRequestManager.setmPlayTime(playTime);
        // Replays sessions before prompt or game over.
        if (mPlayerState <= STATE_PLAYING)
            rePlay();
        turnOnSound();
        // The wake lock is taken only when not already held.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    // 上传鼠标事件
    public void sendMotionEvent(int actionType, FPoint point) {
        // Clamps the caller's point into 0 to 1 in place.
        if (mWebSocketManager != null) {
            if (point.x > 1) {
                point.x = 1f;
            }
            if (point.x < 0) {
                point.x = 0f;
            }
            if (point.y > 1) {
                point.y = 1f;
            }
            if (point.y < 0) {
                point.y = 0f;
            }
            // Example: action 3 with (0.5, 0.25) sends "mouse:3:0.5000,0.2500".
            String sendEventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", actionType, point.x, point.y);
            LogUtils.e(TAG, "==sendEventContent = " + sendEventContent);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);

        } else {
            CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    //鼠标（方向）按键事件
    public boolean sendMotionEvent(int actionType, PointCoord coord) {
        // Returns false for an unmapped (null) point so callers skip caching.
        if (coord == null) {
            return false;
        }

        FPoint point = new FPoint(coord.x, coord.y);
        sendMotionEvent(actionType, point);
        return true;
    }

    //按键映射事件或键盘事件
    public boolean sendMappingEvent(PointCoord coord, int actionType, int keyCode) {
        // Sends a mapped key's press or release and caches it under its keycode.
        boolean send = false;
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" +keyCode + " coord: " + coord+" actionType"+actionType + " mTrackBallR==null：" + (mTrackBallR == null));

        // Without a right-stick mapping, the first press becomes the ZR anchor with its point and
        // keycode.
        if (coord != null && mTrackBallR == null) {
            if (actionType == 1) {
                // The anchor is taken only when none is held.
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = mTrackBallRZ.oX;
                    mTrackBallRZ.y = mTrackBallRZ.oY;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (actionType == 2 && mTrackBallRZ.keyCode == coord.keyCode) {
                // Releasing the anchor key sends up at the moved point and returns.
                send = true;
                mTrackBallRZ.keyCode = 0;
                FPoint fPoint = new FPoint(mTrackBallRZ.x, mTrackBallRZ.y);
                sendMotionEvent(actionType, fPoint);
                cacheModeMapEvent(actionType, mTrackBallRZ.x, mTrackBallRZ.y, null);
                cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
                LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");

                return send;
            }
        }

        // Other keys send at their point and are cached by keycode.
        send = sendMotionEvent(actionType, coord);
        if (send) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }

        return send;
    }

    // 上传物理键盘字符事件
    public boolean sendKeboardEvent(PointCoord coord, int actionType, int keyCode) {
        // Sends and caches without ZR handling.
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" +keyCode + " coord: " + coord+" actionType"+actionType + " mTrackBallR==null：" + (mTrackBallR == null));
        // A null coord returns false without caching.
        boolean send = sendMotionEvent(actionType, coord);
        if (send) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");

        }
        return send;
    }

    // 发送连发事件线程
    public boolean sendMorePointEvent(PointCoord coord, int actionType) {
        // A press releases every cached press and starts the macro on a new thread.
        if (actionType == 1) {
            setMorePointIsRun(true);
            for (String key : mapModeEventMap.keySet()) {
                clearMapModeEvent(key);
            }
            this.mapModeEventMap.clear();
            for (Integer keyC : this.mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(keyC);
            }
            this.mapFnModeEventMap.clear();
            // The thread clears the macro flag when it ends.
            new MorePointThread(coord).start();
        }
        // Returns false every time, so callers do not cache the macro press.
        return false;
    }

    @Override
    public void sendMessage(String msg, MessageType msgType, OnSendMessageListener listener) {
        // Sends through the message manager with the cloud id, or "" without a request manager.
        LogUtils.i(TAG, "====sendMessage=====");
        if (mMessageManager != null) {
            String cloudId = mRequestManager != null ? mRequestManager.getCloudId() : "";
            mMessageManager.sendMessage(msg, cloudId, mUid, msgType, listener);
        } else {
            CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Sends a text message to the instance socket.
     *
     * @param msg message text
     * @return false when there is no socket manager or the instance socket did not take it
     */
    public boolean sendMessageToInstance(String msg) {
        // Records whether the message was the gamepad start command.
        CountlyUtil.recordEvent("13001", "startGamePad:".equals(msg) ? "1" : "0");
        if (mWebSocketManager != null) {
            return mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, msg);
        }
        return false;
    }

    public void sendInputDevice(int supportMouse, int ctrlAll) {
        LogUtils.d(TAG, "sendInputDevice: " + supportMouse + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));

        // Notifies only on a change of device; repeated mouse events call the listener once.
        if (mCurrentInputDevice != supportMouse && mListener != null) {
            mListener.onInputDevice(supportMouse, ctrlAll);
            mCurrentInputDevice = supportMouse;
        }
    }

    @Override
    public void setConfigInfo(String mConfigInfo) {
        LogUtils.d(TAG, "===setConfigInfo====" + mConfigInfo);
        this.mConfigInfo = mConfigInfo;
    }

    @Override
    public void setChangeStreamStatus(boolean changeStreamType) {
        isChangeStreamType = changeStreamType;

    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        // null throws; the user id becomes mUid and the report uid.
        if (userInfo == null) {
            throw new RuntimeException(getContext().toString() + " must set userInfo");
        }
        LogUtils.i(TAG, "===setUserInfo====" + userInfo.toString());
        this.mUserInfo = userInfo;
        mUid = userInfo.userId;
        CountlyUtil.mUID = mUid;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        // Stored only; playRequest passes it to the request manager.
        LogUtils.i(TAG, "setExtraData = " + extraData + " mRequestManager is " + (mRequestManager == null));
        this.mExtraData = extraData;
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setLoadingShow(boolean loadingShow) {
        this.mLodingShow = loadingShow;
    }

    /**
     * MorePointThread clears it on its worker thread; it is a plain field, not volatile.
     */
    public void setMorePointIsRun(boolean morePointIsRun) {
        this.morePointIsRun = morePointIsRun;
    }

    @Override
    public void setPlayerState(int playerState) {
        this.mPlayerState = playerState;
    }

    /**
     * 设置分辨率列表并通知界面
     */
    public void setResolutionList(List<ResolutionInfo> resolutionList, String defaultChoiceId, boolean switchResolution) {
        // Keeps the previous list when given null or an empty list.
        if (resolutionList != null && resolutionList.size() > 0) {
            this.mResolutionList = resolutionList;
        }
        // mSetResolution is looked up by id in the kept list.
        mSetResolution = getResolution(this.mResolutionList, null, defaultChoiceId);
        JSONObject object = new JSONObject();
        try {
            object.put("switchResolution", switchResolution);
            object.put("defaultChoiceId", defaultChoiceId);
            // The UI message says whether a list was passed, not its contents.
            object.put("resolutionList", resolutionList != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(20, object.toString());
    }

    @Override
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation orientation) {
        this.mOrientation = orientation;
    }

    @Override
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener onStreamTypeChangeListener) {
        this.mOnStreamTypeChangeListener = onStreamTypeChangeListener;
    }

    /**
     * 停止播放并回调错误信息
     */
    @Override
    public void showRetryPrompt(String extraID, final String errorCode, final String errorMsg) {
        // Error ending. Prompt state, full teardown like release, service flags cleared, then a
        // status-29 error callback.
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation + "; errorCode=" + errorCode + "; errorMsg=" + errorMsg);

        // Prompt state limits later replays to network recovery.
        mPlayerState = STATE_SHOW_PROMPT;

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }
        CountlyUtil.recordEvent("12053", "2" + " ; " + currentStatusInfo());

        cancelRefreshStokenTask();
        resetState();
        stopPlay();
        disconnectWebSocket();
        //重置数据
        isNeedShowSwitchSuccess = false;
        isGetCloudServiceSuccess = false;
        cloudPlayInfo.reset();
        cleanTimer();
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
        // Empty server text falls back to the meta prompt.
        promptMsg = TextUtils.isEmpty(errorMsg) ? getMetaInfoByKey("prompt_hmcp_error") : errorMsg;
        ErrorInfo errorInfo = new ErrorInfo()
                .put("errorCode", errorCode)
                .put("errorMessage", promptMsg);
        // The listener gets the code and message with status 29.
        callbackHmcpError(errorInfo, 29);
        recordStopGameError(errorCode, 0);
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_request_err));
    }

    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation orientation) {
        // Same orientation only logs.
        if (orientation == mOrientation) {
            LogUtils.i(TAG, "====\u952e\u76d8\u65b9\u5411====\u4e0d\u53d8:" + orientation);
        } else {
            LogUtils.i(TAG, "====\u952e\u76d8\u65b9\u5411====\u66f4\u6539:" + orientation);
            // The saved keyboard height is cleared for the new orientation.
            SoftKeyBoardListener.clearVisibleHeight();
            if (orientation == ScreenOrientation.PORTRAIT) {
                this.mOrientation = ScreenOrientation.PORTRAIT;
                // Portrait rotates the render view by 90 and requests sensor portrait; landscape
                // uses 0 and sensor landscape.
                mRenderView.setVideoRotation(90);
                ((Activity) (this.mAttachContext instanceof Activity ? this.mAttachContext : getContext()))
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                this.mOrientation = ScreenOrientation.LANDSCAPE;
                mRenderView.setVideoRotation(0);
                ((Activity) (this.mAttachContext instanceof Activity ? this.mAttachContext : getContext()))
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            LogUtils.i(TAG, "====\u952e\u76d8\u65b9\u5411====\u66f4\u6539:" + orientation + ",\u6a2a\u7ad6\u5c4f\u5207\u6362\uff1a\u4ee3\u7801\u6267\u884c\u5b8c\u6210;");

        }
    }

    /**
     * 设置错误的监听
     */
    public void setErrorListener() {
        // what -2 asks for the stream type switch result; other errors reset and refresh after
        // REFRESH_STOKEN_DELAY seconds.
        this.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Every error counts as handled (true).
                if (what == -2) {
                    // 通知分辨率切换结果
                    getSwitchStreamTypeResult();
                } else {
                    LogUtils.i(TAG, "=====play======onError=====");
                    resetState();
                    refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError");
                }
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
                return false;
            }
        });
    }

    /**
     * 发送ws消息
     */
    @Override
    public void sendWsMessage(String message, WsMessageType type, OnSendWsMessageListener onSendWsMessageListener) {
        // Fails the listener at once unless the instance-ws socket is up and both managers exist.
        WebSocketManager.WebSocketType curType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        // The failure text asks the caller to retry.
        if ((mWebSocketManager == null || !mWebSocketManager.isConnect(curType)) || mRequestManager == null || mWsMessageManager == null) {
            CountlyUtil.recordErrorEvent("sendWsMessage() mWsMessageManager == null or wsServer is not connect" + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
            if (onSendWsMessageListener != null) {
                onSendWsMessageListener.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
            }
            return;
        }

        // The message carries cloud id and access key.
        BaseWsMessage wsMessage = obtainWsMessage(type, mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), message);

        mWsMessageManager.sendWsMessage(wsMessage, type, onSendWsMessageListener);
    }

    /**
     * 键盘映射
     */
    @Override
    public boolean setButtonMappingMode(int buttonMappingMode) {
        // Refuses only when no game has started and a macro is running.
        if (!isGameStart && morePointIsRun) {
            return false;
        }
        mCurrentInputMode = buttonMappingMode;
        LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
        return true;
    }

    /**
     * 设置安卓键盘对应的按键
     */
    @Override
    public void setButtonMapping(ButtonMappings buttonMapping) {
        // A null mapping changes nothing.
        if (buttonMapping != null) {
            this.mCurrentButtonMappings = buttonMapping;
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;

            // Zero radii default to 0.1 and 0.18, as in initButtonMappings.
            if (mTrackBallL != null) {
                if (mTrackBallL.rx == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1F;
                }
                if (mTrackBallL.ry == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18F;
                }
            }

            if (mTrackBallR != null) {
                // sp 0 keeps the fixed-offset right stick.
                if (mTrackBallR.sp == 0) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }

    /**
     * 80 ms with 20 ms ticks.
     */
    public void startDpadTimer(int keyCod, PointCoord exc) {
        LogUtils.e(TAG, "===startTimer ====");
        // A running timer is kept, so repeated calls do not restart the ramp.
        if (dpadtimer == null) {
            dpadtimer = new DpadTimer(80, 20, keyCod, exc);
            dpadtimer.start();
        }
    }

    /**
     * 开播
     */
    @Override
    public void startLiving(String extraData, String imageUrl, OnLivingListener onLivingListener) {
        // Ignored in background.
        if (isBackground) {
            return;
        }
        mOnLivingListener = onLivingListener;
        requestPrepare();
        // Uses HmcpManager's cloud id.
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStartLiving(cloudId, extraData, imageUrl, onLivingListener);
    }

    /**
     * 停播
     */
    @Override
    public void stopLiving(String extraData, OnLivingListener onLivingListener) {
        // Ignored in background.
        if (isBackground) {
            return;
        }
        mOnLivingListener = onLivingListener;
        requestPrepare();
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStopLiving(cloudId, extraData, onLivingListener);
    }

    @Override
    public void startRecord() {
        // Retries with the saved command, for example after the microphone permission was granted.
        if (mRecordResult != null && mRecordResult.getParm() != null) {
            startRecord(mRecordResult);
        }
    }

    /**
     * 发送场景停止消息
     */
    @Override
    public void sendSceneStopMessage(long duration, String reason) {

        // Example with 90 s: the interval 90 and the reason text under resource-named keys.
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();

        object.put(getContext().getString(R.string.privilin_hmcp_scene_interval), duration);
        object.put(getContext().getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_stop), object.toJSONString());
    }

    /**
     * 轨迹球R移动
     *
     * @param isMove 是否需要发送
     * @param px     横向移动步长
     * @param py     纵向移动步长
     */
    public void sendTrackBallRMove(boolean isMove, float px, float py) {

        // The first move starts the drag thread at the stick centre; later moves only change its
        // speed.
        if (isMove) {
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(px, py);
                moveThread.start();
            } else {
                moveThread.setMoveSp(px, py);
            }
        } else {
            // Release stops the thread, which sends the final up itself.
            if (moveThread != null) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    /**
     * 切换分辨率列表
     * @param curResolutionId  本次切换的id
     * @param switchResolution 是否需要切换
     */
    public void switchResolutionId(String curResolutionId, boolean switchResolution) {
        // Updates the list and UI without a new list; switchResolution tells the UI whether to
        // switch.
        setResolutionList(null, curResolutionId, switchResolution);
    }

    /**
     * 启动定时器，先取消同类型的上一个定时器
     * action：0 刷新stoken，1 重连，2 消息超时
     */
    public void startTimer(long millisInFuture, long countDownInterval, int action, String extraData) {
        // Each action cancels its previous timer, so at most one of each kind runs. Unknown
        // actions do nothing.
        CountDownTimer timer;
        switch (action) {
            case 0:
                cancelTimer(mRefreshStokenTask);
                mRefreshStokenTask = new RefreshStokenTask(millisInFuture, countDownInterval);
                timer = mRefreshStokenTask;
                break;
            case 1:
                cancelTimer(mReconnectAccess);
                mReconnectAccess = new ReconnectAccess(millisInFuture, countDownInterval);
                timer = mReconnectAccess;
                break;
            case 2:
                cancelTimer(mTimeOutTask);
                mTimeOutTask = new TimeOutTask(millisInFuture, countDownInterval, extraData);
                timer = mTimeOutTask;
                break;
            default:
                return;
        }
        // The timer starts right after creation.
        timer.start();
    }

    /**
     * 开始游戏
     */
    @Override
    public void startPlay() {
        // Runs HmcpManager.init again and starts play from stored fields on success.
        recordLifeCycleEvent("startPlay");
        UiMessageSend(8, "");
        // Without network, error 100099011 and no init.
        if (getCurrentNetType() < 0) {
            ErrorInfo errorInfo = new ErrorInfo()
                    .put("errorCode", "100099011")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error));
            callbackHmcpError(errorInfo, 6);
            CountlyUtil.recordEvent("13506", "100099011,startPlay");
            return;
        }
        // Creates managers for later calls.
        if (mRequestManager == null) {
            initManager();
        }
        mHmcpManager = HmcpManager.getInstance();
        // Init failure is only logged.
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void fail(String errorMsg) {
                LogUtils.d(TAG, "HmcpManager.init fail " + errorMsg);
            }

            @Override
            public void success() {
                // mAppName is cleared so that play, which returns while a name is set, runs and
                // sets it again from the saved value.
                String appName = mAppName;
                mAppName = "";
                // Replays with the stored fields and no caller speed.
                play(mOrientation, mHPlayTime, mPriority, mAppId, appName, mToken, mExtraId, -1.0F);
            }
        });
    }

    /**
     * 设置游戏提前匹配状态
     */
    @Override
    public void startPlay(boolean isAhead) {
        // Stored and passed to the request manager when one exists.
        mIsAhead = isAhead;
        if (mRequestManager != null) {
            mRequestManager.setIsAhead(isAhead);
            // With a request manager it replays; otherwise it starts fresh.
            rePlay();
        } else {
            startPlay();
        }
    }

    /**
     * 退出游戏界面
     */
    @Override
    public void stopAndDismiss(Activity activity, int archiveMinSeconds) {
        // Sets the archive minimum seconds, releases and finishes the activity.
        HmcpRequestManager.mArchiveMinSeconds = archiveMinSeconds;
        release();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 云服务就绪后，连接已建立时开始播放
     */
    public void syncSpeedVsPlay() {
        // Cloud state becomes 3 in every case.
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);
        // Play starts only with a prepared payload (state 1).
        if (curConnectState != 1) {
            return;
        }
        // Game over stops the start.
        if (mPlayerState == STATE_GAME_OVER) {
            return;
        }
        start2Play();
        // State 3 blocks a second start from a later payload.
        curConnectState = 3;
    }

    /**
     * Shows the cover over the video.
     */
    public void turnOffVideo() {
        turnOffVideo = true;
        showScreenCover();
    }

    /**
     * Hides the cover.
     */
    public void turnOnVideo() {
        turnOffVideo = false;
        hideScreenCover();
    }

    /**
     * Updates the game uid through the request manager.
     */
    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        if (mRequestManager != null) {
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener() {

                @Override
                public void fail(String msg) {
                    if (listener != null)
                        listener.fail(msg);
                }

                @Override
                public void success(boolean isAutoReconnect) {
                    if (listener != null)
                        listener.success(isAutoReconnect);
                    //取出cToken
                    if (!TextUtils.isEmpty(bundle.getString("cToken"))) {
                        // A non-empty cToken from the bundle replaces mToken after success.
                        mToken = bundle.getString("cToken");
                    }
                }
            });
        } else {
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void waitStreamUrl(String ip) {
        // In background no timeout starts.
        if (!isBackground) {
            createTimer(ip);
        }
    }

    /**
     * Continuous right-stick drag, stepping every 80 ms until isSend clears or a macro starts.
     */
    public class TrackBallRMoveThread extends Thread {
        public float mx;
        public float my;
        public float x, y;
        /**
         * Volatile, because the main thread clears it while run() reads it.
         */
        public volatile boolean isSend = true;
        public float rz;
        public float z;

        public TrackBallRMoveThread(float xpos, float ypos) {
            mx = xpos;
            my = ypos;
            x = mx;
            y = my;
        }

        public void setIsSend(boolean isTrue) {
            isSend = isTrue;
        }


        public void setMoveSp(float rx, float ry) {
            // Portrait swaps the axes and negates one, matching the left stick's portrait mapping.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.z = ry;
                this.rz = -rx;
            } else {
                this.z = rx;
                this.rz = ry;
            }

        }

        @Override
        public void run() {
            super.run();
            // Marks the drag under its cache key so clearMapModeEvent can release it.
            mapModeEventMap.put("trackBallRMove", "" + x + y);
            while (isSend) {
                // A starting macro ends the loop without the final release; the macro start
                // already released cached presses.
                if (morePointIsRun) {
                    break;
                }
                // Example: x 0.5, z 1 and speed 0.04 move to 0.54; values are kept inside 0 to 1.
                x = chooseNo(x + z * moveSpeed);
                y = chooseNo(y + rz * moveSpeed);
                // At an edge the touch lifts and restarts one step from the origin, so a long push
                // repeats like swipes.
                if ((x <= 0 || x >= 1) || (y <= 0 || y >= 1)) {
                    // 到达边界后抬起，回到起点重新按下
                    sendMotionEvent(3, new FPoint(x, y));
                    sendMotionEvent(2, new FPoint(x, y));
                    // Back to the start point before the new press.
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);
                    sendMotionEvent(1, new FPoint(x, y));
                    x = chooseNo(x + z * moveSpeed);
                    y = chooseNo(y + rz * moveSpeed);
                    sendMotionEvent(3, new FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
                    sendMotionEvent(3, new FPoint(x, y));
                }
                try {
                    // 80 ms between steps.
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
            // The final move and up are sent only when no macro took over.
            if (!morePointIsRun) {
                sendMotionEvent(3, new FPoint(x, y));
                sendMotionEvent(2, new FPoint(x, y));
                mapModeEventMap.remove("trackBallRMove");
            }
        }

        /**
         * Clamps into 0 to 1.
         */
        private float chooseNo(float left) {
            return Math.max(Math.min(left, 1f), 0f);
        }
    }

    /**
     * Ramps the direction pad touch point outward while the key is held.
     */
    public class DpadTimer extends CountDownTimer {
        /**
         * Tick count, capped at 4.
         */
        public int i = 0;
        public int keycode;
        public PointCoord coord;

        /**
         * Portrait remaps up, right, down, left to left, up, right, down.
         */
        public DpadTimer(long millisInFuture, long countDownInterval, int keyCode, PointCoord coo) {
            super(millisInFuture, countDownInterval);
            // 竖屏时方向键按屏幕旋转重新映射
            if (BaseRtcVideoView.this.mOrientation == ScreenOrientation.PORTRAIT) {
                // Any other keycode leaves keycode 0, and onTick moves nothing.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                }
            } else {
                this.keycode = keyCode;
            }
            coord = coo;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            i++;
            // Each tick moves the point a quarter of the radius further. Example: rx 0.1 and i 2
            // give an offset of 0.05.
            i = Math.min(i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up moves by a negative y offset.
                    dpadPoint = new FPoint(coord.x, coord.y + (-0.25f * i * coord.ry));
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dpadPoint = new FPoint(coord.x + (0.25f * i * coord.rx), coord.y);
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    dpadPoint = new FPoint(coord.x, coord.y + (0.25f * i * coord.ry));
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dpadPoint = new FPoint(coord.x + (-0.25f * i * coord.rx), coord.y);
                    sendMotionEvent(3, dpadPoint);
                    break;
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Replays a macro point list. Each point's keyType decides the action toward the next one, and
     * a final null step ends it.
     */
    public class MorePointThread extends Thread {
        public boolean isDown;
        /**
         * Pause around a click press, in milliseconds.
         */
        public long clickTime = 50;
        /**
         * Step time and step size, in milliseconds, for pointMove.
         */
        public int moveTime = 18;
        public PointCoord2 hisPoint;
        public PointCoord coord;

        public MorePointThread(PointCoord coord) {
            this.coord = coord;
        }

        /**
         * Moves in steps toward coord over hisPoint.runTime milliseconds.
         */
        private void pointMove(PointCoord2 coord) throws InterruptedException {
            float x = coord.x - hisPoint.x;
            float xb = x / hisPoint.runTime;
            float y = coord.y - hisPoint.y;
            float yb = y / hisPoint.runTime;
            // Example: runTime 100 gives steps at 0, 18, 36, 54, 72 and 90, then the target.
            for (int i = 0; i < hisPoint.runTime; i = Math.min(i + moveTime, hisPoint.runTime)) {
                FPoint pointA = new FPoint(hisPoint.x + i * xb, hisPoint.y + i * yb);
                sendMotionEvent(3, pointA);
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                Thread.sleep(moveTime);
            }
            // The target is sent last, so the move ends exactly there.
            FPoint pointB = new FPoint(coord.x, coord.y);
            sendMotionEvent(3, pointB);
            mapModeEventMap.put("morePointMove", coord.x + "," + coord.y);

        }

        /**
         * Dispatches on the previous point's keyType.
         */
        private void processMorePoint(PointCoord2 coord) throws InterruptedException {
            switch (hisPoint.keyType) {
                // Type 0 releases and ends the macro.
                case 0: {
                    reMovePoint();
                    break;
                }
                // Type 1 presses once, then moves; a null target releases and ends.
                case 1: {
                    if (coord == null) {
                        reMovePoint();
                    } else {
                        if (!isDown) {
                            sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                            mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                            isDown = true;
                        }
                        pointMove(coord);
                    }
                    break;
                }
                // Type 2 releases a held press, clicks and waits runTime.
                case 2: {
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
                    // Waits after the click before the next step.
                    Thread.sleep(hisPoint.runTime);
                    break;
                }
                // Type 3 moves, then clicks at the target.
                case 3: {
                    if (coord == null) {
                        reMovePoint();
                    } else {
                        if (!isDown) {
                            sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                            mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                            isDown = true;
                        }
                        pointMove(coord);
                        sendMotionEvent(2, new FPoint(coord.x, coord.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                        sendMotionEvent(1, new FPoint(coord.x, coord.y));
                        mapModeEventMap.put("morePointMove", coord.x + "," + coord.y);
                        Thread.sleep(clickTime);
                        sendMotionEvent(2, new FPoint(coord.x, coord.y));
                        mapModeEventMap.remove("morePointMove");
                        isDown = false;
                    }
                    break;
                }
            }
        }

        /**
         * Releases a held press and clears the macro flag.
         */
        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
                isDown = false;
            }
            // Clears the flag so input handling resumes.
            setMorePointIsRun(false);
        }

        @Override
        public void run() {
            // Runs the steps in order.
            super.run();
            try {
                PointCoord2 tempoint = null;
                // Each point is processed against the one before it.
                for (PointCoord2 tempCounr : coord.pointList
                ) {
                    // runTime 0 becomes 100, which also keeps the step division above zero.
                    if (tempCounr.runTime == 0) {
                        tempCounr.runTime = 100;
                    }
                    // The first point only becomes hisPoint.
                    if (hisPoint != null) {
                        processMorePoint(tempCounr);
                    }
                    hisPoint = tempCounr;
                }
                // The final null step ends the last point.
                processMorePoint(tempoint);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects access after the delay, unless the game is over.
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
            // Game over ends without a reconnect.
            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "===game over no ReconnectAccess ====");
                return;
            }
            LogUtils.e(TAG, "===ReconnectAccess  run====");
            // State 5 stays; otherwise back to 0.
            if (curConnectState != 5) {
                curConnectState = 0;
            }

            // 1 if a cloud service was obtained, else 0; the attempt count is limited to 5 in
            // onResponse.
            int reGet = isGetCloudServiceSuccess ? 1 : 0;
            mWsReconnectCount++;
            if (mRequestManager != null) {
                mRequestManager.connect2Access(reGet, true);
            }
        }
    }

    /**
     * 获取区域服务器超时
     */
    public class TimeOutTask extends CountDownTimer {
        /**
         * Root cause passed into the error report.
         */
        public String rootCause = "";

        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String rc) {
            super(millisInFuture, countDownInterval);
            rootCause = rc;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Without a request manager nothing happens.
            if (mRequestManager == null) {
                return;
            }
            // In control mode the timeout fails the session.
            if (isGetContron) {
                String errorCode = "";
                // 100099099 when ping-pong looks abnormal, else 100099009, with "-cid" when known.
                if (!cloudPlayInfo.isPingPongNormal()) {
                    errorCode = "100099099";
                } else {
                    errorCode = "100099009";
                }
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode += "-" + mRequestManager.getCloudId();
                }
                object = callbackHmcpError(new ErrorInfo().
                        put("errorCode", errorCode).
                        put("rootCause", rootCause).
                        put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout)
                        ), 23);
                // Release happens on mHmcpHandler with the error JSON.
                if (mHmcpHandler != null) {
                    Message msg = mHmcpHandler.obtainMessage();
                    msg.what = TIMER_RUN;
                    msg.obj = object.toString();
                    mHmcpHandler.sendMessage(msg);
                }
                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            } else {
                // In normal play the service is requested again.
                mRequestManager.getReCloudServiceRequestV2();
            }
        }
    }
}
