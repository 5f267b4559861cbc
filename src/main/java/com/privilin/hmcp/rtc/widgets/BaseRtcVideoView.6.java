package com.privilin.hmcp.rtc.widgets;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.WebRtcInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.ping.PingManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the cloud-play session state for the RTC view and handles starting play, network loss,
 * manager setup and teardown, and server record and share messages.
 */
public class BaseRtcVideoView extends IjkVideoView {

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public boolean mArchived;
    public int mPriority;
    public String mAppName;
    public String mToken;
    public String mPayStr;
    public String mExtraId;
    public int mAppId;
    public long mHPlayTime;
    public RecordCmdResult mRecordResult;
    /**
     * 网络是否可用
     */
    public boolean isNetworkOk;
    public float mInternetSpeed;
    public HmcpManager mHmcpManager;
    public int currentNetType;
    public BroadcastReceiver networkReceiver;

    public boolean isGetContron;
    public boolean isExchangeControl;

    public Handler mHmcpHandler;
    public IWsMessage mWsMessageManager;
    public long startPlayTime;


    /**
     * True only when the signal URL, coTurn URL and room id are all non-empty. A null payload,
     * data or WebRtcInfo gives false.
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
        // Does nothing while the network is reported available. When it is not, the error is
        // reported first and then the session is torn down.
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            // With a known cloud id the code becomes e.g. "100099011-abc". Without one it is just
            // "100099011".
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
            // Elapsed play time is sent in whole seconds, e.g. 90500 ms gives 90.
            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_network_off));
            // The state is set only after the teardown calls above have run.
            mPlayerState = 4;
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
        // The permission handler is unregistered after recording stops.
        mHmRtcAdapter.unRegisterPermissionHandler();

        //清理cid过期时间
        CountDownUtil.cancel("cidCacheTimer");
    }

    /**
     * Resets the resolution list to the current id, so the UI keeps the resolution that is still
     * in use.
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);//当前清晰度是否可用
        callbackSwitchResolutionFailed();
    }


    private void parseBoardType(String url) {
        String tmp = new String(url);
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

        boardType = "7681".equals(port) ?
                getResources().getString(R.string.privilin_hmcp_board_type_i_ii) :
                getResources().getString(R.string.privilin_hmcp_board_type_iii);
    }


    private void parseRecordMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (message.contains("cmd")) {
            RecordCmdResult result;
            // Matches each flat {...} block on its own, so a message can carry several commands.
            // Nested braces are not matched as a whole.
            String pattern = "\\{([^}])*\\}";
            Pattern r1 = Pattern.compile(pattern);
            Matcher m1 = r1.matcher(message);
            while (m1.find()) {
                // A block that fails to parse is reported and skipped, and the loop goes on to the
                // remaining blocks.
                try {
                    String txt = m1.group();
                    result = JSON.parseObject(txt, RecordCmdResult.class);
                    // cmd 0 marks the recorder prepared, 1 starts recording, 2 stops it, and 3
                    // logs the server error and clears the prepared flag.
                    if (result.getCmd() == 0) {
                        RecordHelper.getsInstance().setPrepared(true);
                    }
                    if (result.getCmd() == 1) {
                        // The command is stored before the permission check, so the result is kept
                        // even when recording cannot start yet.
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
                    CountlyUtil.recordErrorEvent("parseRecordMessage err: " + message);
                }

            }
        }
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String sceneId, String token, String extraId, String payStr) {
        // The shorter overloads default internetSpeed to -1.0f and payStr to "".
        play(screenOrientation, playTime, priority, appId, sceneId, token, extraId, -1.0f, payStr);
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String sceneId, String token, String extraId) {
        play(screenOrientation, playTime, priority, appId, sceneId, token, extraId, -1.0f, "");
    }

    private void play(ScreenOrientation screenOrientation, long playTime, int priority, int appId, String sceneId, String token, String extraId, float internetSpeed) {
        play(screenOrientation, playTime, priority, appId, sceneId, token, extraId, internetSpeed, "");
    }


    /**
     * Only the first call takes effect: while mAppName is non-empty, later calls return without
     * touching any field. mArchived is set to true and playInternal runs after every parameter has
     * been stored, because it reads mExtraId and the other fields.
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
        mArchived = true;
        playInternal();
    }


    /**
     * 开始游戏
     */
    private void playInternal() {
        CountlyUtil.recordEvent("10012", StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        // Playing before HmcpManager initialisation succeeds is refused with error 100000003 and
        // no state is changed.
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", getResources().getString(R.string.Error_000003));
            }
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "HmcpManager.INIT_SUCCESS is false", 0, "", 0)));
            return;
        }
        mHmcpManager = HmcpManager.getInstance();
        // A running speed test is stopped so it does not compete with the stream.
        if (mHmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }
        // Incremented once per play attempt, including attempts that later fail.
        CountlyUtil.mSEQ++;
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.1.51.1-6f7ef3cb");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        Constants.PLAY_PREPARE = false;
        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        currentNetType = getCurrentNetType();// 获取当前网络类型
        // An unavailable network is only logged here. The play request still goes ahead.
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
        // Runs whether or not the play request could be sent.
        setErrorListener();
    }


    private void processShareMessage(String message) {
        try {
            LogUtils.i(TAG, "cloud-file: request share message:" + message);
            // The message is parsed only to check and normalise it. The listener receives the
            // re-serialised text. A null parse result is reported as empty data.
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
        LogUtils.i(TAG, "====quitManager======");
        if (mRequestManager != null) {
            LogUtils.i(TAG, "====quitHmcpRequestManager==");
            mRequestManager.stopCloudService();
            mRequestManager.clearNetText();
            // Managers are nulled after being stopped so that requestPrepare builds fresh
            // instances on the next play.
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
        // Runs even when every manager was already null.
        disconnectWebSocket();

    }

    /**
     * 日志封装
     */
    private void recordLifeCycleEvent(String msg) {
        // Format is "<msg> ; <current status>".
        CountlyUtil.recordEvent("12301", new StringBuilder().append(msg).append(" ; ").append(currentStatusInfo()).toString());
    }

    private void recordStopGameError(String reason, int type) {
        // If a put fails, whatever was added before the failure is still reported.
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
        if (networkReceiver != null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            IntentFilter intentFilter = new IntentFilter();
            // 3g 2g 4g wifi 的状态
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context, so unregistering must use that same context.
            // A null receiver registers nothing.
            getContext().getApplicationContext().registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * 管理类初始化
     */
    private void requestPrepare() {
        // Only missing managers are created. All of them share one WebSocketManager, and the cloud
        // file observer is registered only when that socket manager is first created.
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
     * Clears both the get-control and exchange-control flags before each new play.
     */
    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }


    /**
     * A changed interval cancels the running countdown and resets the expiry time to 0. The new
     * interval is saved in every case, with Constants.DEFAULT_CID_CACHE_INTERVAL as the value
     * compared against when none is stored.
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

    private void sendSceneTimeoutMessage(long duration) {
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        obj.put(getContext().getString(R.string.privilin_hmcp_scene_interval), duration);
        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_timeout), obj.toJSONString());
    }

    private void sendSceneCredError() {
        // Sends an empty rate when no current resolution is set.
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

    private void sendScreenBrightness() {
        //正确范围0~1：屏幕亮度改变
        if ((Constants.SCREEN_BRIGHTNESS > 0) && (Constants.SCREEN_BRIGHTNESS <= 1f)) {
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

    private void sendWsMessageRecord(byte[] data) {
        WebSocketManager.WebSocketType type = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        // The data is dropped without notice when the instance socket is not connected.
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendBinaryMessage(type, data);
        }
    }

    private void sendWsMessageRecord(String data) {
        WebSocketManager.WebSocketType type = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(type)) {
            mWebSocketManager.sendTextMessage(type, data);
        }
        // Logged even when the message was not sent.
        LogUtils.e("RecordHelper", "====sendWsMessageRecord=====" + data);
    }

    private void setBackground() {
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        // A positive value is a resource id. Any exception while applying it to the parent, such
        // as a missing or non-View parent, falls back to Constants.LOADING_BG.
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

}
