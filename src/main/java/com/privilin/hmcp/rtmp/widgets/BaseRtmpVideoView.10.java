package com.privilin.hmcp.rtmp.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rtmp play view that turns request-manager callbacks, lifecycle events and play bundles into
 * stream state. It keeps the settings of the current play session in public fields.
 */
public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    /**
     * Static, so every view in the process shares this one play info object.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
    public String encryption;
    public String mAction;
    public String mAppChannel;
    public int mAppId;
    public String mAppName;
    public String mArchiveFromBid;
    public String mArchiveFromUserId;
    public boolean mArchived;
    public String mAudioUrl;
    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    public String mComponentName;
    public int mComponentType;
    public int mDecodeTimePeriod;
    public String mExtraId;
    public int mFPSPeriod;
    public long mHPlayTime;
    public int mNoInputLimitTime;
    public String mPayStr;
    public int mPriority;
    public String mProtoData;
    public String mToken;
    public String mUserDeviceInfo;
    public String mVInputUrl;
    public String mVideoUrl;
    public int mViewResolutionHeight;
    public int mViewResolutionWidth;
    public ScreenOrientation screen;
    public String screenResolution;
    public String screenUrl;
    public int curConnectState;
    public int curCloudServiceState;
    public int mWsReconnectCount;
    public float mInternetSpeed;
    public int streamWidth;
    public int streamHeight;
    public boolean mIsAllowCompatibleIPV6;
    public boolean isGetContron;
    public boolean isExchangeControl = false;
    public boolean isBackground;

    @Override
    public void onResponse(final int code, final String msg) {
        if (code == 102) {
            // Code 102 requires a non-null msg; any other 102 message is consumed without effect.
            if (msg.equals(Constants.MINIMUM_BITRATE)) {
                UiMessageSend(StatusCallbackUtil.getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                sendSceneStopMessage(0L, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
            }
            return;
        }
        if (code == 201) {
            onSwitchResolutionError();
            return;
        }
        switch (code) {
            case -1:
                // While in the background a dropped access connection is ignored entirely: there
                // is no reconnect and no error report.
                if (!isBackground) {
                    // Reconnects are tried while the counter is below 5. A successful heartbeat
                    // (code 2) resets it, so only a run of failures without a heartbeat ends in
                    // the timeout error.
                    if (mWsReconnectCount < 5) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState
                                + " mWsReconnectCount = " + mWsReconnectCount);
                        // Once the player state is above 3 no reconnect happens, but the break
                        // below still skips the timeout report.
                        if (mPlayerState <= 3) {
                            reconnectAccess("access disconnect " + msg);
                        }
                        break;
                    }
                    // reconnect attempts exhausted: report the timeout
                    String errorCode = "100099001";
                    // The cloud id is appended when known, e.g. cloud id "abc" gives
                    // "100099001-abc".
                    if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                        errorCode = "100099001" + "-" + mRequestManager.getCloudId();
                    }
                    // A pending control request gets the failure as its result instead of the
                    // retry prompt.
                    if (isGetContron) {
                        getContronResult(false, errorCode);
                    } else {
                        showRetryPrompt("prompt_hmcp_error", errorCode,
                                getResources().getString(R.string.privilin_hmcp_net_timeout));
                    }
                    CountlyUtil.recordEvent("12050");
                }
                break;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 1:
                if (!isGameStart) {
                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                }
                break;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;
            case 3:
                try {
                    doStateChangeReason(msg);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 5:
                setRender(HmcpManager.getInstance().getVideoViewType());
                break;
            default:
                break;
        }
    }

    public void processDpadInput(final int keyCode, final int operation) {
    }


    @Override
    public void onRestart(final int playTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) {//设置不占用流 直接return
            return;
        }

        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;


        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(playTime);
        }
        showScreenShot();
        if (mPlayerState <= 3) {
            rePlay();
        }
    }


    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) {//设置不占用流 直接return
            return;
        }
        LogUtils.i(TAG, "===onResume====");

        turnOnSound();
        if (mWakeLock != null)
            mWakeLock.acquire();
        RecordHelper.getsInstance().resume(getContext());
    }

    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");
        // This is set before the closeStream check so background tracking stays correct even when
        // the stream is kept open.
        isBackground = false;
        CountlyUtil.recordEvent("12040");
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        // The flag is set first so connection failures arriving during and after stop are not
        // retried.
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) {//设置不占用流 直接return
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        // State 5 marks a stopped stream; playPreparation keeps it at 5 rather than moving it to
        // 1.
        curConnectState = 5;

        // Release happens before the timers are cleared and recording is paused.
        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();

        // Cancels the named cid cache countdown so it does not keep running while stopped.
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    @Override
    public void onSwitchResolution(final String resId) {
        recordLifeCycleEvent("onSwitchResolution_resId");
        // The request is rejected only when neither the cloud service state nor the connection
        // state is 3; then the player itself must also be in state 3.
        if (curCloudServiceState != 3
                && curConnectState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
            return;
        }
        if (mPlayerState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
            return;
        }
        switchResolutionId(resId, true);
    }

    @Override
    public boolean onSwitchResolution(final int level, final ResolutionInfo resolutionInfo, final int switchMode) { //切换分辨率,连接新的流
        recordLifeCycleEvent("onSwitchResolution_level");
        // Checks run from cheapest to the one that asks the request manager; every rejection
        // reports the failure before returning false.
        if (isExchangeControl) {
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }

        if (mRequestManager == null) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            return false;
        }

        final RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
        if (!requestPreCheck.requestAllow) {
            callbackSwitchResolutionFailed();
            final String failMessage = "onSwitchResolution() failed, cause: quest pre check " + requestPreCheck;
            CountlyUtil.recordErrorEvent(failMessage);
            return false;
        }

        if (resolutionInfo != null) {
            // Living support and player state are reset before the socket is dropped, so the new
            // stream starts from a clean state.
            setSupportLiving(-1);// 切换到新分辨率后 重置 supportLiving = -1;
            resetState();

            mSetResolution = resolutionInfo;
            disconnectSocketIo(true, true, true);
            isNeedShowSwitchSuccess = true;

            mRequestManager.switchResolution(resolutionInfo.id, switchMode);
            // Without a current resolution the report carries empty source values.
            String resBefore = "";
            String dotResBQn = "";
            String resId = "";
            if (mCurResolution != null) {
                resBefore = mCurResolution.bitRate;
                resId = mCurResolution.id;
                dotResBQn = mCurResolution.peakBitRate;
            }
            final com.alibaba.fastjson.JSONObject jsonobject = new com.alibaba.fastjson.JSONObject();
            jsonobject.put(getContext().getString(R.string.privilin_hmcp_scene_source), dotResBQn);
            jsonobject.put(getContext().getString(R.string.privilin_hmcp_scene_des), resolutionInfo.peakBitRate);
            jsonobject.put(getContext().getString(R.string.privilin_hmcp_scene_method), mSwitchAuto ? 1 : 0);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crst), jsonobject.toJSONString());

            //记录上一次的码率
            if (!mSwitchAuto) {
                mBitRate = getCurrentBitRate();
            }
            mSwitchAuto = false;
            return true;
        } else {
            return false;
        }

    }


    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(StatusCallbackUtil.getCallbackData(35, ""));
        turnOffSound();
        // WakeLock.release on a lock that is not held throws, so it is released only when held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // The state is set to stopped before release so that playPreparation does not move it back
        // to connecting.
        curConnectState = 5;
        release(true);
    }

    @Override
    public void play() {
        recordLifeCycleEvent("play");
        playInternal();
    }

    @Override
    public void play(final Bundle bundle) {
        recordLifeCycleEvent("play_bundle");
        super.play(bundle);
        if (bundle != null) {
            screen = (ScreenOrientation) bundle.getSerializable("orientation");
            LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);
        }
        // The caller's bundle is applied only while no app name is set. A repeated play(bundle)
        // after the first one keeps the earlier values and only updates screen orientation.
        if (mAppName != null && !TextUtils.isEmpty(mAppName)) {
            return;
        }

        if (bundle != null) {
            handleSpecialBundle(bundle);
            setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
            // The int read comes first with -1 as a "not an int" marker, because Bundle.getInt
            // returns the default when the key is missing or holds another type. A playTime stored
            // as 3600L gives -1 here, then 3600 from getLong.
            final int playTimeInt = bundle.getInt("playTime", -1);  // 按int来读
            if (playTimeInt != -1) {
                mHPlayTime = playTimeInt;
                LogUtils.d(TAG, "play time date type int");
            } else {   // 再按long来读
                LogUtils.d(TAG, "play time date type long");
                mHPlayTime = bundle.getLong("playTime");
            }
            mPriority = bundle.getInt("priority");
            mAppId = bundle.getInt("appId");
            mAppName = bundle.getString("appName");
            mAppChannel = bundle.getString("appChannel");
            mArchiveFromBid = bundle.getString("archiveFromBid");
            mArchiveFromUserId = bundle.getString("archiveFromUserId");
            CountlyUtil.setAppInfo(mAppName, mAppChannel);

            mToken = bundle.getString("cToken");
            mExtraId = bundle.getString("extraId");
            mProtoData = bundle.getString("protoData");
            isShowTime = bundle.getBoolean("isShowTime", true);
            CountlyUtil.mLastCloudID = bundle.getString("cid");
            saveAndResetCidCacheData(bundle.getLong("cidCacheInterval", Constants.DEFAULT_CID_CACHE_INTERVAL));
            // These are static, so the last bundle played sets them for every view in the process.
            Constants.DEMO_TEST_INTERFACE_ID = bundle.getInt("demoTestInterfaceId");
            Constants.DEMO_TEST_INSTANCE_ID = bundle.getInt("demoTesInstanceId");

            HmcpRequestManager.clientISP = bundle.getString("clientISP", "");
            HmcpRequestManager.clientProvince = bundle.getString("clientProvince", "");
            HmcpRequestManager.clientCity = bundle.getString("clientCity", "");
            mComponentType = bundle.getInt("componentType");
            mAction = bundle.getString("action");
            mComponentName = bundle.getString("componentName");
            mUserDeviceInfo = bundle.getString("userDeviceInfo");

            verticalBackground = bundle.getInt("verticalBackground", -1);
            LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
            setBackground();

            // Missing keys fall back to an empty pay string, a speed of -1 and archived = true.
            if (bundle.containsKey("payStr")) {
                mPayStr = bundle.getString("payStr");
            } else {
                mPayStr = "";
            }

            if (bundle.containsKey("internetSpeed")) {
                mInternetSpeed = bundle.getInt("internetSpeed");
            } else {
                mInternetSpeed = -1;
            }

            if (bundle.containsKey("archived")) {
                mArchived = bundle.getBoolean("archived");
            } else {
                mArchived = true;
            }

            mFPSPeriod = bundle.getInt("fpsPeriod");
            mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
            mBandWidthPeak = bundle.getInt("bandWidthPeak");
            mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
            mViewResolutionWidth = bundle.getInt("viewResolutionWidth");
            mViewResolutionHeight = bundle.getInt("viewResolutionHeight");
            mNoInputLimitTime = bundle.getInt("noInputLimitTime");
            // When the bundle gives no decode type, 1 is used.
            decodeType = bundle.getInt("decodeType", 1);
            if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
                mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
            }
            LogUtils.e(TAG, bundle.toString());
            UiMessageSend(StatusCallbackUtil.getCallbackData(1, ""));
            showVideoDialog();
        }
    }

    // demo 测试接口播放
    @Override
    public void playForTesting(final ScreenOrientation orientation, final String videoUrl, final String audioUrl, final String inputUrl) {
        LogUtils.i(TAG, "===playForTesting====");

        initManager();
        UiMessageSend(StatusCallbackUtil.getCallbackData(34, ""));
        mVideoUrl = videoUrl;
        mAudioUrl = audioUrl;
        mVInputUrl = inputUrl;
        setOrientationInit(orientation);
        // 测试地址直接播放 不进行判断
        Constants.PLAY_PREPARE = false;
        start2Play();
    }


    /**
     * 播放准备条件
     */
    @Override
    public void playPreparation(final int apkType, final PlayStreamPayloadData playStreamPayloadData) {
        // A null payload only records the failure; no URLs or counters change.
        if (playStreamPayloadData == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        }
        cloudPlayInfo.isGetStreamUrlSuccess = true;
        //reset mRefreshStokenCount mInstanceReconnectCount mInstanceWsReconnectCount
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> " + 0 +
                "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> " + 0
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> " + 0);
        // Retry counters start over for each successfully fetched stream.
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;
        cloudPlayInfo.isMatchStreamType = "RTMP".equals(playStreamPayloadData.streamType);
        if (!cloudPlayInfo.isMatchStreamType) {
            changeStreamType(apkType, playStreamPayloadData);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            final String message = "play preparation error, cause sdk stream type is RTMP, saas return stream type is "
                    + playStreamPayloadData.streamType + ", is not match";
            CountlyUtil.recordErrorEvent(message);
            if (mRequestManager != null) {
                mRequestManager.dis2Access();
            }
            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UiMessageSend(StatusCallbackUtil.getCallbackData(40, object.toString()));
            return;
        }
        currentApkType = apkType;
        mVideoUrl = playStreamPayloadData.videoUrl;
        mAudioUrl = playStreamPayloadData.audioUrl;
        mVInputUrl = playStreamPayloadData.inputUrl;
        screenUrl = playStreamPayloadData.screenUrl;
        callbackSdkDisplayInfo(playStreamPayloadData);

        markWebSocketUrlTimeStamp();
        checkHangUpTask();


        setSupportLiving(playStreamPayloadData.supportLiving);
        // "1280x720" gives width 1280 and height 720. A value without exactly one "x" leaves the
        // previous size in place, and non-numeric parts make parseInt throw.
        screenResolution = playStreamPayloadData.resolutionInfo == null ? "" : playStreamPayloadData.resolutionInfo.resolution;
        if (!TextUtils.isEmpty(screenResolution)) {
            final String[] array2 = screenResolution.split("x");
            if (array2.length == 2) {
                streamHeight = Integer.parseInt(array2[1]);
                streamWidth = Integer.parseInt(array2[0]);
            }
        }
        encryption = playStreamPayloadData.encryption;


        // The URL is encoded so its own '=' and ';' do not mix with the report's "; " separators.
        final String encode = URLEncoder.encode(mVideoUrl);
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(new ReportGetStreamSuc("videoUrl=" + encode + "; apkType = " + apkType + "; " + currentStatusInfo(), "rtmp")));
        if (curConnectState != 5) {
            curConnectState = 1;
        }
        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);

        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
        }

        // For apkType 1 sound and video are turned off while the stream is prepared; other types
        // only clear timers.
        if (apkType == 1) {
            turnOffSound();
            turnOffVideo();
        } else {
            cleanTimer();
        }
    }
}
