// Stand-in for org.webrtc.haima.HmRtcAdapter, the WebRTC adapter library of the streaming SDK
// (signalling over socket.io, ICE through the TURN server, decoding into the VideoSink), which is
// not available here. It connects to the signal URL only: createConnect() opens a WebSocket to it
// (the service stand-in serves ws://127.0.0.1:<port>/...; the TURN URL is not contacted), and once
// it is open it reports, on the main looper, the signal and the peer connection as connected. A
// failed open reports onConnectFailed; a close by the server after the open reports
// onSignalDisconnected and onDisconnect. The service stand-in's numbered frames come on the same
// socket: the adapter counts them (standin.FrameCounter) for getFrameDelayInfo(), reports the first
// as a first 1280x720 frame (IDR arrived, decoded, rendered) and decodes nothing, so no frame
// reaches the VideoSink.
package org.webrtc.haima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.privilin.hmcp.listeners.HmPermissionHandler;

import org.hmwebrtc.VideoSink;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import standin.FrameCounter;

public class HmRtcAdapter {

    /**
     * Receives the adapter's analytics events.
     */
    public interface HmCountlyEventRecorderCallback {
        void recordCountlyEvent(String eventId, String customSegments);
    }

    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;

    private static final OkHttpClient sClient = new OkHttpClient();
    private static HmCountlyEventRecorderCallback sCountlyEventRecorderCallback;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private VideoSink mVideoSink;
    private String mCoTurnUrl;
    private String mSignalUrl;
    private String mRoomId;
    private String mInstanceIP;
    private IO.Options mOptions;
    private Object mCameraConfig;
    private HmPermissionHandler mPermissionHandler;
    private volatile HmPlayerCallback mHmPlayerCallback;
    private volatile HmStreamerCallback mHmStreamerCallback;
    private boolean mSpeakerMute;

    private WebSocket mWebSocket;
    private volatile boolean mConnected;
    private volatile boolean mPlaying;
    private volatile FrameCounter mFrames;

    public static boolean isCountlyEventRecorderCallbackSet() {
        return sCountlyEventRecorderCallback != null;
    }

    public static void setCountlyEventRecorderCallback(HmCountlyEventRecorderCallback callback) {
        sCountlyEventRecorderCallback = callback;
    }

    /**
     * The camera settings for a game that opens the device camera; the stand-in opens no camera.
     */
    public void setCameraConfig(Object cameraConfig) {
        mCameraConfig = cameraConfig;
    }

    /**
     * The handler the adapter asks for the camera permission; the stand-in opens no camera.
     */
    public void registerPermissionHandler(HmPermissionHandler handler) {
        mPermissionHandler = handler;
    }

    public void unRegisterPermissionHandler() {
        mPermissionHandler = null;
    }

    public void initAdapter(Context context, VideoSink videoSink, String coTurnUrl, String signalUrl,
                            String roomId, String instanceIP, IO.Options options) {
        mContext = context;
        mVideoSink = videoSink;
        mCoTurnUrl = coTurnUrl;
        mSignalUrl = signalUrl;
        mRoomId = roomId;
        mInstanceIP = instanceIP;
        mOptions = options;
    }

    public void setHmPlayerCallback(HmPlayerCallback callback) {
        mHmPlayerCallback = callback;
    }

    public void setHmStreamerCallback(HmStreamerCallback callback) {
        mHmStreamerCallback = callback;
    }

    public void setSpeakerMute(boolean mute) {
        mSpeakerMute = mute;
    }

    /**
     * Opens the signal connection; the result comes through the callbacks.
     */
    public synchronized void createConnect() {
        closeSocket();
        long timeout = mOptions != null ? mOptions.timeout : 0;
        OkHttpClient client = sClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        mWebSocket = client.newWebSocket(new Request.Builder().url(mSignalUrl).build(), new SignalListener());
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Starts the stream statistics anew (after a resolution change on the same connection); the
     * stand-in keeps none.
     */
    public void resetStreamInfo() {
    }

    /**
     * The decoder facts and the figures of the last second, null until the first frame has arrived.
     */
    public HmFrameDelayInfo getFrameDelayInfo() {
        FrameCounter frames = mFrames;
        return frames == null || !mPlaying ? null : new HmFrameDelayInfo("H264", "HmRtcAdapter stand-in",
                frames.framesPerSecond, frames.bytesPerSecond, frames.framesLostPerSecond);
    }

    /**
     * Closes the signal connection; the streamer callback, if still set, hears the signal drop.
     */
    public void disconnect() {
        boolean wasConnected;
        synchronized (this) {
            wasConnected = mConnected;
            closeSocket();
        }
        final HmStreamerCallback streamer = mHmStreamerCallback;
        if (wasConnected && streamer != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    streamer.onSignalDisconnected();
                }
            });
        }
    }

    private void closeSocket() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, "disconnect");
            mWebSocket = null;
        }
        mConnected = false;
        mPlaying = false;
        mFrames = null;
    }

    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    private class SignalListener extends WebSocketListener {

        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) {
                        return;
                    }
                    mConnected = true;
                    HmStreamerCallback streamer = mHmStreamerCallback;
                    if (streamer != null) {
                        streamer.onSignalConnected();
                        streamer.onConnected();
                    }
                    // onConnected may have torn this connection down again.
                    if (isCurrent(webSocket)) {
                        mFrames = new FrameCounter();
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            FrameCounter frames = mFrames;
            if (frames != null && isCurrent(webSocket)) {
                try {
                    frames.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
                } catch (IOException e) {
                    return; // not a frame
                }
                if (!mPlaying) {
                    mPlaying = true;
                    firstFrame(webSocket);
                }
            }
        }

        private void firstFrame(final WebSocket webSocket) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    long ts = SystemClock.elapsedRealtime();
                    HmPlayerCallback player = mHmPlayerCallback;
                    if (player != null && isCurrent(webSocket)) {
                        player.onFrameResolution(FRAME_WIDTH, FRAME_HEIGHT);
                        player.onIDRArrived(ts);
                        player.onIDRDecoded(ts);
                        player.onIDRRendered(ts);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            dropped(webSocket, "signal closed: " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            dropped(webSocket, String.valueOf(t));
        }

        /**
         * The server closed the connection or it failed: before the open this is a failed
         * connect, after it a disconnect.
         */
        private void dropped(final WebSocket webSocket, final String reason) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean wasConnected;
                    synchronized (HmRtcAdapter.this) {
                        if (!isCurrent(webSocket)) {
                            return;
                        }
                        wasConnected = mConnected;
                        mWebSocket = null;
                        mConnected = false;
                        mPlaying = false;
                    }
                    HmStreamerCallback streamer = mHmStreamerCallback;
                    if (streamer == null) {
                        return;
                    }
                    if (wasConnected) {
                        streamer.onSignalDisconnected();
                        streamer.onDisconnect(reason);
                    } else {
                        streamer.onConnectFailed(reason);
                    }
                }
            });
        }
    }
}
