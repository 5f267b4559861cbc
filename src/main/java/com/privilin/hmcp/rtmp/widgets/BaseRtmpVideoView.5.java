package com.privilin.hmcp.rtmp.widgets;
import android.content.Context;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ReportScreenUrl;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;

import util.text.builder.outline.TextBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpVideoView extends IjkVideoView {
    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
    public ButtonMappingUtil buttonMappingUtil;
    public CcallJava ccallJava;
    public boolean isGetCloudServiceSuccess;
    public int mAppId;
    public String mAppName;
    public boolean mArchived;
    public int mCurrentInputMode;
    public String mExtraId;
    public long mHPlayTime;
    public HashMap<Integer, FPoint> mHistoryPoints;
    public HmcpManager mHmcpManager;
    public OnContronListener mOnContronListener;
    public String mPayStr;
    public int mPriority;
    public RecordCmdResult mRecordResult;
    public String mToken;
    public String mVInputUrl;
    public IWsMessage mWsMessageManager;
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public String mappingVersion;
    public String promptMsg;
    public String screenUrl;
    public long startPlayTime;
    public SwitchStreamTypeData switchStreamTypeData;
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord buttonDirection;
    public boolean mTrackBallRMove;
    public float moveSpeed;
    public boolean isNetworkOk;
    public int curCloudServiceState;
    public float mInternetSpeed;
    public boolean SASS_SERVER_MAINTENANCE;
    public TransferHelper mTransferHelper;
    public boolean isBackground;
    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;

    private void connect2Instance(String inputUrl) {
        if (this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
            return;
        }
        LogUtils.i(TAG, "====start2Play====start connect instance==");
        CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(inputUrl))));
        // Each attempt captures its own start time. The start/result net data and the 10021
        // latency event all measure from it.
        final long startTime = System.currentTimeMillis();
        if (this.mRequestManager != null) {
            this.mRequestManager.setStartNetData("input", inputUrl, startTime);
        }
        LogUtils.e(TAG, "start connect2Instance, retryTimes=" + this.mInstanceReconnectCount + ", inputUrl=" + inputUrl);
        this.mWebSocketManager.connect2Instance(inputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {
            public void onClockDiffChange(long clockDiff, int flag) {
            }


            public void onConnect(boolean connected) {
                LogUtils.i(BaseRtmpVideoView.TAG, "====start2Play====onConnect==Success");
                InputMethodUtil.hideInput();
                if (BaseRtmpVideoView.this.mRequestManager != null) {
                    BaseRtmpVideoView.this.mRequestManager.setResultNetData("input", "success", "", startTime);
                }

                BaseRtmpVideoView.this.onInstanceConnected();
                CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - startTime));
                // Every successful connect clears SASS_SERVER_MAINTENANCE, which turns the
                // automatic retry path in onDisconnect back on.
                BaseRtmpVideoView.this.SASS_SERVER_MAINTENANCE = false;
            }


            @Override
            public void onDisconnect(int code, String reason, boolean remote) {
                LogUtils.i(BaseRtmpVideoView.TAG, "====start2Play===onDisconnect===");
                // While isBackground is set, a disconnect is ignored completely: nothing is
                // reported and nothing is retried.
                if (!BaseRtmpVideoView.this.isBackground) {
                    String replaceSpecialStr = StringUtils.replaceSpecialStr(reason);
                    if (BaseRtmpVideoView.this.mRequestManager != null) {
                        BaseRtmpVideoView.this.mRequestManager.setResultNetData("input", "fail", code + ":" + replaceSpecialStr, startTime);
                    }

                    boolean isNeedRefreshStoken = BaseRtmpVideoView.this.isNeedRefreshStoken(0);
                    // The suffix is added only after at least one reconnect. With a count of 0 it
                    // is empty, so the reported reason ends in a bare comma.
                    String format = BaseRtmpVideoView.this.mInstanceReconnectCount > 0 ? String.format(Locale.getDefault(), "第 %s 次重连失败", new Object[]{Integer.valueOf(BaseRtmpVideoView.this.mInstanceReconnectCount)}) : "";
                    ReportBaseError reportBaseError = new ReportBaseError(code + "", replaceSpecialStr + "," + format);
                    CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(reportBaseError));
                    CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(reportBaseError));
                    // No reconnect happens while SASS_SERVER_MAINTENANCE is set or the player
                    // state is 5. controlLost and doStateChangeReason both set state 5, so a stop
                    // from either is never undone by a retry.
                    if (!BaseRtmpVideoView.this.SASS_SERVER_MAINTENANCE && BaseRtmpVideoView.this.mPlayerState != 5) {
                        if (isNeedRefreshStoken) {
                            LogUtils.d(BaseRtmpVideoView.TAG, "start2Play disconnect and refreshStoken");
                            // The stoken path resets state and drops the socket-io link before
                            // refreshStoken. It returns without bumping mInstanceReconnectCount.
                            BaseRtmpVideoView.this.resetState();
                            CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");
                            BaseRtmpVideoView.this.disconnectSocketIo(true, false, false);
                            BaseRtmpVideoView.this.refreshStoken(0, "InstanceSocket connect lost", false);
                            return;
                        }
                        BaseRtmpVideoView baseRtmpVideoView2 = BaseRtmpVideoView.this;
                        baseRtmpVideoView2.disconnectSocketIo(true, false, false);
                        // The counter is bumped before the delayed retry, so the next attempt's
                        // log and any further failure report show the new count.
                        BaseRtmpVideoView.this.mInstanceReconnectCount++;
                        // The retry runs on mHandler after 30 ms. It reads mVInputUrl when it
                        // runs, not the inputUrl passed to this call, so a URL changed in the
                        // meantime is the one used.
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

    private void connectTransferServer() {
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        // This does nothing without a WebSocketManager or a screenUrl. getTransferDelegate is
        // called only while mTransferHelper is null.
        if (this.mWebSocketManager != null && !TextUtils.isEmpty(this.screenUrl)) {
            if (this.mTransferHelper == null) {
                getTransferDelegate();
            }
            this.mWebSocketManager.connect2Transfer(this.screenUrl, this.mTransferHelper);
        }
    }

    /**
     * The manager is created lazily from mAppContext. An existing connection makes this a no-op,
     * and an empty URL only records event 12400.
     */
    private void connectWsServer(String wsUrl) {
        TextBuilder.logJoined("==== start2Play > connectWsServer==== ", wsUrl, TAG);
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
     * cloudPlayInfo is static, so resetting it here affects every view that shares it.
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
     * The payload is not read. The listener is told before stopPlay, and state 5 then blocks
     * instance reconnects.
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

    private void disconnectWebSocket() {
        if (this.mWebSocketManager != null) {
            LogUtils.i(TAG, "==disconnectWebSocket===");
            // Observers are cleared before the disconnect.
            this.mWebSocketManager.cleanOberver();
            this.mWebSocketManager.disconnect();
        }
    }

    /**
     * The status 42 callback goes out before errorCode is added. The UI payload lacks errorCode,
     * while release gets it.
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
        // State 5 is assigned directly rather than through setPlayerState. This blocks the
        // instance reconnect in onDisconnect.
        this.mPlayerState = 5;
        // The play duration is in whole seconds, e.g. 125400 ms since startPlayTime gives 125.
        sendSceneStopMessage((System.currentTimeMillis() - this.startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    private void doSwitchStreamType() {
        PlayStreamPayloadData playStreamPayloadData;
        SwitchStreamTypeData switchStreamTypeData2 = this.switchStreamTypeData;
        if (switchStreamTypeData2 != null && (playStreamPayloadData = switchStreamTypeData2.playData) != null) {
            // connect2Access takes the success flag as 1 or 0.
            int cloudServiceSuccess = this.isGetCloudServiceSuccess ? 1 : 0;
            if (this.mRequestManager != null) {
                this.mRequestManager.connect2Access(cloudServiceSuccess, false);
            }
            // curCloudServiceState is set to 2 before playPreparation runs.
            this.curCloudServiceState = 2;
            playPreparation(currentApkType, playStreamPayloadData);
            org.json.JSONObject jSONObject = new org.json.JSONObject();
            try {
                jSONObject.put("switchResolutionList", true);
                // defaultChoiceId is sent only when resolutionInfo is present.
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
        // 1.5 becomes 0.9999 and -0.2 becomes 0, so the result never reaches 1.0.
        return f >= 1.0f ? 0.9999f : f;
    }

    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message message) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
        // A message with ack 0 goes to the application. Any other ack is treated as the server's
        // reply and is dropped from the resend list.
        if (message.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (this.mListener != null) {
                this.mListener.onMessage(message);
            }
            if (!TextUtils.isEmpty(message.payload)) {
                try {
                    // Only a payload status of 200 triggers sendInputDevice(4, 3). A missing
                    // status counts as 0, and a malformed payload is only logged.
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
     * A reading inside the device's flat dead zone becomes 0. With flat 0.1, 0.05 gives 0 and -0.3
     * stays -0.3. A negative historyPos reads the current sample. Without a motion range the raw
     * value is returned with no dead zone.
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
        return motionEvent.getAxisValue(axis);
    }

    /**
     * On failure controlFailed stops everything first, so the listener gets the result after the
     * stop.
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

    private void init(Context context) {
        LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
        this.mHmcpManager = HmcpManager.getInstance();
        initView(context);
        this.ccallJava = new CcallJava();
        // Input mode starts at 1. A non-empty mapping switches it to 4.
        this.mCurrentInputMode = 1;
    }

    /**
     * An empty mapping leaves the input mode unchanged. An empty version uses the plain button
     * mapping; otherwise entries 999, 998 and 993 are read from the event map.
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
                    // A zero rx or ry is replaced by 0.1 or 0.18 before use.
                    if (pointCoord.rx == 0.0f) {
                        LogUtils.d(TAG, "init mTrackBallL.rx");
                        this.mTrackBallL.rx = 0.1f;
                    }
                    if (this.mTrackBallL.ry == 0.0f) {
                        LogUtils.d(TAG, "init mTrackBallL.ry");
                        this.mTrackBallL.ry = 0.18f;
                    }
                }
                PointCoord pointCoord2 = this.mTrackBallR;
                if (pointCoord2 != null) {
                    float speed = pointCoord2.sp;
                    // When sp is 0, mTrackBallRMove is off and moveSpeed keeps its previous value.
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
     * Each manager is created only when null, so repeated calls reuse instances. The listener is
     * set again on every call. The message managers share one WebSocketManager.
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
     * Only a Context that implements HmcpPlayerListener becomes the listener; otherwise mListener
     * is left as it was.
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
     * All three of videoUrl, audioUrl and inputUrl must be non-empty.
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

    private void notifyNetworkChanged() {
        // This does nothing while isNetworkOk is true.
        if (!this.isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            String cloudErrorCode = "100099011";
            // A cloud id is appended only to the displayed code, e.g. "100099011-abc". The
            // errorCode field keeps the bare code.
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
            // Playback stops and the stoken task is cancelled before state 4 is set.
            stopPlay(false);
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis() - this.startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_network_off));
            this.mPlayerState = 4;
        }
    }

    /**
     * State is reset before the socket is closed and the timers and recording are stopped.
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

    private void onSwitchResolutionError() {
        CloudStateSend(3);
        // The list is restored with the current resolution id before the failure callback.
        setResolutionList(this.mHmcpManager.getResolutionDatas(), this.currenteResolutionID, false);
        callbackSwitchResolutionFailed();
    }

    private void parseRecordMessage(String message) {
        if (!TextUtils.isEmpty(message) && message.contains("cmd")) {
            // The pattern matches from each opening brace to the first closing brace. Only flat
            // objects parse whole, and several objects in one message are handled one by one, in
            // order.
            Matcher matcher = Pattern.compile("\\{([^}])*\\}").matcher(message);
            while (matcher.find()) {
                try {
                    RecordCmdResult recordCmdResult = (RecordCmdResult) JSON.parseObject(matcher.group(), RecordCmdResult.class);
                    if (recordCmdResult.getCmd() == 0) {
                        RecordHelper.getsInstance().setPrepared(true);
                    }
                    if (recordCmdResult.getCmd() == 1) {
                        // mRecordResult is stored even when audio permission is missing, so the
                        // command stays available after the permission callback.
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
                    // A fragment that fails to parse is logged with the whole message, and the
                    // loop moves on to the next match.
                    CountlyUtil.recordErrorEvent("parseRecordMessage err: ".concat(message));
                }
            }
        }
    }

    /**
     * These overloads fill the defaults: internetSpeed -1.0 and an empty payStr.
     */
    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String appName, String token, String extraId) {
        play(screenOrientation, playTime, priority, appId, appName, token, extraId, -1.0f, "");
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String appName, String token, String extraId, float internetSpeed) {
        play(screenOrientation, playTime, priority, appId, appName, token, extraId, internetSpeed, "");
    }

    /**
     * Only the first call takes effect, while mAppName is empty. Later calls are ignored until
     * mAppName is cleared.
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
}
