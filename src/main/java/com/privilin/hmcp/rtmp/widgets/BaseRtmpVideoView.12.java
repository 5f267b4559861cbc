package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privilin.ijk.media.player.IMediaPlayer;

public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    /**
     * Static, so one instance is shared by every view; showRetryPrompt resets it.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
    public PointCoord mTrackBallL; //左摇杆
    public PointCoord mTrackBallR; //右摇杆
    public PointCoord mTrackBallRZ; // 右摇杆转换到映射坐标下
    public PointCoord buttonDirection; //按键坐标
    public ButtonMappings mCurrentButtonMappings; //虚拟按键信息

    public boolean isGetCloudServiceSuccess; //标记云服务是否获取成功
    public OnLivingListener mOnLivingListener;

    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;

    public IWsMessage mWsMessageManager;
    public String mUid;
    public UserInfo mUserInfo;
    public String mConfigInfo;
    public String promptMsg;
    public long startPlayTime;
    public boolean isChangeStreamType;
    public IntentExtraData mExtraData;
    public FileDownloadUtil mFileDownloadUtil;

    public int mCurrentInputMode;
    public int mCurrentInputDevice;

    public int curConnectState;
    public int curCloudServiceState;
    public boolean isBackground;

    public DpadTimer dpadtimer;

    public boolean mTrackBallRMove;
    public float moveSpeed;
    public TrackBallRMoveThread moveThread;

    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public ConcurrentHashMap<String, String> mapModeEventMap;

    public static class FPoint{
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
                FPoint o = (FPoint)obj;
                if (x == o.x && y == o.y) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    @Override
    public int resetInputTimer(boolean open) {
        LogUtils.i(TAG, "====resetInputTimer=====" + open);
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", open);
            // Returns 1 when the message was sent and 0 when there is no socket.
            return 1;
        }
        return 0;
    }

    public void sendInputDevice(int deviceType, int keyDevice) {
        LogUtils.d(TAG, "sendInputDevice: " + deviceType + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        // The device is recorded only after a listener has been told. With no listener the value
        // stays unchanged, so the next call reports again.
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

    @Override
    public void setButtonMapping(ButtonMappings mappingList) {
        // A null mapping is ignored and the previous mapping stays active.
        if (null != mappingList) {
            mCurrentButtonMappings = mappingList;
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;

            if (mTrackBallL != null) {
                // A zero radius is replaced with the defaults 0.1 and 0.18. This writes into the
                // mapping object passed in, since mTrackBallL refers to it.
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
                // A speed of 0 turns off continuous right-stick movement; any other value is kept
                // as moveSpeed. With no right stick, both fields keep their earlier values.
                if (0f == s) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = s;
                }
            }
        }
    }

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

    public boolean sendMappingEvent(PointCoord event, int type, int cleanFnModeMapEvent) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + cleanFnModeMapEvent + " coord: " + event + " actionType" + type +" mTrackBallR==null：" + (mTrackBallR == null));

        // 处理方向2轴位置映射
        if (event != null) {
            // Without a right-stick mapping, mTrackBallRZ follows one key at a time, and it must
            // be non-null here. A down (type 1) claims it only while keyCode is 0. An up (type 2)
            // from that same key frees it and sends the up at the stored position. Every other
            // event falls through to the plain send below.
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
                        // The up goes out at the tracked x/y, not at the event's own coordinates,
                        // so the release lands where the press was recorded.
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


    public void startDpadTimer(int direction, PointCoord pointCoord) {
        LogUtils.e(TAG, "===startTimer ====");
        // Only one dpad timer runs; later calls do nothing until dpadtimer is null again.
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
            // The flag is set before the caches are cleared, so setButtonMappingMode refuses mode
            // changes while the game has not started. Only force 1 does anything, and the result
            // is always false.
            setMorePointIsRun(true); //开始多点触控
            // Each cached entry is cleared one by one before the maps are emptied, so no stale
            // mapping event survives into the multi-point sequence.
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

    public boolean morePointIsRun;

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

    /**
     * Same as sendMappingEvent but without right-stick tracking; a null event returns false.
     */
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
            // Coordinates are clamped to the 0..1 range in place, which also changes the caller's
            // FPoint. For example, (1.3, -0.2) becomes (1.0, 0.0).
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

            // Locale.US keeps the decimal point a '.' on every device locale. Action 1 at (0.5,
            // 0.25) gives "mouse:1:0.5000,0.2500".
            String sendEventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", action, fPoint.x, fPoint.y);

            LogUtils.i(TAG, "==sendEventContent = " + sendEventContent);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);
        } else {
            // With no socket nothing is sent; the call is recorded as an error event with the
            // status and stack trace.
            CountlyUtil.recordErrorEvent(new StringBuilder("sendMotionEvent() mWebSocketManager == null; ")
                    .append(currentStatusInfo())
                    .append(Log.getStackTraceString(new Throwable()))
                    .toString());
        }
    }

    public void sendTrackBallRMove(boolean isMove,float pointX,float pointY) {
        // At most one move thread exists. The first move starts it from the right stick's x/y, so
        // mTrackBallR must be set. Later moves only update its speed vector.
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
                // Stopping the thread and dropping the reference means the next move starts a
                // fresh thread at the stick origin.
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    public void resetState() {
        LogUtils.i(TAG, "==resetState===");
        curCloudServiceState = 0;
        // The cloud-service state is zeroed and sent before the connect state is touched.
        CloudStateSend(curCloudServiceState);
        // Connect state 5 survives a reset; every other state returns to 0.
        if (curConnectState != 5) {
            curConnectState = 0;
        }
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        LogUtils.i(TAG, "===setUserInfo====" + userInfo.toString());
        // userInfo must be non-null. The same id is given to CountlyUtil so analytics events carry
        // it.
        mUid = userInfo.userId;
        CountlyUtil.mUID = mUid;
        this.mUserInfo = userInfo;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "setExtraData = " + extraData + " mRequestManager is " + (mRequestManager == null));
        this.mExtraData = extraData;
    }

    @Override
    public void showRetryPrompt(String title, String code, String msg) {
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation);
        // The teardown order is: mark failure, stop the speed test, log, cancel the token refresh,
        // reset state, stop the player, drop the socket, clear the shared cloud info, stop the
        // timers, then stop the cloud service before the error is reported.
        mPlayerState = 4; //播放失败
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
        // An empty or null msg falls back to the "prompt_hmcp_error" meta text.
        promptMsg = TextUtils.isEmpty(msg) ? getMetaInfoByKey("prompt_hmcp_error") : msg;
        callbackHmcpError(new ErrorInfo().put("errorCode", code).put("errorMessage", promptMsg), 29);
        recordStopGameError(code, 0);
        // Milliseconds become whole seconds, e.g. 125400 ms gives 125.
        long duration = System.currentTimeMillis() - startPlayTime;
        sendSceneStopMessage(duration / 1000, getContext().getString(R.string.privilin_hmcp_scene_request_err));
    }

    public boolean sendMessageToInstance(String message) {
        // The event records "1" only for the exact text "startGamePad:", and it is recorded even
        // when nothing can be sent.
        CountlyUtil.recordEvent("13001", "startGamePad:".equals(message) ? "1" : "0");
        if (null != mWebSocketManager) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, message);
            return true;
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

    @Override
    public void restartGame(int playTime) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(playTime);
        }
        // Only states up to 3 replay; a failed state (4) does not.
        if (mPlayerState <= 3) {
            rePlay();
        }
        turnOnSound();

        if (mWakeLock != null && mWakeLock.isHeld()) {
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
        // A null or empty list keeps the previous list. The selection is still resolved against
        // whatever list is held.
        if (null != resolutionInfos && resolutionInfos.size() > 0) {
            mResolutionList = resolutionInfos; //分辨率列表
        }

        mSetResolution = getResolution(mResolutionList, null, selectResolution);

        JSONObject resultObj = new JSONObject();

        try {
            resultObj.put("switchResolution", isClickEvent);
            resultObj.put("defaultChoiceId", selectResolution);
            // Only whether a list was passed is reported here, as a boolean, not the list itself.
            resultObj.put("resolutionList", resolutionInfos != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = resultObj.toString();
        String callbackData = StatusCallbackUtil.getCallbackData(20, result);
        UiMessageSend(callbackData);
    }

    @Override
    public void sendWsMessage(String cmd, WsMessageType type, OnSendWsMessageListener l) {
        WebSocketManager.WebSocketType wsType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;

        // The wsServer socket must be connected, and the request and message managers must both
        // exist. Otherwise an error event is recorded and the listener, if any, gets a failure.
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
            // Without a request manager the message goes out with an empty cloud id.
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
        // Live-streaming requests are dropped while in the background.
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

    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation orientation) {
        // An unchanged orientation does nothing. A change clears the keyboard offset, rotates the
        // video (90 for portrait, 0 for landscape) and requests the sensor orientation.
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

    public void setErrorListener() {

        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
                // Returning false leaves errors with a message text unhandled here.
                return false;
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.i(TAG, "=====play======onError=====");
                // The error is consumed: state is reset and a token refresh is scheduled after
                // REFRESH_STOKEN_DELAY seconds, converted to milliseconds.
                resetState();
                boolean isNetworkConnected = NetworkUtil.isNetworkConnected(getContext());
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", true, isNetworkConnected);
                return true;
            }
        });
    }

}
