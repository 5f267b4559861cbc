/*
 * Wraps one okhttp WebSocket and reports its open, text messages and a single close to a
 * ConnectionHandler on the main looper. okhttp calls the Listener on its own threads, and each
 * event is reposted to the main handler. There, mDisconnected drops events that come after
 * disconnect or after the first close. A peer close, a failure and a bad URL all end in closed.
 */
package com.privilin.hmcp.websocket;

import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket of the SDK (okhttp). Its handler hears, on the main looper, the open, every text
 * message and the close or failure; a close asked for by {@link #disconnect()} is not reported.
 */
public class WebSocketConnection {
    public static final String TAG = "WebSocketConnection";

    /**
     * A read timeout of zero turns the read timeout off, so a quiet socket is not dropped by the
     * client.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    public interface ConnectionHandler {
        void onOpen();

        void onTextMessage(String text);

        void onClose(int code, String reason);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mUrl;
    private final ConnectionHandler mHandler;
    private WebSocket mWebSocket;
    /**
     * Volatile because okhttp threads, the main thread and callers of the send methods all read
     * and write these flags.
     */
    private volatile boolean mConnected;
    private volatile boolean mDisconnected;

    public WebSocketConnection(String url, ConnectionHandler handler) {
        mUrl = url;
        mHandler = handler;
    }

    public void connect() {
        LogUtils.i(TAG, "connect " + mUrl);
        try {
            mWebSocket = sClient.newWebSocket(new Request.Builder().url(mUrl).build(), new Listener());
        } catch (IllegalArgumentException e) {
            // a URL okhttp cannot parse fails like an unreachable one
            closed(1002, "bad url " + mUrl);
        }
    }

    public void disconnect() {
        // Set before closing so the close or failure okhttp reports later is swallowed in closed
        // instead of reaching the handler.
        mDisconnected = true;
        mConnected = false;
        if (mWebSocket != null) {
            mWebSocket.close(1000, "disconnect");
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean sendText(String text) {
        // mConnected turns true only after onOpen is delivered, so the socket is not used before
        // then; send returns false if okhttp refuses the message.
        return mConnected && mWebSocket.send(text);
    }

    public boolean sendBinary(byte[] data) {
        return mConnected && mWebSocket.send(ByteString.of(data));
    }

    private void closed(final int code, final String reason) {
        mConnected = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first close is reported: if onClosing and then onFailure both post, the
                // second finds mDisconnected already true.
                if (!mDisconnected) {
                    mDisconnected = true;
                    mHandler.onClose(code, reason);
                }
            }
        });
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDisconnected) {
                        mConnected = true;
                        mHandler.onOpen();
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDisconnected) {
                        mHandler.onTextMessage(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close frame with the normal code 1000.
            webSocket.close(1000, null);
            closed(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtils.e(TAG, "failure " + mUrl + ": " + t);
            // 1006 marks an abnormal closure; String.valueOf turns a null message into "null".
            closed(1006, String.valueOf(t.getMessage()));
        }
    }
}
