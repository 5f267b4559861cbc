package com.privilin.hmcp.rtmp.widgets;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    /**
     * Static, so shared by every view instance; both release paths reset it.
     */
    public static CloudPlayInfo cloudPlayInfo= new CloudPlayInfo();

    public String mAppName;

    /**
     * 按键映射
     */
    public ButtonMappings mCurrentButtonMappings;
    public int mCurrentInputMode;

    public float mLastX = 0;
    public float mLastY = 0;
    public float mLastZ = 0;
    public float mLastRZ = 0;
    public float mLastHatX = 0;
    public float mLastHatY = 0;
    /*MODE_MAP REQUIRED start*/
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord mTrackBallRZ;
    public ArrayList<Integer> fnList;
    //key = keyCode 或者 修饰键Code*1000+keyCode
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    /*MODE_MAP REQUIRED end*/

    public int mAxisStatus;
    public int mAxisStatusR;
    public boolean mFnDown;
    public boolean mTrackBallRMove;

    public int curConnectState;
    public boolean SASS_SERVER_MAINTENANCE;
    public boolean morePointIsRun;
    public boolean isGetContron;

    public TrackBallTask mTrackBallTask;
    public class TrackBallTask extends CountDownTimer {
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Sends the up only if no later sample changed mAxisStatus from 2 while the timer ran,
            // then returns the stick to its idle state.
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }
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
        public boolean equals(Object object) {
            return object instanceof FPoint
                    && this.x == ((FPoint) object).x
                    && this.y == ((FPoint) object).y;
        }

        @Override
        public String toString() {
            return new StringBuilder("( x = ").append(x).append(" , y = ").append(y).append(")").toString();
        }
    }

    /**
     * 摇杆按键处理
     *
     * @param motionEvent
     * @param historyPos
     */
    public void processJoystickInput(MotionEvent motionEvent, int historyPos) {
        // Events with no input device are ignored.
        InputDevice mInputDevice = motionEvent.getDevice();

        if (mInputDevice == null) {
            return;
        }

        float posX = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float hatX = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float posZ = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_Z, historyPos);

        float posY = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float hatY = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float posRZ = getCenteredAxis(motionEvent, mInputDevice, MotionEvent.AXIS_RZ, historyPos);

        // Mode 4 turns stick positions into screen points. Mode 1 forwards the raw axis values
        // over the instance socket.
        if (mCurrentInputMode == 4) {
            String message = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", posX, posY, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + message);
            if (mTrackBallL != null) {
                // Both axes at exactly 0 means the stick is at rest. The release path fires only
                // on the change from 1 to 2, so repeated zero samples send nothing more.
                if (posX == 0 && posY == 0) {
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(3, mTrackBallL);
                        // The previous task is cancelled first, so at most one delayed release is
                        // pending.
                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    FPoint point2;
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + message);
                        // Values that fail distencePC are replaced by the two strings from
                        // getPCdistence. Float.parseFloat throws NumberFormatException if either
                        // string is not a number.
                        if (!TrackBallUtil.distencePC(posX, posY)) {
                            String[] stringPC = TrackBallUtil.getPCdistence(posX, posY);
                            posX = Float.parseFloat(stringPC[0]);
                            posY = Float.parseFloat(stringPC[1]);
                        }

                        // In portrait the stick axes are swapped and X is negated. For example,
                        // with centre (0.5, 0.5), rx 0.1, ry 0.2 and the stick pushed fully right
                        // (posX 1, posY 0), portrait gives (0.5, 0.3) and landscape gives (0.6,
                        // 0.5).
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
                        // This branch uses the landscape mapping whatever mOrientation is.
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
                        // A zero scale would pin every point to the centre, so 0.18 is written
                        // once into the mapping object itself.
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
                        // The first off-centre sample sends action 1 at the centre, and in move
                        // mode also the first move, before status 1 routes later samples to the
                        // move branch above.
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
            // Only acts while a key has armed it through processKey (keyCode != 0).
            if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0) {
                if (posRZ != 0 || posZ != 0) {
                    if (!TrackBallUtil.distencePC(posZ, posRZ)) {
                        String[] stringPC = TrackBallUtil.getPCdistence(posZ, posRZ);
                        posZ = Float.parseFloat(stringPC[0]);
                        posRZ = Float.parseFloat(stringPC[1]);
                    }
                    // Offsets from the armed origin use fixed factors. For example, oX 0.4 with
                    // posZ 1 gives x 0.46, and oY 0.5 with posRZ -1 gives y 0.39. A zero sample
                    // leaves the last position in place.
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

                // A message goes out only when some axis changed, and it always carries all four
                // values.
                if (isX || isRZ) {
                    String message = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", posX, posY, posZ, posRZ);
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, message);

                    // While a stick is off-centre, its entry stores a message with that stick
                    // zeroed and the other stick at its current values. The entry is removed when
                    // the stick returns to (0, 0).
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

                // isX is reused here as the changed flag for the hat.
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

                    // The gamePadABS entry exists only while the hat is off-centre.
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
        // Repeats are ignored. Returning false when no mapping is loaded leaves the event to the
        // caller.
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
        // With no right trackball, the first mapped key pressed arms mTrackBallRZ at its own
        // point. mTrackBallRZ must be non-null here or this line throws.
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
                // The matching release disarms the trackball and sends the up at the last
                // stick-moved position, not at the mapped point.
                sendMotionEvent(inOrOut, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                cacheModeMapEvent(inOrOut, mTrackBallRZ.x, mTrackBallRZ.y, null);
                return true;
            }
        }
        // Only events that were actually sent are cached.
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
        // keyStatus fills both the KeyEvent action and inOrOut. processKey2 reads only the key
        // code and the repeat count, which is 0 for this constructor, so the action value has no
        // effect.
        processKey2(new KeyEvent(keyStatus, keyCode), keyStatus);
    }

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
                        // Only releasing the first-pressed modifier removes it. Releasing any
                        // other modifier leaves the list, and therefore mFnDown, unchanged.
                        if (fnList.get(0).intValue() == keyCode) { // 松开的修饰键是列表中第一个时,就清除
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
                        // Modifiers are tried newest first, and every matching combination is sent
                        // because the loop does not stop on a hit. For example, fnList [59, 57]
                        // with key 29 tries 57029, then 59029.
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
                        // If no combination was sent and no multi-point run is active, execution
                        // falls through to send the plain key under the raw keyCode.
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
                        // Without a modifier, the event goes out under the keyCode stored in the
                        // mapping rather than the physical key.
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
        // Always returns false, even after sending.
        return false;
    }

    @Override
    public void rePlay() {
        LogUtils.e(TAG, "===rePlay ====");
        // Replay is skipped while an earlier cloud-service request is still pending, so two
        // requests never overlap.
        if (mRequestManager != null && mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            // 上一个211没返回时取消rePlay
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }

        // A negative network type counts as offline: error 100099011 is reported and nothing is
        // torn down.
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

        // Without a socket manager, replay does nothing at all.
        if (mWebSocketManager != null) {
            LogUtils.e(TAG, new StringBuilder("===rePlay mWebSocketManager====")
                    .append(mWebSocketManager
                            .isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)).append(":")
                    .append(mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)).append(":")
                    .append(mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER))
                    .toString());
            resetState();
            mPlayerState = 0;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);
            if (mRequestManager != null) {
                // isGetContron selects a full getCloudService, plus an access connection if one is
                // missing. Otherwise the lighter re-request is used.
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

    @Override
    public void refreshTransferToken() {
        // mWebSocketManager is dereferenced without a check once the first two conditions hold, so
        // it must be set by then.
        if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5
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
        // The literal "null" marks a release with no reason and makes recordStopGameError receive
        // 1.
        release("null");
    }

    @Override
    public void release(String errorReason) {
        cloudPlayInfo.reset();
        recordLifeCycleEvent("release: " + errorReason);
        LogUtils.i(TAG, "==release===");

        CountlyUtil.recordEvent("12053","1 ; "+currentStatusInfo());
        String errorCode = "";
        // Input that is not JSON, or JSON without errorCode, throws JSONException and leaves
        // errorCode empty.
        try {
            JSONObject jsonObject = new JSONObject(errorReason);
            errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recordStopGameError(errorCode,"null".equals(errorReason)?1:0);

        // Teardown runs from the network side inward. The player is stopped and state reset last.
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

    @Override
    public void releaseNotStop() {
        // Same teardown as release, except the cloud service is not stopped, downloads are not
        // cancelled and no events are recorded.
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
        // The fully qualified fastjson class avoids a clash with the imported org.json JSONObject.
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


    @Override
    public int resetInputTimer() {
        LogUtils.i(TAG, "====resetInputTimer=====");
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer",true);
            return 1;
        }
        return 0;
    }

}
