package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportScreenUrl;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.DevDebugManager;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtcVideoView extends IjkVideoView {

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public String mVInputUrl;

    public String mSignalUrl;
    public String mCoTurnUrl;
    public String mInstanceIP;
    public String mRoomId;

    public String mAppName;
    public float mSpeed;
    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;

    public Handler mHmcpHandler;
    public ELivingCapabilityStatus mLivingCapabilityStatus;
    public Bitmap mLastCapture;

    public TransferHelper mTransferHelper;

    public FileDownloadUtil mFileDownloadUtil;

    /**
     * 开启播放器开始连接流媒体
     */
    private void start2Play() {
        LogUtils.i(TAG, "====start2Play=====");
        // This returns before any state changes, so isGameStart stays unset when there is no
        // WebSocket manager.
        if (mWebSocketManager == null) {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
            return;
        }
        startPlay(mSignalUrl, mCoTurnUrl, mRoomId, mInstanceIP);
        // Only the first cloud service start sets startPlayTime.
        if (mIsFirstGetCloudService) {
            startPlayTime = System.currentTimeMillis();
        }
        if (mListener != null) {
            mListener.onSuccess();
        }
        isGameStart = true;
        connect2Instance(mVInputUrl);

        // The debug config can skip or delay the screen WebSocket, but the transfer server
        // connection always follows.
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

    public BroadcastReceiver networkReceiver;

    private void unregisterReceiver() {

        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                // This uses the application context, so the receiver must have been registered on
                // it. The field stays set if unregistering throws.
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
        LogUtils.i(TAG, "timeframe====stop======");

        // This is cleared first so that a speed test finishing later does nothing.
        mAppName = null;

        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());

        recordStopGameError("", 1);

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
            // Event 13704 is recorded only when a download helper exists.
            CountlyUtil.recordEvent("13704", objStop.toString());
        }

        unregisterReceiver();

        stopPlay();

        sendWsMessageRecord("STOP_RECORD");

        if (getTransferDelegate() != null) {
            getTransferDelegate().disconnect();
        }

        quitManager();

        if (mHandler != null) {
            mHandler.removeCallbacks(null);

        }

        //取消下载
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }

    }

    public TimeOutTask mTimeOutTask;

    public void cancelTimer(CountDownTimer counter) {
        if (counter != null) {
            counter.cancel();
        }
    }

    public RefreshStokenTask mRefreshStokenTask;

    public void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        // The access reconnect timer is cancelled as well.
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mReconnectAccess);
    }

    public ReconnectAccess mReconnectAccess;

    private void setSupportLiving(int isSupportLiving) {
        // 0 and 1 map directly, and any other value means unknown.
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
        try {
            // This only takes effect when the view's context is an Activity; otherwise the
            // exception is swallowed. screenBrightness ranges from 0 to 1, and a negative value
            // means the system setting.
            WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
            attributes.screenBrightness = screenBrightness;
            ((Activity) getContext()).getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String screenUrl;
    public long startPlayTime;
    public FPoint dpadPoint;
    public PointCoord buttonDirection;
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;

    public void connectWsServer(String screenUrl) {

        LogUtils.i(TAG, "====connectWsServer====");
        // An existing connection is kept and no reconnect happens.
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
        } else {
            // An empty URL is only reported as event 12400, and no connection is attempted.
            if (TextUtils.isEmpty(screenUrl)) {
                CountlyUtil.recordEvent("12400");
            } else {
                CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(new ReportScreenUrl(URLEncoder.encode(screenUrl))));

                LogUtils.e(WebSocketConnection.TAG, "start connect2InstanceWsServer, screenUrl=" + screenUrl);
                mWebSocketManager.connect2InstanceWsServer(screenUrl, simpleInstanceWsServerConnectionHandler);
            }
        }
    }

    public WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;

    private void startRecord(RecordCmdResult tCloudParamData) {
        RecordHelper.getsInstance().start(tCloudParamData.getParm());
        // Each encoded chunk is forwarded through sendWsMessageRecord, and stop() later sends
        // "STOP_RECORD".
        RecordHelper.getsInstance().setRecordDataListener(new RecordHelper.RecordDataListener() {
            @Override
            public void onData(byte[] encodeData) {
                sendWsMessageRecord(encodeData);
            }
        });
    }

    public String chooseMsg(String old, String newMsg) {
        // The first non-empty message is kept, and newMsg is used only while old is null or empty.
        return TextUtils.isEmpty(old) ? newMsg : old;
    }

    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }

    @Override
    public void changeStreamType(int apkType, PlayStreamPayloadData playData) {
        // The listener is called only when a request manager exists, and it must be set by then.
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
        // The previous capture is recycled and the new one is kept, so a bitmap passed here must
        // not be used after the next call.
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
        for (int x = 0; x < width; x += 10) {
            for (int y = 0; y < height; y += 10) {
                int pixel = capture.getPixel(x, y);
                String hex = Integer.toHexString(pixel);
                // lastPixel starts at 0, so a transparent first sample already counts as a repeat.
                if (pixel == lastPixel) {
                    if (pixel == 0) {
                        transparentCount++;
                    }
                    // Integer.toHexString of opaque black, 0xFF000000, is "ff000000".
                    if ("ff000000".equals(hex)) {
                        blackCount++;
                    }
                    sameCount++;
                } else {
                    // The transparent and same runs restart on any change, but blackCount is never
                    // reset, so it sums every repeated black sample in the image.
                    transparentCount = 0;
                    sameCount = 0;
                }
                float total = height * width;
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

        boolean bSucceed = false;
        // A speed of 0 or less is reported and picks no resolution, and the method returns false.
        if (speed > 0) {

            choiceMaxResolution(speed, speedGather);
            bSucceed = true;
        } else {
            CountlyUtil.recordEvent("12032");
            LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + 0);
        }
        // mBitRate is taken from the field mSpeed, not from the speed argument.
        mBitRate = (int) mSpeed;
        LogUtils.e(TAG, "mBitRate = (int) mSpeed;" + mSpeed);
        if (Constants.PLAY_PREPARE) {
            // A bitrate of 0 skips the minimum check. Otherwise, a bitrate below the allowed
            // minimum ends the session with error 100099003 and state 5.
            if (mBitRate != 0 && !ConfigUtil.isAllowedPlay(mBitRate)) {
                UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                sendSceneStopMessage(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
                CountlyUtil.recordEvent("12046", "100099003");
                mPlayerState = 5;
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
            // A call while PLAY_PREPARE is false only sets the flag and skips the bitrate check.
            Constants.PLAY_PREPARE = true;
        }
        return bSucceed;
    }


    // 开始测速，用于下载测速文件
    private void speedTest() {
        LogUtils.i(TAG, "timeframe==start speedTest==== ");
        // The resolution choice is reset to "-1" before each test.
        currenteResolutionID = "-1";
        String server = getMetaInfoByKey("bw_check_large_file_url");
        // Without a test file URL no test runs, and no completion callback follows.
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
                                // stop() clears mAppName, so a result arriving after stop is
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

    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;//映射事件


    public boolean MappingEventMapIsEmpty() {
        // A null map counts as empty.
        return mappingEventMap == null || mappingEventMap.isEmpty();
    }

    // 对mapFnModeEventMap中匹配的按键发送抬起事件
    public void cleanFnModeMapEvent(int keycode, boolean isfn) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isfn);
        ArrayList<Integer> list = new ArrayList<>();
        for (int keycode1 : mapFnModeEventMap.keySet()) {
            // Keys pack two key codes as first * 1000 + second. For example, 29032 gives 29 for
            // the fn part and 32 for the other. Only a non-fn match is added, so with isfn true
            // nothing is released.
            if (keycode == (isfn ? keycode1 / 1000 : keycode1 % 1000)) {
                if (!isfn)
                    list.add(keycode1);
            }
        }
        if (list.size() < 1)
            return;
        // Each match gets the release action 2, using the coordinate stored in mappingEventMap
        // under the same packed key.
        for (int keycode1 : list)
            sendMappingEvent(mappingEventMap.get(keycode1), 2, keycode1);
    }

    public ConcurrentHashMap<String, String> mapModeEventMap;//移动事件
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;//移动事件

    public void cacheModeMapEvent2(int actionType, float mouseX, float mouseY, int keyCode) {
        // Action 1 stores a message under the key code and action 2 removes it; other actions are
        // ignored.
        if (actionType == 1) {//按下
            String touchmousMessage = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, mouseX, mouseY);
            mapFnModeEventMap.put(keyCode, touchmousMessage);
        } else if (actionType == 2) {//抬起
            mapFnModeEventMap.remove(keyCode);
        }
    }

    public void cacheModeMapEvent(int actionType, float mouseX, float mouseY, PointCoord point) {
        // The key is the two floats joined as text, so 0.5 and 0.25 give "0.50.25". A release must
        // pass the exact same values to remove the entry.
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

    public DpadTimer dpadtimer;

    public void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }

    public void cleanTimer() {

        cancelTimer(mTimeOutTask);
        cancelTimer(mReconnectAccess);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    /**
     * Unlike cleanTimer, this leaves mReconnectAccess running.
     */
    public void cleanTimerNoAccess() {

        cancelTimer(mTimeOutTask);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask", "cleanTimerNoAccess");
    }

    public void clearMapModeEvent(String onlyDivName) {
        if ("dpadDirection".equals(onlyDivName)) {
            // Each control gets action 3 and then the release action 2, in that order.
            sendMotionEvent(3, dpadPoint);
            sendMotionEvent(2, dpadPoint);
        } else if ("trackBallL".equals(onlyDivName)) {
            sendMotionEvent(3, mTrackBallL);
            sendMotionEvent(2, mTrackBallL);
        } else if ("trackBallR".equals(onlyDivName) || "trackBallRMove".equals(onlyDivName)) {
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("morePointMove".equals(onlyDivName)) {
            // For "morePointMove" the stored value is used as the coordinate text after the action
            // number.
            String touchmousMessage = String.format(Locale.US, "mouse:%d:%s", 3, mapModeEventMap.get(onlyDivName));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, touchmousMessage);
            touchmousMessage = String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(onlyDivName));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, touchmousMessage);
        } else {
            // Any other name sends the cached message as it is.
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(onlyDivName));
        }
    }

    public void clearMapModeEvent2(int keycode) {
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(keycode));
    }

}
