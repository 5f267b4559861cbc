package com.privilin.hmcp.rtc.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.WebRtcInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebRTC variant of IjkVideoView. It holds the signalling, TURN and room values from the play
 * payload and the per-play parameters read from the start bundle. Most lifecycle callbacks touch
 * the stream only while closeStream is true.
 */
public class BaseRtcVideoView extends IjkVideoView {
    public static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public String mSignalUrl;
    public String mCoTurnUrl;


    // 房间号
    public String mRoomId;
    public String mVInputUrl;
    public int streamWidth;
    public int streamHeight;

    public String mAppChannel;
    public String encryption;

    public boolean mIsAllowCompatibleIPV6;

    public String mAction;
    public int mAppId;
    public String mAppName;
    public String mArchiveFromBid;
    public String mArchiveFromUserId;
    public boolean mArchived;
    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    public String mComponentName;
    public int mComponentType;
    public int mDecodeTimePeriod;
    public String mExtraId;
    public int mFPSPeriod;
    public long mHPlayTime;
    public String mInstanceIP;
    public int mNoInputLimitTime;
    public String mPayStr;
    public int mPriority;
    public String mProtoData;
    public String mToken;
    public String mUserDeviceInfo;
    public int mViewResolutionHeight;
    public int mViewResolutionWidth;
    public ScreenOrientation screen;
    public String screenResolution;
    public String screenUrl;
    public int curConnectState;
    public int curCloudServiceState;
    public int mWsReconnectCount;
    public float mInternetSpeed;
    public boolean isGetContron;
    public boolean isExchangeControl;
    public boolean isBackground;


    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData playData) {
        // A null payload marks the stream URL fetch as failed and returns before the retry
        // counters below are reset, so earlier counts carry over.
        if (playData == null) {
            cloudPlayInfo.isGetStreamUrlSuccess = false;
            return;
        }
        cloudPlayInfo.isGetStreamUrlSuccess = true;
        LogUtils.i(TAG, "reset mRefreshStokenCount: "
                + mRefreshStokenCount + " -> 0"
                + "reset mInstanceReconnectCount: "
                + mInstanceReconnectCount + " -> 0"
                + "reset mInstanceWsReconnectCount: "
                + mInstanceWsReconnectCount + " -> 0");
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;

        // Only the exact, case-sensitive type "WEBRTC" is handled here; a null type compares
        // false. Any other type is handed to changeStreamType and this method returns.
        cloudPlayInfo.isMatchStreamType = "WEBRTC".equals(playData.streamType);
        if (!cloudPlayInfo.isMatchStreamType) {
            changeStreamType(apkType, playData);
            return;
        }

        if (!cloudPlayInfo.isMatchStreamType) {
            cleanTimer();
            CountlyUtil.recordErrorEvent("play preparation error, cause " + "sdk stream type is WEBRTC"
                    + ", saas return stream type is " + playData.streamType + ", is not match");


            if (mRequestManager != null) {
                mRequestManager.dis2Access();

            }
            object = new JSONObject();
            try {
                object.put("errorMessage", getString(R.string.steam_type_not_match));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(40, object.toString());

            return;
        }

        currentApkType = apkType;
        mVInputUrl = playData.inputUrl;
        //解析授权码中是否含有TV板信息
        parseBoardType(mVInputUrl);
        screenUrl = playData.screenUrl;
        callbackSdkDisplayInfo(playData);

        markWebSocketUrlTimeStamp();
        checkHangUpTask();
        WebRtcInfo webRtcInfo = playData.webRtcInfo;
        // When webRtcInfo is null, the previous signal, TURN and room values stay in place and are
        // still used in the report below.
        if (webRtcInfo != null) {
            mSignalUrl = webRtcInfo.signalUrl;
            mCoTurnUrl = webRtcInfo.coTurnUrl;
            mRoomId = webRtcInfo.roomId;
            mInstanceIP = "";
        }
        setSupportLiving(playData.supportLiving);

        ResolutionInfo resolutionInfo = playData.resolutionInfo;
        // The resolution is parsed as "WIDTHxHEIGHT", so "1280x720" gives streamWidth 1280 and
        // streamHeight 720. Any other number of parts leaves the previous sizes, and a non-numeric
        // part makes parseInt throw NumberFormatException.
        screenResolution = resolutionInfo != null ? resolutionInfo.resolution : "";
        if (!TextUtils.isEmpty(screenResolution)) {
            String[] sizes = screenResolution.split("x");
            if (sizes.length == 2) {
                streamHeight = Integer.parseInt(sizes[1]);
                streamWidth = Integer.parseInt(sizes[0]);
            }
        }
        encryption = playData.encryption;
        // The three values are URL-encoded as one string, so a null field appears as "null" and
        // the commas become %2C. The single-argument encode uses the platform default charset.
        String param = mSignalUrl + "," + mCoTurnUrl + "," + mRoomId;
        String paramUrlCount = URLEncoder.encode(param);
        ReportGetStreamSuc reportGetStream = new ReportGetStreamSuc("SignalUrl,CoTurnUrl,mRoomId = " + paramUrlCount
                + "; apkType = " + currentApkType + "; " + currentStatusInfo(), "webrtc");
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(reportGetStream));

        // State 5 is set by onStop and pauseGame and is kept here; every other state moves to 1.
        if (curConnectState != 5) {
            curConnectState = 1;
        }

        LogUtils.e(TAG, "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + currentApkType);
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
            updateRenderView();
        }

        // apkType 1 mutes both sound and video. Other types cancel the no-access timer instead.
        if (currentApkType == 1) {
            turnOffSound();
            turnOffVideo();
        } else {
            cleanTimerNoAccess();
        }
    }


    @Override
    public void onResponse(int type, String message) {
        switch (type) {
            case 5:
                setRender(HmcpManager.getInstance().getVideoViewType());
                break;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                // A successful heartbeat resets the counter, so the limit of five counts only
                // consecutive failures.
                mWsReconnectCount = 0;
                break;
            // Disconnects are ignored while in the background. Below five attempts, a reconnect is
            // made only while mPlayerState is 3 or lower. From the fifth attempt the error code is
            // reported, for example "100099001-abc" when the cloud id is "abc".
            case -1:
                if (isBackground) {
                    break;
                }
                if (mWsReconnectCount < 5) {
                    LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                    if (mPlayerState <= 3)
                        reconnectAccess("access disconnect " + message);
                    break;
                }
                String str = "100099001";
                if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId()))
                    str = str + "-" + mRequestManager.getCloudId();
                // During a control handoff the failure goes to getContronResult instead of the
                // retry prompt.
                if (isGetContron) {
                    getContronResult(false, str);
                } else {
                    showRetryPrompt("prompt_hmcp_error", str, getResources()
                            .getString(R.string.privilin_hmcp_net_timeout));
                }
                CountlyUtil.recordEvent("12050");
                return;
            case 1:
                if (!isGameStart) {
                    UiMessageSend(8, "");
                }
                break;
            case 3:
                try {
                    doStateChangeReason(message);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 102:
                // Type 102 needs a non-null message, because equals is called on it.
                if (message.equals(Constants.MINIMUM_BITRATE)) {
                    UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                    sendSceneStopMessage(0L, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
            case 201:
                onSwitchResolutionError();
                break;
            default:
                break;
        }

    }


    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");

        // Clearing the flag lets access disconnects (type -1) be handled again.
        isBackground = false;
        CountlyUtil.recordEvent("12040");

    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onResume====");
        turnOnSound();
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        RecordHelper.getsInstance().resume(getContext());
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        // The screenshot and keyboard hiding run before the closeStream check, so they happen on
        // every pause.
        internalScreenShot();
        InputMethodUtil.hideInput();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    }

    @Override
    public void onRestart(int playTime) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);

        // Resets the state 5 set by onStop before a replay is attempted.
        curConnectState = 0;

        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(playTime);
        }

        showScreenShot();

        // Replay only runs when the player state is 3 or lower.
        if (mPlayerState <= 3) {
            rePlay();
        }
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");


        // The flag and event are set before the closeStream check, so disconnects are ignored in
        // the background even when the stream stays open.
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");

        // State 5 stops playPreparation from overwriting the connect state with 1.
        curConnectState = 5;
        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();

        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    /**
     * Same teardown as onPause plus onStop but with no closeStream check. Timers, the recorder and
     * the cid cache timer are left running.
     */
    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(35, "");
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();

        curConnectState = 5;
        release(true);
    }

    @Override
    public void onPlayerRelease() {
        super.onPlayerRelease();
        stopReportClockDiffLatency();
    }

    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
    }

    @Override
    public void onReceiveMetaInfos(int code, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfo,
            Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImageInfos) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(code, metaInfos, tipsInfo, resolutionMap, introImageInfos);
        // super always runs first; the rest runs only for this exact code.
        if (code != -16711936) {
            return;
        }
        mMetaInfos = metaInfos;
        mTipsInfo = tipsInfo;
        // resolutionMap must be non-null. Only the "WEBRTC" list is kept, and mResolutionList may
        // become null.
        List<ResolutionInfo> webRtcResolutions = resolutionMap.get("WEBRTC");
        mResolutionList = webRtcResolutions;
        // The list is applied only once a current resolution id is known.
        if (webRtcResolutions != null && currenteResolutionID != null) {
            setResolutionList(webRtcResolutions, currenteResolutionID, false);
        }
        if (introImageInfos != null && introImageInfos.size() > 0) {
            mIntroImageInfo = introImageInfos.get(0);
        }
        speedTest();
        UiMessageSend(33, "");
        String keyMapContent = getMetaInfoByKey("key_map_content_tv");
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + keyMapContent);
        initButtonMappings(keyMapContent);
    }

    @Override
    public void onSwitchResolution(String resolutionID) {
        recordLifeCycleEvent("onSwitchResolution_resId");
        // Needs cloud service state 3 or connect state 3, and player state 3 as well.
        if (curCloudServiceState != 3 && curConnectState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
            return;
        }
        if (mPlayerState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
            return;
        }
        switchResolutionId(resolutionID, true);
    }

    @Override
    public boolean onSwitchResolution(int resolutionLevel, ResolutionInfo resolutionInfo, int currentResolution) {
        recordLifeCycleEvent("onSwitchResolution_level");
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
        // Pre-check uses request type 201, the same type onResponse treats as a switch error.
        RequestPreCheck check = mRequestManager.preCheck(201);
        if (!check.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check " + check);

            return false;
        }
        // A null resolutionInfo returns false without calling the failure callback.
        if (resolutionInfo != null) {
            // State is reset and sockets are disconnected before the switch request goes out.
            setSupportLiving(-1);
            resetState();
            mSetResolution = resolutionInfo;
            disconnectSocketIo(true, true, true);
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(mSetResolution.id, currentResolution);

            // Empty strings are reported when no current resolution is set. Source and destination
            // are both peak bit rates.
            String beforeResolution = "";
            String beforeBitRate = "";
            String beforeDefinition = "";
            if (mCurResolution != null) {
                beforeBitRate = mCurResolution.bitRate;
                beforeResolution = mCurResolution.id;
                beforeDefinition = mCurResolution.peakBitRate;
            }

            int swType = mSwitchAuto ? 1 : 0;
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put(getContext().getString(R.string.privilin_hmcp_scene_source), beforeDefinition);
            object.put(getContext().getString(R.string.privilin_hmcp_scene_des), mSetResolution.peakBitRate);
            object.put(getContext().getString(R.string.privilin_hmcp_scene_method), swType);

            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crst), object.toJSONString());

            // A manual switch captures the bit rate. The flag is then cleared, so the next switch
            // counts as manual unless it is set again.
            if (!mSwitchAuto) {
                mBitRate = getCurrentBitRate();
            }
            mSwitchAuto = false;

            return true;
        }

        return false;
    }

    @Override
    public void play() {
        recordLifeCycleEvent("play");
        playInternal();
    }

    @Override
    public void play(Bundle bundle) {
        recordLifeCycleEvent("play_bundle");
        super.play(bundle);
        // Orientation is read before the app-name check, so a repeated call only updates the
        // orientation.
        if (bundle != null) {
            screen = (ScreenOrientation) bundle.getSerializable("orientation");
            LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);

        }
        // Once mAppName is set, later bundles configure nothing further.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        if (bundle == null) {
            return;
        }
        handleSpecialBundle(bundle);
        setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
        // playTime may be stored as an int or a long. getInt returns -1 when the key is absent or
        // holds a long, and getLong then gives the stored long, or 0 when absent.
        int play = bundle.getInt("playTime", -1);
        if (play != -1) {
            mHPlayTime = play;
            LogUtils.d(TAG, "play time date type int");
        } else {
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
        // These are static fields, so the values are shared by every instance.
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
        // Defaults when absent are "" for payStr, -1 for internetSpeed and true for archived.
        // getInt on an absent key returns 0.
        mPayStr=bundle.containsKey("payStr")?bundle.getString("payStr"):"";
        mInternetSpeed=bundle.containsKey("internetSpeed") ? bundle.getInt("internetSpeed"):-1;

        mArchived=bundle.containsKey("archived")?bundle.getBoolean("archived"):true;

        mFPSPeriod = bundle.getInt("fpsPeriod");
        mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
        mBandWidthPeak = bundle.getInt("bandWidthPeak");
        mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
        mViewResolutionWidth=bundle.getInt("viewResolutionWidth");
        mViewResolutionHeight=bundle.getInt("viewResolutionHeight");

        mNoInputLimitTime = bundle.getInt("noInputLimitTime");
        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
            mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
        }
        // mCameraConfig must already be non-null here.
        mCameraConfig.permissionCheckEachTimeLocal = bundle.getBoolean("openCameraPermissionCheck", false);

        // only the keys are logged, the values hold the user's token and payment data
        LogUtils.e(TAG, bundle.keySet().toString());
        UiMessageSend(1, "");
        showVideoDialog();
    }

    @Override
    public void playForTesting(ScreenOrientation orientation, String streamUrl, String inputUrl, String testParams) {
        // No stream is started here; only the orientation is applied.
        Toast.makeText(getContext(), "RTC not supprot", Toast.LENGTH_SHORT).show();
        setOrientationInit(orientation);
    }

}
