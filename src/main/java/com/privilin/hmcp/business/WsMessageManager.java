package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Sends ws messages (JSON of the BaseWsMessage) to the instance ws server and sends each again
 * every {@link #RETRY_INTERVAL} ms until the instance's response with the same mid arrives; after
 * {@link #MAX_SEND_TIMES} sends the listener hears the failure.</p>
 */
public class WsMessageManager implements IWsMessage {
    private static final String TAG = "WsMessageManager";
    private static final long RETRY_INTERVAL = 3000;
    /**
     * With 3 sends 3000 ms apart, a message goes out at 0, 3000 and 6000 ms, and the failure is
     * reported at about 9000 ms.
     */
    private static final int MAX_SEND_TIMES = 3;

    private final IWebSocket mWebSocket;
    /**
     * Resends are posted to the main thread, so every resend and failure check runs there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by mid; a response removes the entry and its scheduled resend, and an unknown mid is
     * ignored.
     */
    private final Map<String, Pending> mPending = new HashMap<>();

    public WsMessageManager(Context context, IWebSocket webSocket) {
        mWebSocket = webSocket;
    }

    @Override
    public void sendWsMessage(BaseWsMessage message, WsMessageType type, OnSendWsMessageListener listener) {
        LogUtils.i(TAG, "sendWsMessage " + type + " mid=" + message.mid);
        Pending pending = new Pending(message.mid, JSON.toJSONString(message), listener);
        // The entry exists before the first send, so a response to that send always finds it.
        mPending.put(message.mid, pending);
        // The first send happens at once on the caller's thread; later sends run from the handler.
        pending.run();
    }

    /**
     * The instance answered the message (an intent): no more resends.
     */
    @Override
    public void removeSendWsMessage(boolean success, String mid) {
        remove(mid, success);
    }

    /**
     * The instance answered the message (a clipboard text): its timeout is cancelled.
     */
    @Override
    public void cancelCountDownTimer(boolean success, String mid) {
        remove(mid, success);
    }

    private void remove(String mid, boolean success) {
        // An unknown or already answered mid does nothing; success is only logged and changes
        // nothing.
        Pending pending = mPending.remove(mid);
        if (pending != null) {
            mHandler.removeCallbacks(pending);
            LogUtils.i(TAG, "response to " + mid + ", success=" + success);
        }
    }

    /**
     * Answers an intent message of the instance: {"type":"intent","mid":mid,"cid","accessKeyId"},
     * a message without data being a response.
     */
    @Override
    public void notifyResponse(String cid, String accessKeyId, String mid) {
        JSONObject response = new JSONObject();
        response.put("type", "intent");
        response.put("mid", mid);
        response.put("cid", cid);
        response.put("accessKeyId", accessKeyId);
        // A response is sent once and is never tracked or resent.
        mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, response.toJSONString());
    }

    @Override
    public void stopRetrySendWsMessage() {
        // Dropped messages are not reported to their listeners.
        for (Pending pending : mPending.values()) {
            mHandler.removeCallbacks(pending);
        }
        mPending.clear();
    }

    private class Pending implements Runnable {
        final String mid;
        final String text;
        final OnSendWsMessageListener listener;
        int sendTimes;

        Pending(String mid, String text, OnSendWsMessageListener listener) {
            this.mid = mid;
            this.text = text;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The run one interval after the last send only checks; it sends nothing and reports
            // the failure.
            if (sendTimes >= MAX_SEND_TIMES) {
                mPending.remove(mid);
                // The listener may be null; the failure is then only dropped from the map.
                if (listener != null) {
                    listener.sendWsMessageFail("no response to ws message " + mid);
                }
                return;
            }
            sendTimes++;
            mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, text);
            // Reschedules itself; remove() cancels it with removeCallbacks(this).
            mHandler.postDelayed(this, RETRY_INTERVAL);
        }
    }
}
