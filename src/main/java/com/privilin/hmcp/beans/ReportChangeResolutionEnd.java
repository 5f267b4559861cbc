/*
 * End-of-switch report: the four tier fields of the base report plus the time the switch took, as
 * a string.
 */
package com.privilin.hmcp.beans;

/**
 * <p>分辨率切换结束上报，interval为耗时(ms)，"-1"表示未知</p>
 */
public class ReportChangeResolutionEnd extends ReportChangeResolutionInfo {
    public String interval;

    public ReportChangeResolutionEnd(String resolutionId, String bitRate, String desResolutionId, String desBitRate,
                                     String interval) {
        super(resolutionId, bitRate, desResolutionId, desBitRate);
        this.interval = interval;
    }
}
