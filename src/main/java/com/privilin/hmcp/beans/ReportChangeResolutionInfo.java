/*
 * Base of the resolution switch reports: the current resolution id and bit rate and the target
 * ones, all strings, filled by one constructor.
 */
package com.privilin.hmcp.beans;

/**
 * <p>分辨率切换上报：当前档位与目标档位</p>
 */
public class ReportChangeResolutionInfo {
    public String resolutionId;
    public String bitRate;
    public String desResolutionId;
    public String desBitRate;

    public ReportChangeResolutionInfo(String resolutionId, String bitRate, String desResolutionId, String desBitRate) {
        this.resolutionId = resolutionId;
        this.bitRate = bitRate;
        this.desResolutionId = desResolutionId;
        this.desBitRate = desBitRate;
    }
}
