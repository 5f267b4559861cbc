package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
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
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoView,handle player
 *
 */
public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    /**
     * Static, so every instance reads and writes the same play info.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();

    public float mSpeed;


    public float mInternetSpeed;


    public HmcpManager mHmcpManager;

    public FileDownloadUtil mFileDownloadUtil;
    public int mPriority;
    public int mAppId;
    public String mAppName;
    public String mAppChannel;
    public String mToken;
    public String mExtraId;
    public String mPayStr;
    public boolean mArchived;
    public String mProtoData;
    /**
     * 无操作超时时间
     */
    public int mNoInputLimitTime;
    public boolean mIsAllowCompatibleIPV6;
    public int mViewResolutionWidth;
    public int mViewResolutionHeight;
    public String mArchiveFromBid;
    public String mArchiveFromUserId;
    public int mComponentType;
    public String mAction;
    public String mComponentName;
    public String mUserDeviceInfo;
    public boolean isChangeStreamType;
    public String mConfigInfo;

    /**
     * 当前是否手机后台
     */
    public boolean isBackground;


    public BroadcastReceiver networkReceiver;


    /**
     * 当前网络状态
     */
    public boolean isNetworkOk;

    /**
     * 当前网络类型
     */
    public int currentNetType;

    public UserInfo mUserInfo;

    public IntentExtraData mExtraData;

    public int curConnectState;


    /**
     * rtmp 播放地址
     */
    public String mVideoUrl;

    /**
     * rtmp 音频播放地址
     */
    public String mAudioUrl;

    public long mHPlayTime;

    /**
     * 记录开始播放的时间
     */
    public long startPlayTime;

    public String mResfreshStokenReasons;  //所有的刷新stoken原因

    public Handler mHmcpHandler;

    public String mVInputUrl;
    public String screenUrl;

    public boolean isGetContron;
    public boolean isExchangeControl;

    public ELivingCapabilityStatus mLivingCapabilityStatus;

    public IWsMessage mWsMessageManager;

    public TransferHelper mTransferHelper;

    private void playInternal() {
        // Without a successful SDK init the call stops here; with no listener attached nothing is
        // reported.
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", getResources().getString(R.string.Error_000003));
            }
            return;
        }

        mHmcpManager = HmcpManager.getInstance();
        // A running speed test is stopped before playback starts.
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
        // Reset so the next speed-test result is treated as the first one by
        // setResolutionBasedOnSpeed.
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
        // -1 means no measured internet speed, so the last mBitRate is sent; otherwise the speed
        // is truncated, e.g. 8500.7 becomes 8500.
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
        specialPlayRequest(configBundle);
        // Put after specialPlayRequest, so this flag overrides any value that call stored under
        // the same key.
        if (isChangeStreamType) {
            configBundle.putBoolean("is_change_stream_type", true);
        }
        // The resolution id is taken from CountlyUtil at request time, so speedTest setting it to
        // "-1" also reaches the request manager.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(configBundle);
    }

    private void processShareMessage(String msg) {
        try {

            LogUtils.i(TAG, "cloud-file: request share message:" + msg);
            // A null parse result is recorded as empty data; malformed text throws and is recorded
            // as a format error. With no listener nothing is forwarded.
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

    private void quitManager() {
        LogUtils.i(TAG, "====quitManager======");
        // Each manager is stopped and then nulled so that requestPrepare builds fresh ones on the
        // next play; web sockets are disconnected last.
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


    private void recordStopGameError(String errorCode, int stopByApp) {
        // The event is sent even if a put fails, with whatever fields went in before the failure.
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

        // Refresh runs only in the foreground and while the request manager is absent or not yet
        // marked stopped; otherwise the call does nothing at all, not even clearing the timer.
        if (!isBackground && (mRequestManager == null || !mRequestManager.isStopPlay)) {
            if (isGameStart && sendStoken) {
                stopPlay(isOpenScreen);
            }
            // Once either the player state or the connect state is 5, no retry is scheduled and
            // the pending timer is cleared instead.
            if (mPlayerState != 5 && curConnectState != 5) {
                // After REFRESH_STOKEN_MAX_TIMES attempts the session is released with error
                // 100099010, suffixed with the cloud id when one is known, e.g. "100099010-"
                // followed by that id, and the player state becomes 4.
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
                    mPlayerState = 4;
                    return;
                }

                // The reason is appended before the counter is incremented, so the first entry
                // reads "(0:code)", the second "(1:code)", and so on; this text becomes the
                // rootCause once the limit is hit.
                mResfreshStokenReasons += "(" + mRefreshStokenCount + ":" + errorCode + ")";
                mRefreshStokenCount++;
                // -1 falls through to the default branch, so living capability goes back to
                // UNKNOWN until the next answer.
                setSupportLiving(-1);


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
        // A null receiver means nothing is registered; unregistering has to go through the same
        // application context.
        if (networkReceiver == null) {
            return;
        }
        LogUtils.i(TAG, "=====registerReceiver===========");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().getApplicationContext().registerReceiver(networkReceiver, filter);
    }

    private void requestPrepare() {
        // The web socket manager is created first because the request, message and ws message
        // managers are all built on it; existing instances are reused.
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

        // The shared static cloudPlayInfo is pointed at this view's socket manager, so the last
        // view to prepare wins.
        cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
    }

    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }

    private void saveAndResetCidCacheData(long newCidCaceInterval) {
        // A changed interval cancels the running cache timer and sets the expiry to 0; the new
        // interval is stored either way.
        if (newCidCaceInterval != DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL)) {
            CountDownUtil.cancel("cidCacheTimer", getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time", 0L);
        }
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval", newCidCaceInterval);
    }

    private void sendSceneCredError() {
        String bitrate = "";
        // With no current resolution the reported peak bitrate is an empty string.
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


    private void setBackground() {
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        // A positive value is used as a drawable resource for the parent; if that throws, for
        // example because there is no parent, the plain loading colour is used.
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
     * Player start, the success callback and the game-start flag come before the input, screen and
     * transfer connections are opened.
     */
    private void start2Play() {
        LogUtils.i(TAG, "==== start2Play =====");
        if (mWebSocketManager != null) {
            startPlay(mVideoUrl, mAudioUrl);
            // The start time is stamped only on the first cloud-service fetch, so a reconnect
            // keeps the original start.
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();
            }
            mListener.onSuccess();
            isGameStart = true;
            connect2Instance(mVInputUrl);

            connectWsServer(screenUrl);

            connectTransferServer();
        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }


    private void speedTest() {
        LogUtils.i(TAG, "timeframe==start speedTest==== ");

        // The resolution id is "-1" while a speed test is running.
        currenteResolutionID = "-1";
        String speedTestUrl = getMetaInfoByKey("bw_check_large_file_url");
        // Without a configured test URL no test runs and the listener hears nothing.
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
                    // The result is posted to mHandler, so it is applied on that handler's thread
                    // rather than the download thread.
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

    private synchronized boolean setResolutionBasedOnSpeed(float speed, SpeedGather gather) {

        boolean result = false;
        if (speed > 0) {
            choiceMaxResolution(speed, gather);
            result = true;
        } else {
            CountlyUtil.recordEvent("12032");
            LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", 0");
        }


        // The bitrate comes from mSpeed, not from the measured speed; when speed is not positive,
        // whatever mSpeed already held is used.
        mBitRate = (int) mSpeed;
        LogUtils.e(TAG, "mBitRate = (int) mSpeed;" + mSpeed);

        // The first call after playInternal only marks PLAY_PREPARE and returns; the
        // minimum-bitrate check applies only to later calls.
        if (!Constants.PLAY_PREPARE) {
            Constants.PLAY_PREPARE = true;
            return result;
        }

        // A bitrate of 0 skips the check; otherwise a rate ConfigUtil rejects ends the session
        // with status 26 and error 100099003, and the player state becomes 5.
        if (mBitRate == 0
                || ConfigUtil.isAllowedPlay(mBitRate)) {
            return result;
        }

        UiMessageSend(StatusCallbackUtil.getCallbackData(26,
                getMetaInfoByKey("toast_speed_lower_bitrate")));
        sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
        CountlyUtil.recordEvent("12046", "100099003");
        mPlayerState = 5;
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


    private void startRecord(RecordCmdResult recordCmdResult) {
        RecordHelper.getsInstance().start(recordCmdResult.getParm());
        RecordHelper.getsInstance().setRecordDataListener(new RecordHelper.RecordDataListener() {

            @Override
            public void onData(byte[] data) {
                sendWsMessageRecord(data);
            }
        });
    }


    private void sendWsMessageRecord(String text) {
        // Text is sent only while the instance socket is connected; otherwise it is dropped but
        // still logged.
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


    private void stop() {
        LogUtils.i(TAG, "timeframe====stop======");

        // mAppName is cleared first so that a speed-test result posted after this point is dropped
        // by its null check.
        mAppName = null;
        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());

        // stopByApp is 1 in this event, while the 13704 payload below reports "0".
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

        // This has to go out before quitManager, which disconnects the web sockets and would make
        // the send a silent no-op.
        sendWsMessageRecord("STOP_RECORD");

        if (getTransferDelegate() != null) {
            getTransferDelegate().disconnect();
        }

        quitManager();
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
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
     * 1 means supported and 0 means unsupported; any other value leaves the status UNKNOWN.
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

    private void setScreenBrightness(float brightness) {
        try {
            // This works only when the context is an Activity; any failure, including the cast, is
            // swallowed.
            WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
            attributes.screenBrightness = brightness;
            ((Activity) getContext()).getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendScreenBrightness() {
        // Only brightness values in (0, 1] are forwarded; 0 and anything out of range send
        // nothing.
        if (Constants.SCREEN_BRIGHTNESS > 0 && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

}
