/*
 * Start-of-auto-switch report: the current and target tiers from the base class plus four
 * detection settings, duration, frozentime, detectInterval and thresholdPercent, all passed as
 * strings.
 */
package com.privilin.hmcp.beans;

/**
 * <p>自动切换分辨率开始上报</p>
 */
public class ReportChangeResolutionStart extends ReportChangeResolutionInfo {
    public String duration;
    public String frozentime;
    public String detectInterval;
    public String thresholdPercent;

    /**
     * All eight arguments are strings, so two swapped arguments still compile; keep the order to
     * the field names.
     */
    public ReportChangeResolutionStart(String resolutionId, String bitRate, String desResolutionId, String desBitRate,
                                       String duration, String frozentime, String detectInterval, String thresholdPercent) {
        super(resolutionId, bitRate, desResolutionId, desBitRate);
        this.duration = duration;
        this.frozentime = frozentime;
        this.detectInterval = detectInterval;
        this.thresholdPercent = thresholdPercent;
    }
}
