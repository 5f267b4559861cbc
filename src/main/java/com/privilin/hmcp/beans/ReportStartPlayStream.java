/*
 * Report of a stream start with the resolution id, bit rate and frame rate, all as strings.
 */
package com.privilin.hmcp.beans;

/**
 * <p>开始拉流上报</p>
 */
public class ReportStartPlayStream {
    public String resolutionId;
    public String bitRate;
    public String frameRate;

    public ReportStartPlayStream(String resolutionId, String bitRate, String frameRate) {
        this.resolutionId = resolutionId;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }
}
