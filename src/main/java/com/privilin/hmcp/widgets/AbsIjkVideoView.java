package com.privilin.hmcp.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The base of both stream views (rtc.widgets.IjkVideoView for WebRTC, rtmp.widgets.IjkVideoView for
 * RTMP): the state and helpers the two share, and the calls every stream view answers. The
 * Base*VideoView classes implement the abstract calls.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements HmPermissionHandler {
    private static final String TAG = "AbsIjkVideoView";
    /** Reconnects of one instance socket after which its stoken is refreshed instead. */
    private static final int INSTANCE_RECONNECT_MAX_TIMES = 3;

    public HmcpPlayerListener mListener;
    public HmcpUIListener uiListener;
    public HmcpRequestManager mRequestManager;
    public IWebSocket mWebSocketManager;
    public MessageManager mMessageManager;
    public VideoViewDelayReportManager videoViewDelayReportManager;
    public ScreenOrientation mOrientation = ScreenOrientation.LANDSCAPE;
    /** The application context. */
    public Context mAppContext;
    /** The context the view was created with (the activity). */
    public Context mAttachContext;
    public CameraConfig mCameraConfig = new CameraConfig();
    public CloudFileManager mCloudFileManager = new CloudFileManager(this);
    public CloudImageListListener mCloudImageListListener;
    public ScreenShotManager mScreenShotManager = new ScreenShotManager(this);
    public ScreenShotConfig mScreenShotConfig = new ScreenShotConfig();
    public FrameDataProxy mFrameDataProxy = new FrameDataProxy();
    /** Takes the focus while the soft keyboard shows. */
    public View mHideView;
    /** Permission requests of the WebRTC adapter waiting for the app's answer. */
    public final Map<String, HmPermissionCallback> mPermissionCBs = new HashMap<>();
    /** The gamepad events held down (their release is sent when they end). */
    public Map<String, String> downEventMap = new HashMap<>();
    public ImageView screenCover;
    public int screenWidth;
    public int screenHeight;
    public int mShowWidth;
    public int mShowHeight;
    /**
     * Reconnects of the input socket (type 0 in isNeedRefreshStoken).
     */
    public int mInstanceReconnectCount;
    /**
     * Reconnects of the ws server socket (type 1 in isNeedRefreshStoken).
     */
    public int mInstanceWsReconnectCount;
    public int mRefreshStokenCount;
    /** Volume of the stream, 0..1. */
    public float currentSound = 1;
    public boolean isAudioMute;
    public boolean isStartIM;
    public boolean isDelListen;
    public boolean isRequestImageListTimeout;
    public Bitmap mLastCapture;
    /** Runs while a cloud image list is awaited. */
    public CountDownTimer mRequestImageListTimer;
    /** When the stream and socket URLs (with their stoken) were received. */
    public long mWebSocketUrlTimeStamp;
    public Bundle mSpecialBundle;

    public AbsIjkVideoView(Context context) {
        super(context);
        initAbsView(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAbsView(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAbsView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAbsView(context);
    }

    private void initAbsView(Context context) {
        mAttachContext = context;
        // The application context outlives the activity; the clipboard and the files folder are
        // reached through it.
        mAppContext = context.getApplicationContext();
        mHideView = new EditText(context);
        // A 1x1 child is laid out and can take focus while it stays all but invisible.
        addView(mHideView, new LayoutParams(1, 1));
    }

    /**
     * The WebRTC adapter asks for a permission (the camera): the app hears it through
     * onPermissionNotGranted and answers with handlePermissionResult.
     */
    @Override
    public boolean request(String permission, HmPermissionCallback callback) {
        synchronized (mPermissionCBs) {
            // A second request for the same permission replaces the callback still waiting, so
            // only the latest one is answered.
            mPermissionCBs.put(permission, callback);
        }
        if (mListener != null) {
            mListener.onPermissionNotGranted(permission);
        }
        // Always true: the request is taken as pending, and the answer comes later through
        // handlePermissionResult.
        return true;
    }

    /**
     * Takes the orientation of the app's play bundle; the Base classes read the rest of it.
     */
    public void play(Bundle bundle) {
        // A missing key keeps the current orientation (LANDSCAPE by default). The value must be a
        // ScreenOrientation, or the cast fails.
        if (bundle != null && bundle.getSerializable("orientation") != null) {
            mOrientation = (ScreenOrientation) bundle.getSerializable("orientation");
        }
    }

    /**
     * The SDK's own part of the metadata answer; the Base classes keep the data.
     */
    public void onReceiveMetaInfos(int code, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfo,
                                   Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImageInfos) {
        LogUtils.d(TAG, "onReceiveMetaInfos code=" + code);
    }

    public void turnOnSound() {
        isAudioMute = false;
        // Unmuting always restores full volume 1, not any earlier level.
        currentSound = 1;
    }

    public void turnOffSound() {
        isAudioMute = true;
        currentSound = 0;
    }

    public boolean isOnSound() {
        // Follows the volume, not isAudioMute.
        return currentSound > 0;
    }

    public void setAudioMute(boolean mute) {
        isAudioMute = mute;
        // Muting also sets the volume to 0, and the two calls set isAudioMute again.
        if (mute) {
            turnOffSound();
        } else {
            turnOnSound();
        }
    }

    public void setHmFrameCallback(HmFrameCallback frameCallback) {
        mFrameDataProxy.setHmFrameCallback(frameCallback);
    }

    /**
     * Judges a captured frame: 1 the same pixel, 2 transparent, 4 black over percent of it, 3 a
     * normal picture. Without a check of its own a view counts every capture as normal.
     */
    public int checkBitmap(Bitmap capture, float percent) {
        // Always 3 here; a view with its own check overrides this.
        return 3;
    }

    /**
     * Downloads a file of the cloud instance (a screenshot named by the cloud); the result goes to
     * the CloudOperationListener.
     */
    public void download(CloudFile file) {
        mCloudFileManager.download(file);
    }

    /**
     * Uploads a local file to the cloud instance; the result goes to the CloudOperationListener.
     */
    public void upload(CloudFile file) {
        mCloudFileManager.upload(file);
    }

    public void setCloudOperationListener(CloudOperationListener listener) {
        mCloudFileManager.setCloudOperationListener(listener);
    }

    /**
     * Sends an error to the app as the status code with the error fields as its data, and returns
     * the error fields (errorCode, errorMessage …) as JSON.
     */
    public JSONObject callbackHmcpError(ErrorInfo errorInfo, int status) {
        JSONObject object;
        try {
            // If the error's text is not a JSON object, the app gets the status with "{}" as its
            // data.
            object = new JSONObject(errorInfo.toString());
        } catch (JSONException e) {
            object = new JSONObject();
        }
        String data = StatusCallbackUtil.getCallbackData(status, object.toString());
        // The UI listener comes first. The player listener hears the status only when no UI
        // listener is set, never both.
        if (uiListener != null) {
            uiListener.HmcpPlayerStatus(data);
        } else if (mListener != null) {
            mListener.HmcpPlayerStatusCallback(data);
        }
        return object;
    }

    public String getCid() {
        // Empty until a request manager is set.
        return mRequestManager != null ? mRequestManager.getCloudId() : "";
    }

    /**
     * A message with the cloud id of the session, for reports and for the app.
     */
    public String getMessage(String msg) {
        // For example, cid "c1" and msg "stop" give "cid=c1, stop"; without a request manager the
        // result is "cid=, stop".
        return "cid=" + getCid() + ", " + msg;
    }

    /**
     * A message for the instance ws server: its type, an id made of the cloud id, the access key id
     * and the time, and the text.
     */
    public BaseWsMessage obtainWsMessage(WsMessageType type, String cid, String accessKeyId, String message) {
        BaseWsMessage<String> wsMessage = new BaseWsMessage<>();
        // Locale.US keeps the lower-casing of the enum name the same on every device locale; a
        // constant FOO_BAR gives "foo_bar".
        wsMessage.type = type.name().toLowerCase(Locale.US);
        // For example, cid "c1", key "k1" at 1700000000000 ms give "c1-k1-1700000000000".
        wsMessage.mid = cid + "-" + accessKeyId + "-" + System.currentTimeMillis();
        wsMessage.data = message;
        return wsMessage;
    }

    /**
     * Reads a message of the instance ws server: one with data comes from the cloud (intent,
     * clipboard, gps), one without data answers a message of ours. Other types give null.
     */
    public BaseWsMessage parseData(String message) {
        // A text that is not valid JSON makes fastjson throw, not return null.
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(message);
        // The "data" key alone decides: any message without it is read as an answer, whatever its
        // type.
        if (!object.containsKey("data")) {
            return object.toJavaObject(ResponseWsMessage.class);
        }
        String type = object.getString("type");
        if ("intent".equals(type)) {
            return object.toJavaObject(IntentWsMessage.class);
        } else if ("clipboard".equals(type)) {
            return object.toJavaObject(ClipBoardWsMessage.class);
        } else if ("gps".equals(type)) {
            return object.toJavaObject(GPSAuthWsMessage.class);
        }
        // A message with data but of another type, share_link among them, gives null, so callers
        // must handle null.
        return null;
    }

    /**
     * The link of a "share_link" message of the instance ws server (its data).
     */
    public String parseShare(String message) {
        // Null when the message has no "data".
        return JSON.parseObject(message).getString("data");
    }

    /**
     * The cloud game's clipboard text goes to the device's clipboard.
     */
    public void notifyClipBoard(String data) {
        ClipboardManager clipboard = (ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the device clipboard held. "cloud" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("cloud", data));
    }

    /**
     * The cloud game asks for the location: the app hears it as the location permission it needs.
     */
    public void notifyGPSAuth(String data) {
        // The data of the request is not used; the app gets only the permission name.
        if (mListener != null) {
            mListener.onPermissionNotGranted("android.permission.ACCESS_FINE_LOCATION");
        }
    }

    /**
     * A text the instance input socket sent (the app has had it through onInputMessage).
     */
    public void onInputMessage(String message) {
        LogUtils.d(TAG, "onInputMessage " + message);
    }

    /**
     * Sends a key of the device keyboard to the instance, e.g. "keyboard:keyDown:29".
     */
    public void sendKeyboardEvent(String action, int key) {
        sendKeyboardEvent(action, String.valueOf(key));
    }

    /**
     * Sends a key of the device keyboard to the instance, e.g. "keyboard:1:KEYCODE_A".
     */
    public void sendKeyboardEvent(String action, String key) {
        if (mWebSocketManager != null) {
            // The text is "keyboard:<action>:<key>". Without a socket manager the key is dropped
            // silently.
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "keyboard:" + action + ":" + key);
        }
    }

    /**
     * Keys the device keeps (back and volume) are not sent to the cloud game.
     */
    public boolean interceptKey(int keyCode) {
        // True means the key stays with the device.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    public void setOrientationInit(ScreenOrientation orientation) {
        mOrientation = orientation;
        // Lays the image out again for the new orientation.
        setImageSize();
    }

    /**
     * Keeps the app's play bundle; specialPlayRequest passes its other keys on in the play request.
     */
    public void handleSpecialBundle(Bundle bundle) {
        // A copy, so changes the app makes to its bundle afterwards do not reach the play request.
        mSpecialBundle = new Bundle(bundle);
    }

    /**
     * Adds the keys of the app's play bundle that the play request does not set itself.
     */
    public void specialPlayRequest(Bundle bundle) {
        if (mSpecialBundle == null) {
            return;
        }
        // Copied so that mSpecialBundle keeps all of its keys for the next play request.
        Bundle extra = new Bundle(mSpecialBundle);
        // Keys the request already holds win. For example, an app bundle {a:1, b:2} and a request
        // {b:9} give a request {a:1, b:9}.
        for (String key : bundle.keySet()) {
            extra.remove(key);
        }
        bundle.putAll(extra);
    }

    /**
     * Marks when the stream and socket URLs (with their stoken) arrived.
     */
    public void markWebSocketUrlTimeStamp() {
        mWebSocketUrlTimeStamp = System.currentTimeMillis();
    }

    /**
     * Whether a lost instance socket (0 input, 1 ws server) gets a new stoken rather than another
     * reconnect: after INSTANCE_RECONNECT_MAX_TIMES reconnects of it.
     */
    public boolean isNeedRefreshStoken(int type) {
        // Any type other than 0 reads the ws server count. Counts 0 to 2 give false; from 3 on,
        // true.
        int count = type == 0 ? mInstanceReconnectCount : mInstanceWsReconnectCount;
        return count >= INSTANCE_RECONNECT_MAX_TIMES;
    }

    /**
     * The cloud ends an idle session itself (noInputLimitTime goes with the play request), so the
     * view keeps no hang-up task.
     */
    public void checkHangUpTask() {
        LogUtils.d(TAG, "checkHangUpTask: idle limit is kept by the cloud");
    }

    /**
     * The WebRTC stream carries no SEI timing here, so there is nothing to switch on.
     */
    public void checkSeiData() {
        LogUtils.d(TAG, "checkSeiData");
    }

    public void cancelRequestImageListTimer() {
        if (mRequestImageListTimer != null) {
            mRequestImageListTimer.cancel();
            // Cleared so that a second cancel does nothing.
            mRequestImageListTimer = null;
        }
    }

    /**
     * Starts keeping the video latency (from the clock difference to the instance) for the delay
     * queries.
     */
    public void startReportClockDiffLatency() {
        // Stops any running manager first, so a second start leaves only one running.
        stopReportClockDiffLatency();
        videoViewDelayReportManager = new VideoViewDelayReportManager(this);
        videoViewDelayReportManager.start();
    }

    public void stopReportClockDiffLatency() {
        if (videoViewDelayReportManager != null) {
            videoViewDelayReportManager.stop();
            videoViewDelayReportManager = null;
        }
    }

    /**
     * Takes the current frame, to show it while the stream comes back after a pause.
     */
    public void internalScreenShot() {
        mScreenShotManager.capture();
    }

    public void showScreenShot() {
        mScreenShotManager.show();
    }

    public void hideScreenShot() {
        mScreenShotManager.hide();
    }

    public abstract void backToGame();
    public abstract void changeStreamType(int apkType, PlayStreamPayloadData playData);
    public abstract void controlInternal(Control control, OnContronListener onContronListener);
    public abstract void disconnectWSTest();
    public abstract void entryQueue();
    public abstract void exitQueue();
    public abstract String getAppName();
    public abstract int getBitRate();
    public abstract VideoDelayInfo getClockDiffVideoLatencyInfo();
    public abstract CloudPlayInfo getCloudPlayInfo();
    public abstract String getCloudPlayStatusCode();
    public abstract ResolutionInfo getCurResolution();
    public abstract String getDownloadUrl();
    public abstract HmcpPlayerListener getHmcpPlayerListener();
    public abstract IMediaPlayer getIMediaPlayer(boolean isXplayer);
    public abstract String getInputUrl();
    public abstract IntroImageInfo getIntroImageInfo();
    public abstract long getLastUserOperationTimestamp();
    public abstract ELivingCapabilityStatus getLivingCapabilityStatus();
    public abstract HashMap<String, String> getMetaInfos();
    public abstract ArrayList getNetText();
    public abstract void getPinCode(OnContronListener onContronListener);
    public abstract String getQRCodeData();
    public abstract VideoDelayInfo getReportDelayInfo();
    public abstract ResolutionInfo getResolution(List<ResolutionInfo> resolutions, String targetValue, String idValue);
    public abstract ResolutionInfo getResolutionInfo();
    public abstract List<ResolutionInfo> getResolutionList();
    public abstract int getScreenHeight();
    public abstract ScreenOrientation getScreenOrientation();
    public abstract int getScreenWidth();
    public abstract ResolutionInfo getSetResolution();
    public abstract Bitmap getShortcut();
    public abstract String getStreamUrl();
    public abstract String getStreamingDomain();
    public abstract void getSwitchStreamTypeResult();
    public abstract List<TipsInfo> getTipsInfo();
    public abstract TransferHelper getTransferDelegate();
    public abstract String getUploadUrl();
    public abstract int getVideoLatency();
    public abstract IWebSocket getWebSocket();
    public abstract void handleMessage(String message);
    public abstract void handlePermissionResult(String permission, boolean granted);
    public abstract boolean isLoadingShow();
    public abstract boolean isNetworkOk();
    public abstract boolean isSwitchAuto();
    public abstract boolean isTurnOffVideo();
    public abstract void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData);
    public abstract void onDestroy();
    public abstract void onExitGame();
    public abstract void onFirstFrameArrival();
    public abstract void onGetCloudServiceSuccess(String newServer, boolean isNeedShowToast, String currenteResolutionID);
    public abstract void onPause();
    public abstract void onPlayerRelease();
    public abstract void onPlayerStop();
    public abstract void onResponse(int type, String message);
    public abstract void onRestart(int playTime);
    public abstract void onResume();
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onSwitchResolution(String resolutionID);
    public abstract boolean onSwitchResolution(int resolutionLevel, ResolutionInfo resolutionInfo, int currentResolution);
    public abstract void pauseGame();
    public abstract void play();
    public abstract void playForTesting(ScreenOrientation orientation, String streamUrl, String inputUrl, String testParams);
    public abstract void playPreparation(int apkType, PlayStreamPayloadData playData);
    public abstract void rePlay();
    public abstract void reconnection();
    public abstract void refreshStoken(int localType, String rootCause, boolean disConnectTrans);
    public abstract void refreshTransferToken();
    public abstract void release();
    public abstract void release(String error);
    public abstract void releaseNotStop();
    public abstract void reportFinishInfo(int finishCode, String cid, String pkgName, String appChannel, String appVersion, String imei, String deviceId, String gameId);
    public abstract int resetInputTimer();
    public abstract int resetInputTimer(boolean needAck);
    public abstract void restartGame(int playTime);
    public abstract void sendMessage(String msg, MessageType msgType, OnSendMessageListener listener);
    public abstract void sendSceneStopMessage(long duration, String reason);
    public abstract void sendWsMessage(String message, WsMessageType type, OnSendWsMessageListener onSendWsMessageListener);
    public abstract void setButtonMapping(ButtonMappings buttonMapping);
    public abstract boolean setButtonMappingMode(int buttonMappingMode);
    public abstract void setChangeStreamStatus(boolean changeStreamType);
    public abstract void setConfigInfo(String mConfigInfo);
    public abstract void setExtraData(IntentExtraData extraData);
    public abstract void setHmcpPlayerListener(HmcpPlayerListener listener);
    public abstract void setImageSize();
    public abstract void setLoadingShow(boolean loadingShow);
    public abstract void setPlayerState(int playerState);
    public abstract void setScreenHeight(int screenHeight);
    public abstract void setScreenOrientation(ScreenOrientation orientation);
    public abstract void setScreenOrientationForKeyboard(ScreenOrientation orientation);
    public abstract void setScreenWidth(int screenWidth);
    public abstract void setStreamTypeChangeListener(OnStreamTypeChangeListener onStreamTypeChangeListener);
    public abstract void setUIListener(HmcpUIListener mUIListener);
    public abstract void setUserInfo(UserInfo userInfo);
    public abstract void showRetryPrompt(String extraID, String errorCode, String errorMsg);
    public abstract void startLiving(String extraData, String imageUrl, OnLivingListener onLivingListener);
    public abstract void startPlay();
    public abstract void startPlay(boolean isAhead);
    public abstract void startRecord();
    public abstract void stopAndDismiss(Activity activity, int archiveMinSeconds);
    public abstract void stopLiving(String extraData, OnLivingListener onLivingListener);
    public abstract void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener);
    public abstract void waitStreamUrl(String ip);
}
