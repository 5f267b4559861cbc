package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpVideoView extends IjkVideoView {
    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public ConcurrentHashMap<String, String> mapModeEventMap;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord buttonDirection;
    public FPoint dpadPoint;

    /**
     * Static, so every view instance reads and writes the same CloudPlayInfo.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
    /**
     * 网络状态
     */
    public boolean isNetworkOk;
    public int currentNetType;
    public int curConnectState;
    public int curCloudServiceState;

    public boolean isGetContron;
    public String mAppName;

    public boolean isBackground;

    public UserInfo mUserInfo;

    public OnContronListener mOnContronListener;
    public TimeOutTask mTimeOutTask;
    public RefreshStokenTask mRefreshStokenTask;
    public ReconnectAccess mReconnectAccess;
    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;

    public IWsMessage mWsMessageManager;
    public ELivingCapabilityStatus mLivingCapabilityStatus;
    public String mVInputUrl;
    public String screenUrl;
    public String screenResolution;
    public String encryption;
    public String mVideoUrl;
    public int mFPSPeriod;
    public int mBandWidthPeriod;
    public ButtonMappings mCurrentButtonMappings;
    public int mCurrentInputMode;
    public TransferHelper mTransferHelper;
    public CcallJava ccallJava;

    public DpadTimer dpadtimer;

    public BroadcastReceiver networkReceiver;

    /**
     * 获取当前网络类型
     */
    public int getCurrentNetType() {
        // Returns -1 when there is no active network or it is unavailable, and also updates
        // isNetworkOk as a side effect.
        ConnectivityManager conMan = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        int type;
        if (info != null && info.isAvailable()) {
            type = info.getType();
            isNetworkOk = true;
        } else {
            isNetworkOk = false;
            type = -1;
        }
        return type;
    }

    /**
     * Falls back to msg when message is null or empty.
     */
    public String chooseMsg(String message, String msg) {
        return TextUtils.isEmpty(message) ? msg : message;
    }


    @Override
    public void getPinCode(OnContronListener listener) {
        // In the background the call returns without storing the listener, so that listener is
        // never called.
        if (isBackground){
            return;
        }
        mOnContronListener = listener;
        requestPrepare();
        mRequestManager.requestPinCode(HmcpManager.getInstance().getCloudId(), listener);
    }



    /**
     * 切换流类型
     */
    @Override
    public void changeStreamType(int resolution, PlayStreamPayloadData streamPayloadData) {
        if (mRequestManager!=null){
            SwitchStreamTypeData data = new SwitchStreamTypeData();
            // The requested type is always "WEBRTC", and only resolution and payload vary.
            data.type= "WEBRTC";
            data.apkType=resolution;
            data.playData=streamPayloadData;
            mOnStreamTypeChangeListener.onChange(data);
        }
    }

    /**
     * 获取切换流类型结果
     */
    @Override
    public void getSwitchStreamTypeResult() {

    }

    @Override
    public void controlInternal(Control control, OnContronListener listener){
        // Returns silently in the background. Unlike the checks below, it does not report to the
        // listener.
        if (isBackground){
            return;
        }
        String pinCode = "";
        boolean isSupportIPv6;
        //拦截控制
        if (!HmcpManager.getInstance().INIT_SUCCESS){
            if (listener!=null){
                listener.contronResult(false,getResources().getString(R.string.Error_000003));
            }
            return;
        }
        if (control == null){
            if (listener!=null){
                listener.contronResult(false, "Control parameters is null");
            }
            CountlyUtil.recordErrorEvent("Control parameters is null");
            return;
        }

        // The flag and listener are assigned after resetState(), so the reset cannot undo them.
        resetState();
        isGetContron = true;
        mOnContronListener = listener;
        requestPrepare();
        mRequestManager.setUserInfo(mUserInfo);
        // These are static fields, so the values are shared by every view and request manager in
        // the process.
        HmcpRequestManager.clientISP = control.clientISP;
        HmcpRequestManager.clientProvince = control.clientProvince;
        HmcpRequestManager.clientCity = control.clientCity;
        isSupportIPv6 = !TextUtils.isEmpty(pinCode)&&control.isIPV6;
        mRequestManager.requestContron(control.cid, control.pinCode,control.accessKeyID,
                isSupportIPv6, listener, new OnGetContronResultListener() {
                    @Override
                    public void getContronResult(ContronResult contronResult) {
                        if (contronResult!=null){
                            mAppName= contronResult.pkgName;
                        }
                    }
                });
    }

    @Override
    public void disconnectWSTest() {
        if (mWebSocketManager!=null){
            mWebSocketManager.disconnect2Instance();
            mVInputUrl=mVInputUrl+"abc";
            connect2Instance(mVInputUrl);
        }
    }

    /**
     * 入队获取排队状态信息
     */
    @Override
    public void entryQueue() {
        if (mRequestManager!=null){
            final RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
            if (requestPreCheck.requestAllow) {
                mRequestManager.getCloudService(1,0);
                CountlyUtil.recordEvent("12019");
            } else {
                String pinCode = getCid();
                // When a cid is present, "-" and the cid are appended to the code.
                String errorCode = "100201005";
                if (!TextUtils.isEmpty(pinCode)) {
                    errorCode += "-" +pinCode;
                }
                String errorMsg = errorCode + "[enryQueue failed, cause: " + requestPreCheck.msg + "]";
                ErrorInfo errorInfo = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg);
                callbackHmcpError(errorInfo, 29);
                CountlyUtil.recordErrorEvent(errorMsg);
                LogUtils.e(TAG, errorCode);
            }
        }else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }


    /**
     * 退出排队，仅上报事件
     */
    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }

    /**
     * Each flag closes its own connection independently. Nothing happens when there is no socket
     * manager.
     */
    public void disconnectSocketIo(boolean disconnectInstance, boolean disconnectServer, boolean disconnectTransfer) {
        if (null != mWebSocketManager) {
            if (disconnectInstance) {
                mWebSocketManager.disconnect2Instance();
            }
            if (disconnectServer) {
                mWebSocketManager.disconnect2InstanceWsServer();
            }
            if (disconnectTransfer){
                mWebSocketManager.disconnect2Transfer();
            }
        }
    }

    public void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mReconnectAccess);
    }

    /**
     * Receivers are unregistered from the application context, so they must have been registered
     * there too. The field is cleared only on success. An exception, for example from a receiver
     * that was never registered, is logged and leaves the field set.
     */
    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
    }

    public boolean MappingEventMapIsEmpty(){
        // A null map counts as empty.
        if (mappingEventMap==null||mappingEventMap.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }

    public void createTimer(String msg){
        LogUtils.e("mTimeOutTask", "schedule");
        // The interval constant is in seconds, and both the first delay and the period are passed
        // in milliseconds.
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, 2, msg);
    }

    public void cleanTimer() {
        cancelTimer(mTimeOutTask);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    public void cleanDpadTimer(){
        // Nulling the field after cancel makes repeated calls no-ops.
        if (dpadtimer!=null){
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer=null;
        }
    }

    public String currentStatusInfo() {
        return "mCloudId = " + mCloudId + "; isBackground = " + isBackground
                + "; isNetworkOk = " + isNetworkOk + "; currentNetType = " + currentNetType
                + "; closeStream = " + closeStream + "; mPlayerState = " + mPlayerState
                + "; curConnectState = " + curConnectState + "; curCloudServiceState = "
                + curCloudServiceState + "; mRefreshStokenCount = " + mRefreshStokenCount
                + "; mAppName = " + mAppName + "; mWebSocketManager = " + mWebSocketManager
                + "; mRequestManager = " + mRequestManager + "; mMessageManager = "
                + mMessageManager + "; mWsMessageManager = " + mWsMessageManager + "; ";
    }

    @Override
    public ScreenOrientation getScreenOrientation() {

        return mOrientation;

    }

    /**
     * Return the screen url
     *
     * @return String
     */
    @Override
    public String getDownloadUrl() {
        return screenUrl;
    }

    /**
     * Return current appName
     *
     * @return appName
     */
    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public int getBitRate() {
        return mBitRate;
    }

    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        // Returns null until a request manager exists and a non-zero clock difference is known.
        // ccallJava must be non-null here.
        if (mRequestManager != null && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0L) {
            FrameDelayInfo frameDelayInfo = ccallJava.getFrameDelayInfoNow();
            LogUtils.d(TAG, "frameDelayInfo :" + frameDelayInfo);
            VideoDelayInfo info = new RtmpVideoDelayInfo(frameDelayInfo);
            // Each divisor is used only when it is positive, which avoids division by zero.
            // Otherwise the field keeps its default.
            if (mFPSPeriod > 0) {
                info.setVideoFps(mPlayerFPS / mFPSPeriod);
            }
            if (mBandWidthPeriod > 0) {
                info.setBitRate(mPlayerBitRate / mBandWidthPeriod);
            }
            return info;
        }
        return null;
    }

    @Override
    public ArrayList getNetText() {
        if (mRequestManager != null) {
            return mRequestManager.getNetText();
        }
        return null;
    }

    @Override
    public String getInputUrl() {
        // The input URL is exposed only when Constants.GET_INPUT is set.
        return Constants.GET_INPUT ? this.mVInputUrl : null;
    }

    public Bitmap getLastCapture() {
        return mLastCapture;
    }

    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        }
        // Returns 0 when there is no socket manager.
        return 0L;
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return mLivingCapabilityStatus;
    }

    @Override
    public String getStreamingDomain() {
        // Returns null for an empty URL or when parsing fails.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            Uri uri;
            try {
                uri = Uri.parse(mVideoUrl);
                return uri.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Return the screen url
     *
     * @return String
     */
    @Override
    public String getUploadUrl() {
        return screenUrl;
    }


    @Override
    public String getQRCodeData() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The screenshot URL, resolution and input URL are included only when the flag is set,
            // while encryption and orientation are always written. A JSONException is logged and
            // the object built so far is still returned.
            if (Constants.GET_QR_CODE_DATA){
                jsonObject.put("screenShotUrl", screenUrl);
                jsonObject.put("screenResolution", screenResolution);
                jsonObject.put("inputUrl", mVInputUrl);
            }
            jsonObject.put("encryption", encryption);
            // LANDSCAPE maps to 0 and any other orientation to 1.
            jsonObject.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return jsonObject.toString();
    }

    @Override
    public VideoDelayInfo getReportDelayInfo() {
        // A local copy prevents the field changing between the null check and the call.
        VideoViewDelayReportManager reportManager = videoViewDelayReportManager;
        if (reportManager == null) {
            return null;
        }
        return reportManager.getReportDelayInfo();
    }

    /**
     * 读取系统屏幕亮度，换算为 0~1
     */
    public float getScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int brightness = 0;
        try {
            // If the setting cannot be read, brightness stays 0 and the result is 0.0.
            brightness = Settings.System.getInt(contentResolver, "screen_brightness");
            LogUtils.i(TAG, "setLight.screenBrightness = " + brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system value is taken as 0 to 255. For example, 128 becomes about 0.502.
        return brightness / 255.0F;
    }

    /**
     * Return the meta information, stored as key-value pairs
     *
     * @return HashMap<String, String>
     */
    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    @Override
    public String getCloudPlayStatusCode() {
        return cloudPlayInfo.toStatusCode();
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    @Override
    public TransferHelper getTransferDelegate() {

        // Created lazily, and only when the request manager reports transfer as open. Otherwise
        // null is returned and a later call tries again.
        if (mTransferHelper==null){
            if (mRequestManager != null && mRequestManager.getTransferOpen()) {
                mTransferHelper = new TransferHelper(mAppContext);
                mTransferHelper.setVideoView(this);
            }
        }
        return mTransferHelper;
    }

    @Override
    public int getVideoLatency() {
        if (isPlaying() && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0L) {
            VideoViewDelayReportManager reportManager = videoViewDelayReportManager;
            // A missing manager or report counts as 0 ms.
            int netDelay = reportManager != null && reportManager.getReportDelayInfo() != null
                    ? reportManager.getReportDelayInfo().getNetDelay() : 0;
            // Negative delays are clamped to 0.
            return Math.max(0, netDelay);
        }
        return 0;
    }

    @Override
    public IWebSocket getWebSocket(){
        return  mWebSocketManager;
    }

    /**
     * 缓存映射模式下的按键事件，action 为 1 时记录，为 2 时移除
     */
    public void cacheModeMapEvent(int action, float x, float y, PointCoord pointCoord) {
        // The key is the decimal text of x followed directly by that of y, with no separator. For
        // example, x=12.5 and y=30.0 give "12.530.0". Removal with action 2 must pass the same
        // floats to rebuild the same key.
        String mapKey = "" + x + y;
        if (action == 1) {
            if (pointCoord == null) {
                // Locale.US keeps '.' as the decimal separator whatever the device locale. For
                // example, x=0.5 and y=0.25 give "mouse:2:0.5000,0.2500".
                String mapValue = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
                mapModeEventMap.put(mapKey, mapValue);
            } else if (pointCoord == buttonDirection) {
                // A fixed key means only one dpad, left trackball and right trackball entry exists
                // at a time, and a new press overwrites the old one.
                mapModeEventMap.put("dpadDirection", mapKey);
            } else if (pointCoord == mTrackBallL) {
                mapModeEventMap.put("trackBallL", mapKey);
            } else if (pointCoord == mTrackBallR) {
                mapModeEventMap.put("trackBallR", mapKey);
            }
        } else if (action == 2) {
            if (pointCoord == null) {
                mapModeEventMap.remove(mapKey);
            } else if (pointCoord == buttonDirection) {
                mapModeEventMap.remove("dpadDirection");
            } else if (pointCoord == mTrackBallL) {
                mapModeEventMap.remove("trackBallL");
            } else if (pointCoord == mTrackBallR) {
                mapModeEventMap.remove("trackBallR");
            }
        }
    }

    /**
     * fn按键映射：action 为 1 时记录按键对应的点，为 2 时移除
     */
    public void cacheModeMapEvent2(int action, float x, float y, int keycode) {
        if (action == 1) {
            int key = keycode;
            String mapValue = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
            // The key is stored exactly as passed, and cleanFnModeMapEvent later reads it as fn *
            // 1000 + keycode.
            mapFnModeEventMap.put(key, mapValue);
        } else if (action == 2) {
            int key = keycode;
            mapFnModeEventMap.remove(key);
        }
    }

    /**
     * 清除fn模式下与按键相关的映射事件；键值除以1000为fn键，对1000取余为按键码
     */
    public void cleanFnModeMapEvent(int keycode, boolean isFn) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isFn);
        // Matching keys are collected first and the events are sent in a second pass.
        List<Integer> keys = new ArrayList<>();
        for (Integer key : mapFnModeEventMap.keySet()) {
            int code = key;
            // A key can match only when isFn is false, and it is then compared by code % 1000. For
            // example, stored key 19096 matches keycode 96.
            if (keycode == (isFn ? code / 1000 : code % 1000) && !isFn) {
                keys.add(code);
            }
        }
        if (keys.size() < 1) {
            return;
        }
        for (Integer key : keys) {
            int code = key;
            // Sends action 2 for each matched key, looking up the point in mappingEventMap by the
            // full stored code. Entries in mapFnModeEventMap are left in place.
            sendMappingEvent(mappingEventMap.get(code), 2, code);
        }
    }

    /**
     * 清除对应按键映射的移动点(模拟手指抬起效果)
     */
    public void clearMapModeEvent(String mapKey){
        String str;
        if ("dpadDirection".equals(mapKey)){
            // Action 3 is sent before action 2 on the same point. The same order is used for each
            // trackball.
            sendMotionEvent(3,this.dpadPoint);
            sendMotionEvent(2,this.dpadPoint);
        }else if("trackBallL".equals(mapKey)){
            sendMotionEvent(3,this.mTrackBallL);
            sendMotionEvent(2,this.mTrackBallL);
        }else if("trackBallR".equals(mapKey) || "trackBallRMove".equals(mapKey)){
            sendMotionEvent(3,this.mTrackBallR);
            sendMotionEvent(2,this.mTrackBallR);
        }else if("morePointMove".equals(mapKey)){
            // The cached value is sent twice, first prefixed with action 3 and then with action 2.
            // For example, a stored "0.5000,0.2500" gives "mouse:3:0.5000,0.2500" and then
            // "mouse:2:0.5000,0.2500".
            str=String.format(Locale.US,"mouse:%d:%s",3,mapModeEventMap.get(mapKey));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,str);

            str=String.format(Locale.US,"mouse:%d:%s",2,mapModeEventMap.get(mapKey));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,str);
        }else {
            // For plain points the cached value is already a full "mouse:2:x,y" message written by
            // cacheModeMapEvent, so it is sent unchanged.
            str= mapModeEventMap.get(mapKey);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,str);
        }
    }

    /**
     * 清除对应fn按键映射的移动点
     */
    public void clearMapModeEvent2(int keycode) {
        // Sends whatever is cached for this exact keycode. The value is null if nothing was
        // cached.
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,
                mapFnModeEventMap.get(keycode));
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }


    /**
     * 获取按键映射设置(标准按键)
     * mapNum:按键的枚举值
     */
    public PointCoord getMapPointCoord(int mapNum) {
        PointCoord start = null;
        switch (mapNum) {
            case KeyEvent.KEYCODE_BUTTON_A:
                start = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                start = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                start = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                start = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                start = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                start = mCurrentButtonMappings.buttonR1;
                break;
            // The codes 997 to 994 are used here for up, down, left and right and are matched
            // alongside the standard gamepad keycodes. mCurrentButtonMappings must be set before
            // this is called, and any unlisted code returns null.
            case 997:
                start = mCurrentButtonMappings.buttonUp;
                break;
            case 996:
                start = mCurrentButtonMappings.buttonDown;
                break;
            case 995:
                start = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                start = mCurrentButtonMappings.buttonRight;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                start = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                start = mCurrentButtonMappings.buttonR2;
                break;
            default:
                break;
        }
        return start;
    }

}
