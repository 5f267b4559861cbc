/*
 * Keeps at most one socket per type in an EnumMap and routes each socket's events back through its
 * own Socket object. connect() replaces any socket of the same type, and close() removes it from
 * the map and stops its heartbeat, while sockets that drop on their own stay in the map. Incoming
 * text is split into pong replies, which feed the delay and clock measurement, and everything
 * else, which goes to the socket's handler and then to the observers registered for that type.
 * Only text sent through sendTextMessage on the instance socket moves the last-operation
 * timestamp.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.util.EnumMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * <p>Holds one connection per {@link WebSocketType}. Every socket sends a heartbeat
 * "ping:&lt;client ms&gt;" each {@link #HEARTBEAT_INTERVAL} ms, answered by "pong:&lt;client ms&gt;:&lt;server ms&gt;";
 * the answer gives the link delay (the heartbeat's round trip) and the clock difference to the server,
 * handed to onClockDiffChange(clock difference, link delay) and, for the instance socket, kept in
 * {@link FrameNetDelayInfo}. Handlers are called on the main looper.</p>
 */
public class WebSocketManager implements IWebSocket {
    private static final String TAG = "WebSocketManager";
    private static final long HEARTBEAT_INTERVAL = 5000;
    private static final String PING = "ping:";
    private static final String PONG = "pong:";

    public enum WebSocketType {
        TYPE_ACCESS, TYPE_INSTANCE, TYPE_INSTANCE_WS_SERVER, TYPE_TRANSFER
    }

    /**
     * Callbacks of one socket; subclasses override what they need.
     */
    public static class SimpleInstanceConnectionHandler {
        public void onConnect(boolean isReconnected) {
        }

        public void onDisconnect(int code, String reason, boolean showPrompt) {
        }

        public void onTextMessage(String message) {
        }

        public void onFirstDiffClockSuccess(long diffClock) {
        }

        public void onHeartBeatSuccess() {
        }

        public void onClockDiffChange(long clockDiff, int webSocketDelay) {
        }
    }

    /**
     * Every heartbeat runnable is posted here, so close() and onClose() can cancel it by identity.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<WebSocketType, Socket> mSockets = new EnumMap<>(WebSocketType.class);
    private final Map<WebSocketType, TextObservable> mObservables = new EnumMap<>(WebSocketType.class);
    /**
     * Written only by sendTextMessage after a successful send on the instance socket; heartbeat
     * pings bypass it.
     */
    private long mLastUserOperationTimestamp;

    public WebSocketManager(Context context) {
    }

    @Override
    public void addObserver(WebSocketType type, Object observer) {
        // The interface takes Object; anything that is not a java.util.Observer is logged and
        // ignored.
        if (!(observer instanceof Observer)) {
            LogUtils.e(TAG, "addObserver: not an Observer " + observer);
            return;
        }
        TextObservable observable = mObservables.get(type);
        // Observables are created lazily per type, so observers may be added before the socket
        // connects.
        if (observable == null) {
            observable = new TextObservable();
            mObservables.put(type, observable);
        }
        observable.addObserver((Observer) observer);
    }

    @Override
    public void cleanOberver() {
        // Dropping the observables detaches every observer at once; live sockets get a do-nothing
        // handler instead of being closed, so they keep running their heartbeats.
        mObservables.clear();
        for (Socket socket : mSockets.values()) {
            socket.handler = new SimpleInstanceConnectionHandler();
        }
    }

    @Override
    public void disconnect() {
        // close() does nothing for types never connected, so every type can be visited.
        for (WebSocketType type : WebSocketType.values()) {
            close(type);
        }
    }

    @Override
    public void connect2Access(String url, SimpleInstanceConnectionHandler handler) {
        connect(WebSocketType.TYPE_ACCESS, url, handler);
    }

    @Override
    public void connect2Instance(String url, SimpleInstanceConnectionHandler handler) {
        connect(WebSocketType.TYPE_INSTANCE, url, handler);
    }

    @Override
    public void connect2InstanceWsServer(String url, SimpleInstanceConnectionHandler handler) {
        connect(WebSocketType.TYPE_INSTANCE_WS_SERVER, url, handler);
    }

    /**
     * Without a transfer helper (transfer not open for this session) nothing is connected.
     */
    @Override
    public void connect2Transfer(String url, TransferHelper transferHelper) {
        if (transferHelper != null) {
            connect(WebSocketType.TYPE_TRANSFER, url, transferHelper);
        }
    }

    @Override
    public void disconnect2Access() {
        close(WebSocketType.TYPE_ACCESS);
    }

    @Override
    public void disconnect2Instance() {
        close(WebSocketType.TYPE_INSTANCE);
    }

    @Override
    public void disconnect2InstanceWsServer() {
        close(WebSocketType.TYPE_INSTANCE_WS_SERVER);
    }

    @Override
    public void disconnect2Transfer() {
        close(WebSocketType.TYPE_TRANSFER);
    }

    @Override
    public boolean isConnect(WebSocketType type) {
        Socket socket = mSockets.get(type);
        // A socket that dropped stays in the map, so the connection's own state decides the
        // answer.
        return socket != null && socket.connection.isConnected();
    }

    @Override
    public boolean sendTextMessage(WebSocketType type, String message) {
        Socket socket = mSockets.get(type);
        // A false result from sendText also counts as not connected, and no timestamp is recorded.
        if (socket == null || !socket.connection.sendText(message)) {
            LogUtils.e(TAG, "sendTextMessage " + type + " not connected: " + message);
            return false;
        }
        if (type == WebSocketType.TYPE_INSTANCE) {
            mLastUserOperationTimestamp = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * needAck is only logged: the message goes out like any other.
     */
    @Override
    public boolean sendTextMessage(WebSocketType type, String message, boolean needAck) {
        LogUtils.d(TAG, "sendTextMessage " + type + " needAck=" + needAck);
        return sendTextMessage(type, message);
    }

    @Override
    public boolean sendBinaryMessage(WebSocketType type, byte[] data) {
        Socket socket = mSockets.get(type);
        // Binary sends are not logged and do not touch the last-operation timestamp.
        return socket != null && socket.connection.sendBinary(data);
    }

    @Override
    public long getLastUserOperationTimestamp() {
        return mLastUserOperationTimestamp;
    }

    /**
     * Measures the link delay and the clock difference on the instance socket now (on the first
     * frame), without waiting for the next heartbeat.
     */
    public void sendPing2() {
        Socket socket = mSockets.get(WebSocketType.TYPE_INSTANCE);
        if (socket != null) {
            socket.ping();
        }
    }

    /**
     * A socket that dropped (not closed by disconnect) and connects again counts as reconnected.
     */
    private void connect(WebSocketType type, String url, SimpleInstanceConnectionHandler handler) {
        // onClose() leaves the socket in the map, which is what makes the next connect of a
        // dropped socket report isReconnected as true.
        boolean isReconnect = mSockets.containsKey(type);
        // Closing first cancels the old heartbeat and connection, so two sockets of one type never
        // run at once.
        close(type);
        Socket socket = new Socket(type, url, handler, isReconnect);
        mSockets.put(type, socket);
        socket.connection.connect();
    }

    private void close(WebSocketType type) {
        Socket socket = mSockets.remove(type);
        if (socket != null) {
            // The heartbeat is removed before disconnecting, so no ping is posted to a connection
            // being torn down.
            mHandler.removeCallbacks(socket.heartbeat);
            socket.connection.disconnect();
        }
    }

    private static class TextObservable extends Observable {
        void notifyText(String text) {
            setChanged();
            notifyObservers(text);
        }
    }

    private class Socket implements WebSocketConnection.ConnectionHandler {
        final WebSocketType type;
        final WebSocketConnection connection;
        final boolean isReconnect;
        /**
         * Not final: cleanOberver() swaps it for a do-nothing handler.
         */
        SimpleInstanceConnectionHandler handler;
        /**
         * Kept per socket, so onFirstDiffClockSuccess fires once for each new connection,
         * reconnects included.
         */
        boolean gotClockDiff;

        final Runnable heartbeat = new Runnable() {
            @Override
            public void run() {
                ping();
                // Reposts itself, so pings repeat every 5000 ms until close() or onClose() removes
                // it.
                mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
            }
        };

        Socket(WebSocketType type, String url, SimpleInstanceConnectionHandler handler, boolean isReconnect) {
            this.type = type;
            this.handler = handler;
            this.isReconnect = isReconnect;
            connection = new WebSocketConnection(url, this);
        }

        void ping() {
            // Sent straight on the connection, not through sendTextMessage, so heartbeats leave
            // the last-operation timestamp alone and failed sends are not logged.
            connection.sendText(PING + System.currentTimeMillis());
        }

        @Override
        public void onOpen() {
            LogUtils.i(TAG, type + " connected");
            // The first heartbeat waits a full interval; sendPing2() can measure earlier.
            mHandler.postDelayed(heartbeat, HEARTBEAT_INTERVAL);
            handler.onConnect(isReconnect);
        }

        @Override
        public void onTextMessage(String text) {
            // Pong replies are consumed here and never reach the handler's onTextMessage or the
            // observers.
            if (text.startsWith(PONG)) {
                onPong(text);
                return;
            }
            handler.onTextMessage(text);
            TextObservable observable = mObservables.get(type);
            if (observable != null) {
                observable.notifyText(text);
            }
        }

        private void onPong(String text) {
            // With pong:1000:5050 received at 1100, the parts are pong, 1000 and 5050; linkDelay
            // is 100 ms and the difference is 5050 - (1000 + 50) = 4000 ms, taking the server time
            // as read at the ping's midpoint.
            String[] parts = text.split(":");
            try {
                long sent = Long.parseLong(parts[1]);
                long serverTime = Long.parseLong(parts[2]);
                long linkDelay = System.currentTimeMillis() - sent;
                long diff = serverTime - (sent + linkDelay / 2);
                if (type == WebSocketType.TYPE_INSTANCE) {
                    // Only the instance socket's measurement updates the shared FrameNetDelayInfo;
                    // other types report only to their handler.
                    FrameNetDelayInfo.getInstance().update(diff, (int) linkDelay);
                }
                if (!gotClockDiff) {
                    gotClockDiff = true;
                    handler.onFirstDiffClockSuccess(diff);
                }
                handler.onClockDiffChange(diff, (int) linkDelay);
            } catch (RuntimeException e) {
                LogUtils.e(TAG, type + " bad pong " + text);
            }
            handler.onHeartBeatSuccess();
        }

        @Override
        public void onClose(int code, String reason) {
            LogUtils.e(TAG, type + " closed " + code + " " + reason);
            // Stops pinging a dead connection; showPrompt is always true for drops seen here.
            mHandler.removeCallbacks(heartbeat);
            handler.onDisconnect(code, reason, true);
        }
    }
}
