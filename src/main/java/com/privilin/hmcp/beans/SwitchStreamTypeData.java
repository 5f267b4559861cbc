/*
 * Data for switching the stream type, with the new stream's play data.
 */
package com.privilin.hmcp.beans;

/**
 * <p>串流类型切换数据</p>
 */
public class SwitchStreamTypeData {
    public String mCloudId;
    /** "RTMP" or "WEBRTC". */
    public String type;
    public int apkType;
    public PlayStreamPayloadData playData;
}
