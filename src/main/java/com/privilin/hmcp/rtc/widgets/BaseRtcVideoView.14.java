package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.widgets.CountDownTimer;

import outlined.string.builder.helper.TextBuilder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * VideoView
 */
@SuppressWarnings("unused")
public class BaseRtcVideoView extends IjkVideoView {

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public String mAppName;	//游戏名称
    public int mAppId;  //游戏ID
    public int mPriority;
    public long mHPlayTime;
    public String mExtraId;
    public String mToken;
    public String promptMsg;
    public String mConfigInfo;
    public IntentExtraData mExtraData;
    public String mUid;


    public int mCurrentInputMode;//当前按键映射模式(自动匹配、直接映射、编辑模式等)
    public ButtonMappings mCurrentButtonMappings;

    public IWsMessage mWsMessageManager;

    public RecordCmdResult mRecordResult;
    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    public OnLivingListener mOnLivingListener;


    public FileDownloadUtil mFileDownloadUtil;

    public boolean mIsAhead;          //是否是提前匹配


    public UserInfo mUserInfo;

    public ReconnectAccess mReconnectAccess;
    public TimeOutTask mTimeOutTask;
    public RefreshStokenTask mRefreshStokenTask;


    public HmcpManager mHmcpManager;

    //背景跑标志位
    public boolean isBackground = false;

    public int curConnectState;
    public int curCloudServiceState;
    public boolean morePointIsRun;


    @Override
    public void setConfigInfo(String mConfigInfo) {
        TextBuilder.log("===setConfigInfo====", mConfigInfo, TAG);
        this.mConfigInfo = mConfigInfo;
    }

    @Override
    public void setChangeStreamStatus(boolean changeStreamType) {
        isChangeStreamType = changeStreamType;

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
            // A state of 5 in either field marks the session as over, so no cloud service refresh
            // is requested; any other state, including 4, still lets the refresh run.
            if (mPlayerState != 5 && curConnectState != 5) {
                if (mRequestManager != null) {
                    UiMessageSend(8, "");
                    mRequestManager.getCloudService(0, 1);
                }
            } else {
                LogUtils.e(TAG, "===game over no refresh ====");
            }
        }
    }


    @Override
    public void setUserInfo(UserInfo userInfo) {
        // A null userInfo throws. A valid one also sets the global Countly user id.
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
        // A null or empty list keeps the previous mResolutionList; switchResolutionId relies on
        // this by passing null. The default choice is always looked up again.
        if (resolutionList != null && resolutionList.size() > 0) {
            this.mResolutionList = resolutionList;
        }
        mSetResolution = getResolution(this.mResolutionList, null, defaultChoiceId);
        JSONObject object = new JSONObject();
        try {
            object.put("switchResolution", switchResolution);
            object.put("defaultChoiceId", defaultChoiceId);
            // This key carries only whether a new list was supplied, not the list itself.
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
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation + "; errorCode=" + errorCode + "; errorMsg=" + errorMsg);

        mPlayerState = 4;

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }
        CountlyUtil.recordEvent("12053", "2" + " ; " + currentStatusInfo());

        // State 4 set above does not stop RefreshStokenTask.onFinish, so the pending refresh is
        // cancelled here; otherwise it could request the cloud service again after this teardown.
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
        // A null or empty errorMsg falls back to the prompt_hmcp_error metadata text.
        promptMsg = TextUtils.isEmpty(errorMsg) ? getMetaInfoByKey("prompt_hmcp_error") : errorMsg;
        ErrorInfo errorInfo = new ErrorInfo()
                .put("errorCode", errorCode)
                .put("errorMessage", promptMsg);
        callbackHmcpError(errorInfo, 29);
        recordStopGameError(errorCode, 0);
        // The duration is in whole seconds, for example 95400 ms elapsed gives 95.
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_request_err));
    }

    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation orientation) {
        // The same orientation is a no-op, so nothing is cleared or rotated.
        if (orientation == mOrientation) {
            LogUtils.i(TAG, "====\u952e\u76d8\u65b9\u5411====\u4e0d\u53d8:" + orientation);
        } else {
            LogUtils.i(TAG, "====\u952e\u76d8\u65b9\u5411====\u66f4\u6539:" + orientation);
            // The stored keyboard height is cleared whenever the orientation changes.
            SoftKeyBoardListener.clearVisibleHeight();
            if (orientation == ScreenOrientation.PORTRAIT) {
                this.mOrientation = ScreenOrientation.PORTRAIT;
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
        this.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // what == -2 is routed to the stream switch result and is not treated as a
                // playback failure. Every other error resets state and schedules a token refresh
                // after REFRESH_STOKEN_DELAY seconds, converted here to milliseconds.
                if (what == -2) {
                    // 通知分辨率切换结果
                    getSwitchStreamTypeResult();
                } else {
                    LogUtils.i(TAG, "=====play======onError=====");
                    resetState();
                    refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError");
                }
                // Returning true marks every error as handled by this listener.
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer iMediaPlayer, int i, int i1, String s) {
                return false;
            }
        });
    }



    /**
     * 发送ws消息
     */
    @Override
    public void sendWsMessage(String message, WsMessageType type, OnSendWsMessageListener onSendWsMessageListener) {
        WebSocketManager.WebSocketType curType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        // Sending needs the instance ws server connected, a request manager and a message manager.
        // If any is missing, the failure is recorded and reported to the listener when one is
        // given, and nothing is sent.
        if ((mWebSocketManager == null || !mWebSocketManager.isConnect(curType)) || mRequestManager == null || mWsMessageManager == null) {
            CountlyUtil.recordErrorEvent("sendWsMessage() mWsMessageManager == null or wsServer is not connect" + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
            if (onSendWsMessageListener != null) {
                onSendWsMessageListener.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
            }
            return;
        }

        BaseWsMessage wsMessage = obtainWsMessage(type, mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), message);

        mWsMessageManager.sendWsMessage(wsMessage, type, onSendWsMessageListener);
    }

    /**
     * 键盘映射
     */
    @Override
    public boolean setButtonMappingMode(int buttonMappingMode) {
        // The mode is rejected only when the game has not started and morePointIsRun is set.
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
        // A null mapping is ignored and the previous mapping stays in effect.
        if (buttonMapping != null) {
            this.mCurrentButtonMappings = buttonMapping;
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;

            if (mTrackBallL != null) {
                // A zero rx or ry is replaced with a default. This changes the PointCoord held by
                // the passed mapping.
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
                // A speed of 0 disables right stick movement and leaves moveSpeed at its previous
                // value.
                if (mTrackBallR.sp == 0) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }


    public PointCoord mTrackBallL, mTrackBallR, buttonDirection;
    public boolean mTrackBallRMove;
    public float moveSpeed;
    // 键盘右摇杆移动线程
    public TrackBallRMoveThread moveThread;

    // 开始游戏的时间
    public long startPlayTime;

    /**
     * 方向键Timer
     */
    public DpadTimer dpadtimer;

    public void startDpadTimer(int keyCod, PointCoord exc) {
        LogUtils.e(TAG, "===startTimer ====");
        // Only one timer runs at a time. A call made while one exists is ignored, including its
        // keyCod and exc.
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
        // In the background the call is ignored and the listener is never invoked.
        if (isBackground) {
            return;
        }
        mOnLivingListener = onLivingListener;
        // requestPrepare runs before mRequestManager is used.
        requestPrepare();
        String cloudId = HmcpManager.getInstance().getCloudId();
        mRequestManager.requestStartLiving(cloudId, extraData, imageUrl, onLivingListener);
    }



    /**
     * 停播
     */
    @Override
    public void stopLiving(String extraData, OnLivingListener onLivingListener) {
        // In the background the call is ignored and the listener is never invoked.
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
        // Recording restarts only from a previous result that has parameters.
        if (mRecordResult != null && mRecordResult.getParm() != null) {
            startRecord(mRecordResult);
        }
    }

    public boolean isChangeStreamType;


    /**
     * 发送场景停止消息
     */
    @Override
    public void sendSceneStopMessage(long duration, String reason) {

        // Keys and the scene name come from string resources, so they follow the app's resources.
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();

        object.put(getContext().getString(R.string.privilin_hmcp_scene_interval), Long.valueOf(duration));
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

        if (isMove) {
            // The first move creates the thread at mTrackBallR's position, so setButtonMapping
            // must have supplied trackBallR. Later moves only update the step.
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(px, py);
                moveThread.start();
            } else {
                moveThread.setMoveSp(px, py);
            }
        } else {
            if (moveThread != null) {
                // Dropping the reference after stopping means the next move starts a fresh thread.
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
        setResolutionList(null, curResolutionId, switchResolution);
    }


    /**
     * 启动定时器，先取消同类型的上一个定时器
     * action：0 刷新stoken，1 重连，2 消息超时
     */
    public void startTimer(long millisInFuture, long countDownInterval, int action, String extraData) {
        // Each action keeps at most one live timer: the previous timer of the same type is
        // cancelled before it is replaced, so repeated calls restart the countdown instead of
        // stacking timers. An unknown action returns without starting anything.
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
        timer.start();
    }


    /**
     * 开始游戏
     */
    @Override
    public void startPlay() {
        recordLifeCycleEvent("startPlay");
        UiMessageSend(8, "");
        // A negative net type aborts the start with error 100099011 before any manager is created.
        if (getCurrentNetType() < 0) {
            ErrorInfo errorInfo = new ErrorInfo()
                    .put("errorCode", "100099011")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error));
            callbackHmcpError(errorInfo, 6);
            CountlyUtil.recordEvent("13506", "100099011,startPlay");
            return;
        }
        if (mRequestManager == null) {
            initManager();
        }
        mHmcpManager = HmcpManager.getInstance();
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void fail(String errorMsg) {
                TextBuilder.log("HmcpManager.init fail ", errorMsg, TAG);
            }

            @Override
            public void success() {
                // mAppName is cleared before play and the saved value is passed on, so a later
                // success callback would play with an empty name.
                String appName = mAppName;
                mAppName = "";
                play(mOrientation, mHPlayTime, mPriority, mAppId, appName, mToken, mExtraId, -1.0F);
            }
        });
    }

    /**
     * 设置游戏提前匹配状态
     */
    @Override
    public void startPlay(boolean isAhead) {
        mIsAhead = isAhead;
        // With an existing request manager the session is replayed. Otherwise a full start runs,
        // which creates the manager.
        if (mRequestManager != null) {
            mRequestManager.setIsAhead(isAhead);
            rePlay();
        } else {
            startPlay();
        }
    }

    public boolean isGetCloudServiceSuccess;

    /**
     * 退出游戏界面
     */
    @Override
    public void stopAndDismiss(Activity activity, int archiveMinSeconds) {
        // This is a static field, so the value is shared by every HmcpRequestManager.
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
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);
        // Playback starts only once the connection state is 1 and the player is not in state 5.
        // Cloud state 3 is recorded even when playback does not start.
        if (curConnectState != 1) {
            return;
        }
        if (mPlayerState == 5) {
            return;
        }
        start2Play();
        // After this, a repeated call returns early because curConnectState is no longer 1, so
        // playback is not started twice.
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

}
