package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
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
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmFrameDelayInfo;

/**
 * Description: Rtc View对外部基类，集成需要暴露的相关接口方法
 */
public class BaseRtcVideoView extends IjkVideoView {
    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public IWsMessage mWsMessageManager;

    public ButtonMappings mCurrentButtonMappings;
    public String encryption;
    public String screenResolution;
    public String screenUrl;
    public String mVInputUrl;

    public OnContronListener mOnContronListener;

    public boolean isNetworkOk;
    public int curConnectState;
    public int curCloudServiceState;
    public int currentNetType;
    public Bitmap mLastCapture;
    public UserInfo mUserInfo;
    public String mAppName;
    public boolean isGetContron;
    public ELivingCapabilityStatus mLivingCapabilityStatus;
    public OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    public TransferHelper mTransferHelper;
    public String mCoTurnUrl;
    public int mClockDiffUse;
    public int mCurrentInputMode;
    public boolean isBackground;

    /**
     * controlInternal 发起云机控制权请求
     *
     * @param control           控制参数
     * @param onContronListener 控制结果回调
     */
    @Override
    public void controlInternal(Control control, final OnContronListener onContronListener) {
        // In the background the request is dropped silently and the listener is never called.
        if (isBackground) {
            return;
        }

        HmcpManager.getInstance();
        if (!HmcpManager.INIT_SUCCESS) {
            // An init failure and a null control are both reported through the listener only when
            // one was given. The null case is also recorded as an error event.
            if (onContronListener != null) {
                onContronListener.contronResult(false, getResources().getString(R.string.Error_000003));
            }
            return;
        }
        if (control == null) {
            if (onContronListener != null) {
                onContronListener.contronResult(false, "Control parameters is null");
            }
            CountlyUtil.recordErrorEvent("Control parameters is null");
            return;
        }
        // isGetContron and the listener are assigned after resetState(), so whatever resetState()
        // clears cannot overwrite the values set for this request.
        resetState();
        isGetContron = true;
        //保存接口回调
        mOnContronListener = onContronListener;

        // mRequestManager is used right after this call, so requestPrepare() must stay before any
        // use of it.
        requestPrepare();
        mRequestManager.setUserInfo(mUserInfo);
        // These are static fields on HmcpRequestManager, so the client location is shared by every
        // view instance, and the last request wins.
        HmcpRequestManager.clientISP = control.clientISP;
        HmcpRequestManager.clientProvince = control.clientProvince;
        HmcpRequestManager.clientCity = control.clientCity;
        final boolean encryption = !TextUtils.isEmpty("") && control.isIPV6;

        mCameraConfig.permissionCheckEachTimeLocal = control.cameraOpenPermissionCheck;
        //发起请求
        mRequestManager.requestContron(control.cid, control.pinCode, control.accessKeyID, encryption, onContronListener, new OnGetContronResultListener() {
            @Override
            public void getContronResult(ContronResult result) {
                // The package name is only updated on a non-null result, so a failed request keeps
                // the previous mAppName.
                if (result != null) {
                    mAppName = result.pkgName;
                }
            }
        });
    }

    /**
     * entryQueue 排队服务：添加用户到等待队列
     */
    @Override
    public void entryQueue() {
        if (mRequestManager != null) {
            RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
            if (requestPreCheck.requestAllow) {
                //请求最新状态
                mRequestManager.getCloudService(1,0);
                //排队开始
                CountlyUtil.recordEvent("12019");
            } else {
                // The error code gets the cloud id appended when one is known, for example
                // "100201005-" followed by the cid. Otherwise it stays bare.
                String cid = getCid();
                String errorCode = "100201005";
                if (!TextUtils.isEmpty(cid)) {
                    errorCode = "100201005" + "-" + cid;
                }
                String errorMessage = errorCode + "[enryQueue failed, cause: " + requestPreCheck.msg + "]";
                //请求错误消息回调至客户
                callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                        .put("errorMessage", errorMessage), 29);
                //排队失败
                CountlyUtil.recordErrorEvent(errorMessage);
                LogUtils.e(TAG, errorCode);
            }
        } else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * exitQueue 用户从等待队列中退出.
     */
    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }

    /**
     * 游戏包名
     *
     * @return 返回应用的包名
     */
    @Override

    public String getAppName() {
        return mAppName;
    }

    /**
     * 获取当前按键映射模式
     *
     * @return 当前输入模式
     */
    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }

    /**
     * getClockDiffVideoLatencyInfo 返回与clock diff相关的延时信息，不可用时返回null.
     *
     * @return 延时信息
     */
    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        RtcVideoDelayInfo videoDelayInfo;
        // Returns null when there is no request manager or no frame delay info yet. Otherwise a
        // new RtcVideoDelayInfo is built on every call.
        if (mRequestManager != null) {
            HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
            if (hmFrameDelayInfo == null) {
                return null;
            }
            LogUtils.d(TAG, "hmFrameDelayInfo :" + hmFrameDelayInfo);
            videoDelayInfo = new RtcVideoDelayInfo(hmFrameDelayInfo, mClockDiffUse);
            videoDelayInfo.setBoardType(boardType);
            return videoDelayInfo;
        }
        return null;
    }

    /**
     * getCloudPlayInfo 相关描述：获取当前视频播放状态信息
     *
     * @return com.privilin.hmcp.beans.CloudPlayInfo 返回类型
     */
    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    /**
     * getCloudPlayStatusCode 相关描述：获取当前视频播放状态码
     *
     * @return java.lang.String 返回类型
     */
    @Override
    public String getCloudPlayStatusCode() {
        // cloudPlayInfo must be non-null before this is called.
        return cloudPlayInfo.toStatusCode();
    }

    /**
     * getCurResolution 获取当前分辨率.
     *
     * @return 当前分辨率信息
     */
    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }

    /**
     * getCurrentNetType 相关描述：获取当前网络类型
     *
     * @return 网络类型，无可用网络时为-1
     */

    public int getCurrentNetType() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        int type;
        // This call has side effects: it updates isNetworkOk, and when no network is available it
        // notifies the listener with NO_NETWORK. It returns -1 in that case.
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            //如果当前网络可用
            isNetworkOk = true;
            LogUtils.d(TAG, "==isNetworkOk is ture by getCurrentNetType");
            type = activeNetwork.getType();
        } else {
            isNetworkOk = false;
            LogUtils.d(TAG, "==isNetworkOk is false by getCurrentNetType");
            SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
            type = -1;
        }
        return type;
    }

    /**
     * getDownloadUrl 相关描述：显示指定图片时指定的图片地址URL.
     *
     * @return 图片地址
     */
    @Override
    public String getDownloadUrl() {
        return screenUrl;
    }

    /**
     * getHmcpPlayerListener 相关描述：获取当前回调接口
     *
     * @return listener
     */
    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    /**
     * getInputUrl 获取播放串流地址
     *
     * @return 串流地址，未开启时返回null
     */
    @Override
    public String getInputUrl() {
        // The stream URL is only exposed while GET_INPUT is on. Otherwise this returns null.
        return Constants.GET_INPUT ? mVInputUrl : null;
    }

    /**
     * 获取引导图信息
     *
     * @return 引导图信息
     */
    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    /**
     * 获取截取的vew 图
     *
     * @return 图片
     */
    public Bitmap getLastCapture() {
        return mLastCapture;
    }

    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        // Returns 0 when no socket manager exists.
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        }
        return 0;
    }

    /**
     * 获得直播能力状态
     *
     * @return 直播禁/开启/不支持
     */
    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        // Returns UNKNOWN while there is no frame delay info or no codec name yet. An "h265"
        // codec, in any letter case, always gives UNSUPPORTED, whatever mLivingCapabilityStatus
        // holds.
        HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
        if (hmFrameDelayInfo == null) {
            return ELivingCapabilityStatus.UNKNOWN;
        }
        String codecName = hmFrameDelayInfo.getCodecName();
        if (TextUtils.isEmpty(codecName)) {
            return ELivingCapabilityStatus.UNKNOWN;
        } else if (codecName.toLowerCase().equals("h265")) {
            return ELivingCapabilityStatus.UNSUPPORTED;
        } else {
            return mLivingCapabilityStatus;
        }
    }

    /**
     * 获取按键码对应的映射坐标
     *
     * @param event 按键码
     * @return 映射坐标，未映射时返回null
     */
    public PointCoord getMapPointCoord(int event) {
        // mCurrentButtonMappings must be non-null whenever a listed code is passed. Unlisted codes
        // return null without touching it. Codes 96 to 105 follow the Android KeyEvent gamepad
        // button codes (A, B, X, Y, L1, R1, L2, R2).
        PointCoord pointCoord = null;
        switch (event) {
            case 995:
                pointCoord = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                pointCoord = mCurrentButtonMappings.buttonRight;
                break;
            case 996:
                pointCoord = mCurrentButtonMappings.buttonDown;
                break;
            case 997:
                pointCoord = mCurrentButtonMappings.buttonUp;
                break;
            case 97:
                pointCoord = mCurrentButtonMappings.buttonB;
                break;
            case 96:
                pointCoord = mCurrentButtonMappings.buttonA;
                break;
            case 99:
                pointCoord = mCurrentButtonMappings.buttonX;
                break;
            case 100:
                pointCoord = mCurrentButtonMappings.buttonY;
                break;
            case 102:
                pointCoord = mCurrentButtonMappings.buttonL1;
                break;
            case 103:
                pointCoord = mCurrentButtonMappings.buttonR1;
                break;
            case 104:
                pointCoord = mCurrentButtonMappings.buttonL2;
                break;
            case 105:
                pointCoord = mCurrentButtonMappings.buttonR2;
                break;
            default:
                break;
        }
        return pointCoord;
    }

    /**
     * getMetaInfos 获取云端自定义的meta信息.
     *
     * @return meta信息
     */
    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    /**
     * getNetText 获取网络信息文本.
     *
     * @return java.util.ArrayList
     */
    @Override
    public ArrayList getNetText() {
        return mRequestManager != null ? mRequestManager.getNetText() : null;
    }

    /**
     * getPinCode 注册监听获取云机验证码 PinCode.
     *
     * @param onContronListener 结果回调
     */
    @Override
    public void getPinCode(OnContronListener onContronListener) {
        // Like controlInternal, this does nothing in the background and the listener is not
        // called.
        if (isBackground) {
            return;
        }
        //保存接口回调
        mOnContronListener = onContronListener;

        requestPrepare();
        mRequestManager.requestPinCode(HmcpManager.getInstance().getCloudId(), onContronListener);
    }

    /**
     * getQRCodeData 获取二维码的数据,屏幕图，屏幕分辨率,输入流地址等等.
     *
     * @return JSON字符串
     */
    @Override
    public String getQRCodeData() {

        JSONObject data = new JSONObject();
        try {

            // The screenshot, resolution and input fields are only included when GET_QR_CODE_DATA
            // is on. Encryption and orientation are always written. Orientation is 0 for landscape
            // and 1 for anything else.
            if (Constants.GET_QR_CODE_DATA) {
                data.put("screenShotUrl", screenUrl);
                data.put("screenResolution", screenResolution);
                data.put("inputUrl", mVInputUrl);
            }
            data.put("encryption", encryption);
            data.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned.
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return data.toString();
    }

    /**
     * getReportDelayInfo 返回用于上传延时信息接口的相关数据.
     *
     * @return 延时信息，不可用时返回null
     */
    @Override
    public VideoDelayInfo getReportDelayInfo() {
        return videoViewDelayReportManager == null ?
                null : videoViewDelayReportManager.getReportDelayInfo();
    }

    /**
     * getResolutionInfo  获取当前分辨率信息
     *
     * @return com.privilin.hmcp.beans.ResolutionInfo 返回类型
     */
    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    /**
     * getResolutionList 获取分辨率列表.
     *
     * @return 分辨率列表
     */
    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    /**
     * getScreenBrightness 获取当前屏幕亮度
     *
     * @return 亮度比例，0~1
     */
    public float getScreenBrightness(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        float percent = 0f;
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + screenBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SCREEN_BRIGHTNESS is read on a 0..255 scale, so 128 gives about 0.502. If the read
        // throws, the brightness stays 0 and 0 is returned.
        percent = screenBrightness * 1 / 255f;
        return percent;
    }

    /**
     * 返回云手机视频流的真实高度（像素点）, 0 or negtive 表示不支持, 单位px
     *
     * @return 云手机视频流的真实高度
     */
    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * getScreenOrientation 获取屏幕方向.
     *
     * @return ScreenOrientation 屏幕方向
     */
    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    /**
     * 返回云手机视频流的真实宽度（像素点）, 0 or negtive 表示不支持, 单位px
     *
     * @return 云手机视频流的真实宽度
     */
    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * getSetResolution 获取当前设置分辨率信息.
     *
     * @return 设置的分辨率信息
     */
    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    /**
     * getStreamingDomain 获取串流服务器的域名地址，如果解析失败，则返回null.
     *
     * @return java.lang.String
     */
    @Override
    public String getStreamingDomain() {
        // Worked examples: "turn:host:3478" splits into 3 parts and gives "host". "turn:a:b:3478"
        // has more parts, so the first "turn:" and the last ":3478" are cut off, leaving "a:b". A
        // value with no colon, or an empty one, gives null.
        if (!TextUtils.isEmpty(mCoTurnUrl)) {
            String[] splitString = mCoTurnUrl.split(":");
            if (splitString.length == 3) {
                return  splitString[1];
            } else if (splitString.length > 1){
                return  mCoTurnUrl.replace(splitString[0] + ":", "").replace(":" + splitString[splitString.length - 1], "");
            }
        }

        return null;
    }

    /**
     * getSwitchStreamTypeResult 调用云端接口获取当前流类型
     */
    @Override
    public void getSwitchStreamTypeResult() {

        if (!isBackground && mRequestManager != null) {
            mRequestManager.getSwitchStreamTypeRequest(new OnGetSwitchStreamTypeResultListener() {
                @Override
                public void getSwitchStremTypeResult(GetSwitchStreamTypeResult result) {
                    int status;
                    // A null or unrecognized apkType is reported as 3, the same value as
                    // "NotPooled", so callers cannot tell a failure apart from a stream that was
                    // not upgraded.
                    if (result.apkType != null) {
                        if (result.apkType.equals("PooledWithRestart")) {
                            //带重启的单包转多包
                            status = 1;
                        } else if (result.apkType.equals("PooledWithoutRestart")) {
                            //不带重启的单包转多包
                            status = 2;
                        } else if (result.apkType.equals("NotPooled")) {
                            //未升级成多包
                            status = 3;
                        } else {
                            //失败
                            status = 3;
                        }
                    } else {
                        //失败
                        status = 3;
                    }

                    if (mOnStreamTypeChangeListener != null) {
                        SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
                        switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
                        // The listener always receives "RTMP" as the type here, whatever the cloud
                        // returned.
                        switchStreamTypeData.type = "RTMP";
                        switchStreamTypeData.apkType = status;
                        switchStreamTypeData.playData = result.addressInfo;

                        mOnStreamTypeChangeListener.onChange(switchStreamTypeData);

                    }

                    // Display info is only passed on when the result carries address info. The
                    // stream-type listener above is notified either way.
                    PlayStreamPayloadData playStreamPayloadData = result.addressInfo;
                    if (playStreamPayloadData != null) {
                        callbackSdkDisplayInfo(playStreamPayloadData);
                    }

                }
            });
        }
    }

    /**
     * 获取小贴士数据.
     *
     * @return 小贴士列表
     */
    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public TransferHelper getTransferDelegate() {
        // The helper is created lazily, at most once, and only while transfer is open on the
        // request manager. Until then this returns null.
        if (mTransferHelper == null && mRequestManager != null &&
                mRequestManager.getTransferOpen()) {
            mTransferHelper = new TransferHelper(mAppContext);
            mTransferHelper.setVideoView(BaseRtcVideoView.this);
        }
        return mTransferHelper;
    }

    /**
     * getUploadUrl 显示图片是图片的URL.
     *
     * @return java.lang.String 图片地址
     */
    @Override
    public String getUploadUrl() {
        return screenUrl;
    }

    /**
     * getBitRate 相关描述：获取视频码率
     *
     * @return 码率
     */
    @Override
    public int getBitRate() {
        return mBitRate;
    }

    /**
     * getVideoLatency 获取上报延时信息中的网络延时，未播放时返回0.
     *
     * @return int
     */
    @Override
    public int getVideoLatency() {
        if (!isPlaying()) {
            return 0;
        }
        // Returns 0 while not playing or when no report info exists. A negative network delay is
        // clamped to 0.
        int netDelay = (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null)
                ? videoViewDelayReportManager.getReportDelayInfo().getNetDelay() : 0;

        return Math.max(0, netDelay);
    }

    @Override
    public IWebSocket getWebSocket() {
        return mWebSocketManager;
    }

    /**
     * createTimer 创建定时器.
     */
    public void createTimer(String timerTag) {
        LogUtils.e("mTimeOutTask", "==time out of timer is schedule");
        // The first delay and the repeat period are both VIDEO_URL_TIMER_INTVAL seconds, converted
        // to ms. For example, a value of 5 gives 5000 ms for each.
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000,
                2, timerTag);
    }

    /**
     * disconnectSocketIo 相关描述：断开连接websocket
     *
     * @param zoom1 zoom1 相关描述：instance
     * @param zoom2 zoom2 相关描述：wsServer
     * @param zoom3 zoom3 相关描述：transfer
     */
    public void disconnectSocketIo(boolean zoom1, boolean zoom2, boolean zoom3) {
        // Each flag closes its own connection independently. Nothing happens when there is no
        // socket manager.
        if (mWebSocketManager != null) {
            if(zoom1) {
                mWebSocketManager.disconnect2Instance();
            }
            if(zoom2) {
                mWebSocketManager.disconnect2InstanceWsServer();
            }
            if(zoom3) {
                mWebSocketManager.disconnect2Transfer();
            }
        }
    }

    /**
     * 测试用：断开实例连接后以改动过的地址重新连接
     */
    @Override
    public void disconnectWSTest() {
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            String testUrl = "abc";
            // The suffix is appended to the stored URL itself, so every call lengthens it again.
            mVInputUrl += testUrl;
            connect2Instance(mVInputUrl);
        }
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }

    public String currentStatusInfo() {
        return "mCloudId = " + mCloudId +
                "; isBackground = " + isBackground +
                "; isNetworkOk = " + isNetworkOk +
                "; currentNetType = " + currentNetType +
                "; closeStream = " +closeStream +
                "; mPlayerState = " + mPlayerState +
                "; curConnectState = " + curConnectState +
                "; curCloudServiceState = " + curCloudServiceState +
                "; mRefreshStokenCount = " + mRefreshStokenCount +
                "; mAppName = " + mAppName +
                "; mWebSocketManager = " + mWebSocketManager +
                "; mRequestManager = " + mRequestManager +
                "; mMessageManager = " + mMessageManager +
                "; mWsMessageManager = " + mWsMessageManager +
                "; ";
    }
}
