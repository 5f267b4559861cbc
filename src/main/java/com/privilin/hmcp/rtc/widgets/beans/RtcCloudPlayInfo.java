/*
 * Extends CloudPlayInfo's play stage state with eight WebRTC signalling and connection flags,
 * which are cleared together and appended to the status code.
 */
package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.CloudPlayInfo;

/**
 * <p>WebRTC播放的各阶段状态，状态码在CloudPlayInfo的之后接上信令/连接各阶段</p>
 */
public class RtcCloudPlayInfo extends CloudPlayInfo {
    public boolean isSignalConnectSuccess;
    public boolean isReceiveOffer;
    public boolean isSendAnswer;
    public boolean isSendCandidate;
    public boolean isReceiveCandidate;
    public boolean isWebrtcConnectSuccess;
    public boolean isWebrtcConnectFailed;
    public boolean isWebrtcConnectTimeout;

    @Override
    public void reset() {
        // The base fields are cleared first, then the eight WebRTC flags, so after reset no stage
        // of either part is marked.
        super.reset();
        isSignalConnectSuccess = false;
        isReceiveOffer = false;
        isSendAnswer = false;
        isSendCandidate = false;
        isReceiveCandidate = false;
        isWebrtcConnectSuccess = false;
        isWebrtcConnectFailed = false;
        isWebrtcConnectTimeout = false;
    }

    @Override
    public String toStatusCode() {
        // The WebRTC flags go to flags() in field order and follow the base code, so a field added
        // or moved here must also be placed in this call.
        return super.toStatusCode() + flags(isSignalConnectSuccess, isReceiveOffer, isSendAnswer, isSendCandidate,
                isReceiveCandidate, isWebrtcConnectSuccess, isWebrtcConnectFailed, isWebrtcConnectTimeout);
    }
}
