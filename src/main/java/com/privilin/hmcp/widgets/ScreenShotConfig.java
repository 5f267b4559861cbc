package com.privilin.hmcp.widgets;

/**
 * What the screenshot is taken from: the stream type ("WEBRTC" or "RTMP") and its render view.
 */
public class ScreenShotConfig {
    /**
     * This is compared exactly with "WEBRTC" and "RTMP"; any other value means no screenshot.
     */
    public String streamType;
    public com.privilin.hmcp.rtc.widgets.IRenderView rtcRender;
    public com.privilin.hmcp.rtmp.widgets.IRenderView rtmpRender;

    /**
     * The setters return this, so a config can be built in one chained expression.
     */
    public ScreenShotConfig setStreamType(String streamType) {
        this.streamType = streamType;
        return this;
    }

    public ScreenShotConfig setRtcRender(com.privilin.hmcp.rtc.widgets.IRenderView render) {
        this.rtcRender = render;
        return this;
    }

    public ScreenShotConfig setRtmpRender(com.privilin.hmcp.rtmp.widgets.IRenderView render) {
        this.rtmpRender = render;
        return this;
    }
}
