/*
 * Stream addresses and play settings sent for a session: input, screen, video and audio URLs,
 * stream type and encryption, data-center id and name, WebRTC addresses, resolution tier, tips,
 * and timing, ping and trace counts.
 */
package com.privilin.hmcp.beans;

/**
 * <p>串流地址及播放相关信息</p>
 */
public class PlayStreamPayloadData {
    public String inputUrl;
    public String screenUrl;
    public String videoUrl;
    public String audioUrl;
    /** "WEBRTC" or "RTMP". */
    public String streamType;
    public String encryption;
    public String idcId;
    public String idcName;
    /** JSON text. */
    public String sdkDisplayInfo;
    public String masterId;
    public String pin;
    public String tip;
    public String finishTip;
    public String formatter;
    public String host;
    public WebRtcInfo webRtcInfo;
    public ResolutionInfo resolutionInfo;
    public int supportLiving;
    public int ahead;
    public int countDown;
    public int playingTime;
    public int pingTimes;
    public int pingSize;
    public int traceTimes;
    public boolean finishByServer;
    public boolean restore;
}
