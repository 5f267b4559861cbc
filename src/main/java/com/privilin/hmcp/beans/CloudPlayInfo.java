package com.privilin.hmcp.beans;

import com.privilin.hmcp.business.WebSocketManager;

/**
 * <p>当前播放的各阶段状态</p>
 * The status code is one digit per stage, "1" for done and "0" for not (yet) done, in field order.
 */
public class CloudPlayInfo {
    public boolean isGetStreamUrlSuccess;
    public boolean isMatchStreamType;
    public boolean isVideoConnectSuccess;
    public boolean isAudioConnectSuccess;
    /** Status code of the play that the last reset() ended; sent with stop reports. */
    public String reportStatusCode = "";

    private WebSocketManager mWebSocketManager;

    public void setWebSocketManager(WebSocketManager webSocketManager) {
        mWebSocketManager = webSocketManager;
    }

    /** Keeps the current code in reportStatusCode, then clears every stage. */
    public void reset() {
        // This must run before the flags are cleared, or the stop report would always read "0000".
        reportStatusCode = toStatusCode();
        isGetStreamUrlSuccess = false;
        isMatchStreamType = false;
        isVideoConnectSuccess = false;
        isAudioConnectSuccess = false;
    }

    public String toStatusCode() {
        return flags(isGetStreamUrlSuccess, isMatchStreamType, isVideoConnectSuccess, isAudioConnectSuccess);
    }

    /** True while the access socket, whose heartbeat is the ping-pong, is connected. */
    public boolean isPingPongNormal() {
        // A manager that was never set counts as not connected.
        return mWebSocketManager != null
                && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS);
    }

    /**
     * One character per argument, in argument order: (true, true, false, false) gives "1100". No
     * arguments give "".
     */
    protected static String flags(boolean... stages) {
        StringBuilder code = new StringBuilder();
        for (boolean done : stages) {
            code.append(done ? '1' : '0');
        }
        return code.toString();
    }
}
