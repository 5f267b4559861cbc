package com.privilin.hmcp.rtc.widgets;

import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtcVideoView extends IjkVideoView {

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();


    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public ConcurrentHashMap<String, String> mapModeEventMap;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public ArrayList<Integer> fnList;
    public boolean morePointIsRun;
    public boolean mFnDown;
    public PointCoord mTrackBallR, mTrackBallRZ;

    public int curConnectState;
    public String mUid;


    public int mCurrentInputDevice;
    public int curCloudServiceState;
    public String mResfreshStokenReasons;


    public boolean isGetContron;

    public String mAppName;
    public boolean SASS_SERVER_MAINTENANCE;
    public boolean isBackground;


    public boolean processKey2(KeyEvent event, int action) {
        // Auto-repeats are dropped, so holding a key sends one down event only. The method always
        // returns false, so callers never treat the key as consumed.
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();
            PointCoord pointCoord = this.mappingEventMap.get(keyCode);
            if (pointCoord == null) {
                return false;
            }
            if (pointCoord.isFn) {
                if (action == 1) {
                    this.mFnDown = true;
                    this.fnList.add(Integer.valueOf(keyCode));
                } else {
                    // Only the first pressed Fn key is removed on release. Releasing a later Fn
                    // key leaves it in fnList, and mFnDown stays true until the list is empty.
                    if (this.fnList.size() > 0 && this.fnList.get(0).intValue() == keyCode) {
                        this.fnList.remove(0);
                        cleanFnModeMapEvent(keyCode, true);
                    }
                    if (this.fnList.isEmpty()) {
                        this.mFnDown = false;
                    }
                }
                return false;
            } else if (action == 1) {
                if (this.mFnDown) {
                    boolean isOk = false;
                    int size = this.fnList.size();
                    while (size > 0) {
                        // combined key code of a held Fn key and this key
                        int newKeyCode = this.fnList.get(size - 1).intValue() * 1000 + keyCode;
                        if (this.mappingEventMap.containsKey(newKeyCode)) {
                            pointCoord = this.mappingEventMap.get(newKeyCode);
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
                    // If no combination was sent and no burst is running, this falls through to
                    // send the plain mapping with the physical keyCode. The non-Fn branch uses the
                    // mapping's own keyCode instead.
                    if (isOk || this.morePointIsRun) {
                        return false;
                    }
                } else {
                    if (pointCoord.pointList == null || pointCoord.pointList.size() <= 0 || this.morePointIsRun) {
                        if (this.morePointIsRun) {
                            return false;
                        }
                        // A simple mapping is sent under the key code stored in the mapping, not
                        // under the physical key.
                        keyCode = pointCoord.keyCode;
                    } else {
                        sendMorePointEvent(pointCoord, action);
                        return false;
                    }
                }
                sendMappingEvent(pointCoord, action, keyCode);
            } else if (!this.morePointIsRun) {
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
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        if (getCurrentNetType() < 0) {
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)), 6);
            CountlyUtil.recordEvent("13506", "100099011,rePlay");
            return;
        }

        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "==rePlay mAppName==null ==");
            return;
        }
        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "==rePlay mWebSocketManager===="
                    + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)
                    + ":" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)
                    + ":" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
            // Local state is reset and the sockets and RTC are torn down before the new cloud
            // service request. This keeps callbacks from the old session from acting on the new
            // one.
            resetState();
            mPlayerState = 0;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);

            disconnectRtc(false);
            CountlyUtil.recordEvent("13232", "rePlay");
            if (mRequestManager != null) {
                if (isGetContron) {
                    mRequestManager.getCloudService(0, 1);
                    // The access socket is reconnected only if it is not already connected.
                    if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        this.mRequestManager.connect2Access(1, false);
                    }
                } else {
                    mRequestManager.getReCloudServiceRequestV2();
                }
            }
        }
    }

    public void reconnectAccess(String rootCause) {
        LogUtils.e(TAG, "===reconnectAccess ====");
        startTimer(2000L, 2000L, 1, rootCause);
    }


    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===reconnection ====" + curConnectState);
        setSupportLiving(-1);
        rePlay();
    }

    public void refreshStoken(final int localType, String rootCause) {
        refreshStoken(localType, rootCause, true);
    }

    @Override
    public void refreshStoken(final int localType, String rootCause, boolean disConnectTrans) {
        LogUtils.e(WebSocketConnection.TAG, "refresh Stoken, rootCause=" + rootCause);
        LogUtils.i(TAG, "===start refresh stoken====");
        // Timers are cancelled before the early returns, so none of them fire while in the
        // background or after play has stopped.
        cleanTimerNoAccess();
        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();

        if (isBackground || (mRequestManager != null && mRequestManager.isStopPlay)) {
            return;
        }
        if (isGameStart && disConnectTrans) {
            stopPlay();
        }
        if (mPlayerState == 5 || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            return;
        }

        // Once the retry budget is spent, the session is released with error type 23. When a cloud
        // id is known it is appended to the code, as in "100099010-abc".
        if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
            String errorInfo = "100099010";
            if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorInfo += "-" + mRequestManager.getCloudId();
            }
            release(callbackHmcpError(new ErrorInfo().put("errorCode", errorInfo).put("rootCause", mResfreshStokenReasons).put("errorMessage", getResources().getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23).toString());
            mPlayerState = 4;
            return;
        }

        // The count is appended before it is incremented, so entries are numbered from 0. For
        // example, "(0:a)(1:b)". While the field is still null, the string starts with "null".
        mResfreshStokenReasons = mResfreshStokenReasons
                + "(" + mRefreshStokenCount + ":" + rootCause + ")";
        mRefreshStokenCount++;

        setSupportLiving(-1);

        // localType serves as both the delay and the period of the timer.
        startTimer(localType, localType, 0, rootCause);
    }


    @Override
    public void refreshTransferToken() {
        if (SASS_SERVER_MAINTENANCE || mPlayerState == 5) {
            return;
        }
        // A token refresh happens only while the instance socket still reports a connection.
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            resetState();
            disconnectSocketIo(false, false, true);
            refreshStoken(0, "Transfer Socket connect lost");
            LogUtils.d(TAG, "refresh token");
        }
    }


    @Override
    public void release() {
        // The literal "null" marks a release without an error. It makes recordStopGameError get 1,
        // and since it is not valid JSON the code stays empty.
        release("null");
    }

    @Override
    public void release(String error) {
        String stack = Log.getStackTraceString(new Throwable());
        CountlyUtil.recordErrorEvent("release(error) " + (TextUtils.isEmpty(error) ? "error" : error) + "; " + StringUtils.replaceSpecialStr(stack));
        IjkVideoView.cloudPlayInfo.reset();
        recordLifeCycleEvent("release: " + error);
        LogUtils.i(TAG, "==release===");
        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());

        String code = "";
        // If the error is not JSON or has no errorCode, code stays "" and the release continues.
        try {
            JSONObject errorJSONObj = new JSONObject(error);
            code = errorJSONObj.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recordStopGameError(code, "null".equals(error) ? 1 : 0);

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

        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();

    }

    @Override
    public void releaseNotStop() {
        // This does the same teardown as release, but without recording an error, cancelling the
        // download, or stopping the cloud service.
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
        if (null != mWebSocketManager) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", true);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int resetInputTimer(boolean needAck) {
        LogUtils.i(TAG, "====resetInputTimer=====" + needAck);
        if (null != mWebSocketManager) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", needAck);
            return 1;
        } else {
            return 0;
        }
    }

    public void resetState() {
        LogUtils.i(TAG, "==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(curCloudServiceState);
        // Connect state 5 is kept, because other methods treat it as game over.
        if (curConnectState != 5) {
            curConnectState = 0;
        }
    }


    @Override
    public void restartGame(int playTime) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null)
            mRequestManager.setmPlayTime(playTime);
        // A replay is started only while mPlayerState is 3 or below.
        if (mPlayerState <= 3)
            rePlay();
        turnOnSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }


    // 上传鼠标事件
    public void sendMotionEvent(int actionType, FPoint point) {
        if (mWebSocketManager != null) {
            // Coordinates are clamped to 0..1 in place, so the caller's point is changed.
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
            // Locale.US forces '.' as the decimal separator. For example, action 1 at (0.5, 1.2)
            // is sent as "mouse:1:0.5000,1.0000".
            String sendEventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", actionType, point.x, point.y);
            LogUtils.e(TAG, "==sendEventContent = " + sendEventContent);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, sendEventContent);

        } else {
            CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
        }
    }

    //鼠标（方向）按键事件
    public boolean sendMotionEvent(int actionType, PointCoord coord) {
        // A null coord sends nothing and returns false, so callers skip caching.
        if (coord == null) {
            return false;
        }

        FPoint point = new FPoint(coord.x, coord.y);
        sendMotionEvent(actionType, point);
        return true;
    }

    //按键映射事件或键盘事件
    public boolean sendMappingEvent(PointCoord coord, int actionType, int keyCode) {
        boolean send = false;
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" +keyCode + " coord: " + coord+" actionType"+actionType + " mTrackBallR==null：" + (mTrackBallR == null));

        // With no mTrackBallR, mTrackBallRZ must be non-null. A keyCode of 0 marks it as free, and
        // the first key pressed latches its position. The release of that same key is sent at the
        // latched position and frees it again. Other releases fall through to the normal send.
        if (coord != null && mTrackBallR == null) {
            if (actionType == 1) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = mTrackBallRZ.oX;
                    mTrackBallRZ.y = mTrackBallRZ.oY;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (actionType == 2 && mTrackBallRZ.keyCode == coord.keyCode) {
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

        send = sendMotionEvent(actionType, coord);
        if (send) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }

        return send;
    }

    // 上传物理键盘字符事件
    public boolean sendKeboardEvent(PointCoord coord, int actionType, int keyCode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" +keyCode + " coord: " + coord+" actionType"+actionType + " mTrackBallR==null：" + (mTrackBallR == null));
        boolean send = sendMotionEvent(actionType, coord);
        if (send) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");

        }
        return send;
    }


    // 发送连发事件线程
    public boolean sendMorePointEvent(PointCoord coord, int actionType) {
        // Only key-down starts a burst. Every cached mapped event is cleared before the burst
        // thread starts. The method always returns false.
        if (actionType == 1) {
            setMorePointIsRun(true);
            for (String key : mapModeEventMap.keySet()) {
                clearMapModeEvent(key);
            }
            this.mapModeEventMap.clear();
            for (Integer keyC : this.mapFnModeEventMap.keySet()) {
                int key2 = keyC.intValue();
                clearMapModeEvent2(key2);
            }
            this.mapFnModeEventMap.clear();
            new MorePointThread(coord).start();
        }
        return false;
    }

    @Override
    public void sendMessage(String msg, MessageType msgType, OnSendMessageListener listener) {
        LogUtils.i(TAG, "====sendMessage=====");
        if (mMessageManager != null) {
            // With no request manager the message goes out with an empty cloud id.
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
     * @return false when there is no socket manager
     */
    public boolean sendMessageToInstance(String msg) {
        // The event records "1" only for the exact text "startGamePad:".
        CountlyUtil.recordEvent("13001", "startGamePad:".equals(msg) ? "1" : "0");
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, msg);
            return true;
        }
        return false;
    }

    public void sendInputDevice(int supportMouse, int ctrlAll) {
        LogUtils.d(TAG, "sendInputDevice: " + supportMouse + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));

        // The callback fires only when the device changes. Without a listener the stored device is
        // not updated, so a later call still reports the change.
        if (mCurrentInputDevice != supportMouse && mListener != null) {
            mListener.onInputDevice(supportMouse, ctrlAll);
            mCurrentInputDevice = supportMouse;
        }
    }


    public static class FPoint {
        public float x;
        public float y;

        public FPoint() {
        }

        public FPoint(float x2, float y2) {
            this.x = x2;
            this.y = y2;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof FPoint)) {
                return false;
            }
            FPoint point = (FPoint) obj;
            // Coordinates are compared exactly as floats, so values that differ only by rounding
            // are unequal.
            if (this.x != point.x || this.y != point.y) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "( x = " + this.x + " , y = " + this.y + ")";
        }


    }
}
