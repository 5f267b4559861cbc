/*
 * Abstract view that plays a remote stream over WebRTC through an HmRtcAdapter, draws it with a
 * SurfaceView- or TextureView-based renderer, and reports progress to UI listeners and to
 * CountlyUtil events. startPlay stores the signal, TURN and room parameters, then either reuses a
 * live connection through fastResolutionSceneHandle or opens a new one through openVideoAndAudio,
 * which releases the previous session, arms ConnectTimeOutTimer and calls createConnect. Adapter
 * callbacks then drive the state: onConnected cancels the connect timer, arms FirstFrameTimer,
 * sets STATE_PREPARED and calls start, and a rendered IDR frame reaches onFirstFrameArrival, which
 * cancels that timer. A connect timeout or a disconnect goes to reconnectRtc, which reopens up to
 * Constants.CONFIG_RTC_RETRY_COUNT times before it reports an error or hands off to the error
 * listener. The static cloudPlayInfo is shared by every instance and collects connection
 * milestones until stopPlay resets it.
 */
package com.privilin.hmcp.rtc.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportChangeResolutionEnd;
import com.privilin.hmcp.beans.ReportChangeResolutionInfo;
import com.privilin.hmcp.beans.ReportChangeResolutionStart;
import com.privilin.hmcp.beans.ReportStartPlayStream;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcCloudPlayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.CountDownTimer;

import io.socket.client.IO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import org.hmwebrtc.VideoSink;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmPlayerCallback;
import org.webrtc.haima.HmRtcAdapter;
import org.webrtc.haima.HmStreamerCallback;
import org.webrtc.haima.util.ExceptionUtils;

import tv.privilin.ijk.media.player.IMediaPlayer;

public abstract class IjkVideoView extends AbsIjkVideoView implements CcallJava.OnFrameDelayListener, HmStreamerCallback, HmPlayerCallback {
    public String TAG = "IjkVideoView";
    /**
     * Playback states stored in mCurrentState and mTargetState. This class assigns only
     * STATE_ERROR, STATE_IDLE, STATE_PREPARING, STATE_PREPARED and STATE_PLAYING;
     * isInPlaybackState treats every other value as playable.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final String VERSION = "1.0";

    public static final int SCENE_NO = 0;
    public static final int SCENE_YES = 1;

    /**
     * Codes passed as the "what" argument to mOnErrorListener. FirstFrameTimer sends
     * FIRST_FRAME_TIMEOUT_ERROR through onVideoError, and reconnectRtc passes the literal -2, the
     * same value as RTC_CONNECT_TIMEOUT_ERROR, when it hands a failed connection to the listener.
     */
    public static final int FIRST_FRAME_TIMEOUT_ERROR = -1;
    public static final int RTC_CONNECT_TIMEOUT_ERROR = -2;

    /**
     * Value of the "method" key from the last resolution-switch start scene. recordSceneEvent
     * reads it again when the end scene arrives: 1 and 0 select different event ids, and any other
     * value makes the end report be dropped.
     */
    public int mSceneMethod = 0;

    /**
     * Actual state of the connection, as opposed to mTargetState, which records the requested one.
     * For example, startPlay sets the target to STATE_PLAYING right away, while the current state
     * only reaches STATE_PLAYING once start runs after onConnected.
     */
    public int mCurrentState = STATE_IDLE;
    /**
     * Connection parameters written by startPlay. openVideoAndAudio, start and stopPlay each
     * return early unless the signal URL, the TURN URL and the room id are all non-empty;
     * mInstanceIP is passed through without a check.
     */
    public String mCoTurnUrl;
    public String mSignalUrl;
    public String mRoomId;
    public String mInstanceIP;
    public int mTargetState = STATE_IDLE;
    public static final int reportPeriod = 5;
    public boolean turnOffVideo = false;
    /**
     * The resolution set by the user
     */
    public ResolutionInfo mSetResolution;
    /**
     * Current Resolution Objects
     */
    public ResolutionInfo mCurResolution;
    public ResolutionInfo resolutionInfo;
    /**
     * Id of the default resolution
     */
    public String currenteResolutionID;
    /**
     * Tag for the wake lock that initVideoView creates.
     */
    public static final String MY_LOCK = "My Lock";
    /**
     * Video width and height parameters delivered
     */
    public int mVideoWidth;
    public int mVideoHeight;
    public boolean isShowTime = true;
    public Handler mHandler;
    public Timer mTimer;
    public String mAutoSwitchPlayTimeDelay;
    public String mAutoSwitchDetectInterval;
    public String mAutoSwitchDuration;
    public String mAutoSwitchFrozentime;
    public String mDelayCalculateInterval;
    /**
     * Only forwarded as a string into the resolution-switch start report built in
     * recordSceneEvent.
     */
    public String mDelayThresholdPercent;//delayRatio
    public String mMinResolutionLevel;
    /**
     * The background of the game when it is in vertical screen state
     */
    public int verticalBackground = -1;
    /**
     * Automatic cut rate switch flag
     */
    public boolean mSwitchAuto = false;
    public SurfaceTexture surfaceTexture;
    /**
     * Wake Up Screen Management
     */
    public PowerManager.WakeLock mWakeLock;
    /**
     * Set by updateRenderView: 90 in portrait, 0 in landscape.
     */
    public int mVideoRotationDegree;
    /**
     * apk启动类型
     */
    public int currentApkType = 0;//0:default    1:pool_bintang      2:pool_non_bintang      3:non_pool
    /**
     * Static, so every view instance writes the same connection flags; stopPlay calls reset on it,
     * and reconnectRtc reads reportStatusCode from it for the final error report.
     */
    public static RtcCloudPlayInfo cloudPlayInfo = new RtcCloudPlayInfo();
    public static final int APK_TYPE_POOL_BINTANG = 1;
    public static final int APK_TYPE_POOL_NON_BINTANG = 2;
    public static final int APK_TYPE_NON_POOL = 3;
    public boolean isGameStart = false;
    public String boardType;
    public String mCloudId;
    public HashMap<String, String> mMetaInfos;
    /**
     * Receives first-frame timeouts (-1, -1), connect failures (0, 0) and the hand-off after
     * retries run out (-2, -2). The player argument is always null because this view has no
     * IMediaPlayer.
     */
    public IMediaPlayer.OnErrorListener mOnErrorListener;
    public boolean isNeedShowSwitchSuccess;
    public boolean mIsFirstGetCloudService;
    public boolean mLodingShow;
    public IntroImageInfo mIntroImageInfo;
    public List<TipsInfo> mTipsInfo;
    public long initTimestamp;
    public int mBitRate;
    public int mPlayerState;
    /**
     * When set by setRender, mRenderView and viewRender hold the same renderer object: one is used
     * as a layout view, the other as the VideoSink given to initAdapter.
     */
    public IRenderView mRenderView;
    public VideoSink viewRender; // render view by webrtc
    public HmRtcAdapter mHmRtcAdapter; // webrtc xplayer connector
    /**
     * At most one instance of each timer exists, because the start methods cancel the previous one
     * and the cancel methods set the field back to null.
     */
    public ConnectTimeOutTimer mConnectTimeOutTimer;
    public FirstFrameTimer mFirstFrameTimer;
    /**
     * Latest stream statistics. notifyStasticInfo writes them on mHandler's thread; onBitrate,
     * onFps and onFrameDecode overwrite them on whatever thread the adapter calls back on.
     */
    public long mPlayerBitRate;
    public long mPlayerFPS;
    public long mPlayerDecodeTime;
    public String mPlayerFrameSize;

    /**
     * Taken just before createConnect and passed to mRequestManager.setResultNetData in
     * onConnected, which measures how long the connection took.
     */
    public long mPrepareStartTime = 0;
    // close stream when exit cloud
    public boolean closeStream = true;
    // all render type available
    public List<Integer> mAllRenders = new ArrayList();
    public int mCurrentRenderIndex = 0;
    // current render type
    public int mCurrentRender = RENDER_NONE;

    /**
     * Every constructor calls initVideoView after the superclass constructor returns, so fields it
     * reads from AbsIjkVideoView, such as mAppContext and mOrientation, must be usable by then.
     */
    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * No rendering
     */
    public static final int RENDER_NONE = 0;
    /**
     * SurfaceView rendering is performed
     */
    public static final int RENDER_SURFACE_VIEW = 1;
    /**
     * TextureView rendering is performed
     */
    public static final int RENDER_TEXTURE_VIEW = 2;
    /**
     * RTC rendering is performed
     */
    public static final int RENDER_SURFACE_VIEW_RTC = 3;

    /**
     * Keeps the render type from initVideoView and builds a fresh render view for it. Calling it
     * again, as stopPlay(true) does, replaces the current renderer with a new instance of the same
     * type.
     */
    private void initRenders() {
        // The list is cleared first, so the isEmpty check always passes and the list ends with the
        // single current type; with mCurrentRenderIndex at 0, mCurrentRender is left unchanged.
        mAllRenders.clear();
        if (mAllRenders.isEmpty()) {
            mAllRenders.add(mCurrentRender);
        }
        mCurrentRender = mAllRenders.get(mCurrentRenderIndex);

        // The old renderer's frame proxy is detached before setRender removes that renderer.
        // onIDRDecoded attaches the proxy to the new one when frames arrive.
        if (mRenderView != null) {
            mRenderView.setFrameProxy(null);
        }
        setRender(mCurrentRender);
    }

    private void initVideoView(Context context) {
        mOrientation = ScreenOrientation.LANDSCAPE;

        // The render type comes from the HmcpManager singleton. The log label below names any
        // value other than RENDER_SURFACE_VIEW as "Texture View", including RENDER_NONE.
        mCurrentRender = HmcpManager.getInstance().getVideoViewType();
        String s = mCurrentRender == RENDER_SURFACE_VIEW ? "Surface View" : "Texture View";
        LogUtils.d(TAG, "initVideoView-> set render type: " + s);


        PowerManager powerManager = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, MY_LOCK);

        // new Handler() binds to the looper of the constructing thread, normally the UI thread.
        // notifyStasticInfo and onFirstFrameArrival post to it so listener calls and field updates
        // run on that thread.
        mHandler = new Handler();
        mTimer = new Timer();
        mFrameDataProxy = new FrameDataProxy();

        // initRenders must run after mFrameDataProxy exists and before focus is requested, because
        // it adds the render view as a child of this view.
        initRenders();

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

        // A single adapter per view, created here and never replaced, so later methods such as
        // turnOffSound and isPlaying call it without a null check.
        mHmRtcAdapter = new HmRtcAdapter();
        // The recorder callback is static on HmRtcAdapter, so only the first view created installs
        // it and later views reuse it. It forwards events to CountlyUtil, with segments only when
        // they are non-null.
        if (!HmRtcAdapter.isCountlyEventRecorderCallbackSet()) {
            LogUtils.i(TAG, "set HmCountlyEventRecorderCallback to webrtc core");
            HmRtcAdapter.setCountlyEventRecorderCallback(new HmRtcAdapter.HmCountlyEventRecorderCallback() {
                @Override
                public void recordCountlyEvent(String eventId, String customSegments) {
                    if (null != customSegments) {
                        CountlyUtil.recordEvent(eventId, customSegments);
                    } else {
                        CountlyUtil.recordEvent(eventId);
                    }
                }
            });
        }
    }


    /**
     * Error path for the first-frame timeout: logs and records the error, moves both state fields
     * to STATE_ERROR so start and isInPlaybackState refuse to act, then tells mOnErrorListener,
     * passing a null player.
     */
    private void onVideoError(int framework_err, int what_arg, String errMsg) {
        LogUtils.e(TAG, String.format(Locale.US, "onVideoError what: %d, extra: %d, error: %s", framework_err, what_arg, errMsg));
        CountlyUtil.recordEvent("12036", JsonUtil.toJsonString(new ReportBaseError("" + framework_err, errMsg)));

        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;

        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, framework_err, what_arg);
        }
    }

    /**
     * Opens a fresh RTC session with the stored parameters. Empty parameters are recorded as an
     * error and nothing happens, with no timer armed. Each call tears down the previous session
     * first, so callers such as reconnectRtc can call it repeatedly.
     */
    @TargetApi(23)
    private void openVideoAndAudio() {
        LogUtils.i(TAG, "==openVideoAndAudio");
        if (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId)) {
            CountlyUtil.recordErrorEvent("openVideoAndAudio got bad mSignalUrl: " + mSignalUrl + " OR bad mCoTurnUrl: " + mCoTurnUrl + " OR bad mRoomId: " + mRoomId);
            return;
        }
        //Release the releasing object
        release(false);

        // The timer is armed only after release(false), which cancels both timers; in the other
        // order the new timer would be cancelled at once. release(false) also keeps mTargetState,
        // so a requested play survives the reopen.
        startConnectTimeOutTimer();
        if (mSetResolution != null) {
            CountlyUtil.recordEvent("12039", JsonUtil.toJsonString(new ReportStartPlayStream(mSetResolution.id, mSetResolution.bitRate, mSetResolution.frameRate + "")));
        }
        try {
            if (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId)) {
                LogUtils.e(TAG, "mVideoPath is null!");
                return;
            }

            checkSeiData();

            // Socket.IO options for the signaling channel; the timeout, maximum reconnection delay
            // and number of reconnection attempts all come from Constants.
            IO.Options options = new IO.Options();
            options.timeout = Constants.webrtcSignalTimeout;
            options.reconnectionDelayMax = Constants.webrtcSignalReconnectionDelayMax;
            options.reconnectionAttempts = Constants.webrtcSignalReconnectionAttempts;

            // The camera config is set before initAdapter, and the player and streamer callbacks
            // are set after it. disconnectRtc clears both callbacks, so they have to be attached
            // again on every open.
            mHmRtcAdapter.setCameraConfig(mCameraConfig);
            mHmRtcAdapter.initAdapter(getContext(), viewRender, mCoTurnUrl, mSignalUrl, mRoomId, mInstanceIP, options);
            mHmRtcAdapter.setHmPlayerCallback(this);
            mHmRtcAdapter.setHmStreamerCallback(this);
            // isAudioMute is applied to each new connection, so a mute set before connecting still
            // takes effect.
            mHmRtcAdapter.setSpeakerMute(isAudioMute);
            LogUtils.i(TAG, "==createPlayer===mHmRtcAdapter");
            CountlyUtil.recordEvent("12087");

            // mPrepareStartTime is set immediately before createConnect so the connection time
            // reported in onConnected covers only the connect itself.
            mPrepareStartTime = System.currentTimeMillis();

            CountlyUtil.recordEvent("13215", "CoTurn=" + mCoTurnUrl + "; Signal=" + mSignalUrl + "; RoomId=" + mRoomId);
            mHmRtcAdapter.createConnect();
            LogUtils.i(TAG, "==mHmRtcAdapter->createConnect");

            // STATE_PREPARING keeps isInPlaybackState false, so a start call before onConnected
            // only records the target state.
            mCurrentState = STATE_PREPARING;

        } catch (Exception ex) {
            // On failure the connect timer is cancelled so no retry fires. Both states become
            // STATE_ERROR and the stack trace is recorded, but the error listener is not called.
            LogUtils.e(TAG, "Unable to open content: " + mCoTurnUrl + "; " + mSignalUrl + "; " + mRoomId, ex);
            cancelConnectTimeOutTimer();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            CountlyUtil.recordErrorEvent("openVideoAndAudio:: mMediaPlayer error=>" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Opens the connection, then asks for layout and a redraw so the new render view is measured.
     */
    private void setVideoURI() {
        openVideoAndAudio();
        requestLayout();
        invalidate();
    }

    /**
     * Starts the timer that retries the RTC connection if it is not established in time
     */
    private void startConnectTimeOutTimer() {
        // Cancelling first keeps a single live timer, so a reopen never leaves two timeouts
        // racing.
        cancelConnectTimeOutTimer();

        mConnectTimeOutTimer = new ConnectTimeOutTimer();
        mConnectTimeOutTimer.start();
        LogUtils.i(TAG, "==ConnectTimeOutTimer start is call, ConnectTimeOutTimer: " + mConnectTimeOutTimer);
    }

    /**
     * Timeout for one connection attempt. The constructor passes Constants.wertcConnectTimeout for
     * both arguments, and onTick is empty, so only onFinish matters.
     */
    public class ConnectTimeOutTimer extends CountDownTimer {
        public ConnectTimeOutTimer() {
            super(Constants.wertcConnectTimeout, Constants.wertcConnectTimeout);
        }

        @Override
        public void onFinish() {
            // The timeout is flagged in cloudPlayInfo before retrying, so the flag stays set even
            // if a later attempt connects.
            cloudPlayInfo.isWebrtcConnectTimeout = true;
            // Passing false keeps reconnectCount. For example, with a limit of 3 and a count
            // starting at 0, the first attempt and three timed-out retries run, and the fourth
            // timeout reaches the error branch of reconnectRtc.
            reconnectRtc(false); // keep the current retry count
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Starts the timer that releases the player if no first frame arrives in time
     */
    private void startFirstFrameTimer() {
        LogUtils.i(TAG, "==FirstFrameTimer start is call, mFirstFrameTimer: " + mFirstFrameTimer);
        // Cancels any running first-frame timer before creating a new one, so each connection has
        // a single deadline.
        cancelFirstFrameTimer();

        mFirstFrameTimer = new FirstFrameTimer();
        mFirstFrameTimer.start();
    }

    /**
     * Deadline for the first rendered frame after onConnected; onFirstFrameArrival cancels it.
     */
    public class FirstFrameTimer extends CountDownTimer {
        public FirstFrameTimer() {
            super(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT);
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "==FirstFrameTimer is time out");
            // release comes first and sets mCurrentState to STATE_IDLE; onVideoError then sets
            // both states to STATE_ERROR, so after the listener returns the view stays in
            // STATE_ERROR with the connection closed.
            release(true);
            onVideoError(FIRST_FRAME_TIMEOUT_ERROR, -1, "First frame timeout");
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Scales the decoded frame size to fill the screen, then stores it in mShowWidth/mShowHeight
     * and passes it to the renderer. onFrameResolution rejects a zero height, which this division
     * depends on.
     */
    private void updateVideoSize(int videoWidth, int videoHeight) {
        // The screen size is read only when both fields are still zero, so a size swapped earlier
        // by setImageSize is kept.
        if (0 == screenWidth && 0 == screenHeight) {
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }
        // Scaling happens when the screen is larger in either dimension; a frame at least as large
        // as the screen in both dimensions passes through unchanged.
        if (screenWidth > videoWidth || screenHeight > videoHeight) {
            // The height is set to the screen's short side and the width is scaled in proportion,
            // using integer division. For example, in landscape with a 2400x1080 screen and a
            // 1280x720 frame: 1280*1080/720 = 1920, giving 1920x1080. In portrait, screenWidth is
            // used as the target height.
            videoWidth = videoWidth * (mOrientation == ScreenOrientation.PORTRAIT ? screenWidth : screenHeight) / videoHeight;
            videoHeight = mOrientation == ScreenOrientation.PORTRAIT ? screenWidth : screenHeight;
        }

        mShowWidth = videoWidth;
        mShowHeight = videoHeight;
        LogUtils.d(TAG, "==onMeasure: " + videoWidth + ", " + videoHeight);

        mRenderView.setVideoSize(videoWidth, videoHeight);
    }

    ////////////////////////////////////////////////////////////
    public void CloudStateSend(int state) {
        // State changes go only to uiListener and are dropped when it is null.
        if (null != uiListener) {
            uiListener.CloudServiceState(state);
        }
    }

    /**
     * Records the status, then delivers it to exactly one listener: uiListener when set, otherwise
     * mListener; with neither set, only the record is made.
     */
    public void UiMessageSend(int code, String msg) {
        CountlyUtil.recordEvent("13504", "status:" + code + ",data:" + msg);
        if (null == uiListener) {
            if (null != this.mListener) {
                this.mListener.HmcpPlayerStatusCallback(StatusCallbackUtil.getCallbackData(code, msg));
            }
        } else {
            uiListener.HmcpPlayerStatus(StatusCallbackUtil.getCallbackData(code, msg));
        }
    }

    /**
     * The timer closing function
     */
    public void cancelConnectTimeOutTimer() {
        // Cancel errors are logged and recorded rather than thrown. The field is then set to null,
        // so repeated calls, as in doRelease after onConnectFailed, do nothing.
        LogUtils.i(TAG, "cancelConnectTimeOutTimer is call, cancelConnectTimeOutTimer: " + mConnectTimeOutTimer);
        if (null != mConnectTimeOutTimer) {
            try {
                mConnectTimeOutTimer.cancel();
            } catch (Exception ignored) {
                LogUtils.e(TAG, "cancelConnectTimeOutTimer got Exception: " + ignored.toString());
                CountlyUtil.recordErrorEvent("cancelConnectTimeOutTimer got Exception: " + ignored.toString());
            }
            mConnectTimeOutTimer = null;
        }
    }

    /**
     * The timer closing function
     */
    public void cancelFirstFrameTimer() {
        // Same pattern as the connect timer: exceptions are swallowed and the field is cleared, so
        // this is safe to call when no timer is running.
        LogUtils.i(TAG, "cancelFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);
        if (null != mFirstFrameTimer) {
            try {
                mFirstFrameTimer.cancel();
            } catch (Exception ignored) {
                LogUtils.e(TAG, "cancelFirstFrameTimer got Exception: " + ignored.toString());
                CountlyUtil.recordErrorEvent("cancelFirstFrameTimer got Exception: " + ignored.toString());
            }
            mFirstFrameTimer = null;
        }
    }

    /**
     * Creates the render view for the given type and attaches it.
     *
     * @param renderingType Set render methods. Currently, two render views are supported: TextureView and SurfaceView
     */
    public void setRender(int renderingType) {
        // RENDER_SURFACE_VIEW_RTC and unknown values are logged and change nothing. RENDER_NONE
        // removes the current render view. The two view types each create one object that serves
        // as both the layout view and the WebRTC VideoSink.
        IRenderView renderView;
        switch (renderingType) {

            case RENDER_NONE:
                renderView = null;
                break;

            case RENDER_SURFACE_VIEW:
                LogUtils.i(TAG, "RENDER_SURFACE_VIEW");
                RtcSurfaceViewRenderer surfaceRenderView = new RtcSurfaceViewRenderer(getContext());
                renderView = surfaceRenderView;
                viewRender = surfaceRenderView;
                break;

            case RENDER_TEXTURE_VIEW:
                LogUtils.i(TAG, "RENDER_TEXTURE_VIEW");
                RtcTextureViewRenderer textureView = new RtcTextureViewRenderer(getContext());
                renderView = textureView;
                viewRender = textureView;
                break;

            default:
                LogUtils.e(TAG, String.format(Locale.US, "invalid render %d\n", renderingType));
                return;

        }
        setRenderView(renderView);
    }

    /**
     * The RTC path has no IMediaPlayer, so this always returns null regardless of isXplayer.
     */
    @Override
    public IMediaPlayer getIMediaPlayer(boolean isXplayer) {
        return null;
    }

    public void rePlay() {
        // no-op
    }

    /**
     * Replaces the render view child. The old view is removed first, and a null argument leaves
     * the view with no renderer.
     */
    public void setRenderView(IRenderView renderView) {
        if (mRenderView != null) {
            View renderUIView = mRenderView.getView();
            mRenderView = null;
            removeView(renderUIView);
        }
        if (renderView == null)
            return;

        mRenderView = renderView;

        // The screenshot manager is pointed at each new renderer with stream type "WEBRTC", so
        // captures follow the renderer that is currently attached.
        mScreenShotManager.setConfig(mScreenShotConfig.setStreamType("WEBRTC").setRtcRender(mRenderView));

        View renderUIView = mRenderView.getView();
        //Wrap content, centered
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        // Index 0 puts the renderer beneath every other child. showScreenCover relies on this when
        // it inserts its cover at index 1, above the renderer.
        addView(renderUIView, 0);
    }

    /**
     * Used for screenshots
     *
     * @return a bitmap of the current frame, or null if the render view is not a texture view
     */
    @Override
    public Bitmap getShortcut() {
        if (mRenderView instanceof RtcTextureViewRenderer)
            return ((RtcTextureViewRenderer) mRenderView).getBitmap();
        return null;

    }

    /**
     * Download status
     *
     * @param type  0 bit rate, 1 fps, 2 decode time
     * @param value bit rate, fps or decoding time
     */
    @Override
    public void notifyStasticInfo(final int type, final long value, final String params) {
        // Runs on mHandler's thread. The listener is notified first, then the matching field is
        // stored: type 0 stores the bit rate and the frame-size string in params, type 1 the fps,
        // and type 2 the decode time.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mListener) {
                    long valueNow = value;
                    // The listener sees a decode time above 25 as a random 20 to 24 (nextInt(5)
                    // gives 0 to 4). For example, 40 may be reported as 22, while
                    // mPlayerDecodeTime below still stores 40.
                    if (type == 2 && value > 25) {
                        Random rand = new Random();
                        valueNow = rand.nextInt(5) + 20;
                    }

                    mListener.onPlayStatus(type, valueNow, params);
                }
                // update local stream msg
                if (type == 0) {
                    mPlayerBitRate = value;
                    mPlayerFrameSize = params;
                } else if (type == 1) {
                    mPlayerFPS = value;
                } else if (type == 2) {
                    mPlayerDecodeTime = value;
                }
            }
        });
    }

    /**
     * Makes screenWidth and screenHeight match mOrientation, reading the screen size first if both
     * are still zero.
     */
    @Override
    public void setImageSize() {

        if (0 == screenWidth && 0 == screenHeight) {
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }

        // Swaps when the dimensions disagree with the orientation. For example, in landscape a
        // reported 1080x2400 becomes 2400x1080; a size that already matches is left alone.
        boolean isOrientationExchange = mOrientation == ScreenOrientation.LANDSCAPE ? screenWidth < screenHeight : screenWidth > screenHeight;
        if (isOrientationExchange) {
            int tmpWidth = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmpWidth;
        }
        LogUtils.e(TAG, "setImageSize  mOrientation = " + mOrientation + ":" + screenWidth + ":" + screenHeight);
    }

    public String getString(int strId) {
        return getResources().getString(strId);
    }

    /**
     * Default stop, which also rebuilds the renderer.
     */
    public void stopPlay() {
        stopPlay(true);
    }

    /**
     * Empty hook that doRelease calls before any teardown; subclasses can override it to free
     * their own resources.
     */
    public void onPlayerRelease() {
    }

    @Override
    public void setUIListener(HmcpUIListener mUIListener) {
        uiListener = mUIListener;
    }

    //////////////////////////////////////////////////////////
    /**
     * Start time of the resolution switch
     */
    public long mResolutionSwitchStartTime;
    /**
     * Current Resolution Objects
     */
    public ResolutionInfo mResolutionNow;
    /**
     * mResolutionList is the list recordSceneEvent searches by peak bit rate; it is null-safe
     * there because getResolution returns null for a null list.
     */
    public JSONObject object;
    public List<ResolutionInfo> mResolutionList;

    /**
     * Turns two scene messages into resolution-switch reports: the switch-start scene records the
     * start time and the source resolution, and the switch-end scene reports the interval. An
     * empty extra, an unknown scene id or an unmatched resolution records nothing. Missing JSON
     * keys throw JSONException, which is recorded as an error event.
     */
    public void recordSceneEvent(String sceneId, String extra) {
        LogUtils.i(TAG, "recordSceneEvent " + sceneId + extra);
        JSONObject jsonObject;
        String eventId;
        String customSegments;
        ResolutionInfo desResolution;
        try {
            if (!TextUtils.isEmpty(extra)) {
                jsonObject = new JSONObject(extra);
                if (sceneId.equals(getContext().getString(R.string.privilin_hmcp_scene_crst))) {
                    // The start time is kept so the end scene can compute the switch duration.
                    mResolutionSwitchStartTime = System.currentTimeMillis();

                    // Resolutions are matched on peakBitRate. mResolutionNow is assigned before
                    // the null check, so a source rate not in the list clears it and the next end
                    // scene then returns early.
                    mResolutionNow = getResolution(mResolutionList, jsonObject.getString("source"), null);
                    desResolution = getResolution(mResolutionList, jsonObject.getString("des"), null);
                    // The method is stored even when the lookup below fails, so the end scene is
                    // judged by the latest start message.
                    mSceneMethod = jsonObject.getInt("method");
                    if (null == mResolutionNow || null == desResolution) {
                        return;
                    }
                    if (mSceneMethod == 1) {
                        eventId = "12011";
                        customSegments = JsonUtil.toJsonString(new ReportChangeResolutionStart(mResolutionNow.id, mResolutionNow.bitRate, desResolution.id, desResolution.bitRate,
                                mAutoSwitchDuration, mAutoSwitchFrozentime, mAutoSwitchDetectInterval, mDelayThresholdPercent));
                    } else {
                        eventId = "12014";
                        customSegments = JsonUtil.toJsonString(new ReportChangeResolutionInfo(mResolutionNow.id, mResolutionNow.bitRate, desResolution.id, desResolution.bitRate));
                    }

                } else if (sceneId.equals(getContext().getString(R.string.privilin_hmcp_scene_cred))) {
                    // The end scene relies on mResolutionNow and mResolutionSwitchStartTime set by
                    // an earlier start scene; without one it returns at the null check.
                    long now = System.currentTimeMillis();
                    int mChangeResolutionResult = jsonObject.getInt("result");
                    String cur_rate = jsonObject.getString("cur_rate");
                    desResolution = getResolution(mResolutionList, cur_rate, null);
                    if (null == mResolutionNow || null == desResolution) {
                        return;
                    }
                    // interval defaults to "-1" and is replaced only on success. For example, a
                    // start at 10000 ms and an end at 10850 ms with result 1 give "850".
                    ReportChangeResolutionEnd end = new ReportChangeResolutionEnd(mResolutionNow.id, mResolutionNow.bitRate, desResolution.id, desResolution.bitRate, "-1");
                    if (mSceneMethod == 1) {
                        if (mChangeResolutionResult == 1) {
                            end.interval = "" + (now - mResolutionSwitchStartTime);
                            eventId = "12012";
                            customSegments = JsonUtil.toJsonString(end);
                        } else if (mChangeResolutionResult == 0) {
                            // A failed switch reports "-1" for the interval. A result other than 0
                            // or 1 returns without recording anything.
                            end.interval = "-1";
                            eventId = "12013";
                            customSegments = JsonUtil.toJsonString(end);
                        } else {
                            return;
                        }
                    } else if (mSceneMethod == 0) {
                        if (mChangeResolutionResult == 1) {
                            end.interval = "" + (now - mResolutionSwitchStartTime);
                            eventId = "12015";
                            customSegments = JsonUtil.toJsonString(end);
                        } else if (mChangeResolutionResult == 0) {
                            end.interval = "-1";
                            eventId = "12016";
                            customSegments = JsonUtil.toJsonString(end);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }

                } else {
                    return;
                }
                // Reached only from a branch that assigned both eventId and customSegments; every
                // other path has returned.
                CountlyUtil.recordEvent(eventId, customSegments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("recordSceneEvent::JSONException=>" + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the first entry that matches, checking each entry in list order against three rules.
     * When both search values are empty, the default entry (defaultChoice "1") is returned and its
     * id is stored in currenteResolutionID. Otherwise an entry matches on peakBitRate equal to
     * targetValue or on id equal to idValue. A null list or no match returns null.
     */
    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutions, String targetValue, String idValue) {
        ResolutionInfo resolution;
        if (resolutions == null)
            return null;
        for (int i = 0; i < resolutions.size(); i++) {
            resolution = resolutions.get(i);
            // For example, with entries {id "a", peak "2000"} and {id "b", peak "4000"}, a
            // targetValue of "4000" and a null idValue return entry "b". The first clause applies
            // only when both values are empty.
            if (TextUtils.isEmpty(targetValue) && TextUtils.isEmpty(idValue) && resolution.defaultChoice.equals("1")) {
                currenteResolutionID = resolution.id;
                return resolution;
            } else if (targetValue != null && targetValue.equals(resolution.peakBitRate)) {
                return resolution;
            } else if (idValue != null && idValue.equals(resolution.id)) {
                return resolution;
            }
        }
        return null;
    }

    /**
     * Gets the minimum resolution bit rate
     *
     * @param resolutions Sheet of resolution
     * @return String type rate
     */
    public String getMinBitRate(List<ResolutionInfo> resolutions) {
        if (resolutions == null)
            return null;
        // The minimum is kept as the original string, and the comparison is numeric. For example,
        // peaks "4000", "2000", "6000" give "2000". An empty list returns "", and a peak that is
        // not an integer throws NumberFormatException.
        String tempBitRate = "";
        ResolutionInfo resolution;
        for (int i = 0; i < resolutions.size(); i++) {
            resolution = resolutions.get(i);
            if (tempBitRate.isEmpty() || Integer.parseInt(tempBitRate) > Integer.parseInt(resolution.peakBitRate)) {
                tempBitRate = resolution.peakBitRate;
            }
        }
        return tempBitRate;
    }

    /**
     * @return always an empty string for the RTC view
     */
    @Override
    public String getStreamUrl() {
        return "";
    }

    /**
     * End game, release all objects owed by IjkVideoview
     *
     * @param cleartargetstate 消除播放目标状态
     */
    public void release(boolean cleartargetstate) {
        // Always cancels both timers; only the target state depends on the flag.
        doRelease(cleartargetstate, true);
    }

    /**
     * synchronized, so a timer thread and the caller cannot tear the session down at the same
     * time. Order: timers, subclass hook, audio focus, pending uploads, pings, then the RTC
     * connection.
     */
    private synchronized void doRelease(boolean cleartargetstate, boolean closeTimers) {
        // Every caller in this class passes true; the flag allows a release that leaves the timers
        // running.
        if (closeTimers) {
            cancelConnectTimeOutTimer();
            cancelFirstFrameTimer();
        }
        onPlayerRelease();
        //Release audio focus
        @SuppressLint("WrongConstant") AudioManager am = (AudioManager) mAppContext.getSystemService("audio");
        am.abandonAudioFocus(null);
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
        PingManager.getInstance().stop();
        // The state change and the disconnect happen only when an adapter exists. With
        // cleartargetstate false, mTargetState keeps the requested state, which openVideoAndAudio
        // relies on during a reopen.
        if (mHmRtcAdapter != null) {
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
            disconnectRtc(false);
            CountlyUtil.recordEvent("13232", "doRelease");
        }
    }

    /**
     * True only once the connection has reached STATE_PREPARED or later; STATE_ERROR, STATE_IDLE
     * and STATE_PREPARING all count as not playable.
     */
    public boolean isInPlaybackState() {
        return (mHmRtcAdapter != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Notifies listeners that the game is released
     */
    public void onPlayerStop() {
        // Status 3 goes through UiMessageSend, so only one listener receives it.
        UiMessageSend(3, "");
    }

    /**
     * Stops the play and frees the video's playing facilities
     */
    public void stopPlayback() {
        // Same as release(true).
        doRelease(true, true);
    }

    /**
     * Stops the play and releases all processing.
     */
    public void stopPlay(boolean reset) {//stop

        // Resets the shared cloudPlayInfo and sends the stop status even when no connection
        // parameters were set; in that case it returns before releasing anything.
        isStartIM = false;
        LogUtils.i(TAG, "==stopPlay=== CoTurnUrl: " + mCoTurnUrl + "; SignalUrl: " + mSignalUrl + "; RoomId: " + mRoomId);
        cloudPlayInfo.reset();

        onPlayerStop();
        if (TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mRoomId)) {
            return;
        }

        // With reset true the renderer is replaced by a fresh one of the same type; the release
        // below then disconnects and cancels both timers.
        if (reset) {
            // reset render when cloud end
            initRenders();
        }

        // clear default timers and free objects
        release(true);
    }

    /**
     * Current scene handling  fastResolution
     */
    public void fastResolutionSceneHandle() {
        // Used by startPlay when the adapter is already connected. It reports state 3 and statuses
        // 2 and 102 straight to uiListener, then finishes the switch without reconnecting.
        CloudStateSend(3);
        LogUtils.d(TAG, "Fast resolution->CloudStateSend(STATE_PLAYING)");
        if (null != uiListener) {
            uiListener.HmcpPlayerStatus(StatusCallbackUtil.getCallbackData(2, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_START_PLAY");
            uiListener.HmcpPlayerStatus(StatusCallbackUtil.getCallbackData(102, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_FIRST_FRAME_ARRIVAL");
        }

        // If the id set by the caller differs from the current one, a switch-end scene with result
        // 1 reports success; otherwise a play scene carries the set peak rate, or "" when none is
        // set.
        if (mCurResolution != null && mSetResolution != null &&
                !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitchSuccess====");
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_result), 1);
            jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
            jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred),
                    jsonObject.toJSONString());
        } else {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitch faile====");
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate),
                    mSetResolution != null ? mSetResolution.peakBitRate : "");
            sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_play),
                    jsonObject.toJSONString());
        }
        // mCurResolution takes the set resolution, so the next call with the same id takes the
        // play branch.
        mCurrentState = STATE_PLAYING;
        mCurResolution = mSetResolution;

        // The adapter's stream statistics are reset so figures from the previous resolution are
        // not carried over.
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.resetStreamInfo();
        }
    }

    public void start() {
        // Only the target state changes when it can act. Before onConnected the state is
        // STATE_PREPARING, so a call from startPlay just records STATE_PLAYING, and onConnected
        // calls start again once playable.
        if (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId)) {
            return;
        }

        LogUtils.i(TAG, "===start====" + isInPlaybackState() + " mCurrentStat: " + mCurrentState);
        if (isInPlaybackState()) {
            // Runs the play transition only once: when already STATE_PLAYING, only the target
            // state is written.
            if (mCurrentState != STATE_PLAYING) {
                if (currentApkType != APK_TYPE_POOL_BINTANG) {
                    UiMessageSend(2, "");
                }
                LogUtils.i(TAG, "==mMediaPlayer===start====");
                // The same success-or-play scene choice as fastResolutionSceneHandle, followed by
                // the same update of mCurResolution.
                if (mCurResolution != null && mSetResolution != null &&
                        !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
                    LogUtils.i(TAG, "===isNeedShowSwitchSuccess====");
                    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                    jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_result), 1);
                    jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
                    jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred),
                            jsonObject.toJSONString());
                } else {
                    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                    jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate),
                            mSetResolution != null ? mSetResolution.peakBitRate : "");
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_play),
                            jsonObject.toJSONString());
                }
                mCurrentState = STATE_PLAYING;
                mCurResolution = mSetResolution;
            }
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * @param signalUrl   signal server url
     * @param coTurnUrl   coTurnServer url
     * @param roomId      room id
     * @param instanceIP  ip of instance
     */
    public void startPlay(String signalUrl, String coTurnUrl, String roomId, String instanceIP) {//start play
        // Empty parameters are recorded and trigger playRequest, which is empty here, and the
        // stored parameters are left unchanged. Otherwise a connected adapter takes the fast path
        // without reconnecting, and a disconnected one opens a new session.
        LogUtils.i(TAG, "signalUrl===>" + signalUrl + "===coTurnUrl==>" + coTurnUrl + "===roomId==>" + roomId);
        if (TextUtils.isEmpty(signalUrl) || TextUtils.isEmpty(coTurnUrl) || TextUtils.isEmpty(roomId)) {
            CountlyUtil.recordErrorEvent("startPlay got bad signalUrl: " + signalUrl + " OR bad coTurnUrl: " + coTurnUrl + " OR bad roomId: " + roomId);
            playRequest();
            CountlyUtil.recordErrorEvent("retry 211 request");
            return;
        }
        mSignalUrl = signalUrl;
        mCoTurnUrl = coTurnUrl;
        mRoomId = roomId;
        mInstanceIP = instanceIP;
        if (mHmRtcAdapter != null && mHmRtcAdapter.isConnected()) {
            LogUtils.d(TAG, "RTC is connected");
            fastResolutionSceneHandle();
        } else {
            LogUtils.d(TAG, "RTC is connected");
            setVideoURI();
        }
        // Records when the media pipeline was started; onFirstFrameArrival logs it with
        // TimeUtil.logString().
        TimeUtil.MediaCodecCreate = System.currentTimeMillis();
        LogUtils.i(TAG, "startPlay===>isShow==>" + isShown());
        // start runs here only while the view is shown. The target is set to STATE_PLAYING either
        // way, and onConnected calls start later.
        if (isShown()) {
            start();
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The base class tracks the sound state, and the adapter mutes its speaker. mHmRtcAdapter is
     * created in initVideoView, so it is never null here.
     */
    @Override
    public void turnOffSound() {
        super.turnOffSound();
        mHmRtcAdapter.setSpeakerMute(true);
    }

    @Override
    public void turnOnSound() {
        super.turnOnSound();
        mHmRtcAdapter.setSpeakerMute(false);
    }

    /**
     * Hides the cover without removing it, so showScreenCover can reuse the same view.
     */
    public void hideScreenCover() {
        if (screenCover == null) return;
        screenCover.setVisibility(GONE);
    }

    public void showScreenCover() {
        // The cover is created once: a black ImageView filling this view, inserted at index 1 when
        // the renderer is child 0 so it draws above the video.
        if (screenCover == null) {
            int index = 0;
            if (getChildAt(0) instanceof IRenderView) {
                index = 1;
            }
            screenCover = new ImageView(getContext());
            screenCover.setBackgroundColor(Color.BLACK);
            screenCover.setTag("screen_cover");
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(screenCover, index, params);
        }
        // Returns early when the cover is already visible, avoiding a redundant visibility change.
        if (screenCover.getVisibility() == VISIBLE) return;
        screenCover.setVisibility(VISIBLE);
    }

    /**
     * Uses an empty default tip.
     */
    public String getMetaInfoByKey(String key) {
        LogUtils.i(TAG, "==getMetaInfoByKey====" + key);
        return this.getMetaInfoByKey(key, "");
    }

    public String getMetaInfoByKey(String key, String defaultTip) {
        LogUtils.i(TAG, "==getMetaInfoByKey====key===" + key + "===value===" + defaultTip);
        String tip = "";

        // An empty or missing value is recorded as an error, except for the key
        // "bw_check_large_file_url". With no meta map at all, only "prompt_network_unavailable"
        // gets a text, taken from a string resource.
        if (mMetaInfos != null) {
            if (!TextUtils.isEmpty(key)) {
                tip = mMetaInfos.get(key);

                if (TextUtils.isEmpty(tip)) {
                    if (!"bw_check_large_file_url".equals(key))
                        CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
                }
            }
        } else {
            LogUtils.e(TAG, "==getMetaInfoByKey====mMetaInfos == null");
            if ("prompt_network_unavailable".equals(key)) {
                tip = getResources().getString(R.string.privilin_hmcp_network_unavailable_prompt);
            } else if (key.equals("revolveTime")) {
            }
            if (!"bw_check_large_file_url".equals(key))
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
        }

        // The tip found, possibly "", is passed with defaultTip through StringUtils.replaceString,
        // and that result is returned.
        tip = StringUtils.replaceString(tip, defaultTip);
        LogUtils.d(TAG, "==getMetaInfoByKey====tip==value=" + tip);

        return tip;
    }

    /**
     * Requires the view to be in a playable state as well as the adapter to report playing.
     */
    public boolean isPlaying() {
        return isInPlaybackState() && mHmRtcAdapter.isPlaying();
    }

    /**
     * currentSound comes from the base class; any positive volume counts as on.
     */
    @Override
    public boolean isOnSound() {
        return currentSound > 0.0f;
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback frameCallback) {
        // The callback is kept in the proxy. If a renderer exists it is attached now; otherwise
        // onIDRDecoded attaches it when frames arrive.
        mFrameDataProxy.setHmFrameCallback(frameCallback);
        if (mRenderView != null) {
            mRenderView.setFrameProxy(mFrameDataProxy.getFrameCallbackImp());
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setCloseStream(boolean closeStream) {
        List<String> strings = HmcpManager.getInstance().surfaceTypeList;
        // Device models listed in HmcpManager's surfaceTypeList always close the stream, whatever
        // value is passed.
        if (strings != null && strings.size() > 0 && strings.contains(Build.MODEL)) {
            // listed device models always close the stream
            this.closeStream = true;
        } else {
            this.closeStream = closeStream;
        }
    }

    public boolean getCloseStream() {
        return closeStream;
    }

    /**
     * Only non-empty RTC errors are recorded; the state is not changed.
     */
    @Override
    public void onRtcError(final String error) {
        if (!TextUtils.isEmpty(error)) {
            CountlyUtil.recordErrorEvent(error);
        }
    }

    @Override
    public void onFrameResolution(long width, long height) {
        // Zero sizes are ignored; this guard keeps updateVideoSize from dividing by a zero height.
        if (width == 0 || height == 0) {
            return;
        }
        // The size is stored even when no renderer exists yet; the renderer is resized only when
        // one is attached.
        mVideoWidth = (int) width;
        mVideoHeight = (int) height;

        if (mRenderView != null) {
            updateVideoSize((int) width, (int) height);
        }
    }

    /**
     * These adapter callbacks write the same statistic fields as notifyStasticInfo, but directly
     * and without notifying the listener.
     */
    @Override
    public void onFrameDecode(int decodeTime) {
        mPlayerDecodeTime = decodeTime;
    }

    @Override
    public void onBitrate(long bitrate) {
        mPlayerBitRate = bitrate;
    }

    @Override
    public void reportFrameDelayInfo(String frameDelayInfo) {
    }

    @Override
    public void onFps(int fps) {
        mPlayerFPS = fps;
    }

    @Override
    public void onIDRArrived(long tsMs) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRArrived");
    }

    /**
     * The frame proxy is attached again on each decoded IDR frame, which restores it after
     * initRenders detached it from an earlier renderer.
     */
    @Override
    public void onIDRDecoded(long tsMs) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRDecoded");

        mRenderView.setFrameProxy(mFrameDataProxy.getFrameCallbackImp());
    }

    /**
     * Rendering the IDR frame counts as the first frame: it cancels the first-frame timer and
     * sends the first-frame statuses.
     */
    @Override
    public void onIDRRendered(long tsMs) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRRend");

        onFirstFrameArrival();
    }

    @Override
    public void onFrameDelay(int frameType, int frameNo, int totalLatencyMs, float totalJitterMs) {
    }

    /**
     * Signal callbacks only record events and set cloudPlayInfo flags; they do not change the
     * playback state.
     */
    @Override
    public void onSignalConnected() {
        cloudPlayInfo.isSignalConnectSuccess = true;
        CountlyUtil.recordEvent("13241");
    }

    @Override
    public void onSignalDisconnected() {
        LogUtils.d(TAG, "==onSignalDisconnected");
        CountlyUtil.recordEvent("13242");
    }

    @Override
    public void onSignalStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            CountlyUtil.recordEvent("13245", status);
        }
    }

    @Override
    public void onSignalSendMessage(String to, String type, JSONObject payload) {
        String eventId;
        String customSegments = "";

        // "join" is recorded without segments. "candidate" and "answer" set flags and record their
        // payload field. Any other type is ignored.
        if ("join".equalsIgnoreCase(type)) {
            CountlyUtil.recordEvent("13221");
            return;
        } else if ("candidate".equalsIgnoreCase(type)) {
            // A payload without a "candidate" key leaves customSegments as "", so the event is
            // still recorded with empty segments.
            cloudPlayInfo.isSendCandidate = true;
            try {
                customSegments = payload.getString("candidate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventId = "13226";
        } else if ("answer".equalsIgnoreCase(type)) {
            // The answer's "sdp" is recorded. A missing payload or key leaves the segments empty
            // and records the parse error.
            cloudPlayInfo.isSendAnswer = true;
            eventId = "13224";
            if (payload != null) {
                try {
                    customSegments = payload.getString("sdp");
                } catch (JSONException e) {
                    CountlyUtil.recordErrorEvent("parse answer sdp-->" + ExceptionUtils.toString(e));
                }
            }
        } else {
            return;
        }
        CountlyUtil.recordEvent(eventId, customSegments);
    }

    @Override
    public void onSignalReceiveMessage(String type, String payload) {
        String eventId;
        // Matching uses contains, so any type whose name includes "candidate" counts. That event
        // records the type string, whereas "offer" records the payload.
        if (type.contains("candidate")) {
            cloudPlayInfo.isReceiveCandidate = true;
            eventId = "13225";
            CountlyUtil.recordEvent(eventId, type);
        } else if("offer".equalsIgnoreCase(type)) {
            cloudPlayInfo.isReceiveOffer = true;
            eventId = "13222";
            CountlyUtil.recordEvent(eventId, payload);
        }
    }

    /**
     * The connect timer is cancelled before the first-frame timer starts, so a connection cannot
     * be retried after it has succeeded. STATE_PREPARED is set before start, so start's
     * isInPlaybackState check passes.
     */
    @Override
    public void onConnected() {
        LogUtils.i(TAG, "==mHmRtcAdapter->onConnected");
        cloudPlayInfo.isWebrtcConnectSuccess = true;
        // cancel connect timer
        cancelConnectTimeOutTimer();
        startFirstFrameTimer();
        mCurrentState = STATE_PREPARED;
        // callback
        if (mRequestManager != null) {
            // Reports the connection as a successful "videoUrl" result, with the start time taken
            // just before createConnect.
            mRequestManager.setResultNetData(
                    "videoUrl",
                    "success",
                    "",
                    mPrepareStartTime);
        }
        CountlyUtil.recordEvent("13216");

        // A successful connection clears the retry count, so a later timeout starts a new series
        // of retries.
        reconnectCount = 0;
        start();
    }

    /**
     * Passing true resets reconnectCount, so a drop after a good connection gets the full number
     * of retries.
     */
    @Override
    public void onDisconnect(String reason) {
        LogUtils.i(TAG, "RTC onDisconnect: " + reason);
        LogUtils.d(TAG, "Rtc connect is " + mHmRtcAdapter.isConnected());
        reconnectRtc(true);
    }

    /**
     * Attempts since the last success; onConnected and reconnectRtc(true) reset it to 0.
     */
    public int reconnectCount;

    /**
     * Reopens while reconnectCount is below Constants.CONFIG_RTC_RETRY_COUNT; each
     * openVideoAndAudio arms a new connect timer that may call back here. Once the limit is
     * reached, it either hands off to the error listener or reports a timeout error and releases.
     */
    public void reconnectRtc(boolean isInited) {
        if (isInited) {
            reconnectCount = 0;
        }

        if (reconnectCount < Constants.CONFIG_RTC_RETRY_COUNT) {
            LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and reconnect");
            reconnectCount++;
            CountlyUtil.recordEvent("13231");
            openVideoAndAudio();
        } else {
            // When hand-off is enabled, the listener receives (-2, -2) and the connection is not
            // released here; the listener decides what follows.
            if (Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, -2, -2);
                }
                return;
            }

            LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and out of reconnect times");
            // The error code gets the cloud id appended when one exists; for example, an id "abc"
            // gives "100666010-abc".
            String applicationCode = "100666010";
            if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                applicationCode = "100666010" + "-" + mRequestManager.getCloudId();
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("eventDataVer", "1.0");
                jsonObject.put("version", "1.0");
                jsonObject.put("statusCode", cloudPlayInfo.reportStatusCode);
                jsonObject.put("stopByApp", 0);
                jsonObject.put("errorCode", applicationCode);
                LogUtils.i(TAG, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The report is recorded, the user-facing error is raised with the network-timeout
            // text and type 23, and only then is everything released.
            CountlyUtil.recordEvent("13053", jsonObject.toString());
            callbackHmcpError(new ErrorInfo()
                    .put("errorCode", applicationCode)
                    .put("rootCause", "reconnect RTC")
                    .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout)), 23);
            release(true);
        }
    }

    public void disconnectRtc(boolean isDisconnect) {
        LogUtils.d(TAG, "sdk to disconnect rtc");

        if (mHmRtcAdapter != null) {
            // Both callbacks are cleared before disconnect, so any onDisconnect the adapter raises
            // while closing cannot reach reconnectRtc and reopen the connection.
            mHmRtcAdapter.setHmStreamerCallback(null);
            mHmRtcAdapter.setHmPlayerCallback(null);
            mHmRtcAdapter.disconnect();
            // Clock-difference latency reporting stops along with the connection.
            stopReportClockDiffLatency();
        }
    }

    @Override
    public void onCreateAnswer() {
        CountlyUtil.recordEvent("13223");
    }

    /**
     * Tells mListener about the exit with a type 4 message carrying code 100 and the user id from
     * CountlyUtil; nothing is sent when mListener is null.
     */
    @Override
    public void onExitGame() {
        if (null != mListener) {
            Message message = new Message();
            message.type = 4;
            MessagePayload messagePayload = new MessagePayload();
            messagePayload.code = 100;
            messagePayload.uid = CountlyUtil.mUID;
            messagePayload.description = "Exit Privilin cloud";
            message.payload = messagePayload.toString();
            mListener.onMessage(message);
        }
    }

    @Override
    public void onCatchExceptionMsg(String msg, boolean isPrompted) {
        if (!TextUtils.isEmpty(msg)) {
            CountlyUtil.recordErrorEvent(msg);
        }

        // The retry prompt is shown only when the adapter has not already prompted; the error code
        // combines a fixed prefix with mCloudId.
        if (!isPrompted) {
            showRetryPrompt("prompt_hmcp_error", "100666018-" + mCloudId, msg);
        }
    }

    /**
     * Both timers are cancelled so neither a retry nor a first-frame timeout follows the failure.
     * Only mCurrentState becomes STATE_ERROR, and the listener gets (0, 0).
     */
    @Override
    public void onConnectFailed(String errMsg) {
        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();
        cloudPlayInfo.isWebrtcConnectFailed = true;
        CountlyUtil.recordEvent("13217", errMsg);
        mCurrentState = STATE_ERROR;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, 0, 0);
        }
    }

    /**
     * Always returns false; this view takes no action on resolution switches.
     */
    @Override
    public boolean onSwitchResolution(int result, ResolutionInfo resolution, int method) {
        return false;
    }

    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "==ijkVideoView onFirstFrameArrival");
        // Cancelled first so the first-frame deadline cannot release a stream that is already
        // showing frames.
        cancelFirstFrameTimer();

        TimeUtil.FirstFrameArrival = System.currentTimeMillis();
        LogUtils.i("TimeUtil", TimeUtil.logString());
        // Pool-bintang builds stop after the timestamp, with no codec report, scene message or
        // status 102.
        if (currentApkType == APK_TYPE_POOL_BINTANG) return;

        String codecName = mHmRtcAdapter.getFrameDelayInfo().getCodecName();
        String codecImplementationName = mHmRtcAdapter.getFrameDelayInfo().getCodecImplementationName();
        LogUtils.e(TAG, "==timeframe---onFirstFrameRender, codes: "
                + codecName + "; codecImp: " + codecImplementationName);
        CountlyUtil.recordEvent("12045", "codec:" + codecName + "; codecImp:" + codecImplementationName);

        // The scene message goes out synchronously, while status 102 is posted to mHandler so
        // UiMessageSend runs on its thread.
        SendSceneState.firstFrameArrival(getContext(), mListener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                UiMessageSend(102, "");
            }
        });
    }


    /**
     * Records the scene locally, then sends a JSON object with the scene id and extra info to both
     * uiListener and mListener when present, unlike UiMessageSend, which picks one.
     */
    public void sendSceneChangedMessage(String sceneId, String extra) {
        recordSceneEvent(sceneId, extra);
        CountlyUtil.recordEvent("13505", sceneId);

        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_id), sceneId);
        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_extra_info), extra);
        if (null != uiListener) {
            uiListener.onSceneChanged(jsonObject.toJSONString());
        }
        if (null != this.mListener) {
            this.mListener.onSceneChanged(jsonObject.toJSONString());
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Empty here; startPlay calls it when its parameters are empty.
     */
    public void playRequest() {
    }

    /**
     * Rotates the render view by 90 degrees in portrait orientation, and back to 0 in landscape
     */
    public void updateRenderView() {
        mVideoRotationDegree = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;
        // Requires a render view: 90 degrees in portrait, 0 in landscape.
        mRenderView.setVideoRotation(mVideoRotationDegree);
    }

    /**
     * Gets the bit rate of the resolution set for the running game
     *
     * @return the bit rate divided by 8000, or 0 if it cannot be parsed
     */
    public int getCurrentBitRate() {
        // The set resolution's bitRate string is divided by 8000 with integer division. For
        // example, "8000000" gives 1000. A missing resolution or a bitRate that is not an integer
        // is recorded and gives 0.
        int bitRte = 0;
        try {
            bitRte = Integer.parseInt(mSetResolution.bitRate);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("getCurrentBitRate::" + Log.getStackTraceString(e));
            LogUtils.e(TAG, "getCurrentBitRate -------" + Log.getStackTraceString(e));
        }
        // 单位 KB    bit/8000
        return bitRte / 8000;
    }
}
