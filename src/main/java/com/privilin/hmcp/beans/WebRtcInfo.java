/*
 * WebRTC signalling URL, relay URL and room id of a stream.
 */
package com.privilin.hmcp.beans;

/**
 * <p>WebRTC信令/中继地址</p>
 */
public class WebRtcInfo {
    public String signalUrl;
    public String coTurnUrl;
    public String roomId;
}
