package com.privilin.hmcp.rtc.widgets;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;

import support.text.concat.util.TextBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BaseRtcVideoView extends IjkVideoView {

    /**
     * Timer whose expiry releases the left stick; ticks do nothing and only onFinish acts.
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
            // The release only happens while mAxisStatus is 2, so an expiry in any other state
            // sends nothing.
            if (mAxisStatus == 2) {
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                // The cached mode-map entry gets zero offsets on the same coordinate, so it
                // matches the up event sent just before.
                cacheModeMapEvent(ACTION_UP_TYPE, 0.0f, 0.0f, mTrackBallL);
                // Resetting after the release keeps a later expiry from sending a second up for
                // the same stick.
                mAxisStatus = 0;
            }
        }
    }

    /**
     * Mutable float pair used for touch and d-pad positions; its fields are public and can be
     * changed after it is stored.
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
        public boolean equals(Object o) {
            // Compares with float ==, so NaN never equals itself, and 0.0f equals -0.0f. Any other
            // type, or null, gives false.
            if (o instanceof FPoint) {
                FPoint p = (FPoint) o;
                if (x == p.x && y == p.y) return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return TextBuilder.of("( x = ").append(x).append(" , y = ").append(y).append(")").toString();
        }
    }

    /**
     * Timer that asks for a new stream token when it expires; ticks do nothing.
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
            // The refresh is skipped if either the connection state or the player state is
            // STATE_GAME_OVER, because one alone can already mark the end of the game.
            if (curConnectState == STATE_GAME_OVER || mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG,"===game over no refresh ====");
            }else {
                // With no request manager nothing is sent, and this task does not schedule another
                // try.
                if (mRequestManager != null){
                    // The UI message goes out before the request, so the UI is told first even if
                    // the request fails.
                    UiMessageSend(8,"");
                    mRequestManager.getCloudService(0,1);
                }
            }
        }
    }

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    /**
     * These are this class's own action codes, not MotionEvent constants. MotionEvent.ACTION_UP is
     * 1, the same value as ACTION_DOWN_TYPE, so a raw masked action must never be passed to
     * sendMotionEvent.
     */
    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    /**
     * 返回码
     */

    public static final String JSON_TAG_STATUS = "status";
    public static final String JSON_TAG_OPERATION = "operation";
    public static final String JSON_TAG_DATA = "data";
    public static final String JSON_TAG_MESSAGE = "msg";

    public static final String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";

    public static final String JSON_TAG_ERROR_CODE = "errorCode";

    public static final String JSON_TAG_ERROR_MESSAGE = "errorMsg";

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
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3; // 刷新流Token
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    /**
     * 5 * 1000 = 5000.
     */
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
    public static final int OPERATION_PIN_CODE = 52;
    public static final int OPERATION_STOP_LIVING = 53;
    public static final int OPERATION_LOST_CONTRON = 54;
    public static final int OPERATION_GET_CONTRON = 55;
    public static final int OPERATION_EXCHANGE_CONTROL = 57;

    public static final int OPERATION_STATE_CHANGE_REASON = 58;

    public static final int OPERATION_TOAST_NO_INPUT = 50;

    public static final int CLICK_BUTTON_REPLAY = 4;
    public static final int CLICK_BUTTON_NOINPUT = 6;

    public static final int FIRST_FRAME_ARRIVAL = 7;


    /**
     * PLAYER STATE
     */
    public static final int STATE_DEFAULT = 0;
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

    public static final int BITMAP_PURE_COLOR = 1;
    public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
    public static final int BITMAP_NORMAL_COLOR = 3;
    public static final int BITMAP_PURE_BLACK_COLOR = 4;

    public static final int INPUT_DEVICE_NONE = 0;
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;
    public static final int INPUT_DEVICE_GAMEPAD = 3;
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;

    public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;

    /**
     * These are final instance fields with no initializer, so every constructor must assign each
     * one exactly once or the class will not compile.
     */
    public final String GAMEPAD_CONNECTED;
    public final String GAMEPAD_DISCONNECTED;
    public final String GAMEPAD_STATUS_CONNECTED;
    public final String GAMEPAD_STATUS_DISCONNECTED;
    public final String CACHE_EVENT_DPAD_DIRECTION;
    public final String CACHE_EVENT_TRACKBALL_LEFT;
    public final String CACHE_EVENT_TRACKBALL_RIGHT;
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE;
    public final String GAME_PAD_EVENT_TRACKBALL;
    public final String GAME_PAD_EVENT_TRACKBALR;
    public final String GAME_PAD_EVENT_ABS;
    public final String CACHE_EVENT_MORE_POINT_MOVE;
    public final String CACHE_EVENT_KEYBOARD_DIRECTION;

    public static final int TIMER_RUN = 222;

    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord mTrackBallRZ;
    public PointCoord buttonDirection;
    public ConcurrentHashMap<String, String> mapModeEventMap;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public ArrayList<Integer> fnList;
    public boolean mTrackBallRMove;
    public float moveSpeed;
    public TrackBallRMoveThread moveThread;
    public boolean gamepadEventDetected;
    public boolean mFnDown;
    public int mAxisStatus;
    public int mAxisStatusR;
    public boolean isJoypad2Dpad;

    public float mLastX;
    public float mLastY;
    public float mLastZ;
    public float mLastRZ;
    public float mLastHatX;
    public float mLastHatY;

    public boolean isNetworkOk;

    public int curConnectState;
    public int curCloudServiceState;

    public static final int REFRESH_STOKEN_TASK = 0;
    public static final int TIME_OUT_TASK = 2;
    public static final int RECONNECT_ACCESS = 1;
    public TrackBallTask mTrackBallTask;

    public static final int MORE_POINT_END_TYPE = 0;
    public static final int MORE_POINT_MOVE_TYPE = 1;
    /*点击类事件*/
    public static final int MORE_POINT_CLICK_TYPE = 2;
    /*移动的过程中点击类事件*/
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;
    public boolean morePointIsRun;
    public long mHPlayTime;

    public int streamWidth;
    public int streamHeight;

    public float mouseX;
    public float mouseY;

    public static final GamePadId[] __GAME_PAD_LIST = {
            new GamePadId(0x20BC, 0x5500),
    };

    public boolean  isGetCloudServiceSuccess;

    public int mCurrentInputDevice;

    public String mAppName;
    public String mAppChannel;
    public int mAppId;
    public String mUid;
    public String mToken;
    public String mConfigInfo;
    public int mClockDiffUse;
    public int mPriority;
    public String screenResolution;
    public String mExtraId;
    public IntentExtraData mExtraData;
    public String mCoTurnUrl;
    public String mSignalUrl;

    public float mSpeed;
    public float mInternetSpeed;

    public int currentNetType;

    public int waitingUsersNum;

    public int mWsReconnectCount;

    public String mResfreshStokenReasons;

    /**
     * Also final with no initializer, so every constructor must assign them.
     */
    public final int SAAS_WS_MAX_TIMES;
    public final int SAAS_WS_DELAY;

    public boolean SASS_SERVER_MAINTENANCE;

    public String mRoomId;

    public boolean mArchived ;
    public String mArchiveFromBid;
    public String mArchiveFromUserId;

    public boolean isBackground;

    public String promptMsg;

    public String mUserDeviceInfo;
    public int mFPSPeriod;

    public boolean mIsAllowCompatibleIPV6;

    public boolean mIsAhead;

    public boolean isGetContron;

    public boolean isExchangeControl;

    public Handler mHmcpHandler;

    public ScreenOrientation screen;

    public UserInfo mUserInfo;

    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    public OnLivingListener mOnLivingListener;
    public OnContronListener mOnContronListener;

    public Bitmap mLastCapture;


    public SwitchStreamTypeData switchStreamTypeData;

    public boolean isChangeStreamType;

    public HmcpManager mHmcpManager ;

    public int mViewResolutionWidth;
    public int  mViewResolutionHeight;

    public long startPlayTime;

    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;

    public FileDownloadUtil mFileDownloadUtil;


    public ELivingCapabilityStatus mLivingCapabilityStatus;

    public TimeOutTask mTimeOutTask;
    public RefreshStokenTask mRefreshStokenTask;
    public ReconnectAccess mReconnectAccess;

    public RecordCmdResult mRecordResult;

    public TransferHelper mTransferHelper;

    public IWsMessage mWsMessageManager;

    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;
    public String mVInputUrl;

    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    public int mDecodeTimePeriod;

    public String encryption;

    public String mAction;

    public String mProtoData;

    public String mPayStr;

    public String mInstanceIP;

    public int mComponentType;
    public String mComponentName;
    public BroadcastReceiver networkReceiver;
    public PointCoord mHatCoord;
    public FPoint dpadPoint;
    public DpadTimer dpadtimer;
    public int pointCode;
    public int SHOW_MOUSE_TIME;
    public Paint paint;
    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;
    public int mCurrentInputMode;
    public String mappingVersion;
    public ButtonMappingUtil buttonMappingUtil;
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public HashMap<Integer, FPoint> mHistoryPoints;

    public String screenUrl;

    public ButtonMappings mCurrentButtonMappings;

    public  static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;

    /**游戏没有交互 多少s后退出*/
    public int mNoInputLimitTime;

    public static final int OPERATION_GAME_TIME_COUNT_DOWN = 35;

    public static final int OPERATION_GAME_TIME_UPDATE = 36;

    public static final int OPERATION_GAME_TIME_HIGHLIGHT = 37;

    /**
     * Uses the action index, which only names the changed pointer for down and up actions. For
     * ACTION_MOVE the action index is 0, so move handling passes each index itself.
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
        // Returning false while not playing leaves the event unconsumed. If that happens on
        // ACTION_DOWN, Android does not deliver the rest of that gesture to this view.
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
                point = calculatePoint(event);
                // History is keyed by pointer id rather than index, because ids stay the same for
                // the whole gesture while indices shift as other fingers go down or up.
                int pointerId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointerId, point);
                action = ACTION_DOWN_TYPE;
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                point = calculateUpPointer(event);
                action = ACTION_UP_TYPE;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "ACTION_MOVE");
                // Every pointer in the batch is sent as its own move, and its last position is
                // stored. An exception skips the pointers still left in this event, but the event
                // is still consumed.
                try {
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
                LogUtils.d(TAG, TextBuilder.of("ACTION_CANCEL ").append(event.getActionIndex()).toString());
                // Cancel sends its up events inside this loop, one per iteration, and each
                // iteration uses the same up-pointer calculation.
                for (int index = 0; index < event.getPointerCount(); index++) {
                    point = calculateUpPointer(event);
                    sendMotionEvent(ACTION_UP_TYPE, point);
                }
                action = ACTION_UP_TYPE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                point = calculateUpPointer(event);
                action = ACTION_UP_TYPE;
                break;
            // Any other masked action leaves the type at ACTION_DEFAULT_TYPE and the point null,
            // and both still reach sendMotionEvent below.
            default:
                break;
        }
        // Move and cancel have already sent their events inside their loops, so leaving them out
        // here avoids sending them twice.
        if (actionMasked != MotionEvent.ACTION_MOVE && actionMasked != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(action, point);
        }
        // While playing, every touch event is consumed, including the ones that fall to the
        // default case.
        return true;
    }
}
