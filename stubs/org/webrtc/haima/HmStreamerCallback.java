// Stand-in for org.webrtc.haima.HmStreamerCallback of the WebRTC adapter library, which is not
// available here: the signalling and connection events the adapter reports.
package org.webrtc.haima;

import org.json.JSONObject;

public interface HmStreamerCallback {
    void onSignalConnected();

    void onSignalDisconnected();

    void onSignalStatus(String status);

    void onSignalSendMessage(String to, String type, JSONObject payload);

    void onSignalReceiveMessage(String type, String payload);

    void onCreateAnswer();

    void onConnected();

    void onDisconnect(String reason);

    void onConnectFailed(String errMsg);

    void onRtcError(String error);

    void onCatchExceptionMsg(String msg, boolean isPrompted);
}
