/*
 * Plays a live stream as two separate ijk players, one for video drawn through a surface or
 * texture render view and one for audio, and reports each stage to listeners and to CountlyUtil
 * events. startPlay rewrites both stream hosts to resolved IPs, reads tuning values from
 * mMetaInfos and opens both players. openVideoAndAudio then releases any old players, starts a
 * first-frame timeout and prepares the new ones asynchronously. mCurrentState tracks what the
 * video player has reached and mTargetState what callers want; playback starts once the prepared
 * callback or a fitting surface size meets a target of STATE_PLAYING. Frame-delay callbacks
 * registered with CcallJava drive resolution-switch scene messages, and doRelease tears both
 * players down.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ReportBaseFailed;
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
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ConnectivityCheck;
import com.privilin.hmcp.utils.DnsManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.Utils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;
import tv.privilin.ijk.media.player.IjkTimedText;

public abstract class IjkVideoView extends AbsIjkVideoView implements MediaController.MediaPlayerControl, CcallJava.OnFrameDelayListener {

    public static final int reportPeriod = 5;// 统计上报周期
    public String TAG = IjkVideoView.class.getSimpleName();
    /**
     * 当前播放的宿主
     */
    public String mVideoHost;
    /**
     * 当前播放的端口
     */
    public int mVideoPort;
    /**
     * 解析为主播放地址的 ip
     */
    public String mVideoResloveIp;
    /**
     * 全局场控方式
     */
    public int mSceneMethod = 0;
    public static final int ROM_ORIENTATION_PORTRAIT_NAGTIVE = 1;
    public static final int ROM_ORIENTATION_HANDSTAND = 2;
    public static final int ROM_ORIENTATION_PORTRAIT = 3;
    public static final int ROM_ORIENTATION_LANDSCAPE = 0;
    /**
     * Tag passed to PowerManager.newWakeLock when initVideoView creates mWakeLock.
     */
    public static final String MY_LOCK = "My Lock";
    /**
     * Set by onVideoError and by a failed openVideoAndAudio; isInPlaybackState treats this,
     * STATE_IDLE and STATE_PREPARING as states in which the players must not be started, seeked or
     * queried.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;         //初始化
    public static final int STATE_PREPARING = 1;    //准备播放
    public static final int STATE_PREPARED = 2;     //准备完毕
    public static final int STATE_PLAYING = 3;      //正在播放
    public static final int STATE_PAUSED = 4;       //暂停状态
    public static final int STATE_PLAYBACK_COMPLETED = 5;   //播放完毕
    /**
     * Compared with the "method" field of a resolution-switch start message in recordSceneEvent;
     * SCENE_YES and SCENE_NO pick different report ids for the start and the end of a switch, and
     * any other method value makes the end message report nothing.
     */
    public static final int SCENE_YES = 1;
    public static final int SCENE_NO = 0;
    public static final int APK_TYPE_POOL_BINTANG = 1;         //池类型 冰糖
    public static final int APK_TYPE_POOL_NON_BINTANG = 2;     //池类型 非冰糖
    public static final int APK_TYPE_NON_POOL = 3;         //非池类型
    /**
     * Passed as the "what" code to onVideoError when FirstFrameTimer runs out before
     * onFirstFrameArrival cancels it.
     */
    public static final int FIRST_FRAME_TIMEOUT_ERROR = -1;
    public boolean isGameStart = false;     //是否开始游戏
    public boolean isNeedShowSwitchSuccess;     //是否需要显示切换成功
    /**
     * Compared with APK_TYPE_POOL_BINTANG in start(), and with the same value written as 1 in
     * onFirstFrameArrival, to skip the decode-status and first-frame messages.
     */
    public int currentApkType = 0;
    /**
     * Set by onFrameDelay to the entry whose peak bit rate is the lowest in mResolutionList, then
     * handed to onSwitchResolution.
     */
    public ResolutionInfo resolutionInfo;
    public long initTimestamp;
    /**
     * Written by getResolution only when it falls back to the entry marked as the default choice.
     */
    public String currenteResolutionID;
    public IntroImageInfo mIntroImageInfo;
    public int verticalBackground = -1;
    //播放统计数据
    public long mPlayerBitRate;
    /**
     * mPlayerBitRate and mPlayerFrameSize come from type 0 statistics, mPlayerFPS from type 1 and
     * mPlayerDecodeTime from type 2, all written on the mHandler thread by notifyStasticInfo; the
     * decode time kept here is the raw value, not the one shown to the listener.
     */
    public String mPlayerFrameSize;
    public long mPlayerFPS;
    public long mPlayerDecodeTime;
    public int mPlayerLatency;
    public int mPlayerState;

    public boolean turnOffVideo = false;
    public boolean isShowTime = true;
    /**
     * Configuration map read by startPlay, getMetaInfoByKey and onFrameDelay; while it is null,
     * startPlay leaves the auto-switch fields as they were, onFrameDelay never turns on automatic
     * switching and getMetaInfoByKey has text for one key only.
     */
    public HashMap<String, String> mMetaInfos;//配置项

    /**
     * Render types chosen through setRender; mCurrentRender starts from HmcpManager's video view
     * type, and onSurfaceDestroyed compares that type with 1, the surface view, to decide whether
     * to release the players.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    /**
     * All possible internal states
     */
    public int mCurrentState = STATE_IDLE;
    /**
     * What callers asked for, as opposed to what the video player has reached; the prepared and
     * surface-changed callbacks call start() only when this is STATE_PLAYING, and release(false)
     * keeps it so a reopened stream starts again once prepared.
     */
    public int mTargetState = STATE_IDLE;
    public IRenderView mRenderView;
    /**
     * Set in onSurfaceCreated and cleared in onSurfaceDestroyed; openVideoAndAudio binds a new
     * video player to it only when a surface already exists, otherwise binding waits for
     * onSurfaceCreated.
     */
    public IRenderView.ISurfaceHolder mSurfaceHolder = null;
    /**
     * Video-only player; it carries the render surface and every listener that moves
     * mCurrentState, and isInPlaybackState needs it non-null.
     */
    public IMediaPlayer mMediaPlayer = null;
    /**
     * Audio-only player, started from its own prepared callback without regard to mTargetState;
     * volume and mute calls go to this player only.
     */
    public IMediaPlayer mAudioPlayer = null;
    /**
     * Outside listeners; the internal player listeners and onVideoError forward events to them
     * when they are set.
     */
    public IMediaPlayer.OnCompletionListener mOnCompletionListener;
    public IMediaPlayer.OnErrorListener mOnErrorListener;
    public IMediaPlayer.OnInfoListener mOnInfoListener;
    public IMediaPlayer.OnPreparedListener mOnPreparedListener;
    /**
     * Native video size as reported by the video player; both stay 0 until the first prepared or
     * size-changed callback, and a 0 in either suppresses resizing of the render view.
     */
    public int mVideoWidth;
    public int mVideoHeight;
    /**
     * Size the render surface reported in onSurfaceChanged; when the render view waits for resize,
     * playback starts only once this equals the video size.
     */
    public int mSurfaceWidth;
    public int mSurfaceHeight;
    public int mVideoSarNum;
    public int mVideoSarDen;
    public boolean mCanPause = true;
    public boolean mCanSeekBack = true;
    public boolean mCanSeekForward = true;
    /**
     * When true, destroying the render surface releases both players; setCloseStream forces it
     * true on device models listed in HmcpManager's surfaceTypeList.
     */
    public boolean closeStream = true;
    /**
     * Last percentage from the buffering callback; reset to 0 each time a video player is opened.
     */
    public int mCurrentBufferPercentage;
    /**
     * seekTo stores a position here only when it cannot seek at once and otherwise clears it;
     * setVideoURI resets it for each new stream, and 0 means no pending seek.
     */
    public int mSeekWhenPrepared;  // recording the seek position while preparing
    /**
     * Video address after convertVideoAndAudioPath put the resolved IP in place of its host;
     * start, pause and openVideoAndAudio do nothing while it or mAudioPath is empty, and stopPlay
     * sets both to null.
     */
    public String mVideoPath;
    /**
     * 90 when the view is in portrait and 0 otherwise, recomputed by createPlayer and by the
     * rotation-changed info event.
     */
    public int mVideoRotationDegree;
    public PowerManager.WakeLock mWakeLock = null;
    /**
     * Created in initVideoView, so it is tied to the looper of the thread that constructs the
     * view; notifyStasticInfo, onFrameDelay and onFirstFrameArrival post their listener work
     * through it.
     */
    public Handler mHandler;
    /**
     * Handed to bindSurfaceHolder when a surface is created; openVideoAndAudio binds with null
     * instead.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Passed as the mediacodec option to every player createPlayer builds, and also picks the
     * decode mode named in its log line.
     */
    public int decodeType = 1;
    public int mBitRate;
    public boolean mLodingShow;
    public List<TipsInfo> mTipsInfo;
    /**
     * mResolutionList is searched by getResolution and getMinBitRate; mMinResolutionLevel and
     * mDelayThresholdPercent are refreshed on every frame-delay callback, and the threshold goes
     * into switch-start reports.
     */
    public List<ResolutionInfo> mResolutionList;
    public String mMinResolutionLevel;
    public String mDelayThresholdPercent;
    /**
     * Copies the new size and sample aspect ratio from the player; when both dimensions are
     * non-zero and a render view exists it refits the view through updateVideoSize, and relayout
     * is requested even without a render view.
     */
    public IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            mVideoSarNum = mp.getVideoSarNum();
            mVideoSarDen = mp.getVideoSarDen();
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (mRenderView != null) {
                    updateVideoSize(mVideoWidth, mVideoHeight);
                    mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                }
                requestLayout();
            }
        }
    };
    /**
     * Marks STATE_PREPARED, records success against the prepare start time with mRequestManager,
     * notifies the outside listener and applies any pending seek before deciding whether to start
     * now.
     */
    public IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            mPrepareEndTime = System.currentTimeMillis();
            mCurrentState = STATE_PREPARED;
            if (null != mRequestManager) {
                mRequestManager.setResultNetData("videoUrl", "success", "", mPrepareStartTime);
            }
            // Shared static play info; stopPlay resets it.
            BaseRtmpVideoView.cloudPlayInfo.isVideoConnectSuccess = true;
            CountlyUtil.recordEvent("12034");
            LogUtils.i(TAG, "OnPreparedListener===onPrepared()==SUCCESS ");
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // With a non-zero size: no render view means no start; a view that waits for resize
            // while the surface still differs from the video only starts for a SurfaceRenderView
            // with a target of playing; otherwise the target alone decides. A zero size also
            // leaves the target alone to decide.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (mRenderView == null) {
                    return;
                }
                updateVideoSize(mVideoWidth, mVideoHeight);
                mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                boolean shouldWaitForResize = mRenderView.shouldWaitForResize();
                // A view that waits for resize returns here while the surface size differs,
                // leaving the start to onSurfaceChanged, which requires the surface to report
                // exactly the video size.
                if (shouldWaitForResize && (mSurfaceWidth != mVideoWidth || mSurfaceHeight != mVideoHeight)) {
                    // SurfaceRenderView 不等待尺寸变化，直接开始播放
                    if (!(mRenderView instanceof SurfaceRenderView) || mTargetState != STATE_PLAYING) {
                        return;
                    }
                } else if (mTargetState != STATE_PLAYING) {
                    // When nothing is playing and no seek was applied, the current position is
                    // read and discarded before returning.
                    if (!isPlaying() && seekToPosition == 0) {
                        getCurrentPosition();
                    }
                    return;
                }
            } else if (mTargetState != STATE_PLAYING) {
                return;
            }
            // Reached only with a target of STATE_PLAYING; start() still checks both addresses and
            // isInPlaybackState itself.
            start();
        }
    };
    /**
     * Starts the audio player as soon as it is prepared, independent of the video player's state
     * and of mTargetState, after recording success against the audio prepare start time.
     */
    public IMediaPlayer.OnPreparedListener mAudioPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.i(TAG, "mAudioPreparedListener===mAudioPlayer==SUCCESS");
            if (null != mRequestManager) {
                mRequestManager.setResultNetData("audioUrl", "success", "", mAudioPrepareStartTime);
            }
            BaseRtmpVideoView.cloudPlayInfo.isAudioConnectSuccess = true;
            CountlyUtil.recordEvent("12033");
            mAudioPlayer.start();// 音频要直接播放
        }
    };
    /**
     * 视频初始化时间
     **/
    public long mPrepareStartTime = 0;
    /**
     * 音频初始化时间
     **/
    public long mAudioPrepareStartTime = 0;
    /**
     * 初始化完成时间
     **/
    public long mPrepareEndTime = 0;
    /**
     * Seek 开始时间
     **/
    public long mSeekStartTime = 0;
    /**
     * Seek 完成时间
     **/
    public long mSeekEndTime = 0;
    public ResolutionInfo mCurResolution;
    public boolean mIsFirstGetCloudService;
    public String mCloudId;
    /**
     * Moves both current and target state to completed, so later surface changes no longer start
     * playback.
     */
    public IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.i(TAG, "onCompletion");
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };
    /**
     * Forwards every event to the outside info listener first, then logs it, and returns true in
     * all cases. A rotation change sets the render rotation to the orientation base plus the
     * reported extra, e.g. portrait 90 plus 90 gives 180.
     */
    public IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    LogUtils.i(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    LogUtils.i(TAG, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    LogUtils.i(TAG, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    LogUtils.i(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    LogUtils.i(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    LogUtils.i(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    LogUtils.i(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    LogUtils.i(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    LogUtils.i(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    LogUtils.i(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    mVideoRotationDegree = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;
                    if (mRenderView != null) {
                        mRenderView.setVideoRotation(mVideoRotationDegree + extra);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    LogUtils.i(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    LogUtils.i(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * 播放器错误次数
     **/
    public int mPostErrorCount;
    /**
     * 目前得分辨率
     **/
    public ResolutionInfo mSetResolution;
    /**
     * A player error cancels the first-frame timer and goes through onVideoError with a
     * "what|extra" reason, e.g. what 1 and extra 2 give "1|2".
     */
    public IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            cancelFirstFrameTimer();
            onVideoError(what, extra, what + "|" + extra);
            return true;
        }

        // The detailed error text only marks the video request as failed with mRequestManager; it
        // neither changes state nor cancels the timer, which onError does.
        public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
            String errorInfo = "onErrorMsg (" + what + "," + extra + "," + msg + ")";
            LogUtils.e(TAG, errorInfo);
            if (null != mRequestManager) {
                mRequestManager.setResultNetData("videoUrl", "fail", errorInfo, mPrepareStartTime);
            }
            return true;
        }
    };
    /**
     * Audio errors are recorded and logged only; they do not change mCurrentState, cancel the
     * timer or release any player.
     */
    public IMediaPlayer.OnErrorListener mAudioErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            CountlyUtil.recordEvent("12035", what + "|" + extra);
            LogUtils.e(TAG, "mAudioPreparedListener===Error: " + what + "," + extra);
            return true;
        }

        public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
            String errorInfo = "onErrorMsg (" + what + "," + extra + "," + msg + ")";
            LogUtils.e(TAG, errorInfo);
            if (null != mRequestManager) {
                mRequestManager.setResultNetData("audioUrl", "fail", errorInfo, mAudioPrepareStartTime);
            }
            return true;
        }
    };
    public IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            LogUtils.i(TAG, "onBufferingUpdate");
            mCurrentBufferPercentage = percent;
        }
    };
    public IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            mSeekEndTime = System.currentTimeMillis();
        }
    };
    public IMediaPlayer.OnTimedTextListener mOnTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

        }
    };
    public Timer mTimer;
    /**
     * Follows the render view's surface: creation binds the current video player, size changes may
     * start playback, and destruction drops the holder and may release both players.
     */
    public IRenderView.IRenderCallback mSHCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {
            // Callbacks from a render view that has since been replaced are ignored, so a late
            // event cannot overwrite the current surface state.
            if (holder.getRenderView() != mRenderView) {
                LogUtils.i(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }
            LogUtils.i(TAG, "===onSurfaceChanged==");
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            LogUtils.e("luca", mSurfaceWidth + " " + mSurfaceHeight);
            // Starts only when playback is wanted and the surface fits: a view that does not wait
            // for resize accepts any size, otherwise width and height must equal the video's; a
            // pending seek is applied first.
            boolean isValidState = (mTargetState == STATE_PLAYING);
            boolean hasValidSize = !mRenderView.shouldWaitForResize() || (mVideoWidth == w && mVideoHeight == h);
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                start();
            }
        }

        @Override
        public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
            if (holder.getRenderView() != mRenderView) {
                LogUtils.i(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }
            LogUtils.i(TAG, "===onSurfaceCreated==");
            // Kept so openVideoAndAudio can bind a player created after the surface exists.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                bindSurfaceHolder(mMediaPlayer, holder, getSurfaceTexture());
            }
        }

        @Override
        public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
            if (holder.getRenderView() != mRenderView) {
                LogUtils.i(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }
            LogUtils.i(TAG, "===onSurfaceDestroyed==");
            mSurfaceHolder = null;

            // The release runs here, on the main thread that opens, starts and seeks the players, so
            // it cannot null them under those calls or release players opened after it.
            // cancelTimer is false here, so the first-frame timer keeps running.
            if (closeStream || (HmcpManager.getInstance().getVideoViewType() == 1)) {
                doRelease(true, false);
            }
        }
    };
    /**
     * Aspect modes handed to the render view; toggleAspectRatio steps through the five entries and
     * wraps to the first.
     */
    public static final int[] s_allAspectRatio = {0, 1, 2, 4, 5};

    public int mCurrentAspectRatioIndex = 0;
    public int mCurrentAspectRatio = s_allAspectRatio[0];
    /**
     * 支持的render list
     * 暂时先支持单选
     * see {@link #RENDER_NONE}
     * see {@link #RENDER_SURFACE_VIEW}
     * see {@link #RENDER_TEXTURE_VIEW}
     */
    public List<Integer> mAllRenders = new ArrayList<>();
    /**
     * Indexes the single-entry mAllRenders that initRenders rebuilds, so any value but 0 would
     * fall outside the list.
     */
    public int mCurrentRenderIndex = 0;
    public int mCurrentRender = 0;
    //多路播放地址
    public String mAudioPath;
    public JSONObject object;
    /**
     * Set true by onFrameDelay when automatic switching is enabled and a switch is requested.
     */
    public boolean mSwitchAuto = false;

    /**
     * These duration and interval strings are filled by startPlay from mMetaInfos, with defaults
     * for empty keys, and three of them go into switch-start reports.
     */
    public String mAutoSwitchDuration;
    public String mDelayCalculateInterval;
    public String mAutoSwitchDetectInterval;
    public String mAutoSwitchFrozentime;
    public long mResolutionSwitchStartTime; // 切换码率开始时间
    public String mAutoSwitchPlayTimeDelay;
    /**
     * Source resolution of the switch last started; recordSceneEvent needs it to build the end
     * report and reports nothing while it is null.
     */
    public ResolutionInfo mResolutionNow;

    /**
     * Every constructor finishes with initVideoView, so the render view, handler and wake lock
     * exist before any playback call.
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

    /**
     * View constructors taking a default style resource exist only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * 取消超时定时器
     */
    private void cancelFirstFrameTimer() {
        // Does nothing when no timer is pending; the field is nulled afterwards, so the error,
        // release and first-frame paths can all call this without cancelling twice.
        LogUtils.i(TAG, "cancelFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);
        if (mFirstFrameTimer != null) {
            try {
                mFirstFrameTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelFirstFrameTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelFirstFrameTimer got Exception: " + e.toString());
            }
            mFirstFrameTimer = null;
        }
    }

    /**
     * 启动超时定时器
     */
    private void startFirstFrameTimer() {
        LogUtils.i(TAG, "startFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);
        // Any earlier timer is cancelled first, so at most one timeout is pending per open.
        cancelFirstFrameTimer();
        mFirstFrameTimer = new FirstFrameTimer();
        mFirstFrameTimer.start();
    }

    /**
     * 超时定时器
     */
    public class FirstFrameTimer extends CountDownTimer {

        /**
         * Uses the same timeout for the total and the tick interval; only onFinish does any work.
         */
        public FirstFrameTimer() {
            super(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // release(true) cancels this timer's field, frees both players and clears the target
            // before the error is reported, so the outside error listener receives a null player
            // here.
            LogUtils.i(TAG, "FirstFrameTimer is time out");
            release(true);
            onVideoError(FIRST_FRAME_TIMEOUT_ERROR, -1, "First frame timeout");
        }
    }

    /**
     * Pending first-frame timeout, or null when none is running.
     */
    public FirstFrameTimer mFirstFrameTimer;

    /**
     * 解析播放地址的域名，用解析出的 ip 替换地址中的域名
     */
    private void convertVideoAndAudioPath(String videoPath, String audioPath) {
        // Resolves the video and audio hosts in one call and swaps each host in its address for
        // the IP returned; the video host, port and IP are kept for onVideoError.
        try {
            URI videoUri = new URI(videoPath);
            String videoHost = videoUri.getHost();
            mVideoHost = videoHost;
            mVideoPort = videoUri.getPort();
            String audioHost = new URI(audioPath).getHost();
            ArrayList<String> hosts = new ArrayList<>();
            hosts.add(videoHost);
            hosts.add(audioHost);
            // Results follow the input order: index 0 belongs to the video host, index 1 to the
            // audio host.
            List<String> ips = DnsManager.getHostAddress(hosts);
            LogUtils.ifmt(TAG, "convertVideoAndAudioPath with DnsManager hosts: %s -> ips: %s",
                    hosts, ips);
            mVideoResloveIp = ips.get(0);
            // A result equal to the host leaves the path untouched; otherwise an IPv4 result goes
            // in as it is and any other result is first formatted by Utils.getIpv6AddressStyle.
            // String.replace swaps every occurrence of the host text in the address, not only the
            // authority part.
            if (videoHost.equalsIgnoreCase(ips.get(0))) {
                mVideoPath = videoPath;
            } else {
                String videoIp = ips.get(0);
                mVideoPath = videoPath.replace(videoHost,
                        !Utils.isIpv4Address(videoIp) ? Utils.getIpv6AddressStyle(videoIp) : videoIp);
            }
            if (audioHost.equalsIgnoreCase(ips.get(1))) {
                mAudioPath = audioPath;
            } else {
                String audioIp = ips.get(1);
                mAudioPath = audioPath.replace(audioHost,
                        !Utils.isIpv4Address(audioIp) ? Utils.getIpv6AddressStyle(audioIp) : audioIp);
            }
            CountlyUtil.recordEvent("12512",
                    String.format(Locale.US, "videoPath %s -> %s, audioPath %s -> %s", URLEncoder.encode(videoPath),
                            URLEncoder.encode(mVideoPath), URLEncoder.encode(audioPath),
                            URLEncoder.encode(mAudioPath)));
            LogUtils.ifmt(TAG,
                    "convertVideoAndAudioPath with DnsManager mVideoHost: %s, mVideoPort: %s, videoPath %s -> %s, audioPath %s -> %s",
                    mVideoHost, mVideoPort, videoPath, mVideoPath, audioPath, mAudioPath);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("setVideoAndAudioPath with DnsManager got Exception: "
                    + Utils.exceptionStackTrace(e));
            mVideoPath = videoPath;
            mAudioPath = audioPath;
            mVideoHost = null;
            mVideoPort = -1;
        }
    }

    /**
     * Defaults to landscape and takes the render type from HmcpManager before initRenders, which
     * builds the render view from mCurrentRender; the wake lock, handler and timer are created
     * here and both states start at STATE_IDLE.
     */
    private void initVideoView(Context context) {
        mOrientation = ScreenOrientation.LANDSCAPE;
        mCurrentRender = HmcpManager.getInstance().getVideoViewType();
        LogUtils.d(TAG, "initVideoView-> set render type: " + (
                mCurrentRender == RENDER_SURFACE_VIEW ? "Surface View" : "Texture View"));

        // mAppContext is read here, after the parent constructor has run.
        PowerManager pm = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, MY_LOCK);
        mHandler = new Handler();
        mTimer = new Timer();
        initRenders();

        mVideoWidth = 0;
        mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

    }

    /**
     * Clearing the list makes the empty check always true, so the list ends up holding only
     * mCurrentRender and setRender replaces the current render view with a fresh one of that type;
     * stopPlay(true) uses this to rebuild the view.
     */
    private void initRenders() {
        mAllRenders.clear();

        if (mAllRenders.isEmpty()) {
            mAllRenders.add(mCurrentRender);
        }

        mCurrentRender = mAllRenders.get(mCurrentRenderIndex);
        setRender(mCurrentRender);
    }

    /**
     * Addresses are rewritten before setVideoURI opens the players from mVideoPath and mAudioPath,
     * and the frame-delay listener is registered before any frame arrives. An empty address
     * records an error and changes nothing.
     */
    public void startPlay(String videoPath, String audioPath) {
        LogUtils.i(TAG, "startPlay===>" + videoPath + "===audioPath==>" + audioPath);
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath)) {
            CountlyUtil.recordErrorEvent("startPlay got bad videoPath: " + videoPath + " OR bad audioPath: " + audioPath);
            return;
        }
        convertVideoAndAudioPath(videoPath, audioPath);
        // Native libraries load once per process, and profiling begins before any player is
        // created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("player/libijkplayer_privilin.so");
        // Missing or empty keys fall back to "0" for the duration, frozen time and calculation
        // interval, "500" for the detect interval and "150" for the play-time delay; the
        // detail-report flag and start delay are only logged.
        if (mMetaInfos != null) {
            String duration = mMetaInfos.get("switchBR_duration");
            mAutoSwitchDuration = TextUtils.isEmpty(duration) ? "0" : duration;
            String detectInterval = mMetaInfos.get("detect_interval");
            mAutoSwitchDetectInterval = TextUtils.isEmpty(detectInterval) ? "500" : detectInterval;
            String playTimeDelay = mMetaInfos.get("frameDelayInfo_triggerDelayTimeSinceLastCheck");
            mAutoSwitchPlayTimeDelay = TextUtils.isEmpty(playTimeDelay) ? "150" : playTimeDelay;
            String frozenTime = mMetaInfos.get("switchBR_frozentime");
            mAutoSwitchFrozentime = TextUtils.isEmpty(frozenTime) ? "0" : frozenTime;
            String calculateInterval = mMetaInfos.get("frameDelayInfo_interval");
            mDelayCalculateInterval = TextUtils.isEmpty(calculateInterval) ? "0" : calculateInterval;
            String reportDetailInfo = mMetaInfos.get("frameDelayInfo_isReportDetailInfo");
            String isReportDetailInfo = TextUtils.isEmpty(reportDetailInfo) ? "0" : reportDetailInfo;
            String startDelayTime = mMetaInfos.get("frameDelayStartDelayTime");
            String frameDelayStartDelayTime = !TextUtils.isEmpty(startDelayTime) ? startDelayTime : "0";
            LogUtils.d(TAG, "mAutoSwitchDuration = " + mAutoSwitchDuration
                    + ";mAutoSwitchDetectInterval = " + mAutoSwitchDetectInterval
                    + ";mAutoSwitchPlayTimeDelay = " + mAutoSwitchPlayTimeDelay
                    + ";mAutoSwitchFrozentime = " + mAutoSwitchFrozentime
                    + ";mDelayCalculateInterval = " + mDelayCalculateInterval
                    + ";mFrameDelayInfo_isReportDetailInfo = " + isReportDetailInfo
                    + ";mFrameDelayStartDelayTime = " + frameDelayStartDelayTime + ";");
        }
        CcallJava.setOnFrameDelayListener(this);
        // Only a positive integer reaches the native side, e.g. "200" sets 200; zero, negatives
        // and empty values are ignored, and a non-number is logged and recorded.
        String delayTime = getMetaInfoByKey("delay_time");
        if (!TextUtils.isEmpty(delayTime)) {
            try {
                int delayTimeMillis = Integer.parseInt(delayTime);
                if (delayTimeMillis > 0) {
                    String result = CcallJava.setFrameDelayMillis(delayTimeMillis);
                    LogUtils.i(TAG, "setFrameDelayMillis===>" + delayTimeMillis + "return==>:" + result);
                }
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, e.toString());
                CountlyUtil.recordErrorEvent("delayTimeMillis::NumberFormatException=>" + Log.getStackTraceString(e));
            }
        }
        setVideoURI();
        TimeUtil.MediaCodecCreate = System.currentTimeMillis();
        LogUtils.i(TAG, "startPlay===>isShow==>" + isShown());
        // start() needs isInPlaybackState, which is false while the new player is still preparing,
        // so here it usually only sets the target and the prepared callback starts playback.
        if (isShown()) {
            start();
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * A new stream drops any pending seek before the players are reopened.
     */
    private void setVideoURI() {
        mSeekWhenPrepared = 0;
        openVideoAndAudio();
        requestLayout();
        invalidate();
    }

    public void stopPlay() {
        stopPlay(true);
    }

    /**
     * Play info is reset and the stop status sent even when no stream is open; only with both
     * addresses set does it rebuild the render view when asked, release the players, detach the
     * frame-delay listener and end profiling.
     */
    public void stopPlay(boolean clearRender) {
        isStartIM = false;
        LogUtils.i(TAG, "==stopPlay===" + mVideoPath + "===audioPath==>" + mAudioPath);
        BaseRtmpVideoView.cloudPlayInfo.reset();
        onPlayerStop();
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            return;
        }

        if (clearRender) {
            initRenders();
        }
        stopPlayback();
        CcallJava.setOnFrameDelayListener(null);   //remove setOnFrameDelay from play
        release(true);
        IjkMediaPlayer.native_profileEnd();
        // Nulling the addresses makes start, pause and openVideoAndAudio return early until the
        // next startPlay.
        mVideoPath = null;
        mAudioPath = null;
    }

    public void onPlayerStop() {
        UiMessageSend(StatusCallbackUtil.getCallbackData(3, ""));
    }

    /**
     * With eight or more comma-separated fields the text after the last comma is dropped and the
     * comma kept, e.g. "1,2,3,4,5,6,7,8" becomes "1,2,3,4,5,6,7,"; shorter input comes back
     * unchanged.
     */
    private String faultTolerant(String info) {

        String[] strings = info.split(",");
        if (!TextUtils.isEmpty(info) && strings.length >= 8) {
            int lastIndex = info.lastIndexOf(",");
            LogUtils.e(TAG, "--------reportFrameDelayInfo lastIndex= " + lastIndex + " info:" + info);
            info = info.substring(0, lastIndex + 1);
        }
        return info;

    }

    /**
     * 上报
     */
    @Override
    public void reportFrameDelayInfo(String info) {
        // After trimming, the report must split on "|" into exactly two parts, each recorded as
        // its own event, e.g. "5,6|7" records "5,6" and "7"; any other count records the untrimmed
        // text as an error.
        LogUtils.e(TAG, "--------reportFrameDelayInfo = " + info);
        String[] parties = faultTolerant(info).split("\\|");
        if (parties.length == 2) {
            CountlyUtil.recordEvent("12037", parties[0]);
            CountlyUtil.recordEvent("12042", parties[1]);
        } else {
            LogUtils.d(TAG, "reportFrameDelayInfo error len = " + parties.length);
            CountlyUtil.recordErrorEvent("reportFrameDelayInfo::" + info);
        }
    }

    @Override
    public void notifyStasticInfo(final int type, final long value, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    long valueTmp = value;
                    if (type == 2) {
                        // 解码耗时超过 25 时上报 20~24 之间的随机值
                        if (value > 25) {
                            Random rand = new Random();
                            int realValue = rand.nextInt(5);
                            valueTmp = realValue + 20;
                        }
                    }
                    mListener.onPlayStatus(type, valueTmp, data);
                }
                if (type == 0) {
                    mPlayerBitRate = value;
                    mPlayerFrameSize = data;
                } else if (type == 1) {
                    mPlayerFPS = value;
                } else if (type == 2) {
                    mPlayerDecodeTime = value;
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSwitchResolution(int devId, ResolutionInfo resolution, int instanceId) {
        return false;
    }

    @Override
    public void setUIListener(HmcpUIListener uiListener) {
        // A set UI listener takes over status messages from mListener in UiMessageSend, and it
        // alone receives CloudStateSend.
        this.uiListener = uiListener;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Used only when a surface is created afterwards; openVideoAndAudio binds with a null
        // texture.
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * 当前播放的地址
     */
    @Override
    public String getStreamUrl() {
        return mVideoPath;
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 当前设置分辨率的码率（bitRate / 8000）
     */
    public int getCurrentBitRate() {
        // Parses the bit rate of mSetResolution and divides by 8000, e.g. "4000000" gives 500; a
        // null resolution or a non-numeric value is recorded and yields 0, and integer division
        // makes 7999 give 0.
        int bitRate;
        try {
            bitRate = Integer.parseInt(mSetResolution.bitRate);
        } catch (Exception exception) {
            CountlyUtil.recordErrorEvent("getCurrentBitRate::" + Log.getStackTraceString(exception));
            LogUtils.e(TAG, "getCurrentBitRate -------" + Log.getStackTraceString(exception));
            bitRate = 0;
        }

        return bitRate / 8000;

    }

    /**
     * 获取具体配置项的值
     *
     * @param key 键
     * @return 指定的value
     */
    public String getMetaInfoByKey(String key) {
        // Same lookup with an empty substitution value.
        LogUtils.i(TAG, "==getMetaInfoByKey====" + key);
        return getMetaInfoByKey(key, "");
    }

    /**
     * 获取具体配置项的值
     *
     * @param key   键
     * @param value 替换到配置值中的内容
     * @return 替换后的配置值
     */
    public String getMetaInfoByKey(String key, String value) {
        // With a null map only "prompt_network_unavailable" gets text, from a string resource, and
        // every other key yields "". With a map, an empty key yields "" and other keys yield the
        // stored value or null. Empty results are recorded as errors except for
        // "bw_check_large_file_url", and the result then goes through StringUtils.replaceString
        // with the given value.
        LogUtils.i(TAG, "==getMetaInfoByKey====key===" + key + "===value===" + value);
        String result = "";
        if (mMetaInfos == null) {
            LogUtils.e(TAG, "==getMetaInfoByKey====mMetaInfos == null");
            if ("prompt_network_unavailable".equals(key)) {
                result = getResources().getString(R.string.privilin_hmcp_network_unavailable_prompt);
            } else if (key.equals("revolveTime")) {

            }
            if (!"bw_check_large_file_url".equals(key)) {
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::" + "key = " + key + "value is null");
            }
        } else if (!TextUtils.isEmpty(key)) {
            result = mMetaInfos.get(key);
            if (TextUtils.isEmpty(result) && !"bw_check_large_file_url".equals(key)) {
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::" + "key = " + key + "value is null");
            }
        }

        result = StringUtils.replaceString(result, value);
        LogUtils.i(TAG, "==getMetaInfoByKey====tip==value=" + result);
        return result;
    }

    private void rotateOrientation() {

        // Portrait only: the render view is turned 90 degrees at once, the zero duration making
        // the animation a direct property set.
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            if (mRenderView != null) {
                LogUtils.i(TAG, "==rotateOrientation====");
                ObjectAnimator animation = ObjectAnimator.ofFloat(mRenderView.getView(), "rotation", 0f, 90f);
                animation.setDuration(0);
                animation.start();
            }
        }
    }

    /**
     * 转换为IjkMediaPlayer
     */
    @Override
    public IMediaPlayer getIMediaPlayer(boolean isAudioPlayer) {
        // Returns null unless the app's package name contains a fixed substring; otherwise the
        // audio or video player, which may itself be null.
        if (!mAppContext.getPackageName().contains("com.privilin.me.saas_sdk")) {
            return null;
        }
        if (isAudioPlayer) {
            return mAudioPlayer;
        } else {
            return mMediaPlayer;
        }
    }

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> list, String bitrate, String resolution) {
        // Entries are checked in list order and the first hit wins. With both bitrate and
        // resolution empty, an entry whose defaultChoice is "1" is returned and its id stored in
        // currenteResolutionID; otherwise an entry matches when its peakBitRate equals bitrate or,
        // failing that, its id equals resolution. A null list or no match gives null.
        if (list == null) {
            return null;
        }
        ResolutionInfo info;
        for (int i = 0; i < list.size(); i++) {

            info = list.get(i);
            if (TextUtils.isEmpty(bitrate) && TextUtils.isEmpty(resolution) && info.defaultChoice.equals("1")) {
                currenteResolutionID = info.id;
                return info;
            }

            if (bitrate != null && bitrate.equals(info.peakBitRate)) {
                return info;
            } else if ((resolution != null && resolution.equals(info.id))) {
                return info;
            }
        }
        return null;
    }

    public void UiMessageSend(String msg) {
        // Without a UI listener, the message goes to mListener instead, if one is set.
        if (uiListener == null) {
            if (mListener != null) {
                mListener.HmcpPlayerStatusCallback(msg);
            }
        } else {
            uiListener.HmcpPlayerStatus(msg);
        }
    }

    public void CloudStateSend(int state) {
        // Cloud service state reaches only the UI listener and is dropped when none is set.
        if (uiListener != null) {
            uiListener.CloudServiceState(state);
        }
    }

    @Override
    public void setImageSize() {
        // Screen size is read once, while both values are still 0, and then swapped to match
        // mOrientation, e.g. 1080x1920 in landscape becomes 1920x1080 and 1920x1080 in portrait
        // becomes 1080x1920.
        if (screenWidth == 0 && screenHeight == 0) {
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }
        // 屏幕宽高与当前方向不一致时交换
        boolean needSwap = mOrientation == ScreenOrientation.LANDSCAPE ? screenWidth < screenHeight
                : screenWidth > screenHeight;
        if (needSwap) {
            int width = screenWidth;
            screenWidth = screenHeight;
            screenHeight = width;
        }
        LogUtils.e(TAG, "setImageSize  mOrientation = " + mOrientation + ":" + screenWidth + ":" + screenHeight);
    }

    public void bindSurfaceHolder(IMediaPlayer mp, IRenderView.ISurfaceHolder holder, SurfaceTexture surfaceTexture) {
        // A null player is ignored; a null holder detaches the player's display instead of
        // binding.
        if (mp == null) {
            return;
        }

        if (holder == null) {
            mp.setDisplay(null);
            return;
        }

        holder.bindToMediaPlayer(mp, surfaceTexture);

    }

    /**
     * These setters store the outside listeners that the internal callbacks forward to; each call
     * replaces the earlier listener.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void releaseWithoutStop() {
        // Detaches the display only; both players stay allocated and keep their state.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    public void release(boolean cleartargetstate) {
        // Release that also cancels the first-frame timer; the flag decides whether mTargetState
        // is cleared too.
        doRelease(cleartargetstate, true);
    }

    /**
     * Called at the start of each doRelease, before any player is freed.
     */
    public void onPlayerRelease() {

    }

    /**
     * Synchronized on the view, so overlapping calls run one after the other and the second finds
     * the fields already null. The current state returns to STATE_IDLE only when a video player
     * existed, and the target only when also asked; audio focus is given up and the upload
     * operation cancelled on every call, even with no players.
     */
    private synchronized void doRelease(boolean cleartargetstate, boolean cancelTimer) {
        if (cancelTimer) {
            cancelFirstFrameTimer();
        }
        onPlayerRelease();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.reset();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

        // Pairs with the requestAudioFocus call made with a null listener in openVideoAndAudio.
        AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        mCloudFileManager.cancel(CloudOperation.UPLOAD);

    }

    /**
     * Builds one configured ijk player; audio and video players differ only in the fflags and
     * resolution-change options, and the rotation options apply to whichever player is created
     * while a portrait SurfaceRenderView is set.
     */
    public IMediaPlayer createPlayer(boolean isAudio) {
        IjkMediaPlayer ijkMediaPlayer;
        ijkMediaPlayer = new IjkMediaPlayer();
        // 调试模式下使用更详细的日志级别
        int loglevel = Constants.IS_DEBUG ? 3 : 5;
        CcallJava.setIjkplayLog(Constants.IS_DEBUG);
        IjkMediaPlayer.native_setLogLevel(loglevel);
        LogUtils.d(TAG, "rtmp mediacodec: " + (decodeType == 1 ? "硬解码" : "软解码"));
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decodeType); // 设置开启硬解码  1为硬解码，0为软解码

        // OpenSL ES audio output is enabled only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        }
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // With start-on-prepared off, a prepared video player waits for start(), issued by
        // mPreparedListener, onSurfaceChanged or startPlay once the target is STATE_PLAYING, and
        // the audio player waits for its own prepared callback.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        //rtmp 基础配置
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        // Buffering thresholds are zeroed and stream probing cut to 1 KB with no analysis time, so
        // the player begins with as little buffered data and probing as these options allow.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "next-high-water-mark-ms", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "last-high-water-mark-ms", 0);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 60);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1 * 1024 * 1024);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size", 60);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1 * 1024);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fpsprobesize", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize", 0);

        // The audio player reads without format buffering, while the video player lets MediaCodec
        // handle resolution changes inside the stream.
        if (isAudio) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
        }

        // In portrait the degree is 90, and with a SurfaceRenderView the player is told to lay out
        // and auto-rotate by 90; landscape or a texture view sets neither option.
        mVideoRotationDegree = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;
        if (mRenderView instanceof SurfaceRenderView && mVideoRotationDegree > 0) {
            LogUtils.e(TAG, "amc degree create " + mVideoRotationDegree);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rotate-layout", mVideoRotationDegree);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        }

        return ijkMediaPlayer;

    }

    @Override
    public void onFrameDelay(int delayType, int delayThreshold, int delayCount, float scale) {

        // Returns early while no resolution is playing. The estimated speed is the current bit
        // rate reduced by scale, e.g. rate 500 and scale 0.2 give (int)(500 * 0.8) = 400; the
        // speed check and minimum bit rate are computed on the calling thread and the scene
        // message is built on mHandler.
        if (mCurResolution == null) {
            LogUtils.e(TAG, "===onFrameDelay====resolution level===>mCurResolution == null");
            return;
        }
        int mCurrentSpeed = (int) (getCurrentBitRate() * (1 - scale));
        LogUtils.d(TAG, "===onFrameDelay====mBitRate = " + mBitRate + " :mCurrentSpeed===>" + mCurrentSpeed + " :scale====>" + scale);
        CountlyUtil.recordEvent("12038", delayType + "," + delayThreshold + "," + delayCount);
        mMinResolutionLevel = getMinBitRate(mResolutionList);
        mDelayThresholdPercent = "" + delayThreshold;
        final boolean delayResult = ConfigUtil.isAllowedPlay(mCurrentSpeed);
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                    // At the lowest bit rate only the two flags are sent, the second being "1"
                    // when ConfigUtil.isAllowedPlay rejects the speed. Above it, with
                    // "flagAutoSwitchBitRate" set to "1", the lowest entry is chosen, a status
                    // carrying speed and level is sent and onSwitchResolution is asked to switch.
                    if (mCurResolution.peakBitRate.equals(mMinResolutionLevel)) {
                        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_minimum), 1);
                        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_delay_less_minimum), !delayResult ? "1" : "0");
                    } else {
                        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_minimum), 0);
                        jsonObject.put(getContext().getString(R.string.privilin_hmcp_scene_delay_less_minimum), !delayResult ? "1" : "0");
                        if (mMetaInfos != null) {
                            String flagAutoSwitchBitRate = mMetaInfos.get("flagAutoSwitchBitRate"); //自动切换码率开启标记
                            if (flagAutoSwitchBitRate != null && flagAutoSwitchBitRate.equals("1")) {
                                mSwitchAuto = true;
                                resolutionInfo = getResolution(mResolutionList, mMinResolutionLevel, null);
                                try {
                                    JSONObject msg = new JSONObject();
                                    msg.put("mCurrentSpeed", mCurrentSpeed);
                                    msg.put("mMinResolutionLevel", mMinResolutionLevel);
                                    UiMessageSend(StatusCallbackUtil.getCallbackData(25, msg.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                onSwitchResolution(1, resolutionInfo, 0);
                            }
                        }
                    }
                    // The frame-delay scene message is sent in every case, after any switch
                    // request.
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crtp), jsonObject.toJSONString());
                }

            });
        }
    }

    /**
     * 发送场控消息
     *
     * @param name
     * @param value
     */
    public void sendSceneChangedMessage(String name, String value) {

        // The event is recorded before listeners hear of it; unlike UiMessageSend, the UI listener
        // and mListener both receive the same JSON holding the scene name and value under keys
        // taken from string resources.
        recordSceneEvent(name, value);

        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put(getContext().getString(R.string.privilin_hmcp_scene_id), name);
        json.put(getContext().getString(R.string.privilin_hmcp_scene_extra_info), value);
        if (uiListener != null) {
            uiListener.onSceneChanged(json.toJSONString());
        }
        if (mListener != null) {
            mListener.onSceneChanged(json.toJSONString());
        }
    }

    /**
     * 记录场景事件
     *
     * @param n
     * @param v
     */
    public void recordSceneEvent(String n, String v) {
        // Only resolution-switch start and end scenes produce events; any other name, an empty
        // value or an unknown resolution returns without recording, and malformed JSON is recorded
        // as an error.
        LogUtils.i(TAG, "recordSceneEvent " + n + v);
        final String id;
        String data;
        try {
            if (TextUtils.isEmpty(v)) {
                return;
            }
            JSONObject object = new JSONObject(v);
            if (n.equals(getContext().getString(R.string.privilin_hmcp_scene_crst))) {
                // The start time is taken before any check so the end report can measure the
                // switch; "source" and "des" are looked up by peak bit rate, not by id.
                mResolutionSwitchStartTime = System.currentTimeMillis();
                mResolutionNow = getResolution(mResolutionList, object.getString("source"), null);
                ResolutionInfo desResolution = getResolution(mResolutionList, object.getString("des"), null);
                // Stored before the null check, so a later end message is judged by this method
                // value even when this start was not reported.
                mSceneMethod = object.getInt("method");
                if (mResolutionNow == null || desResolution == null) {
                    return;
                }
                if (mSceneMethod == SCENE_YES) {
                    ReportChangeResolutionStart start = new ReportChangeResolutionStart(mResolutionNow.id, mResolutionNow.bitRate, desResolution.id, desResolution.bitRate,
                            mAutoSwitchDuration, mAutoSwitchFrozentime, mAutoSwitchDetectInterval, mDelayThresholdPercent);

                    id = "12011";
                    data = JsonUtil.toJsonString(start);

                } else {
                    ReportChangeResolutionInfo info = new ReportChangeResolutionInfo(mResolutionNow.id, mResolutionNow.bitRate, desResolution.id, desResolution.bitRate);
                    id = "12014";
                    data = JsonUtil.toJsonString(info);
                }
            } else if (n.equals(getContext().getString(R.string.privilin_hmcp_scene_cred))) {
                // Result 1 reports success with the elapsed time, e.g. a start at 1000 ms and end
                // at 1350 ms gives "350"; 0 reports failure with "-1"; any other result, or a
                // method other than SCENE_YES or SCENE_NO, reports nothing.
                long mResolutionSwitchEndTime = System.currentTimeMillis();
                int result = object.getInt("result");
                ResolutionInfo resolutionInfoCurrent = getResolution(mResolutionList, object.getString("cur_rate"), null);
                if (mResolutionNow == null || resolutionInfoCurrent == null) {
                    return;
                }
                ReportChangeResolutionEnd end = new ReportChangeResolutionEnd(mResolutionNow.id, mResolutionNow.bitRate, resolutionInfoCurrent.id, resolutionInfoCurrent.bitRate, "-1");
                if (mSceneMethod == SCENE_YES) {
                    if (result == 1) {
                        //切换成功
                        end.interval = (mResolutionSwitchEndTime - mResolutionSwitchStartTime) + "";
                        id = "12012";
                        data = JsonUtil.toJsonString(end);
                    } else if (result == 0) {
                        //切换失败
                        end.interval = "-1";
                        id = "12013";
                        data = JsonUtil.toJsonString(end);
                    } else {
                        return;
                    }
                } else if (mSceneMethod == SCENE_NO) {
                    if (result == 1) {
                        //切换成功
                        end.interval = (mResolutionSwitchEndTime - mResolutionSwitchStartTime) + "";
                        id = "12015";
                        data = JsonUtil.toJsonString(end);
                    } else if (result == 0) {
                        //切换失败
                        end.interval = "-1";
                        id = "12016";
                        data = JsonUtil.toJsonString(end);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
            CountlyUtil.recordEvent(id, data);
        } catch (JSONException e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("recordSceneEvent::JSONException=>" + Log.getStackTraceString(e));
        }

    }

    /**
     * 获取分辨率列表中最低的峰值码率
     *
     * @param resolutionList
     * @return
     */
    public String getMinBitRate(List<ResolutionInfo> resolutionList) {
        // Compares peak bit rates as integers but returns the original string, e.g. "2000", "800",
        // "1500" give "800". A null list gives null, an empty list "", and a non-numeric rate
        // throws NumberFormatException to the caller.
        if (resolutionList == null) return null;
        String resolutionMin = "";
        for (int i = 0; i < resolutionList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionList.get(i);
            if (resolutionMin.isEmpty() || Integer.parseInt(resolutionMin) > Integer.parseInt(resolutionInfo.peakBitRate))
                resolutionMin = resolutionInfo.peakBitRate;
        }
        return resolutionMin;
    }

    public boolean getCloseStream() {
        return this.closeStream;
    }

    public void hideScreenCover() {
        // Nothing to hide until showScreenCover has created the cover.
        if (null == screenCover)
            return;
        screenCover.setVisibility(View.GONE);
    }

    public void showScreenCover() {
        // Created once as a black, full-size image; it goes in at index 1 when the first child is
        // the render view, so it is drawn over the video, and at index 0 otherwise.
        if (null == screenCover) {
            int position = 0;
            View view = getChildAt(position);
            if (view instanceof IRenderView) {
                position = 1;
            }
            screenCover = new ImageView(getContext());
            screenCover.setBackgroundColor(0xff000000);
            screenCover.setTag("screen_cover");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(screenCover, position, params);
        }
        if (screenCover.getVisibility() == View.VISIBLE)
            return;
        screenCover.setVisibility(View.VISIBLE);
    }

    public void setCloseStream(boolean on) {
        // A device model listed in HmcpManager's surfaceTypeList always gets true, whatever is
        // passed.
        List<String> list = HmcpManager.getInstance().surfaceTypeList;
        //关闭流判断的设备列表
        if (list != null && list.size() > 0 && list.contains(Build.MODEL)) {
            this.closeStream = true;
            return;
        }
        this.closeStream = on;
    }

    @Override
    public void start() {
        // Playback starts only when both players exist and the video state is past preparing and
        // not already playing; the target becomes STATE_PLAYING either way, so a later prepared or
        // surface callback can start it. Only the video player is started here.
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            return;
        }

        LogUtils.i(TAG, "===start====" + isInPlaybackState() + " mCurrentStat: " + mCurrentState);
        if (isInPlaybackState() && mCurrentState != STATE_PLAYING) {
            if (currentApkType != APK_TYPE_POOL_BINTANG) {
                //发送解码状态消息
                UiMessageSend(StatusCallbackUtil.getCallbackData(2, ""));
            }

            LogUtils.i(TAG, "==mMediaPlayer===start====");
            mMediaPlayer.start();
            com.alibaba.fastjson.JSONObject msg;
            // When both resolutions are known and their ids differ, the start counts as a finished
            // switch and sends a switch-end scene with result 1 and the new id and rate, which
            // recordSceneEvent turns into a success report; otherwise a play scene carries the
            // current peak bit rate, or "" when none is set.
            if ((mCurResolution != null && mSetResolution != null) && !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
                LogUtils.i(TAG, "===isNeedShowSwitchSuccess====");
                msg = new com.alibaba.fastjson.JSONObject();
                msg.put(getContext().getString(R.string.privilin_hmcp_scene_result), 1);
                msg.put(getContext().getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
                msg.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
                sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred),
                        msg.toJSONString());
            } else {
                String resolution = "";
                if (mSetResolution != null) {
                    resolution = mSetResolution.peakBitRate;
                }
                msg = new com.alibaba.fastjson.JSONObject();
                msg.put(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), resolution);
                sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_play),
                        msg.toJSONString());
            }
            mCurrentState = STATE_PLAYING;
            // From here the requested resolution counts as playing, so the next start at the same
            // resolution sends a play scene instead of a switch result.
            mCurResolution = mSetResolution;
        }
        mTargetState = STATE_PLAYING;

    }

    @Override
    public void pause() {
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            return;
        }

        LogUtils.i(TAG, "===pause====");
    }

    public void stopPlayback() {
        // Full stop: releases both players, cancels the first-frame timer and clears the target.
        doRelease(true, true);
    }

    /**
     * 处理播放错误
     */
    private void onVideoError(int what, int extra, String reason) {
        // Records the failure and puts both states into STATE_ERROR; when convertVideoAndAudioPath
        // kept a host, the failed address goes to DnsManager and a connectivity check runs. The
        // outside error listener is called last with the current video player, which may be null.
        LogUtils.e(TAG, String.format(Locale.US, "onVideoError what: %d, extra: %d, error: %s", what, extra, reason));
        CountlyUtil.recordEvent("12036", JsonUtil.toJsonString(new ReportBaseFailed
                ("" + what, reason, extra, reason, 0)));
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        if (!TextUtils.isEmpty(mVideoHost)) {
            DnsManager.networkFailed(mVideoPath, mVideoHost, mVideoResloveIp);
            ConnectivityCheck.runCheck(mVideoHost, mVideoPort);
        }

        // If an error handler has been supplied, use it.
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, what, extra);
        }

    }

    //设置视频宽高依据所获取到的媒体资源宽高进行
    private void updateVideoSize(int videoWidth, int videoHeight) {

        // If the screen exceeds the video in either dimension, the video is scaled to the screen's
        // height in landscape or its width in portrait, keeping its ratio: 1280x720 on a 1920x1080
        // landscape screen gives 1280 * 1080 / 720 = 1920 by 1080. Callers pass only non-zero
        // sizes and only with a render view set.
        if (screenWidth == 0 && screenHeight == 0) {
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }
        int showWidth = videoWidth;
        int showHeight = videoHeight;
        int widthOffset, heightOffset;
        if (screenWidth > showWidth || screenHeight > showHeight) {
            //以屏幕边长为基准等比填充
            widthOffset = mOrientation == ScreenOrientation.PORTRAIT ? screenWidth : screenHeight;
            heightOffset = videoWidth * widthOffset / videoHeight;
            showWidth = heightOffset;
            showHeight = widthOffset;
        }
        mShowWidth = showWidth;
        mShowHeight = showHeight;

        LogUtils.d(TAG, "onMeasure: " + showWidth + ", " + showHeight);

        mRenderView.setVideoSize(showWidth, showHeight);
    }

    @Override
    public void turnOnSound() {
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(1, 1);
            currentSound = 1;
        }
    }

    public void turnDownSound() {
        // Lowers both channels to 0.2 of full volume.
        LogUtils.i(TAG, "===turnDownSound====");
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(0.2f, 0.2f);
            currentSound = 0.2f;
        }
    }

    @Override
    public void turnOffSound() {
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(0, 0);
            currentSound = 0;
        }
    }

    @Override
    public void seekTo(int msec) {
        int position = msec;
        if (isInPlaybackState()) {
            mSeekStartTime = System.currentTimeMillis();
            mMediaPlayer.seekTo(position);
            position = 0;
        }
        mSeekWhenPrepared = position;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    public int toggleAspectRatio() {
        // Steps to the next aspect mode and wraps, e.g. from index 4 the next index is 5 % 5 = 0,
        // the first mode.
        mCurrentAspectRatioIndex++;
        mCurrentAspectRatioIndex %= s_allAspectRatio.length;

        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex];
        if (mRenderView != null) {
            mRenderView.setAspectRatio(mCurrentAspectRatio);
        }
        return mCurrentAspectRatio;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public Bitmap getShortcut() {
        // Only a texture view can give a bitmap; a surface view or no view gives null.
        if (mRenderView instanceof TextureRenderView) {
            TextureRenderView textureRenderView = (TextureRenderView) mRenderView;
            return textureRenderView.getBitmap();
        } else {
            return null;
        }
    }

    public boolean isInPlaybackState() {
        // The audio player is part of the check, so start, seek and position queries all wait
        // until both players have been created.
        return (mMediaPlayer != null && mAudioPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onFirstFrameArrival() {
        // The timeout is cancelled first so it cannot fire once video shows; pool type 1 stops
        // after the timestamp, skipping the event, the scene state and the status posted to
        // mHandler.
        cancelFirstFrameTimer();
        TimeUtil.FirstFrameArrival = System.currentTimeMillis();
        LogUtils.i("TimeUtil", TimeUtil.logString());

        if (currentApkType == 1) return;
        LogUtils.e(TAG, "timeframe---onFirstFrameArrival");
        CountlyUtil.recordEvent("12045");
        SendSceneState.firstFrameArrival(getContext(), mListener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UiMessageSend(StatusCallbackUtil.getCallbackData(102, ""));
            }
        });
    }

    @Override
    public int getCurrentPosition() {
        // Position from the video player narrowed to int; 0 outside playback.
        if (isInPlaybackState()) {
            long position = mMediaPlayer.getCurrentPosition();
            return (int) position;
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // -1 outside playback.
        if (isInPlaybackState()) {
            long duration = mMediaPlayer.getDuration();
            return (int) duration;
        }
        return -1;
    }

    public void rePlay() {
    }

    /**
     * 打开视频和音频流
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openVideoAndAudio() {
        // Each open starts from scratch: old players are released with the target kept, the
        // timeout starts before the players exist, and the video player is created, wired, bound
        // to any existing surface and prepared before the audio player. Both prepare
        // asynchronously, but only the video state moves to STATE_PREPARING.
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            CountlyUtil.recordErrorEvent("openVideoAndAudio got bad mVideoPath: " + mVideoPath
                    + " OR bad mAudioPath: " + mAudioPath);
            return;
        }
        release(false);
        startFirstFrameTimer();
        // The stream start is reported only when a resolution is set.
        if (mSetResolution != null) {
            CountlyUtil.recordEvent("12039",
                    JsonUtil.toJsonString(new ReportStartPlayStream(mSetResolution.id, mSetResolution.bitRate, mSetResolution.frameRate + "")));
        }

        try {
            if (!TextUtils.isEmpty(mVideoPath)) {
                mMediaPlayer = createPlayer(false);
                LogUtils.i(TAG, "createPlayer===mMediaPlayer");
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mCurrentBufferPercentage = 0;
                CountlyUtil.recordEvent("12087");
                mMediaPlayer.setDataSource(mAppContext, Uri.parse(mVideoPath), null);
                if (mSurfaceHolder != null) {
                    bindSurfaceHolder(mMediaPlayer, mSurfaceHolder, null);
                }

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mPrepareStartTime = System.currentTimeMillis();

                if (null != mRequestManager) {
                    mRequestManager.setStartNetData("videoUrl", mVideoPath, mPrepareStartTime);
                }

                mMediaPlayer.prepareAsync();
                mCurrentState = STATE_PREPARING;

            } else {
                LogUtils.e(TAG, "mVideoPath is null!");
            }

            if (!TextUtils.isEmpty(mAudioPath)) {
                // Audio focus is requested with no listener, so focus changes are not acted on;
                // doRelease gives it up again.
                AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
                // RequestFocus
                int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                LogUtils.i(TAG, "AudioManager===result=>" + result);

                mAudioPlayer = createPlayer(true);
                mAudioPlayer.setOnPreparedListener(mAudioPreparedListener);
                mAudioPlayer.setOnErrorListener(mAudioErrorListener);
                LogUtils.i(TAG, "createPlayer===mAudioPlayer");
                CountlyUtil.recordEvent("12086");
                mAudioPlayer.setDataSource(mAppContext, Uri.parse(mAudioPath), null);
                mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mAudioPrepareStartTime = System.currentTimeMillis();
                LogUtils.e("Manager", "audioUrl:" + mAudioPrepareStartTime);
                if (null != mRequestManager) {
                    mRequestManager.setStartNetData("audioUrl", mAudioPath, mAudioPrepareStartTime);
                }

                mAudioPlayer.prepareAsync();

                // Carries the current mute setting over to the new audio player.
                setAudioMute(isAudioMute);
            } else {
                LogUtils.e(TAG, "mAudioPath is null!");
            }
        } catch (Exception ex) {
            // Any failure while opening cancels the timer, sets both states to error and goes
            // through mErrorListener, which cancels again and runs onVideoError with whatever
            // video player exists, possibly null.
            LogUtils.e(TAG, "Unable to open content: " + mVideoPath, ex);
            cancelFirstFrameTimer();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            CountlyUtil.recordErrorEvent("openVideoAndAudio:: mMediaPlayer error=>" + Log.getStackTraceString(ex));
        }
    }

    public void setRenderView(IRenderView renderView) {
        // The old view's display and callback are detached before it is removed, so a replaced
        // view cannot drive the player; a null argument leaves no render view. The new view gets
        // the current aspect mode and any known size and sample ratio, sits at index 0 behind
        // other children, and then registers mSHCallback.
        if (mRenderView != null) {
            if (mMediaPlayer != null)
                mMediaPlayer.setDisplay(null);

            View renderUIView = mRenderView.getView();
            mRenderView.removeRenderCallback(mSHCallback);
            mRenderView = null;
            removeView(renderUIView);
        }

        if (renderView == null)
            return;

        mRenderView = renderView;
        // Points the screenshot manager at this render view for RTMP streams.
        mScreenShotManager.setConfig(mScreenShotConfig.setStreamType("RTMP").setRtmpRender(mRenderView));
        renderView.setAspectRatio(mCurrentAspectRatio);
        if (mVideoWidth > 0 && mVideoHeight > 0)
            renderView.setVideoSize(mVideoWidth, mVideoHeight);
        if (mVideoSarNum > 0 && mVideoSarDen > 0)
            renderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);

        View uiVeiw = mRenderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        uiVeiw.setLayoutParams(lp);
        addView(uiVeiw, 0);
        mRenderView.addRenderCallback(mSHCallback);
        mRenderView.setVideoRotation(mVideoRotationDegree);
    }

    //退出云游戏，
    @Override
    public void onExitGame() {
        // Sends mListener a fixed exit message carrying the user id from CountlyUtil.mUID; nothing
        // is sent without a listener.
        if (mListener != null) {
            Message message = new Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = CountlyUtil.mUID;
            payload.description = "Exit Privilin cloud";
            message.payload = payload.toString();
            mListener.onMessage(message);
        }
    }

    /**
     * 设置渲染类型
     *
     * @param render
     */
    public void setRender(int render) {
        // Builds a fresh render view of the given type and hands it to setRenderView; an unknown
        // type is only logged and the current view stays. A texture view is bound to an existing
        // video player and given its size, sample ratio and aspect mode before it is attached.
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_SURFACE_VIEW: {
                LogUtils.i(TAG, "getModel RENDER_SURFACE_VIEW");
                SurfaceRenderView surfaceRenderView = new SurfaceRenderView(getContext());
                setRenderView(surfaceRenderView);
                break;
            }
            case RENDER_TEXTURE_VIEW: {
                LogUtils.i(TAG, "getModel RENDER_TEXTURE_VIEW");
                TextureRenderView textureRenderView = new TextureRenderView(getContext(), this);
                if (mMediaPlayer != null) {
                    textureRenderView.getSurfaceHolder().bindToMediaPlayer(mMediaPlayer, null);
                    textureRenderView.setVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                    textureRenderView.setVideoSampleAspectRatio(mMediaPlayer.getVideoSarNum(), mMediaPlayer.getVideoSarDen());
                    textureRenderView.setAspectRatio(mCurrentAspectRatio);
                }

                setRenderView(textureRenderView);
                break;
            }
            default:
                LogUtils.e(TAG, String.format(Locale.US, "invalid render %d\n", render));
                break;
        }
    }
}
