/*
 * Every call is passed on to the current stream view, and before the first play(Bundle) there is
 * none, so such calls do nothing and the getters give null or false. The listeners, user info and
 * config info are also kept in fields, so a stream view made later, on the first play or on a
 * stream type switch, gets the same settings. The switch handler reuses the last play bundle, so
 * the app never has to start the new stream itself.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;
import com.privilin.hmcp.utils.LogUtils;

import java.util.List;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The view the app shows the cloud game in. It holds one stream view, made on play(Bundle) by the
 * bundle's "streamType" (1 = WebRTC: RtcVideoView, else RTMP: RtmpVidewView), and hands the app's
 * calls on to it. When the stream view changes the stream type (the WebRTC view falls back to RTMP
 * when it cannot connect), the other kind replaces it and plays the same session.
 */
public class HmcpVideoView extends FrameLayout {
    private static final String TAG = "HmcpVideoView";
    private static final String STREAM_TYPE = "streamType";
    /**
     * A bundle without "streamType" counts as 0, and any value but 1 gives RTMP.
     */
    private static final int STREAM_TYPE_RTMP = 0;
    private static final int STREAM_TYPE_WEBRTC = 1;

    /**
     * Null until the first play(Bundle); after that it is only replaced, on a stream type switch,
     * and never set back to null.
     */
    private AbsIjkVideoView mVideoView;
    /**
     * Kept so that a stream type switch can play the new view with the same bundle.
     */
    private Bundle mPlayBundle;
    /**
     * These four are copies for views made later; createVideoView hands on only those that are not
     * null.
     */
    private HmcpPlayerListener mListener;
    private CloudOperationListener mCloudOperationListener;
    private UserInfo mUserInfo;
    private String mConfigInfo;

    private final OnStreamTypeChangeListener mStreamTypeChangeListener = new OnStreamTypeChangeListener() {
        @Override
        public void onChange(SwitchStreamTypeData data) {
            LogUtils.i(TAG, "stream type change to " + data.type);
            // The cloud session stays: the old view is torn down without stopping it.
            AbsIjkVideoView old = mVideoView;
            old.releaseNotStop();
            removeView(old);
            // A type of "WEBRTC" gives an RtcVideoView; any other string, null included, gives an
            // RTMP view. The bundle's "streamType" is not read here.
            createVideoView("WEBRTC".equals(data.type));
            // With the other stream's address the new view connects it (onResponse 4); without
            // it (the service gave none) the new view asks for it with a plain play request.
            mVideoView.setChangeStreamStatus(data.playData != null);
            // Both the status and the switch data are given before play, so they are already in
            // place when the new view starts.
            mVideoView.loadSwitchStreamTypeData(data);
            mVideoView.play(mPlayBundle);
        }
    };

    public HmcpVideoView(Context context) {
        super(context);
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The caller must take the old view out first; play(Bundle) only calls this when there is no
     * view, and the switch handler removes the old one before calling it.
     */
    private void createVideoView(boolean webRtc) {
        if (webRtc) {
            mVideoView = new RtcVideoView(getContext());
        } else {
            final RtmpVidewView rtmpView = new RtmpVidewView(getContext());
            // The player's first rendered video frame is the stream's first frame.
            rtmpView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        rtmpView.onFirstFrameArrival();
                    }
                    // Every info event is reported as handled, not only the rendering start.
                    return true;
                }
            });
            mVideoView = rtmpView;
        }
        // The stream view fills this layout.
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mVideoView.setHmcpPlayerListener(mListener);
        }
        if (mCloudOperationListener != null) {
            mVideoView.setCloudOperationListener(mCloudOperationListener);
        }
        if (mUserInfo != null) {
            mVideoView.setUserInfo(mUserInfo);
        }
        if (mConfigInfo != null) {
            mVideoView.setConfigInfo(mConfigInfo);
        }
        // Each new view gets the switch listener too, so it can switch again later, for example
        // back from RTMP.
        mVideoView.setStreamTypeChangeListener(mStreamTypeChangeListener);
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        // Kept first, so a view made later also gets it.
        mListener = listener;
        if (mVideoView != null) {
            mVideoView.setHmcpPlayerListener(listener);
        }
    }

    public void setCloudOperationListener(CloudOperationListener listener) {
        mCloudOperationListener = listener;
        if (mVideoView != null) {
            mVideoView.setCloudOperationListener(listener);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        if (mVideoView != null) {
            mVideoView.setUserInfo(userInfo);
        }
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
        if (mVideoView != null) {
            mVideoView.setConfigInfo(configInfo);
        }
    }

    /**
     * The first call makes the stream view of the bundle's stream type; it answers with status 1,
     * on which the app calls play().
     */
    public void play(Bundle bundle) {
        mPlayBundle = bundle;
        // Only the first call makes a view, so a later bundle's "streamType" is ignored: a bundle
        // with 1 still goes to an RTMP view that is already there.
        if (mVideoView == null) {
            createVideoView(bundle.getInt(STREAM_TYPE, STREAM_TYPE_RTMP) == STREAM_TYPE_WEBRTC);
        }
        mVideoView.play(bundle);
    }

    public void play() {
        if (mVideoView != null) {
            mVideoView.play();
        }
    }

    public void startPlay() {
        if (mVideoView != null) {
            mVideoView.startPlay();
        }
    }

    /**
     * The view is neither removed nor cleared, so a later play(Bundle) reuses it and does not make
     * a new one.
     */
    public void release() {
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    public void entryQueue() {
        if (mVideoView != null) {
            mVideoView.entryQueue();
        }
    }

    public void onStart() {
        if (mVideoView != null) {
            mVideoView.onStart();
        }
    }

    public void onResume() {
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    public void onPause() {
        if (mVideoView != null) {
            mVideoView.onPause();
        }
    }

    public void onStop() {
        if (mVideoView != null) {
            mVideoView.onStop();
        }
    }

    public void onRestart(int playTime) {
        if (mVideoView != null) {
            mVideoView.onRestart(playTime);
        }
    }

    public void onDestroy() {
        if (mVideoView != null) {
            mVideoView.onDestroy();
        }
    }

    public void handlePermissionResult(String permission, boolean granted) {
        if (mVideoView != null) {
            mVideoView.handlePermissionResult(permission, granted);
        }
    }

    public void startRecord() {
        if (mVideoView != null) {
            mVideoView.startRecord();
        }
    }

    public void sendMessage(String msg, MessageType type, OnSendMessageListener listener) {
        if (mVideoView != null) {
            mVideoView.sendMessage(msg, type, listener);
        }
    }

    public List<ResolutionInfo> getResolutionList() {
        // Null before the first play(Bundle).
        return mVideoView != null ? mVideoView.getResolutionList() : null;
    }

    public boolean onSwitchResolution(int resolutionLevel, ResolutionInfo resolutionInfo, int currentResolution) {
        // False before the first play(Bundle), without any attempt to switch.
        return mVideoView != null && mVideoView.onSwitchResolution(resolutionLevel, resolutionInfo, currentResolution);
    }

    public void download(CloudFile file) {
        if (mVideoView != null) {
            mVideoView.download(file);
        }
    }

    public void upload(CloudFile file) {
        if (mVideoView != null) {
            mVideoView.upload(file);
        }
    }
}
