package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Messages of the app to the game, over the access socket. Each goes out as
 * {type: 1, ack: &lt;mid&gt;, payload: "{cid, uid, messageType, message}"} and is sent again every
 * {@link #RETRY_INTERVAL} ms until the service echoes it with the same ack (the view then calls
 * {@link #removeSendMessage}); after {@link #MAX_SEND_TIMES} sends the listener hears the failure.</p>
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    /** Access-socket message type of the app's messages (2 carries the service's operations). */
    private static final int TYPE_APP_MESSAGE = 1;
    private static final long RETRY_INTERVAL = 5000;
    private static final int MAX_SEND_TIMES = 3;

    private final IWebSocket mWebSocket;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Pending> mPending = new HashMap<>();
    /**
     * Ack of the next message, counting up from 1. It is also the key in mPending.
     */
    private int mNextMid = 1;

    public MessageManager(Context context, IWebSocket webSocket) {
        mWebSocket = webSocket;
    }

    public void sendMessage(String msg, String cid, String uid, MessageType type, OnSendMessageListener listener) {
        Message message = new Message();
        message.type = TYPE_APP_MESSAGE;
        message.ack = mNextMid++;
        JSONObject payload = new JSONObject();
        payload.put("cid", cid);
        payload.put("uid", uid);
        payload.put("messageType", type == null ? null : type.name());
        payload.put("message", msg);
        message.payload = payload.toJSONString();
        Pending pending = new Pending(message, listener);
        mPending.put(message.ack, pending);
        // Sends now and schedules the next try. With no answer, sends go out at 0, 5 and 10 s and
        // the failure is reported at 15 s.
        pending.run();
    }

    /**
     * The service answered the message with this ack: no more resends, the listener hears the
     * result with the mid.
     */
    public void removeSendMessage(boolean success, Message message) {
        // Only the first answer for an ack counts. A late or repeated echo finds nothing and is
        // ignored.
        Pending pending = mPending.remove(message.ack);
        if (pending == null) {
            return;
        }
        mHandler.removeCallbacks(pending);
        if (pending.listener != null) {
            pending.listener.result(success, String.valueOf(message.ack));
        }
    }

    public void stopRetrySendMessage() {
        for (Pending pending : mPending.values()) {
            mHandler.removeCallbacks(pending);
        }
        // Pending messages are dropped silently, so no listener hears a result.
        mPending.clear();
    }

    private class Pending implements Runnable {
        final Message message;
        final OnSendMessageListener listener;
        int sendTimes;

        Pending(Message message, OnSendMessageListener listener) {
            this.message = message;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (sendTimes >= MAX_SEND_TIMES) {
                mPending.remove(message.ack);
                LogUtils.e(TAG, "no answer to message " + message.ack);
                if (listener != null) {
                    // On timeout the listener gets this text instead of the mid.
                    listener.result(false, "send message timeout");
                }
                return;
            }
            sendTimes++;
            // A refused send still counts as one of the MAX_SEND_TIMES tries.
            mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_ACCESS, message.toString());
            mHandler.postDelayed(this, RETRY_INTERVAL);
        }
    }
}
