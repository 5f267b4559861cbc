/*
 * Report of a stream address fetched, with its info text and the stream type.
 */
package com.privilin.hmcp.beans;

/**
 * <p>获取串流地址成功上报</p>
 */
public class ReportGetStreamSuc {
    public String info;
    /** "webrtc" or "rtmp". */
    public String streamType;

    public ReportGetStreamSuc(String info, String streamType) {
        this.info = info;
        this.streamType = streamType;
    }
}
