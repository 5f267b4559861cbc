package com.privilin.hmcp.rtmp.widgets;

import android.content.BroadcastReceiver;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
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
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BaseRtmpVideoView extends IjkVideoView {

    public class TrackBallTask extends CountDownTimer {
        public TrackBallTask (long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mAxisStatus == 2) {
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();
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
    public static final int NO_SELF_TEST_SPEED = -1;
    public static final int DELAY_TIME_TO_REFRESH_STOKEN = 5000;
    public static final int STATE_DEFAULT = 0;                  //默认的状态
    public static final int STATE_CONNECT_PREPARED = 1;         //连接准备就绪
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;  //请求云服务准备就绪
    public static final int STATE_PLAYING = 3;                  //播放成功
    public static final int STATE_SHOW_PROMPT = 4;              //显示提示
    public static final int STATE_GAME_OVER = 5;                //游戏结束

    public static final int INPUT_DEVICE_NONE = 0;              //游戏手柄以外的输入设备
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;    //遥控器输入设备
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;         //鼠标键盘输入设备
    public static final int INPUT_DEVICE_GAMEPAD = 3;           //连接真实的游戏手柄
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;   //连接虚拟的游戏手柄

    public static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;       //虚拟输入设备

    public static final int GAMEPAD_MODE_NONE = 1;           //无模式
    public static final int GAMEPAD_MODE_MOUSE = 2;          //鼠标模式
    public static final int GAMEPAD_MODE_MAP = 4;            //自定义MAP模式
    public static final int GAMEPAD_MODE_DPAD = 5;          //虚拟方向模式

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
    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;
    public static final int FIRST_FRAME_ARRIVAL = 7;
    public static final int TIMER_RUN = 222;
    public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON  = 1;//相对坐标
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;//相对坐标
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;//绝对坐标
    public static final int CLICK_BUTTON_REPLAY = 4;//游戏结束重玩
    public static final int CLICK_BUTTON_NOINPUT = 6;//无操作超时重玩
    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;//up和cancel都按此处理
    public static final int ACTION_MOVE_TYPE = 3;

    public static final GamePadId[] __GAME_PAD_LIST = new GamePadId[]{
            new GamePadId(8380, 21760)
    };

    public final String GAMEPAD_CONNECTED;
    public final String GAMEPAD_DISCONNECTED;
    public final String GAMEPAD_STATUS_CONNECTED;
    public final String GAMEPAD_STATUS_DISCONNECTED;

    public static final int REFRESH_STOKEN_TASK = 0;
    public static final int TIME_OUT_TASK = 2;
    public static final int RECONNECT_ACCESS = 1;
    public static final int MORE_POINT_END_TYPE = 0;
    public static final int MORE_POINT_MOVE_TYPE = 1;
    public static final int MORE_POINT_CLICK_TYPE = 2;
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;
    public final String GAME_PAD_EVENT_TRACKBALL;
    public final String GAME_PAD_EVENT_TRACKBALR;
    public final String GAME_PAD_EVENT_ABS;
    public final String CACHE_EVENT_TRACKBALL_LEFT, CACHE_EVENT_TRACKBALL_RIGHT,
            CACHE_EVENT_DPAD_DIRECTION, CACHE_EVENT_KEYBOARD_DIRECTION,
            CACHE_EVENT_MORE_POINT_MOVE, CACHE_EVENT_TRACKBALL_RIGHT_MOVE;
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

    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
    public UserInfo mUserInfo;
    public String mUid, mToken, mAppChannel, encryption;
    public String promptMsg;
    public int mAppId, mNoInputLimitTime;
    public boolean isChangeStreamType;
    public int mPriority;
    public String mVInputUrl;
    public String mVideoUrl, mAudioUrl;
    public int mCurrentInputMode;
    public ScreenOrientation screen;
    public String screenResolution, screenUrl;
    public SwitchStreamTypeData switchStreamTypeData;

    public ReconnectAccess mReconnectAccess;
    public boolean mArchived;
    public long mHPlayTime;
    public TimeOutTask mTimeOutTask;
    public TrackBallTask mTrackBallTask;
    public TrackBallRMoveThread moveThread;
    public DpadTimer dpadtimer;
    public FPoint dpadPoint;
    public RefreshStokenTask mRefreshStokenTask;

    public BroadcastReceiver networkReceiver;
    public Handler mHmcpHandler;

    public HmcpManager mHmcpManager;
    public IWsMessage mWsMessageManager;
    public ButtonMappingUtil buttonMappingUtil;

    public int mFPSPeriod, mBandWidthPeriod, mDecodeTimePeriod, mBandWidthPeak, mViewResolutionWidth, mViewResolutionHeight;

    public ArrayList<Integer> fnList;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public ConcurrentHashMap<String, String> mapModeEventMap;//模拟自定义按键
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;//映射键值MAP
    public PointCoord mTrackBallL, mTrackBallR, mTrackBallRZ, mHatCoord;
    public PointCoord buttonDirection;

    public String mExtraId;
    public String mPayStr;
    public String mProtoData;
    public String mAppName;
    public boolean mTrackBallRMove, gamepadEventDetected, mFnDown;
    public float moveSpeed;
    public int mAxisStatus, mAxisStatusR, pointCode;
    public float mLastX, mLastY, mLastZ, mLastRZ, mLastHatX, mLastHatY;
    public boolean isNetworkOk, isGetCloudServiceSuccess;
    public int curConnectState, curCloudServiceState;
    public int mWsReconnectCount;
    public long startPlayTime;
    public final int SAAS_WS_MAX_TIMES;//SASS会话服务器最大重试次数
    public final int SAAS_WS_DELAY; //SASS会话服务器间隔时间
    public ButtonMappings mCurrentButtonMappings;
    public int mCurrentInputDevice;
    public float mInternetSpeed, mSpeed;
    public int waitingUsersNum;
    public String mResfreshStokenReasons;
    public boolean mIsAhead, isJoypad2Dpad, SASS_SERVER_MAINTENANCE;
    public int currentNetType, SHOW_MOUSE_TIME, streamWidth, streamHeight;
    public String mappingVersion;
    public boolean morePointIsRun;
    public float mouseX, mouseY;
    public boolean mIsAllowCompatibleIPV6;
    public boolean isGetContron;
    public boolean isExchangeControl;
    public ELivingCapabilityStatus mLivingCapabilityStatus;
    public TransferHelper mTransferHelper;
    public boolean isBackground;

    public HashMap<Integer, FPoint> mHistoryPoints;
    public String mComponentName, mAction, mConfigInfo, mUserDeviceInfo;
    public IntentExtraData mExtraData;
    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    public RecordCmdResult mRecordResult;
    public FileDownloadUtil mFileDownloadUtil;
    public int mComponentType;
    public CcallJava ccallJava;
    public OnContronListener mOnContronListener;
    public String mArchiveFromUserId, mArchiveFromBid;
    public OnLivingListener mOnLivingListener;

    public Paint paint;

    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;

    public static class FPoint {

        public float x;
        public float y;

        public FPoint() {
        }

        public FPoint(float mx, float my) {
            this.x = mx;
            this.y = my;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof FPoint && this.x == ((FPoint) obj).x && this.y == ((FPoint) obj).y;
        }

        @Override
        public String toString() {
            return new StringBuilder("").append(x)
                    .append("").append(y).append(")")
                    .toString();
        }
    }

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
            if (mPlayerState != 5 && curConnectState != STATE_GAME_OVER) {
                if (mRequestManager != null) {
                    disconnectSocketIo(true, true, true);
                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                    mRequestManager.getCloudService(0, 1);
                }
            } else {
                LogUtils.e(TAG, "===game over no refresh ====");
            }
        }
    }

    private FPoint calculatePoint(MotionEvent event) {
        return calculatePoint(event, event.getActionIndex());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPlaying()) {
            return false;
        }
        FPoint fPoint = null;
        int actionMasked = event.getActionMasked();
        int action = ACTION_DEFAULT_TYPE;
        switch (actionMasked) {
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

            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                action = ACTION_UP_TYPE;
                fPoint = calculateUpPointer(event);
                break;

            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                action = ACTION_UP_TYPE;
                fPoint = calculateUpPointer(event);

                break;


            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    action = ACTION_UP_TYPE;
                    fPoint = calculateUpPointer(event);
                    sendMotionEvent(action, fPoint);
                }
                break;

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
        fPoint.x = formatValue(portaitX);
        fPoint.y = formatValue(portaitY);
        return fPoint;
    }
}
